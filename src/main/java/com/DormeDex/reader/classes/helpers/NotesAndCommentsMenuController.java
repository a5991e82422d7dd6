/*
 * Builds and refreshes the reader's notes menu: a home panel, a tabbed view of uber-notes, and
 * highlight/comment lists for the current article, the whole course pack, and notes whose chapter
 * is not in the loaded book. Every list is filled the same way: a populate step clears the shared
 * _notes buffer and fills it from collaborator and local-user notes, filtered by SharedPreferences
 * switches and the _showHighlights/_showComments filter. The list then copies the buffer into one
 * HighlightAndCommentAdapter per chapter, grouped under a SectionHeaderMasterListAdapter. User
 * actions are posted to the supplied Handler as Constants.HANDLER_* messages, and switch changes
 * are committed to preferences before the affected list is rebuilt.
 */
package com.DormeDex.reader.classes.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.DormeDex.R;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Controls the behavior of UI elements that display notes and comments.
 */
public class NotesAndCommentsMenuController {
	protected final static String TAG = "CollabMenu";
	/**
	 * When true, getUberNoteView logs which collaborator's uber-note filled a tab.
	 */
	protected final static boolean DEBUG_LOCAL = true;
	
	
	/**
	 * Holds the switch states (article_*, coursepack_*, orphaned_*) and one visibility flag per
	 * collaborator, keyed by that collaborator's userGUID, with true as the default for each.
	 */
	private SharedPreferences _prefs;
	private SharedPreferences.Editor _editor;
	/**
	 * Receives every outward action (navigate to a note, show an alert, toggle highlights). This
	 * class only posts messages and never calls the reader directly.
	 */
	private Handler _handler;
	private EPubAgent _ePubAgent;
	
	//preference data
	private boolean _prefMasterCollabEnabled;
	private String _localUserName;
	
	//list data
	private View _homeView, _articleCommentView, _coursePackCommentView, _orphanedCommentView;
	/**
	 * TabHost from the last getUberNoteView call; its tab-change listener reads the current tab
	 * view from this field.
	 */
	private TabHost _uberNoteView;
	private EditText _localUserEditor;
	private TextView _collabUserEditor;
	
	/**
	 * Replaced on every list build, so it belongs to whichever list view was built or rebuilt
	 * last.
	 */
	private SectionHeaderMasterListAdapter _highlightsAndCommentsAdapter;
	/**
	 * Set only when getHomeView finds collaborators; the master switch listener null-checks it for
	 * that reason.
	 */
	private CollaboratorAdapter _notesAdapter;
	private ArrayList<Collaborator> _collabs = new ArrayList<Collaborator>();
	/**
	 * Scratch buffer that each populate* method clears and refills. Callers copy it before the
	 * next populate call overwrites it.
	 */
	private ArrayList<XanNote> _notes = new ArrayList<XanNote>();
	
	/**
	 * Computed once in the constructor; it decides whether the home view shows the orphaned row.
	 */
	private boolean _hasOrphaned = false;
	/**
	 * Maps a chapter href with no manifest id to the active notes that point at it, one list per
	 * href.
	 */
	private HashMap<String, ArrayList<XanNote>> _orphaned = new HashMap<String, ArrayList<XanNote>>();
	
	private Context _ctx;
	private Resources _res;
	private LayoutInflater _inflater;
	
	/**
	 * Fixed at construction from localUser.notesList, so notes added to that list later do not
	 * change it.
	 */
	private boolean _hasUserNotes;
	/**
	 * Article href from the last getArticleCommentView2 call, reused when an article switch
	 * rebuilds the list.
	 */
	private String _currentArticle;
	private LocalUser _localUser;
	
	/**
	 * Reused for each tab in turn; the TabHost keeps its own reference once addTab runs.
	 */
	private TabHost.TabSpec _spec;
	private ToggleButton _highlightListMasterSwitch, _commentListMasterSwitch;
	
	/**
	 * Filter flags that the home view's two buttons flip as a pair. They decide both which notes
	 * are collected and how rows are drawn.
	 */
	private boolean _showHighlights = true;
	private boolean _showComments = false;
	private Button _highlightNavButton;
	
	//private ctor, can't be accessed without arguments
	private NotesAndCommentsMenuController(){
		
	}
	
	/**
	 * @param ctx
	 * @param collabs
	 * @param localUser
	 * @param handler
	 * @param ePubAgent
	 */
	public NotesAndCommentsMenuController(Context ctx, ArrayList<Collaborator> collabs, LocalUser localUser, Handler handler, EPubAgent ePubAgent){
		_ctx = ctx;
		_res = _ctx.getResources();
		_inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		_collabs = collabs;
		_handler = handler;
		_localUser = localUser;

		// All switch and collaborator flags live in the private "preferences" file; the editor is
		// created once and reused for every commit.
		_prefs = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		_editor = _prefs.edit();
		// The collaborator master switch defaults to on when it has never been stored.
		_prefMasterCollabEnabled = _prefs.getBoolean("collab_highlights_on", true);
		_localUserName = _prefs.getString("com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName", "Mine");
		//Check whether the local user has any notes
		_hasUserNotes = (localUser.notesList.isEmpty())? false : true;
		// Must be set before packHasOrphanedNotes runs, because that method looks up each note's
		// href in this agent's manifest.
		_ePubAgent = ePubAgent;
		
		// Fills _orphaned as a side effect, so the orphaned views read a map that is already
		// built.
		_hasOrphaned = packHasOrphanedNotes();
	}
	
	/**
	 * Creates the overall collaboration view as presented on the main menu.
	 * 
	 * @param hideFilterButtons hides the highlight/comment filter buttons when true
	 * @return
	 */
	public View getHomeView(boolean hideFilterButtons){
		// Inflated fresh on each call and stored in _homeView, which updateToggleView then reads;
		// listeners from an earlier home view still write the shared filter flags.
		_homeView = _inflater.inflate(R.layout.highlight_home, null);
		
		((LinearLayout)_homeView.findViewById(R.id.rowNotes)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each row only posts a message; the handler decides which view to bring
						// up.
						_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_NOTES_SHOW_VIEW_UBERNOTE));
					}
				}
		);
		((LinearLayout)_homeView.findViewById(R.id.rowArticleHighlights)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_NOTES_SHOW_VIEW_ARTICLE));
					}
				}
		);
		
		((LinearLayout)_homeView.findViewById(R.id.rowCoursePackHighlights)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_NOTES_SHOW_VIEW_COURSEPACK));
					}
				}
		);
		//Orphaned notes button is only shown if orphaned notes exist. 
		LinearLayout rowOrphaned = (LinearLayout)_homeView.findViewById(R.id.rowOrphanedHighlights);
		rowOrphaned.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_NOTES_SHOW_VIEW_ORPHANED));
					}
				}
		);
		
		// Only one filter is active at a time: each button sets its own flag and clears the other,
		// then redraws both toggles.
		Button highlights_toggle = (Button) _homeView.findViewById(R.id.highlights_filter_button);
		highlights_toggle.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
						
				_showComments = false;
				_showHighlights = true;
						
				updateToggleView();
			}
		});
				
		Button comment_toggle = (Button)_homeView.findViewById(R.id.comments_filter_button);
		comment_toggle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						_showComments = true;
						_showHighlights = false;
						
						updateToggleView();
					}
				});
				
		// When hidden, the filters keep their current values and are no longer changeable from
		// this view.
		if (hideFilterButtons) {
			highlights_toggle.setVisibility(View.GONE);
			comment_toggle.setVisibility(View.GONE);
		}
				
		// Syncs the toggle states and the notes row to the current flags, which may have been set
		// by an earlier home view.
		updateToggleView();
		
		if(_hasOrphaned){
			rowOrphaned.setVisibility(View.VISIBLE);
		}
		
		// With no collaborators, the collaborator header and list stay in their layout-default
		// state and _notesAdapter stays null.
		if(!_collabs.isEmpty()){
			//enable 'collaborators' section
			((RelativeLayout) _homeView.findViewById(R.id.rowCollaborators)).setVisibility(View.VISIBLE);
			((LinearLayout)_homeView.findViewById(R.id.rowListView)).setVisibility(View.VISIBLE);
			
			ToggleButton masterSwitch = (ToggleButton) _homeView.findViewById(R.id.collab_switch);
			// The stored state is applied before the listener is attached, so it does not fire a
			// highlight message while the view is being built.
			masterSwitch.setChecked(_prefMasterCollabEnabled);
			masterSwitch.setOnCheckedChangeListener(_masterSwitchListener);
			
			ListView userListView = (ListView) _homeView.findViewById(R.id.collab_list);
			// CollaboratorAdapter's constructor also assigns this list back to _collabs.
			_notesAdapter = new CollaboratorAdapter(_ctx, R.layout.collab_items, _collabs);
			userListView.setAdapter(_notesAdapter);
		}
		
		return _homeView;
	}
	
	/**
	 * Requires getHomeView to have run, since it looks the buttons up in _homeView. The filter
	 * buttons are cast to Button there and to ToggleButton here.
	 */
	public void updateToggleView(){
		
		ToggleButton highlights_toggle = (ToggleButton) _homeView.findViewById(R.id.highlights_filter_button);
		ToggleButton comment_toggle = (ToggleButton)_homeView.findViewById(R.id.comments_filter_button);
	
		highlights_toggle.setChecked(_showHighlights);
		comment_toggle.setChecked(_showComments);
		
		// Hides the notes caption and row in comment mode and shows them in highlight mode; the
		// two flags are never both set by the buttons.
		if(_showComments){
			((TextView)_homeView.findViewById(R.id.notesCaption)).setVisibility(View.GONE);
			((LinearLayout)_homeView.findViewById(R.id.rowNotes)).setVisibility(View.GONE);
		}
		
		if(_showHighlights){
			((TextView)_homeView.findViewById(R.id.notesCaption)).setVisibility(View.VISIBLE);
			((LinearLayout)_homeView.findViewById(R.id.rowNotes)).setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Gets the uber-note view: a tab for the local user plus one tab per collaborator with an uber-note.
	 * 
	 * @return
	 */
	public View getUberNoteView(){
		
		_uberNoteView = (TabHost) _inflater.inflate(R.layout.uber_notes_host, null);
		// setup() must run before addTab on a TabHost that was inflated rather than owned by a
		// TabActivity.
		_uberNoteView.setup();

		// One factory serves all tabs and chooses what to build from the tab tag, which is either
		// the local userId or a collaborator's userGUID.
		TabHost.TabContentFactory contentFactory = new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				// The local user's tab gets an editable field and is created empty here.
				if(_localUser.userId.equalsIgnoreCase(tag)){
					_localUserEditor = (EditText) _inflater.inflate(R.layout.uber_notes_local_user_tab, null);
					
					Log.d(TAG, "Stopping Point");
					return _localUserEditor;
				}else{
					// Collaborator tabs are read-only scrolling text. The view is posted with
					// HANDLER_KILL_IMM so the handler can deal with the input method for it.
					_collabUserEditor = (TextView) _inflater.inflate(R.layout.uber_notes_collab_tab, null);
					_collabUserEditor.setMovementMethod(new ScrollingMovementMethod());
					_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_KILL_IMM, _collabUserEditor));
					
					// Every collaborator whose GUID matches the tag, case-insensitively, writes
					// its uberNote into the view, so with duplicate GUIDs the last one wins.
					for (Collaborator collab : _collabs) {
						if(collab.userGUID.equalsIgnoreCase(tag)){
							_collabUserEditor.setTag(collab.userGUID);
							_collabUserEditor.setText(collab.uberNote);
							if(DEBUG_LOCAL)Log.d(TAG, "uberNote for : " + collab.userName);
						}
					}
					
					return _collabUserEditor;
				}
			}
		};
		
		// The local user's tab is always added first, which is why setCurrentTab(0) selects it.
		_spec = _uberNoteView.newTabSpec(_localUser.userId);
		_spec.setContent(contentFactory);
		_spec.setIndicator("Mine");
		_uberNoteView.addTab(_spec);
		
		_uberNoteView.setCurrentTab(0);
		//Only compile uber-note view for non-null/empty uberNotes
		if(!_collabs.isEmpty()){
			for (Collaborator collaborator : _collabs) {
				// Collaborators with a null or empty uberNote get no tab. For example, with three
				// collaborators of whom one has an uber-note, the host has two tabs.
				if(collaborator.uberNote != null && !collaborator.uberNote.equals("")){
					_spec = _uberNoteView.newTabSpec(collaborator.userGUID);
					_spec.setContent(contentFactory);
					_spec.setIndicator(collaborator.userName);
					_uberNoteView.addTab(_spec);
				}
			}
		}
		
		_uberNoteView.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Log.d(TAG, tabId);
				
				// Only collaborator tabs send the selected tab's text view to the handler. The
				// local tab sends nothing.
				if(!_localUser.userId.equalsIgnoreCase(tabId)){
					// After a switch, the current view is the newly selected tab's content; for
					// collaborator tabs that is the TextView built by the factory.
					_collabUserEditor = (TextView) _uberNoteView.getCurrentView();
					_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_KILL_IMM, _collabUserEditor));
				}
			}
		});
		
		return _uberNoteView;
	}
	
	/**
	 * Rebuilds the list of the article comment view for the given article.
	 * 
	 * @param articleHref
	 */
	private void doArticleListView(String articleHref){
		// Rebuilds inside the existing _articleCommentView and does not re-inflate it. It requires
		// getArticleCommentView2 to have run and is called by the article switch listeners once
		// their preference is committed.
		ListView highlightListView = (ListView) _articleCommentView.findViewById(R.id.highlight_comment_list);
		HighlightAndCommentAdapter nuAdapter = createArticleList(articleHref);
		_highlightsAndCommentsAdapter = new SectionHeaderMasterListAdapter(_ctx);
		// The single section is titled with the chapter the reader is currently on, whatever href
		// is passed.
		String chapTitle = _ePubAgent.getCurrentChapterTitle();
		
		_highlightsAndCommentsAdapter.addSection(chapTitle, nuAdapter);
		
		highlightListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> list, final View view, int pos, long id){
				Object obj = view.getTag(R.string.INDEX_NOTE);
				if((obj != null) && obj instanceof XanNote){
					
					_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_GOTO_NOTE, (XanNote)obj));
				}
			}
		});
		
		highlightListView.setAdapter(_highlightsAndCommentsAdapter);
	}
	
	/**
	 * Creates the comment/highlight view for the given article.
	 * 
	 * @param articleHref
	 */
	public View getArticleCommentView2(String articleHref){
		// Kept so the article switch listeners can rebuild the list for the same href later.
		_currentArticle = articleHref;
		_articleCommentView = _inflater.inflate(R.layout.highlight_list_view, null);
		_commentListMasterSwitch = (ToggleButton) _articleCommentView.findViewById(R.id.comment_switch);
		_highlightListMasterSwitch = (ToggleButton) _articleCommentView.findViewById(R.id.highlight_switch);
		
		ListView highlightListView = (ListView) _articleCommentView.findViewById(R.id.highlight_comment_list);
		
		// With no collaborators and no local notes, both switches are disabled and the list is
		// left invisible but keeps its space.
		if(_collabs.isEmpty() && !_hasUserNotes){
			_commentListMasterSwitch.setEnabled(false);
			_highlightListMasterSwitch.setEnabled(false);
			highlightListView.setVisibility(View.INVISIBLE);
		}else{
			
			//keep the parent from intercepting scroll events on the list
			highlightListView.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			
			HighlightAndCommentAdapter nuAdapter = createArticleList(articleHref);
			LinearLayout listViewContainer	= (LinearLayout) _articleCommentView.findViewById(R.id.highlightsAndCommentsListViewContainer);
			listViewContainer.setVisibility(View.VISIBLE);
			
			// The stored switch states are applied before the listeners are attached, so restoring
			// them does not trigger a rebuild.
			_commentListMasterSwitch.setChecked(_prefs.getBoolean("article_comments_enabled", true));
			_highlightListMasterSwitch.setChecked(_prefs.getBoolean("article_highlights_enabled", true));
			
			_commentListMasterSwitch.setOnCheckedChangeListener(_articleCommentSwitchListener);
			_highlightListMasterSwitch.setOnCheckedChangeListener(_articleHighlightSwitchListener);
			
			_highlightsAndCommentsAdapter = new SectionHeaderMasterListAdapter(_ctx);
			String chapTitle = _ePubAgent.getCurrentChapterTitle();
			
			_highlightsAndCommentsAdapter.addSection(chapTitle, nuAdapter);
			
			// Rows carry their note under R.string.INDEX_NOTE; tapping one posts HANDLER_GOTO_NOTE
			// with it, and rows without a note are ignored.
			highlightListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> list, final View view, int pos, long id){
					Object obj = view.getTag(R.string.INDEX_NOTE);
					if((obj != null) && obj instanceof XanNote){
						
						_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_GOTO_NOTE, (XanNote)obj));
					}
				}
			});
			
			highlightListView.setAdapter(_highlightsAndCommentsAdapter);
		}
		
		// In comment mode the highlight switch area is removed, leaving the comment controls.
		if(_showComments){
			RelativeLayout rel_layout = (RelativeLayout) _articleCommentView.findViewById(R.id.highlightSwitchArea);
			rel_layout.setVisibility(View.GONE);
		}
		
		
		return _articleCommentView;
	}
	
	/**
	 * Shows comments and highlights on orphaned chapters that don't exist in the current epub.
	 */
	private void doOrphanedListView(){
		// Rebuilds inside the existing _orphanedCommentView, so getOrphanedCommentView must have
		// run first; the orphaned switch listeners call it.
		ListView highlightListView = (ListView) _orphanedCommentView.findViewById(R.id.highlight_comment_list);
		highlightListView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		_highlightsAndCommentsAdapter = new SectionHeaderMasterListAdapter(_ctx);
		String chapTitle;
		// One section per orphaned href, in HashMap iteration order, so section order is not
		// stable between builds.
		for (String articleId : _orphaned.keySet()) {
			ArrayList<XanNote> notes = new ArrayList<XanNote>();
			notes.addAll(getOrphanedArticleNotes(articleId));
			
			if(!notes.isEmpty()){
				HighlightAndCommentAdapter nuAdapter = new HighlightAndCommentAdapter(_ctx, R.layout.highlight_list_items, notes);
				// Orphaned chapters have no spine entry, so the section title comes from the first
				// collected note's own chapterTitle.
				chapTitle = notes.get(0).chapterTitle;
				_highlightsAndCommentsAdapter.addSection(chapTitle, nuAdapter);
			}
		}
		
		// Orphaned notes cannot be navigated to, so a tap posts a title/message pair for a custom
		// alert instead of HANDLER_GOTO_NOTE.
		highlightListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> list, final View view, int pos, long id){
				Object obj = view.getTag(R.string.INDEX_NOTE);
				if((obj != null) && obj instanceof XanNote){
					List<String> holder = new ArrayList<String>();
						holder.add(0, _res.getString(R.string.orphaned_warning_dialog_title));
						holder.add(1, _res.getString(R.string.orphaned_warning_dialog_message));
					_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_SHOW_CUSTOM_ALERT, holder));
				}
			}
		});
		
		highlightListView.setAdapter(_highlightsAndCommentsAdapter);
	}
	
	/**
	 * Rebuilds the list of the course pack comment view.
	 */
	private void doCoursePackListView(){
		// Rebuilds inside the existing _coursePackCommentView; the course pack switch listeners
		// call it after committing their preference.
		ListView highlightListView = (ListView) _coursePackCommentView.findViewById(R.id.highlight_comment_list);
		highlightListView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		_highlightsAndCommentsAdapter = new SectionHeaderMasterListAdapter(_ctx);
		String chapTitle;
		// Walks the spine in reading order. Each spine id is mapped to its href through the
		// manifest, and only chapters with matching notes get a section. For example, with 4 spine
		// entries and notes only in entries 1 and 3, two sections are added.
		int chapterCount = _ePubAgent.getSpine().size();
		for(int p=0; p<chapterCount; p++){
			ArrayList<XanNote> notes = getArticleNotes2(_ePubAgent.getManifest().getHrefById(_ePubAgent.getSpine().get(p)));
			
			if(!notes.isEmpty()){
				HighlightAndCommentAdapter nuAdapter = new HighlightAndCommentAdapter(_ctx, R.layout.highlight_list_items, notes);
				chapTitle = _ePubAgent.getChapterTitle(p);
				
				_highlightsAndCommentsAdapter.addSection(chapTitle, nuAdapter);
			}
		}
		
		highlightListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> list, final View view, int pos, long id){
				Object obj = view.getTag(R.string.INDEX_NOTE);
				if((obj != null) && obj instanceof XanNote){
					
					_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_GOTO_NOTE, (XanNote)obj));
				}
			}
		});
		
		highlightListView.setAdapter(_highlightsAndCommentsAdapter);
	}

	/**
	 * Creates the comment/highlight view for the whole course pack, one section per chapter.
	 * 
	 * @return
	 */
	public View getCoursePackCommentView2(){
		// Same layout and structure as the article view, but with one section per spine chapter
		// and the coursepack_* switches.
		_coursePackCommentView = _inflater.inflate(R.layout.highlight_list_view, null);
		ToggleButton commentListMasterSwitch = (ToggleButton) _coursePackCommentView.findViewById(R.id.comment_switch);
		ToggleButton hightlightListMasterSwitch = (ToggleButton) _coursePackCommentView.findViewById(R.id.highlight_switch);
		ListView highlightListView = (ListView) _coursePackCommentView.findViewById(R.id.highlight_comment_list);
		// The empty check is the same as in the article view; orphaned notes do not count here.
		if(_collabs.isEmpty() && !_hasUserNotes){
			commentListMasterSwitch.setEnabled(false);
			hightlightListMasterSwitch.setEnabled(false);
			highlightListView.setVisibility(View.INVISIBLE);
		}else{
			_highlightsAndCommentsAdapter = new SectionHeaderMasterListAdapter(_ctx);
			
			LinearLayout listViewContainer	= (LinearLayout) _coursePackCommentView.findViewById(R.id.highlightsAndCommentsListViewContainer);
			listViewContainer.setVisibility(View.VISIBLE);
			
			// Restored before the listeners are attached, for the same reason as in the article
			// view.
			commentListMasterSwitch.setChecked(_prefs.getBoolean("coursepack_comments_enabled", true));
			hightlightListMasterSwitch.setChecked(_prefs.getBoolean("coursepack_highlights_enabled", true));
			
			commentListMasterSwitch.setOnCheckedChangeListener(_coursepackCommentSwitchListener);
			hightlightListMasterSwitch.setOnCheckedChangeListener(_coursepackHighlightSwitchListener);
			
			String chapTitle;
			int chapterCount = _ePubAgent.getSpine().size();
			for(int p=0; p<chapterCount; p++){
				// Each chapter goes through populateCoursePackCommentView and copies _notes, so
				// every section adapter gets its own list.
				ArrayList<XanNote> notes = getArticleNotes2(_ePubAgent.getManifest().getHrefById(_ePubAgent.getSpine().get(p)));
				
				if(!notes.isEmpty()){
					HighlightAndCommentAdapter nuAdapter = new HighlightAndCommentAdapter(_ctx, R.layout.highlight_list_items, notes);
					chapTitle = _ePubAgent.getChapterTitle(p);
					
					_highlightsAndCommentsAdapter.addSection(chapTitle, nuAdapter);
				}
			}
			
			highlightListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> list, final View view, int pos, long id){
					Object obj = view.getTag(R.string.INDEX_NOTE);
					if((obj != null) && obj instanceof XanNote){
						
						_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_GOTO_NOTE, (XanNote)obj));
					}
				}
			});
			
			highlightListView.setAdapter(_highlightsAndCommentsAdapter);
		}
		
		if(_showComments){
			RelativeLayout rel_layout = (RelativeLayout) _coursePackCommentView.findViewById(R.id.highlightSwitchArea);
			rel_layout.setVisibility(View.GONE);
		}
		
		return _coursePackCommentView;
	}
	
	/**
	 * Returns the view that shows user comment's/highlights that don't exist in the current epub
	 * 
	 * @return
	 */
	public View getOrphanedCommentView(){
		// Inflates the shared list layout and fills it from the _orphaned map built in the
		// constructor.
		_orphanedCommentView = _inflater.inflate(R.layout.highlight_list_view, null);
		
		ToggleButton commentListMasterSwitch = (ToggleButton) _orphanedCommentView.findViewById(R.id.comment_switch);
		ToggleButton hightlightListMasterSwitch = (ToggleButton) _orphanedCommentView.findViewById(R.id.highlight_switch);
		ListView highlightListView = (ListView) _orphanedCommentView.findViewById(R.id.highlight_comment_list);
		
		// Both parts must be false for the empty state, and _hasOrphaned is true exactly when the
		// constructor put notes into _orphaned.
		if(_orphaned.isEmpty() && !_hasOrphaned){
			commentListMasterSwitch.setEnabled(false);
			hightlightListMasterSwitch.setEnabled(false);
			highlightListView.setVisibility(View.INVISIBLE);
		}else{
			_highlightsAndCommentsAdapter = new SectionHeaderMasterListAdapter(_ctx);
			
			LinearLayout listViewContainer	= (LinearLayout) _orphanedCommentView.findViewById(R.id.highlightsAndCommentsListViewContainer);
			listViewContainer.setVisibility(View.VISIBLE);
			
			commentListMasterSwitch.setChecked(_prefs.getBoolean("orphaned_comments_enabled", true));
			hightlightListMasterSwitch.setChecked(_prefs.getBoolean("orphaned_highlights_enabled", true));
			
			commentListMasterSwitch.setOnCheckedChangeListener(_orphanedCommentSwitchListener);
			hightlightListMasterSwitch.setOnCheckedChangeListener(_orphanedHighlightSwitchListener);
			
			String chapTitle;
			// Notes are recollected through populateOrphanedCommentView, so switch and
			// per-collaborator filters apply and the stored map itself is not shown directly.
			for (String articleId : _orphaned.keySet()) {
				ArrayList<XanNote> notes = new ArrayList<XanNote>();
				notes.addAll(getOrphanedArticleNotes(articleId));
				
				if(!notes.isEmpty()){
					HighlightAndCommentAdapter nuAdapter = new HighlightAndCommentAdapter(_ctx, R.layout.highlight_list_items, notes);
					chapTitle = notes.get(0).chapterTitle;
					_highlightsAndCommentsAdapter.addSection(chapTitle, nuAdapter);
				}
			}
			
			highlightListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> list, final View view, int pos, long id){
					Object obj = view.getTag(R.string.INDEX_NOTE);
					if((obj != null) && obj instanceof XanNote){
						List<String> holder = new ArrayList<String>();
							holder.add(0, _res.getString(R.string.orphaned_warning_dialog_title));
							holder.add(1, _res.getString(R.string.orphaned_warning_dialog_message));
						_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_SHOW_CUSTOM_ALERT, holder));
					}
				}
			});
			
			highlightListView.setAdapter(_highlightsAndCommentsAdapter);
		}
		
		if(_showComments){
			RelativeLayout rel_layout = (RelativeLayout) _orphanedCommentView.findViewById(R.id.highlightSwitchArea);
			rel_layout.setVisibility(View.GONE);
		}
		
		return _orphanedCommentView;
	}

	/**
	 * Generates the list adapter that displays comments/highlights for a designated article.
	 * 
	 * @param articleId
	 * @return
	 */
	private HighlightAndCommentAdapter createArticleList(String articleId){
		// The adapter gets its own copy of the collected notes, not the shared _notes buffer.
		ArrayList<XanNote> notes = getArticleNotes(articleId);
		
		return new HighlightAndCommentAdapter(_ctx, R.layout.highlight_list_items, notes);
	}
	
	/**
	 * This method assumes the localUser can never be null.
	 * 
	 * @param articleId
	 * @return
	 */
	private ArrayList<XanNote> getArticleNotes(String articleId){
		// Populate first, then copy: _notes is cleared by the next populate call, and an adapter
		// built on it would change along with it.
		populateArticleCommentView(articleId);
		return new ArrayList<XanNote>(_notes);
	}
	
	/**
	 * Course pack variant: same per-href collection, but filtered by the coursepack_* switches.
	 */
	private ArrayList<XanNote> getArticleNotes2(String articleId){
		populateCoursePackCommentView(articleId);
		
		return new ArrayList<XanNote>(_notes);
	}

	/**
	 * Orphaned variant, filtered by the orphaned_* switches.
	 */
	private ArrayList<XanNote> getOrphanedArticleNotes(String articleId) {
		populateOrphanedCommentView(articleId);
		
		return new ArrayList<XanNote>(_notes);
	}
	
	/**
	 * Collaborator notes are all checked, whatever their status, while local notes marked inactive
	 * are skipped. A note whose chapter href passes the manifest-lookup check below is appended to
	 * _orphaned under that href, creating the list on first use.
	 */
	private boolean packHasOrphanedNotes(){
		boolean hasOrphaned = false;
		
		if(!_collabs.isEmpty()){
			String entryId = "";
			for (Collaborator collab : _collabs) {
				for (XanNote note : collab.notes) {
					// The href is resolved through the manifest of the book that is currently
					// loaded.
					entryId = _ePubAgent.getManifest().getIdByHref(note.chapterRelativeHref);
					
					if(entryId == ""){
						if(!_orphaned.containsKey(note.chapterRelativeHref)){
							ArrayList<XanNote> holder = new ArrayList<XanNote>();
							_orphaned.put(note.chapterRelativeHref, holder);
						}
						// Duplicates are kept: the same href from several collaborators builds up
						// one list with all their notes.
						_orphaned.get(note.chapterRelativeHref).add(note);
						
						hasOrphaned = true;
					}
				}
			}
		}
		
		if(_hasUserNotes){
			String entryId = "";
			for (XanNote note : _localUser.notesList) {
				if(note.status != null && note.status.equalsIgnoreCase("inactive")){
					continue;//we don't care about deleted/remove notes
				}
				entryId = _ePubAgent.getManifest().getIdByHref(note.chapterRelativeHref);

				if(entryId == ""){
					if(!_orphaned.containsKey(note.chapterRelativeHref)){
						ArrayList<XanNote> holder = new ArrayList<XanNote>();
						_orphaned.put(note.chapterRelativeHref, holder);
					}
					_orphaned.get(note.chapterRelativeHref).add(note);
					
					hasOrphaned = true;
				}
			}
		}
		
		return hasOrphaned;
	}
	
	/**
	 * Chooses a collector from the two article switches: both on collects all notes, highlights
	 * only collects non-comments, comments only collects comments, and both off leaves _notes
	 * empty.
	 */
	private void populateArticleCommentView(String articleId){
		_notes.clear();
		boolean areCommentsActive = _prefs.getBoolean("article_comments_enabled", true);
		
		if( _prefs.getBoolean("article_highlights_enabled", true) ){
			if(areCommentsActive){
				getAllNotesByArticle(articleId);
			}else{
				getHighlightOnlyNotesByArticle(articleId);
			}
		}else if(areCommentsActive){
			getCommentNotesByArticle(articleId);
		}
	}
	
	/**
	 * Same decision table as the article version, keyed on coursepack_* preferences.
	 */
	private void populateCoursePackCommentView(String articleId){
		_notes.clear();
		boolean areCommentsActive = _prefs.getBoolean("coursepack_comments_enabled", true);
		
		if( _prefs.getBoolean("coursepack_highlights_enabled", true) ){
			if(areCommentsActive){
				getAllNotesByArticle(articleId);
			}else{
				getHighlightOnlyNotesByArticle(articleId);
			}
		}else if(areCommentsActive){
			getCommentNotesByArticle(articleId);
		}
	}

	/**
	 * Same decision table, keyed on orphaned_* preferences.
	 */
	private void populateOrphanedCommentView(String articleId){
		_notes.clear();
		boolean areCommentsActive = _prefs.getBoolean("orphaned_comments_enabled", true);
		
		if( _prefs.getBoolean("orphaned_highlights_enabled", true) ){
			if(areCommentsActive){
				getAllNotesByArticle(articleId);
			}else{
				getHighlightOnlyNotesByArticle(articleId);
			}
		}else if(areCommentsActive){
			getCommentNotesByArticle(articleId);
		}
	}
	
	/**
	 * Whole-pack variant with no href filter; it uses the *InCoursePack collectors instead of the
	 * per-article ones.
	 */
	private void populateCoursePackCommentView(){
		_notes.clear();
		boolean areCommentsActive = _prefs.getBoolean("coursepack_comments_enabled", true);
		
		if( _prefs.getBoolean("coursepack_highlights_enabled", true) ){
			if(areCommentsActive){
				getAllCoursePackNotes();
			}else{
				getHighlightOnlyNotesInCoursePack();
			}
		}else if(areCommentsActive){
			getCommentNotesInCoursePack();
		}
	}
	
	/**
	 * Collaborator notes come in only when the master switch is on and that collaborator's own
	 * flag is on. Local active notes are always added, with no comment or inline split.
	 */
	private void getAllCoursePackNotes() {
		
		if(_prefMasterCollabEnabled){
			for (Collaborator collab : _collabs) {
				if(_prefs.getBoolean(collab.userGUID, true)){
					for (XanNote note : collab.notes) {
						_notes.add(note);
					}
				}
			}
		}
		if(_hasUserNotes){
			for (XanNote note : _localUser.notesList) {
				if(note.status != null && note.status.equalsIgnoreCase("inactive")){
					continue;//we don't care about deleted/remove notes
				}else{
					_notes.add(note);
				}
			}
		}
	}
	
	/**
	 * Same gates as getAllCoursePackNotes, but keeps only notes with isComment set.
	 */
	private void getCommentNotesInCoursePack() {
		
		if(_prefMasterCollabEnabled){
			for (Collaborator collab : _collabs) {
				if(_prefs.getBoolean(collab.userGUID, true)){
					for (XanNote note : collab.notes) {
						if(note.isComment){
							_notes.add(note);
						}
					}
				}
			}
		}
		
		if(_hasUserNotes){
			for (XanNote note : _localUser.notesList) {
				if(note.status != null && note.status.equalsIgnoreCase("inactive")){
					continue;//we don't care about deleted/remove notes
				}else{
					if(note.isComment){
						_notes.add(note);
					}
				}
			}
		}
	}
	
	/**
	 * Collaborator notes pass without checking the master switch or the per-collaborator flags;
	 * only the isComment test applies.
	 */
	private void getHighlightOnlyNotesInCoursePack() {
		
		for (Collaborator collab : _collabs) {
			for (XanNote note : collab.notes) {
				if(!note.isComment){
					_notes.add(note);
				}
			}
		}
		
		if(_hasUserNotes){
			for (XanNote note : _localUser.notesList) {
				if(note.status != null && note.status.equalsIgnoreCase("inactive")){
					continue;//we don't care about deleted/remove notes
				}else{
					if(!note.isComment){
						_notes.add(note);
					}
				}
			}
		}	
	}

	/**
	 * Collaborator notes are gated only by each collaborator's own preference, and the href match
	 * ignores case.
	 */
	private void getAllNotesByArticle(String articleId){
		
		for (Collaborator collab : _collabs) {
			if(_prefs.getBoolean(collab.userGUID, true)){
				for (XanNote note : collab.notes) {
					if(note.chapterRelativeHref.equalsIgnoreCase(articleId)){
						// Highlight mode keeps everything that is not an inline comment, and
						// comment mode keeps only inline comments. If both flags were false,
						// nothing would be added.
						if (_showHighlights) {
							if(!note.isInlineComment()){
								_notes.add(note);
							}
						}
						else if (_showComments) {
							if(note.isInlineComment()){
								_notes.add(note);
							}
						}
					}
				}
			}
		}
		
		if(_hasUserNotes){
			for (XanNote note : _localUser.notesList) {
				if(note.status != null && note.status.equalsIgnoreCase("inactive")){
					continue;//we don't care about deleted/remove notes
				}else{
					if(note.chapterRelativeHref.equalsIgnoreCase(articleId)){
						if (_showHighlights) {
							if(!note.isInlineComment()){
								_notes.add(note);
							}
						}
						else if (_showComments) {
							if(note.isInlineComment()){
								_notes.add(note);
							}
						}
					}
				}
			}
		}
	}

	private void getCommentNotesByArticle(String articleId) {
		
		for (Collaborator collab : _collabs) {
			if(_prefs.getBoolean(collab.userGUID, true)){
				for (XanNote note : collab.notes) {
					// Requires isComment before the mode split, so highlight mode yields
					// non-inline comments and comment mode yields inline comments.
					if(note.chapterRelativeHref.equalsIgnoreCase(articleId) && note.isComment){
					
						if (_showHighlights) {
							if(!note.isInlineComment()){
								_notes.add(note);
							}
						}
						else if (_showComments) {
							if(note.isInlineComment()){
								_notes.add(note);
							}
						}
					}
				}
			}
		}
		
		if(_hasUserNotes){
			for (XanNote note : _localUser.notesList) {
				if(note.status != null && note.status.equalsIgnoreCase("inactive")){
					continue;//we don't care about deleted/remove notes
				}else{
					if(note.chapterRelativeHref.equalsIgnoreCase(articleId)){
						if (_showHighlights) {
							// Local notes go through the same isComment and inline tests as
							// collaborator notes, just nested differently.
							if(note.isComment){
								if(!note.isInlineComment()){
									_notes.add(note);
								}
							}
						}
						else if (_showComments) {
							if(note.isComment){
								if(note.isInlineComment()){
									_notes.add(note);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Collaborator notes are added only when that collaborator's preference is on (not gated by
	 * the master switch), and the inline split by _showHighlights or _showComments is not applied.
	 */
	private void getHighlightOnlyNotesByArticle(String articleId) {
		
		for (Collaborator collab : _collabs) {
			if(_prefs.getBoolean(collab.userGUID, true)){
				for (XanNote note : collab.notes) {
					if(note.chapterRelativeHref.equalsIgnoreCase(articleId) && !note.isComment){
						_notes.add(note);
					}
				}
			}
		}
		
		if(_hasUserNotes){
			for (XanNote note : _localUser.notesList) {
				if(note.status != null && note.status.equalsIgnoreCase("inactive")){
					continue;//we don't care about deleted/remove notes
				}else{
					if(note.chapterRelativeHref.equalsIgnoreCase(articleId)){
						if(!note.isComment){
							_notes.add(note);
						}
					}
				}
			}
		}	
	}
	
	/**
	 * This handles the results of selecting the master Collaborator show/hide switch
	 * 
	 */
	private CompoundButton.OnCheckedChangeListener _masterSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		// Updates the in-memory flag that the course pack collectors and CollaboratorAdapter read,
		// then redraws the collaborator list so checkboxes appear or hide.
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			_prefMasterCollabEnabled = isChecked;
			if(_notesAdapter != null){
				_notesAdapter.notifyDataSetChanged();
			}
			
			// The new state is posted first, followed by either a set-all or a remove-all chapter
			// highlights message.
			_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_HIGHLIGHT_SWITCHED, Boolean.valueOf(_prefMasterCollabEnabled)));
			
			if(isChecked){
				_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_SET_ALL_CHAP_HIGHLIGHTS));
			}else{
				_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_REMOVE_ALL_CHAP_HIGHLIGHTS));
			}
		}
	};
	
	/**
	 * Switch activated when user toggles visibility of article comments
	 * 
	 */
	private CompoundButton.OnCheckedChangeListener _articleCommentSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			
			if(Constants.DEBUG)Log.d(TAG, "_articleCommentsSwitchListener  : check changed");
			// commit() writes synchronously, so the rebuild below already reads the new value
			// through _prefs.
			_editor.putBoolean("article_comments_enabled", isChecked);
			_editor.commit();
			
			// Rebuilds the list for the article stored by getArticleCommentView2.
			doArticleListView(_currentArticle);
		}
	};
	
	/**
	 * Switch activated when user toggles visibility of article highlights
	 * 
	 */
	private CompoundButton.OnCheckedChangeListener _articleHighlightSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			
			if(Constants.DEBUG)Log.d(TAG, "_articleHighlightsSwitchListener  : check changed");
			// Same commit-then-rebuild order as the comment switch, for the highlight preference.
			_editor.putBoolean("article_highlights_enabled", isChecked);
			_editor.commit();
			
			doArticleListView(_currentArticle);
		}
	};

	/**
	 * Switch activated when user toggles visibility of coursepack comments
	 * 
	 */
	private CompoundButton.OnCheckedChangeListener _coursepackCommentSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			
			if(Constants.DEBUG)Log.d(TAG, "_articleCommentsSwitchListener  : check changed");
			// Commits before doCoursePackListView, whose populate step reads this key.
			_editor.putBoolean("coursepack_comments_enabled", isChecked);
			_editor.commit();
			
			doCoursePackListView();
		}
	};
	
	/**
	 * Switch activated when user toggles visibility of coursepack highlights
	 * 
	 */
	private CompoundButton.OnCheckedChangeListener _coursepackHighlightSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			
			if(Constants.DEBUG)Log.d(TAG, "_articleHighlightsSwitchListener  : check changed");
			// Same commit-then-rebuild order for the course pack highlight preference.
			_editor.putBoolean("coursepack_highlights_enabled", isChecked);
			_editor.commit();
			
			doCoursePackListView();
		}
	};

	/**
	 * Switch activated when user toggles visibility of orphaned comments
	 * 
	 */
	private CompoundButton.OnCheckedChangeListener _orphanedCommentSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			
			if(Constants.DEBUG)Log.d(TAG, "_orphanedCommentsSwitchListener  : check changed");
			// Commits before doOrphanedListView recollects notes from _orphaned.
			_editor.putBoolean("orphaned_comments_enabled", isChecked);
			_editor.commit();
			
			doOrphanedListView();
		}
	};
	
	/**
	 * Switch activated when user toggles visibility of orphaned highlights
	 * 
	 */
	private CompoundButton.OnCheckedChangeListener _orphanedHighlightSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			
			if(Constants.DEBUG)Log.d(TAG, "_orphanedHighlightsSwitchListener  : check changed");
			// Same commit-then-rebuild order for the orphaned highlight preference.
			_editor.putBoolean("orphaned_highlights_enabled", isChecked);
			_editor.commit();
			
			doOrphanedListView();
		}
	};
	
	/**
	 * Adapter for displaying comment items
	 * 
	 *
	 */
	class HighlightAndCommentAdapter extends ArrayAdapter<XanNote> {
		/**
		 * The list passed in is the copy made by getArticleNotes*, so this adapter owns it.
		 */
		private ArrayList<XanNote> mNotes;
		private int mViewRes;
		private Resources mRes;

		private String mDateText;
		private Integer mDrawableRes;
		private int mColor;
		
		
		/**
		 * Overwritten on every getView call. Click listeners therefore read their note from the
		 * view tag, not from this field.
		 */
		private XanNote mNote;

		public HighlightAndCommentAdapter(Context ctx, int viewId,
				ArrayList<XanNote> notes) {
			super(ctx, viewId, notes);
			
			mRes = ctx.getResources();
			this.mNotes = notes;
			this.mViewRes = viewId;
		}

		@Override
		public View getView(int index, View nuView, ViewGroup parent) {

			ViewHolder holder;
			View view = nuView;
			// Logs highlightType for every row; a null type would throw here.
			mNote = mNotes.get(index);
			Log.d("NOTE", mNote.highlightType);
			
			RelativeLayout commentContainer;
			TextView tv;
			TextView hme;
			TextView dateview;
			ImageView commentIcon;
			TextView commentText;
			TextView cme;
			
			//view re/generator
			if (nuView == null) {
				// A new row is inflated and its subviews cached in a ViewHolder under
				// R.string.INDEX_VIEWHOLDER. Recycled rows reuse the holder and skip the lookups.
				view = _inflater.inflate(mViewRes, null, false);
				
				commentContainer = (RelativeLayout) view.findViewById(R.id.commentRow);
				tv = (TextView)view.findViewById(R.id.highlightText);
				hme = (TextView) view.findViewById(R.id.highlightMore);
				dateview = (TextView) view.findViewById(R.id.commentDateText);
				commentIcon = (ImageView) view.findViewById(R.id.commentIcon);
				commentText = (TextView) view.findViewById(R.id.commentText);
				cme = (TextView) view.findViewById(R.id.commentMore);
				
				holder = new ViewHolder(commentContainer, tv, hme, dateview, commentIcon, commentText, cme);
				view.setTag(R.string.INDEX_VIEWHOLDER, holder);
				
			} else {
				holder = (ViewHolder)nuView.getTag(R.string.INDEX_VIEWHOLDER);
				
				commentContainer = holder.mCommentContainer;
				tv = holder.mHighlightTextView;
				hme = holder.mHighlightMoreIcon;
				dateview = holder.mDateTextView;
				commentIcon = holder.mCommentIcon;
				commentText = holder.mCommentText;
				cme = holder.mCommentMoreIcon;
			}
			
			// Final copies so the More/Less listeners can reach this row's views.
			final TextView highlightView = tv;
			final TextView commentTextView = commentText;
			
			// In highlight mode the text is shown with a background color looked up by highlight
			// class. A type other than "highlight-user" gets a prefix; for example, type "2"
			// becomes class "highlight-localuser-02".
			if(_showHighlights){
				String highlightClass = "";
				if(!mNote.highlightType.equalsIgnoreCase("highlight-user")) {
					highlightClass = "highlight-localuser-0" + mNote.highlightType;
				}
				else{
					highlightClass = "highlight-user";
				}
				tv.setText(mNote.highlightedText);
				try{
					mColor = Color.parseColor(Constants.HIGHLIGHT_CLASS_TO_HEX_COLOR.get(highlightClass));
					tv.setBackgroundColor(mColor);
				}catch(IllegalArgumentException e){
					e.printStackTrace();
					mColor = Color.parseColor(Constants.HIGHLIGHT_CLASS_TO_HEX_COLOR.get("highlight-user"));
					tv.setBackgroundColor(mColor);
				}
			}else	if(_showComments){
				tv.setText("");
				tv.setVisibility(View.GONE);
			}
			
			// Text longer than 51 characters gets a More/Less toggle. The boolean tag under
			// R.string.clear records the state: true means collapsed, so the next click expands.
			if(tv.getText().length() > 51){
				
				hme.setVisibility(View.VISIBLE);

				// The note goes in the default tag and the toggle state under R.string.clear, so
				// the two tags do not collide.
				hme.setTag(mNote);
				hme.setClickable(true);

				
				
				hme.setTag(R.string.clear, true);
				hme.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TextView tv = (TextView) v;
						
						XanNote sender = (XanNote)tv.getTag();
						
						// Expanding drops single-line mode and allows two or more lines;
						// collapsing restores one line. The button label and the tag flip
						// together.
						boolean setSingle = (Boolean) v.getTag(R.string.clear);
						
						if(setSingle){
							highlightView.setMinLines(2);
							highlightView.setSingleLine(false);
							highlightView.postInvalidate();
							
							tv.setText("Less");
							v.setTag(R.string.clear, false);
						}else{
							highlightView.setMinLines(1);
							highlightView.setSingleLine(true);
							highlightView.postInvalidate();
							
							v.setTag(R.string.clear, true);
							tv.setText("More");
						}
					}
				});
			}
			else{
				hme.setVisibility(View.GONE);
			}
			
			// The comment toggle is offered only for non-inline comments with text, when that text
			// is over 38 characters or contains a line break.
			if(mNote.isComment && mNote.noteText != null && !mNote.isInlineComment()){
				
				if(mNote.noteText.length() > 38  || mNote.noteText.contains("\n")) {
					cme.setVisibility(View.VISIBLE);

					
					cme.setTag(mNote);
					cme.setClickable(true);

					
					
					cme.setTag(R.string.clear, true);
					cme.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TextView tv = (TextView) v;
							XanNote sender = (XanNote)tv.getTag();
							
							boolean setSingle = (Boolean) v.getTag(R.string.clear);
							
							if(setSingle){
								commentTextView.setMinLines(2);
								commentTextView.setSingleLine(false);
								// The text is set again from the tagged note, so each toggle shows
								// that row's note even on a recycled view.
								commentTextView.setText(sender.noteText);
								commentTextView.postInvalidate();
								
								tv.setText("Less");
								v.setTag(R.string.clear, false);
							}else{
								commentTextView.setMinLines(1);
								commentTextView.setSingleLine(true);
								commentTextView.setText(sender.noteText);
								commentTextView.postInvalidate();
								
								v.setTag(R.string.clear, true);
								tv.setText("More");
							}
						}
					});
				}
				else{
					cme.setVisibility(View.GONE);
				}
			}else{
				cme.setVisibility(View.GONE);
			}
			
			// An unparsable creation date falls back to the current time, so the row always shows
			// a date.
			try {
				mDateText = Utils.xanDateToDate(mNote.creationDate).toLocaleString();
			} catch (ParseException e) {
				Log.e(TAG, "Could not parse note creation date", e);
				mDateText = Calendar.getInstance().getTime().toLocaleString();
			}
			
			
			// Only "highlight-user" notes get the author's name after the date.
			if(mNote.highlightType.equalsIgnoreCase("highlight-user")){
				dateview.setText(mDateText + " by " + mNote.userName);
			}else{
				dateview.setText(mDateText);
			}
			
			// Comment rows pick a sticky icon by class, built the same way as the highlight color,
			// and inline comments always use "highlight-comment". A class with no entry falls back
			// to the grey sticky drawable.
			if(mNote.isComment){
				commentContainer.setVisibility(View.VISIBLE);
				
				String sticky_class = "";
				if(!mNote.highlightType.equals("highlight-user")) {
					sticky_class = "highlight-localuser-0" + mNote.highlightType;
				} else {
					sticky_class = "highlight-user";
				}
				
				if(mNote.isInlineComment()){
					sticky_class = "highlight-comment";
				}
				
				mDrawableRes = Constants.HIGHLIGHT_CLASS_TO_STICKY_BG.get(sticky_class);
				commentIcon.setImageDrawable(mRes.getDrawable((mDrawableRes != null)? mDrawableRes : R.drawable.bg_sticky_grey_40x40));
				commentText.setText(mNote.noteText);
			}else{
				// INVISIBLE, not GONE, so rows without a comment keep the comment area's space.
				commentContainer.setVisibility(View.INVISIBLE);//set to empty, invisible view
			}
			
			// Stored on every call, so the list's click listeners always find the note for this
			// row, recycled or not.
			view.setTag(R.string.INDEX_NOTE, mNote);
			
			return view;
		}
	}
	
	/**
	 * Lists collaboration pack participants with check boxes for showing/hiding comment/highlights
	 * associated with individuals.
	 *
	 */
	class CollaboratorAdapter extends ArrayAdapter<Collaborator>{
		private int mViewRes;

		/**
		 * Assigning the list to _collabs makes getView and the controller read the same
		 * collaborator list.
		 */
		public CollaboratorAdapter(Context ctx, int resId, ArrayList<Collaborator> collabs){
			super(ctx, resId, collabs);
			
			_collabs = collabs;
			mViewRes = resId;
		}
		
		@Override
		public View getView(int index, View nuView, ViewGroup parent){
			ViewHolder holder;
			// Reads from _collabs by position; this matches the adapter's own data as long as both
			// refer to the same list.
			Collaborator collaborator = _collabs.get(index);
			TextView nameView;
			CheckBox checkBox;
			
			
			if(nuView == null){
				nuView = _inflater.inflate(mViewRes, null, false);
				nameView = (TextView) nuView.findViewById(R.id.collab_name);
				checkBox = (CheckBox) nuView.findViewById(R.id.collab_check);
				holder = new ViewHolder(nameView, checkBox);
				nuView.setTag(R.string.INDEX_VIEWHOLDER, holder);
				
				// On a freshly inflated row, the checkbox shows only while the master switch is
				// on, checked from that collaborator's stored flag.
				if(_prefMasterCollabEnabled){
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setChecked( _prefs.getBoolean(_collabs.get(index).userGUID, true));
				}else{
					checkBox.setVisibility(View.INVISIBLE);
				}
				
				// The listener is attached once per inflated row and finds its collaborator
				// through the checkbox tag, which is reset on each getView call.
				checkBox.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View checkBox) {
						CheckBox sender = (CheckBox)checkBox;
						Collaborator collab = (Collaborator)checkBox.getTag();
						
						// The flag is saved under the collaborator's userGUID, the same key the
						// note collectors check, before the handler is asked to redraw per-user
						// highlights.
						_editor.putBoolean(collab.userGUID, sender.isChecked());
						_editor.commit();
						
						_handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_SET_HIGHLIGHTS_BY_USER));
					}
				});
				
			}else{
				holder = (ViewHolder) nuView.getTag(R.string.INDEX_VIEWHOLDER);
				checkBox = holder.mCheckBox;
				nameView = holder.mUserNameTV;
			}
			
			nameView.setText(collaborator.userName);
			
			// Runs for new and recycled rows alike, so the checkbox state and the collaborator tag
			// follow the current position.
			if(_prefMasterCollabEnabled){
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked( _prefs.getBoolean(_collabs.get(index).userGUID, true));
				checkBox.setTag(collaborator);
			}else{
				checkBox.setVisibility(View.INVISIBLE);
			}
			
			return nuView;
		}
	}
	
	/**
	 * Shared holder for both adapters; each constructor fills only the fields its row type uses.
	 */
	class ViewHolder{
		RelativeLayout mCommentContainer;
		ImageView mCommentIcon;
		TextView mHighlightTextView;
		TextView	mHighlightMoreIcon;
		TextView mDateTextView;
		TextView mCommentText;
		TextView	mCommentMoreIcon;
		Drawable mStickyDrawable;
		TextView mUserNameTV;
		CheckBox mCheckBox;
		
		//use for collaborator user rows
		public ViewHolder(TextView tv, CheckBox cb) {
			mUserNameTV = tv;
			mCheckBox = cb;
		}
		
		//use for comment/commentHighlight rows
		public ViewHolder(	RelativeLayout rl,
												TextView highlightTextView, 
												TextView highlightMoreIcon, 
												TextView dateTextView, 
												ImageView commentIcon, 
												TextView commentText, 
												TextView commentMoreIcon) {
			mCommentContainer = rl;
			this.mHighlightTextView = highlightTextView;
			this.mHighlightMoreIcon = highlightMoreIcon;
			this.mDateTextView = dateTextView;
			this.mCommentIcon = commentIcon;
			this.mCommentText = commentText;
			this.mCommentMoreIcon = commentMoreIcon;
		}
	}
}
