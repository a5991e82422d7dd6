/*
 * Builds the reader's settings screens (the main list, a highlight-label editor, a nickname editor
 * and a sync view) from inflated layouts and wires up their controls. User choices go straight to
 * the private "preferences" SharedPreferences through one shared editor and are committed at once.
 * Navigation and sync requests are posted as messages to the Handler given at construction rather
 * than acted on here. getSettingsView is the entry point: tapping a colour's button asks the
 * handler to show the label editor, and tapping the nickname row asks for the nickname editor.
 * setShowSync must be called before getSettingsView to change whether the sync rows appear.
 */
package com.DormeDex.reader.classes.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.reader.interfaces.Constants;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SettingsMenuController
{

	private static final String			TAG								= "SettingsMenuController";
	private static final boolean		DEBUG_LOCAL						= true;

	private Context						_ctx;
	private Resources					_res;
	private Handler						_handler;
	private LayoutInflater				_inflater;
	private SharedPreferences			_prefs;
	/**
	 * One editor is reused for every write, and each change is committed synchronously with
	 * commit().
	 */
	private SharedPreferences.Editor	_editor;
	/**
	 * Receives the new nickname so the running session sees it without rereading preferences.
	 */
	private LocalUser					_localUser;
	/**
	 * Stored when the nickname is empty or all whitespace, and shown in the nickname editor when
	 * no name is stored.
	 */
	private static final String			USER_NAME_DEFAULT				= "LocalUser";

	/**
	 * Default label string resources, indexed in step with the Constants.SETTINGS_* arrays; there
	 * are six entries, so valid indexes are 0 to 5.
	 */
	int[]								_colorStrings					= new int[]
																		{
																			R.string.color00Default,
																			R.string.color01Default,
																			R.string.color02Default,
																			R.string.color03Default,
																			R.string.color04Default,
																			R.string.color05Default,
																		};

	/**
	 * Rebuilt on every getSettingsView call; the colour-row click handlers walk it to clear the
	 * other check marks.
	 */
	private ArrayList<View>				_colorViews;

	/**
	 * Read only when getSettingsView inflates the screen, so a change made afterwards does not
	 * alter a view that already exists.
	 */
	private boolean						_showSync						= false;

	/**
	 * Private, so no instance can exist without the context, handler and user that the other
	 * methods dereference.
	 */
	@SuppressWarnings("unused")
	private SettingsMenuController()
	{
	}


	public SettingsMenuController(Context ctx, Handler handler,
					LocalUser localUser)
	{

		_ctx = ctx;
		_res = _ctx.getResources();
		_inflater = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_handler = handler;
		_prefs = ctx.getSharedPreferences("preferences", android.content.Context.MODE_PRIVATE);
		_editor = _prefs.edit();
		_localUser = localUser;
		_showSync = false;
	}

	public void setShowSync(boolean showSync)
	{
		_showSync = showSync;
	}

	public View getSettingsView()
	{

		View retView = _inflater.inflate(R.layout.settings_home, null);
		_colorViews = new ArrayList<View>();

		View colorContainer = new View(_ctx);

		// bCntr indexes the parallel arrays CHECK_MARKS, BUTTONS, HIGHLIGHT_LABEL_TEXTVIEW,
		// PREF_KEYS and _colorStrings, so each must be at least as long as
		// SETTINGS_COLOR_CONTAINERS.
		int bCntr = 0;
		for (int i : Constants.SETTINGS_COLOR_CONTAINERS)
		{
			View colorView = retView.findViewById(i);

			// The tag is the row's check-mark view id; the click handler and the restore loop
			// below both compare against it.
			colorView.setTag(Constants.SETTINGS_COLOR_CHECK_MARKS[bCntr]);

			colorView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					int imageViewID2bVis = (Integer) view.getTag();
					ImageView imageView2bVis = (ImageView) view.findViewById(imageViewID2bVis);

					// Acts only when this row is unchecked, so tapping the checked row does
					// nothing. The stored preference value is the check-mark view id, not a
					// colour.
					if (View.INVISIBLE == imageView2bVis.getVisibility())
					{
						imageView2bVis.setVisibility(View.VISIBLE);

						_editor.putInt("active_highlight_color", imageViewID2bVis);
						_editor.commit();

						// Hides every other row's mark so exactly one mark stays visible.
						for (View v : _colorViews)
						{
							int id2bCheck = (Integer) v.getTag();
							if (imageViewID2bVis != id2bCheck)
							{
								((ImageView) v.findViewById(id2bCheck)).setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			});

			ImageButton button = (ImageButton) colorView.findViewById(Constants.SETTINGS_COLOR_BUTTONS[bCntr]);
			button.setTag(colorView);
			// Copied into a final local so each listener keeps its own row index instead of the
			// changing loop counter.
			final int colorIndex = bCntr;
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// SETTINGS_SHOW_LABELNAME_VIEW carries the container id of the tapped row.
					_handler.sendMessage(Message.obtain(_handler,
									Constants.HANDLER_SETTINGS_SHOW_LABELNAME_VIEW,
									new Integer(Constants.SETTINGS_COLOR_CONTAINERS[colorIndex])));
				}
			});

			TextView colorNameTxtView = (TextView) colorView.findViewById(Constants.SETTINGS_HIGHLIGHT_LABEL_TEXTVIEW[bCntr]);

			// A stored custom label takes precedence; otherwise the row shows its default string
			// resource.
			String labelString = this._prefs.getString(
							Constants.SETTINGS_COLOR_PREF_KEYS[bCntr],
							_res.getString(_colorStrings[bCntr]));
			colorNameTxtView.setText(labelString);
			_colorViews.add(colorView);

			bCntr++;
		}

		View nicknameContainer = retView
						.findViewById(R.id.nicknameContainer);
		TextView nicknameTextView = (TextView) retView.findViewById(R.id.settings_nickname_text);
		nicknameTextView.setEllipsize(TextUtils.TruncateAt.END);


		// With no stored name, the row shows "Local User".
		nicknameTextView.setText(this._prefs.getString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", "Local User"));
		nicknameContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_handler.sendMessage(Message
												.obtain(_handler,
																Constants.HANDLER_SETTINGS_SHOW_NICKNAME_VIEW));
			}
		});

		View syncContainer = retView.findViewById(R.id.syncContainer);

		syncContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_handler.sendMessage(Message
												.obtain(_handler,
																Constants.HANDLER_START_SYNC));
			}
		});

		// When sync is off, every child of the sync wrapper is set to GONE, so those rows take no
		// space.
		if (!_showSync)
		{
			LinearLayout syncWrapper = (LinearLayout) retView.findViewById(R.id.syncDataWrapper);
			for (int a = 0; a < syncWrapper.getChildCount(); a++)
			{
				syncWrapper.getChildAt(a).setVisibility(View.GONE);
			}
		}


		// Restores the saved choice by showing the check mark whose id equals the stored value;
		// the first colour's mark is the default when nothing is stored.
		for (View v : _colorViews)
		{
			int defaultID = R.id.highlight_00_check;
			int id2bCheck = _prefs.getInt("active_highlight_color", defaultID);

			int tagValue = (Integer) v.getTag();
			if (id2bCheck == tagValue)
				((ImageView) v.findViewById(id2bCheck)).setVisibility(View.VISIBLE);
		}


		return retView;
	}

	/**
	 * aIndex selects the entry in SETTINGS_COLOR_RESOURCES, SETTINGS_COLOR_PREF_KEYS and
	 * _colorStrings, so it must be valid for each, which means 0 to 5 given _colorStrings.
	 */
	public View getSettingsLabelEditView(final int aIndex)
	{
		View retView = _inflater.inflate(R.layout.settings_label_view, null);

		int colorID = Constants.SETTINGS_COLOR_RESOURCES[aIndex];

		/*	Set the color of the image view
		 */
		ImageView colorView = (ImageView) retView.findViewById(R.id.edit_label_color_image);
		colorView.setImageDrawable(_res.getDrawable(colorID));


		if (5 == aIndex)//Stay inside box
		{
			colorView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		}

		String labelKey = Constants.SETTINGS_COLOR_PREF_KEYS[aIndex];

		/*	Set the label text of the edit text view
		 */
		EditText colorNameText = (EditText) retView.findViewById(R.id.edit_label_text_box);
		colorNameText.setText(this._prefs.getString(labelKey,
						_res.getString(_colorStrings[aIndex])));
		colorNameText.requestFocus();
		// The preference key travels on the view's tag, and both listeners below read it back from
		// there.
		colorNameText.setTag(labelKey);

		colorNameText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
			{

				// The Done action and loss of focus both save the label. Clearing the field stores
				// the colour's default string instead of an empty label.
				if (EditorInfo.IME_ACTION_DONE == actionId)
				{
					String labelKeyLocal = (String) v.getTag();
					String labelValueLocal = v.getText().toString();

					if (labelValueLocal.isEmpty())
					{
						labelValueLocal = _res.getString(_colorStrings[aIndex]);
					}

					/*	Store the pref
					 */
					_editor.putString(labelKeyLocal, labelValueLocal);
					_editor.commit();


					InputMethodManager imm = (InputMethodManager) _ctx
									.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
									v.getWindowToken(), 0);
					// Returning true consumes the Done action; any other action returns false and
					// keeps its default handling.
					return true;
				}
				else
					return false;
			}
		});

		colorNameText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus == false)
				{
					String labelKeyLocal = (String) v.getTag();
					String labelValueLocal = ((TextView) v).getText()
									.toString();

					if (labelValueLocal.isEmpty())
					{
						labelValueLocal = _res.getString(_colorStrings[aIndex]);
					}

					_editor.putString(labelKeyLocal, labelValueLocal);
					_editor.commit();

					InputMethodManager imm = (InputMethodManager) _ctx
									.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
									v.getWindowToken(), 0);
				}

			}
		});


		return retView;
	}


	/** Get the view used to set a nickname  */
	public View getSettingsNicknameView()
	{

		View retView = _inflater.inflate(R.layout.settings_nickname_view, null);

		final EditText nicknameEditText = (EditText) retView
						.findViewById(R.id.nickname_edit_text);

		nicknameEditText.append(this._prefs.getString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", USER_NAME_DEFAULT));

		nicknameEditText
						.setOnEditorActionListener(new TextView.OnEditorActionListener()
						{
							@Override
							public boolean onEditorAction(TextView v, int actionId,
											KeyEvent event)
							{
								if (EditorInfo.IME_ACTION_DONE == actionId)
								{

									String textToSave = v.getText().toString();

									/*	Checks for whitespace ;
									 *	in case of all whitespace or empty string, 
									 * 	default to "LocalUser"
									 */
									if (textToSave.isEmpty() || !Pattern.matches(".*\\S++.*", textToSave))
									{
										textToSave = USER_NAME_DEFAULT;
									}
									_editor.putString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", textToSave);
									_editor.commit();
									// The same value goes to preferences and to the shared
									// LocalUser, so both agree; for example, "   " becomes
									// "LocalUser" in both.
									_localUser.userName = textToSave;
									InputMethodManager imm = (InputMethodManager) _ctx
													.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
													v.getWindowToken(), 0);

									return true;
								}
								else
									return false;
							}
						});

		nicknameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{

				// Losing focus saves the nickname just as the Done action does, so leaving the
				// field without pressing Done still keeps the edit.
				if (hasFocus == false)
				{
					String nicknameTxt = ((TextView) v).getText().toString();

					/*	Checks for whitespace ;
					 *	in case of all whitespace or empty string, 
					 * 	default to "LocalUser"
					 */
					if (nicknameTxt.isEmpty() || !Pattern.matches(".*\\S++.*", nicknameTxt))
					{
						nicknameTxt = USER_NAME_DEFAULT;
					}
					_editor.putString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", nicknameTxt);
					_editor.commit();
					_localUser.userName = nicknameTxt;

					InputMethodManager imm = (InputMethodManager) _ctx
									.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
									v.getWindowToken(), 0);
				}

			}
		});

		return retView;
	}

	/**	Get the view used for syncing  **/
	public View getSettingsSyncView()
	{
		View retView = _inflater.inflate(R.layout.settings_sync_view, null);

		// The button only posts HANDLER_EXECUTE_SYNC; the handler does the syncing.
		Button syncButton = (Button) retView.findViewById(R.id.syncButton);
		syncButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// EXECUTE_SYNC carries the string "dismiss".
				_handler.sendMessage(Message
												.obtain(_handler, Constants.HANDLER_EXECUTE_SYNC, "dismiss"));
			}
		});

		return retView;
	}
}
