/*
 * Builds the bookshelf's rows from a list of BookshelfItem in one of two modes. Shelf mode lays
 * out up to five cover buttons per row. List mode shows one pack per row with title and id, padded
 * with blank rows to fill the screen. Whenever the item list is set, an EpubParserTask is started
 * over each pack's folder under "epubs"; parsed epubs collected through addEpub are looked up by
 * pack id when a pack is opened. One shared tap listener either asks to delete the pack (in edit
 * mode; "manual" packs are exempt) or opens it.
 */
package com.DormeDex.bookshelf.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.bookshelf.BookshelfActivity;
import com.DormeDex.model.BookshelfItem;
import com.DormeDex.model.XanModel;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.structure.XanEpub;
import com.DormeDex.tasks.EpubParserTask;

import java.io.File;
import java.util.ArrayList;

public class BookshelfAdapter extends BaseAdapter {
	private final String TAG = "BookshelfAdapter";

	// Vars
	private LayoutInflater mInflater = null;
	protected ArrayList<String> mCoursePackList = null;

	// Objects
	private BookshelfActivity mBookshelfActivity = null;
	private SharedPreferences mPrefs = null;
	private ArrayList<BookshelfItem> mBooks = null;
	/**
	 * Compared against BookshelfActivity.BOOKSHELF_SHELF; any other value renders list mode.
	 */
	private int mBookshelfMode = 0;
	private boolean mEditEnabled = false;
	private boolean mIsSmallScreen = false;

	/**
	 * Shelf mode always reports at least this many rows, so a short or empty shelf still fills
	 * out.
	 */
	private int mShelfMin = 6;
	/**
	 * Minimum list rows, set in the constructor from screen height; blank rows pad up to it.
	 */
	private int mListMin = 0;
	private int mHeightDivisor = 50;
	/**
	 * Set when the delete dialog is shown and cleared by either of its buttons; read through
	 * isCancelDownloadDialogPresent together with getCpidToDelete.
	 */
	private boolean mIsCancelDialogPresent;

	private String mDeleteCpid;
	private ArrayList<XanEpub> mEpubs = new ArrayList<XanEpub>();
	/**
	 * Before each new parse, the running task is cancelled and mEpubs emptied, so results are
	 * gathered for the current list only.
	 */
	private EpubParserTask mParser = new EpubParserTask();

	protected static class RowViewHolder {
		public ArrayList<ImageButton> mButtons = null;
		public int mButtonCount = 0;

		public void init(int buttonCount) {
			mButtons = new ArrayList<ImageButton>();
			mButtonCount = buttonCount;
		}
	}

	public BookshelfAdapter(BookshelfActivity bookshelfActivity, int bookshelfMode, boolean isSmallScreen,
			ArrayList<BookshelfItem> books) {
		mBookshelfActivity = bookshelfActivity;
		mPrefs = bookshelfActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		mInflater = LayoutInflater.from(bookshelfActivity);
		mCoursePackList = new ArrayList<String>();
		mIsSmallScreen = isSmallScreen;

		Display display = bookshelfActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = bookshelfActivity.getResources().getDisplayMetrics().density;
		// Screen height in dp divided by mHeightDivisor: 1920 px at density 3.0 is 640 dp, and 640
		// / 50 = 12.8 rounds to 13 rows.
		mListMin = Math.round((outMetrics.heightPixels / density) / mHeightDivisor);

		mBooks = books;

		// Each item maps to the folder epubs/<cpid>. An empty list starts no parse and leaves
		// mEpubs untouched.
		File[] files = new File[mBooks.size()];
		for (int j = 0; j < mBooks.size(); j++) {
			String path = bookshelfActivity.getDir("epubs", Context.MODE_PRIVATE).getAbsolutePath() + "/"
					+ mBooks.get(j).getCPID();
			files[j] = new File(path);
		}

		if (files.length > 0) {
			mParser.cancel(true);
			mEpubs.clear();
			mParser = new EpubParserTask(this);
			mParser.execute(files);
		}

		setBookshelfMode(bookshelfMode);
	}

	/**
	 * Repeats the constructor's parse for the new list but does not redraw; callers follow it with
	 * notifyDataSetChanged.
	 */
	public void updateDataListing(ArrayList<BookshelfItem> books) {

		mBooks = books;

		File[] files = new File[mBooks.size()];
		for (int j = 0; j < mBooks.size(); j++) {
			String path = mBookshelfActivity.getDir("epubs", Context.MODE_PRIVATE).getAbsolutePath() + "/"
					+ mBooks.get(j).getCPID();
			files[j] = new File(path);
		}

		if (files.length > 0) {
			mParser.cancel(true);
			mEpubs.clear();
			mParser = new EpubParserTask(this);
			mParser.execute(files);
		}

	}

	public void addEpub(XanEpub epub) {
		mEpubs.add(epub);
	}

	/**
	 * In shelf mode on a small screen, the row count is the book count, with a floor of 6. On a
	 * large screen it is the book count / 3, also with a floor of 6: 25 books give 8 rows, 10
	 * books give 6. In list mode with mListMin 13, 5 books give 13 rows.
	 */
	@Override
	public int getCount() {
		int count;
		if (BookshelfActivity.BOOKSHELF_SHELF == mBookshelfMode) { // shelf
			if (mIsSmallScreen) {
				count = mBooks.size() > 6 ? mBooks.size() : mShelfMin;
			} else {
				count = mBooks.size() / 3 > 6 ? mBooks.size() / 3 : mShelfMin;
			}
		} else { // list, padded to fill the screen
			count = mBooks.size() > mListMin ? mBooks.size() : mListMin;
		}
		return count;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Rows carry the pack id in their view tags instead of exposing items here.
	 */
	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		// A fresh row is inflated on every call; the passed-in view is not reused.
		if (BookshelfActivity.BOOKSHELF_SHELF == mBookshelfMode) { // shelf
			if (mIsSmallScreen) {
				view = mInflater.inflate(R.layout.bookshelf_shelf_sm, null);
			} else {
				view = mInflater.inflate(R.layout.bookshelf_shelf, null);
			}
			view.setClickable(false);

			// Setup cover images
			ImageButton[] imgButton = { null, null, null, null, null, null, null, null, null };
			ImageView[] deleteView = { null, null, null, null, null, null, null, null, null };
			deleteView[4] = ((ImageView) view.findViewById(R.id.deleteImageView4));
			imgButton[4] = ((ImageButton) view.findViewById(R.id.shelfBtn4));

			if (null != imgButton[4]) {
				imgButton[4].setOnClickListener(mOnTextClickListener);
			}

			deleteView[3] = ((ImageView) view.findViewById(R.id.deleteImageView3));
			imgButton[3] = ((ImageButton) view.findViewById(R.id.shelfBtn3));

			if (null != imgButton[3]) {
				imgButton[3].setOnClickListener(mOnTextClickListener);
			}

			deleteView[2] = ((ImageView) view.findViewById(R.id.deleteImageView2));
			imgButton[2] = ((ImageButton) view.findViewById(R.id.shelfBtn2));

			if (null != imgButton[2]) {
				imgButton[2].setOnClickListener(mOnTextClickListener);
			}

			deleteView[1] = ((ImageView) view.findViewById(R.id.deleteImageView1));
			imgButton[1] = ((ImageButton) view.findViewById(R.id.shelfBtn1));

			if (null != imgButton[1]) {
				imgButton[1].setOnClickListener(mOnTextClickListener);
			}

			deleteView[0] = ((ImageView) view.findViewById(R.id.deleteImageView0));
			imgButton[0] = ((ImageButton) view.findViewById(R.id.shelfBtn0));

			if (null != imgButton[0]) {
				imgButton[0].setOnClickListener(mOnTextClickListener);
			}

			// Slot count is taken from the buttons the layout has: 5 if shelfBtn4 exists,
			// otherwise 4, 3 or 2 by the highest present, and 0 when shelfBtn1 is missing too.
			int buttonCount = 5;

			if (imgButton[4] == null) {
				buttonCount = (imgButton[3] != null) ? 4
						: ((imgButton[2] != null) ? 3 : ((imgButton[1] != null) ? 2 : 0));
			}

			for (int j = 0; j < buttonCount; j++) {
				// Row i, slot j maps to book buttonCount*i + j; with 5 slots, row 2, slot 3 shows
				// book 13.
				int bookIndex = (buttonCount * i) + j;

				// if position has exceeded item count, don't bother displaying any books
				if (!(bookIndex < mBooks.size())) {
					// Slots past the last book stay invisible but keep their layout space.
					imgButton[j].setClickable(false);
					imgButton[j].setEnabled(false);
					imgButton[j].setVisibility(View.INVISIBLE);
				} else {
					// get BookShelfItem object from list of retrieved items
					final BookshelfItem book = mBooks.get(bookIndex);
					final String cpID = book.getCPID();

					// The delete badge appears only in edit mode and never on a "manual" pack.
					if (true == mEditEnabled && book.getCPID().compareToIgnoreCase("manual") != 0) {
						deleteView[j].setVisibility(View.VISIBLE);
					} else {
						deleteView[j].setVisibility(View.INVISIBLE);
					}

					android.view.ViewGroup.LayoutParams p = imgButton[j].getLayoutParams();

					int width = p.width;
					int height = p.height;

					width = Math.round(width);
					height = Math.round(height);

					// A cover file that fails to decode leaves a null bitmap, so the button shows
					// no image.
					Bitmap cover = BitmapFactory.decodeFile(book.getCoverImage());
					if (cover != null) {
						cover = Bitmap.createScaledBitmap(cover, width, height, true);
					}

					imgButton[j].setImageBitmap(cover);
					imgButton[j].setEnabled(true);
					imgButton[j].setClickable(true);
					imgButton[j].setVisibility(View.VISIBLE);
					imgButton[j].setTag(cpID);

					// The update indicator is a sibling of the button, found through the button's
					// parent.
					View v = ((View) imgButton[j].getParent()).findViewById(R.id.updateAvailableIndicator);

					String modifiedDate = book.getModifiedDate();
					String createdDate = book.getCreatedAtDate();

					// Both dates are numeric strings; text that is not numeric throws
					// NumberFormatException here. When modified is later than created, the tap
					// shows a re-download notice instead of opening the pack.
					Long modifiedAt = Long.valueOf(modifiedDate);
					Long createdAt = Long.valueOf(createdDate);

					if (modifiedAt > createdAt) {
						v.setVisibility(View.VISIBLE);
						imgButton[j].setOnClickListener(getCancelActionBecauseOfUpdateAvailable(parent));
					} else {
						v.setVisibility(View.GONE);
					}
				}
			}
		} else {// list
			// In list mode the whole row is the tap target; its tag carries the pack id.
			view = mInflater.inflate(R.layout.bookshelf_list, null);
			view.setOnClickListener(mOnTextClickListener);

			// Loads User's Downloaded Courses
			TextView text = ((TextView) view.findViewById(R.id.coursepackTextView));
			TextView text2 = ((TextView) view.findViewById(R.id.coursepackIDTextView));
			ImageView del = ((ImageView) view.findViewById(R.id.deleteImageView));

			String coursepackName = "";
			String coursepackID = "";

			int bookshelfSize = 0;

			if (mBooks.size() > 0) {
				bookshelfSize = mBooks.size();
			}

			// Padding rows get empty text and an empty tag. setClickable(false) comes after
			// setOnClickListener, which had made the row clickable, so padding rows ignore taps.
			if ((i >= bookshelfSize) || (0 == bookshelfSize)) { // dynamic padding
				view.setClickable(false);
				del.setVisibility(View.INVISIBLE);
				view.setEnabled(true);
			} else {
				BookshelfItem book = mBooks.get(i);
				coursepackID = book.getCPID();
				coursepackName = book.getTitleName();

				if (true == mEditEnabled && book.getCPID().compareToIgnoreCase("manual") != 0) {
					del.setVisibility(View.VISIBLE);
				} else {
					del.setVisibility(View.INVISIBLE);
				}
			}

			text.setText(coursepackName);
			text2.setText(coursepackID);
			view.setTag(coursepackID);
		}

		return view;
	}

	/**
	 * No row is selectable by the list itself; taps are handled only by the listeners set on row
	 * views.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * The tag is the pack id set in getView.
	 */
	private View.OnClickListener mOnTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();

			if (mEditEnabled) {
				// if its not the manual Tag.. delete otherwise do nothing
				if (tag.compareToIgnoreCase("manual") != 0) {
					askUserToDelete(tag);
				}
			} else {
				launchReaderWithExistingPackID(tag);
			}
		}
	};

	/**
	 * Gives update-flagged covers a listener that only shows an informational dialog; the parent
	 * supplies the dialog's context.
	 */
	private View.OnClickListener getCancelActionBecauseOfUpdateAvailable(ViewGroup parent) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
				builder.setTitle("Download Updates");
				builder.setMessage("To access this material's updated content, please download the material to your " +
						"device again. If you have questions about the updates, please contact the individual who " +
						"provided the material.");

				builder.setNegativeButton("Cancel", null);

				AlertDialog dialog = builder.create();
				dialog.show();
			}

		};

	}

	/**
	 * Scans every parsed epub and keeps the last one whose pac_id matches. If parsing has not
	 * produced it yet, the activity receives null.
	 */
	private void launchReaderWithExistingPackID(String packID) {

		XanEpub selectedEpub = null;

		for (XanEpub epub : mEpubs) {
			if (epub != null && epub.pac_id.equals(packID)) {
				selectedEpub = epub;
			}
		}

		mBookshelfActivity.launchReaderWithExistingPackID(packID, selectedEpub);
	}

	/**
	 * Records the id and shows the confirmation; deletion happens only from its OK button.
	 */
	private void askUserToDelete(String cpID) {
		mDeleteCpid = cpID;
		showCancelDownloadDialog(cpID);
	}

	public void setBookshelfMode(int bookshelfMode) {
		mBookshelfMode = bookshelfMode;
	}

	public void toggleEdit() {
		mEditEnabled = !mEditEnabled;
		notifyDataSetChanged();
	}

	public boolean isEditEnabled() {
		return mEditEnabled;
	}

	/**
	 * Removes the pack in the model and reloads mBooks directly, without a new parse. toggleEdit
	 * then leaves edit mode (deletion is only reachable in edit mode) and redraws.
	 */
	private void deleteCoursePack(String cpID) {
		// Remove from model
		XanModel.getInstance().deleteCoursePack(cpID);

		if (Constants.SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED.containsKey("SharedBook")) {
			mBooks = XanModel.getInstance().getBookshelfItems();
		} else {
			mBooks = XanModel.getInstance().getNonWithdrawnBookshelfItems();
		}
		toggleEdit();
	}

	public boolean isCancelDownloadDialogPresent() {
		return mIsCancelDialogPresent;
	}

	public String getCpidToDelete() {
		return mDeleteCpid;
	}

	public void showCancelDownloadDialog(final String cpID) {
		AlertDialog cancelDialog = new AlertDialog.Builder(mBookshelfActivity).create();
		cancelDialog.setCancelable(true);
		cancelDialog.setCanceledOnTouchOutside(true);
		cancelDialog.setTitle("Delete Pack");
		cancelDialog.setMessage("Are you sure you want to permanently delete this pack?");
		mIsCancelDialogPresent = true;
		mDeleteCpid = cpID;
		// setButton2 sets the dialog's second button; it drops the pending id without deleting.
		cancelDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDeleteCpid = null;
				mIsCancelDialogPresent = false;
			}

		});
		// OK clears the flag before deleting, then drops the pending id.
		cancelDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mIsCancelDialogPresent = false;
				deleteCoursePack(cpID);
				mDeleteCpid = null;
			}

		});
		cancelDialog.show();
	}

	/**
	 * Unlike toggleEdit, this does not redraw; the caller must notify.
	 */
	public void setEditMode(boolean editMode) {
		mEditEnabled = editMode;
	}

	/**
	 * Convert the argument from dp units to pixels
	 */
	public float dipToPixels(float dip) {
		// For example, 10 dp at density 2.0 gives 20 px.
		Resources r = mBookshelfActivity.getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	}// dipToPixels

}
