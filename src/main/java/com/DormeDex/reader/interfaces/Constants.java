/*
 * Collects the reader's shared constants. It holds per-flavor feature switches kept in lookup
 * maps, Message codes for the reader's handlers, SharedPreferences and Intent extra keys, note and
 * book field names, EPUB package tag and attribute names, and parallel resource arrays that tie
 * each highlight class to its drawables, views and color preference. Because the interface extends
 * BaseColumns, an implementing class sees _ID and _COUNT next to these names without qualifying
 * them. Every field is implicitly public static final. Primitives and strings set from literals
 * are compile-time constants that javac copies into each class reading them, so changing one means
 * rebuilding those readers. The maps and arrays are built once, when the interface is first
 * initialized, and stay mutable through their shared references.
 */
package com.DormeDex.reader.interfaces;

import android.provider.BaseColumns;
import android.webkit.WebSettings;

import com.DormeDex.R;
import com.DormeDex.XanApplication;

import java.nio.charset.Charset;
import java.util.HashMap;

public interface Constants extends BaseColumns {

	/***************************************************************************************
	 *          VALUES THAT _YOU_ MAY NEED TO MODIFY FOR DIFFERENT APP FLAVORS
	 **************************************************************************************/

	boolean LOCAL_WEB_READER = false;

	/**
	 * DEVELOPMENT is a literal flag kept apart from DEBUG below, which is set from XanApplication
	 * instead, so switching this one on leaves DEBUG unchanged.
	 */
	boolean DEVELOPMENT = false;

	/**
	 * The value is in milliseconds: 60000 ms per minute times 5 gives 300000, computed in int and
	 * then widened to long.
	 */
	long SYNC_FREQUENCY_RATE = 5*60000;    // five minutes

	/**
	 * A class name held as a plain string, so renaming or moving that activity leaves this value
	 * stale without any compile error.
	 */
	String EXTRA_XANEDU_READER_CLASS_NAME = "com.DormeDex.reader.XanEduReaderActivity";

	/**
	 * Takes the value XanApplication.isDevelopment holds when this interface initializes; later
	 * changes to that field are not seen here.
	 */
	boolean DEBUG = XanApplication.isDevelopment;

	//special app config *Restrictions/Privacy
	boolean SPECIAL_APP_CONFIG_RECORD_COMMENTS_EVENTS = false;

	/**
	 * Default for the PDF export "article complete" option; its preference key,
	 * PREFS_PDF_EXPORT_ARTICLE_COMPLETE, sits with the other PDF export keys further down.
	 */
	boolean PREFS_PDF_ARTICLE_COMPLETE_DEFAULT = true;


	/***************************************************************************************
	 *                       LIST OF APP FLAVORS FOR RESTRICTIONS
	 **************************************************************************************/

	//Special App Config Privacy List
	HashMap<String, Boolean> SPECIAL_APP_CONFIG_PRIVACY = new HashMap<String, Boolean>(){

		// Each switch map is an anonymous HashMap subclass filled by an instance initializer
		// block; HashMap is Serializable, so each subclass declares its own serialVersionUID.
		private static final long serialVersionUID = 659636614971688382L;
		{
			// Keys are flavor names. For an unlisted flavor get returns null, so a caller that
			// unboxes the Boolean directly gets a NullPointerException; check containsKey or
			// compare with Boolean.TRUE.
			put("XanEdu", true);}};

	HashMap<String, Boolean> SPECIAL_APP_CONFIG_DISABLE_COMMENTS = new HashMap<String, Boolean>(){

		private static final long serialVersionUID = -759634523471688382L;
		{
			put("XanEdu", true);
			}};

	HashMap<String, Boolean> SPECIAL_APP_CONFIG_ENABLE_PDF_EXPORT = new HashMap<String, Boolean>(){

		private static final long serialVersionUID = -959127283471688382L;
		{
			put("XanEdu", true);}};

    HashMap<String, Boolean> SPECIAL_APP_CONFIG_ENABLE_EASY_LINK = new HashMap<String, Boolean>(){

		private static final long serialVersionUID = -352227283476728382L;
		{
			put("XanEdu", true);
			}};

	HashMap<String, Boolean> SPECIAL_APP_CONFIG_LOGIN_NOT_REQUIRED = new HashMap<String, Boolean>(){

		private static final long serialVersionUID = 152226523456728382L;
		{
			put("XanEdu", true);
			}};

	HashMap<String, Boolean> SPECIAL_APP_CONFIG_SHOW_NICKNAME_DIALOG = new HashMap<String, Boolean>() {
		private static final long serialVersionUID = -1892265234341728382L;{
			put("XanEdu", true);}};

    HashMap<String, Boolean> SPECIAL_APP_CONFIG_INSTALL_MANUAL = new HashMap<String, Boolean>() {

        private static final long serialVersionUID = 1892446556431057265L; {
            put("XanEdu", true);
        }};

    /**
     * Keyed by a different flavor than the maps above, so a flavor can be switched on in some maps
     * and absent from others; each map is consulted on its own.
     */
    HashMap<String, Boolean> SPECIAL_APP_CONFIG_PACK_OPEN_CONFIRM = new HashMap<String, Boolean>() {

        private static final long serialVersionUID = -7892798256431057265L;{
            put("Castle", true);
        }};


    //Saml
    HashMap<String, Boolean> SPECIAL_APP_CONFIG_LOG_IN_SAML = new HashMap<String, Boolean>() {

        private static final long serialVersionUID = -689293456431089265L;{
            put("Hines", true);
        }};

    /**
     * Unlike the Boolean maps, this one holds an Integer per flavor. The listed flavor maps to 0,
     * while an unlisted flavor yields null, which is not the same as 0.
     */
    HashMap<String, Integer> SPECIAL_APP_CONFIG_COPY_RESTRICTION = new HashMap<String, Integer>() {

        private static final long serialVersionUID = -222293453431419265L;{
            put("Castle", 0);
        }};

    HashMap<String, Integer> SPECIAL_APP_CONFIG_HIGHLIGHT_RESTRICTION = new HashMap<String, Integer>() {

        // Has no initializer block, so the map starts empty and every get returns null until
        // something puts into it; because it is a shared static, a put anywhere is seen
        // everywhere.
        private static final long serialVersionUID = -3333334534312345265L;};

    HashMap<String, Boolean> SPECIAL_APP_CONFIG_LOGOUT_TIMER = new HashMap<String, Boolean>() {

        private static final long serialVersionUID = -3893334625112345265l;{
            put("Hines", true);
        }
    };

	/***************************************************************************************
	 *                   VALUES THAT YOU SHOULD NOT HAVE TO MODIFY
	 **************************************************************************************/
    long LOGOUT_TIMER_DAYS = 30;

	String BUILD_VERSION = "4.0.3";

	/**
	 * Intent extra keys here carry the interface's full name as prefix, which keeps them distinct
	 * from short keys such as the NOTE_ field names.
	 */
	String EXTRA_OPEN_MASTER_NOTES = "com.DormeDex.reader.interfaces.Constants.OPEN_MASTER_NOTES";

	//for Assessment integration
	String EXTRA_OPEN_ASSESSMENT_URL = "com.DormeDex.reader.interfaces.Constants.OPEN_ASSESSMENT_URL";

	/**
	 * Field names of one note record, matched as exact strings; renaming one changes which stored
	 * field is read, and records written under the old name are no longer matched.
	 */
	String NOTE_PARSER_ID =  "parserId";
	String NOTE_DB_ID = "dbID";
	String NOTE_PACK_ID =  "packID";
	String NOTE_HREF =  "href";
	String NOTE_START_XPATH =  "startXPath";
	String NOTE_START_OFFSET =  "startOffset";
	String NOTE_END_XPATH =  "endXPath";
	String NOTE_END_OFFSET =  "endOffset";
	String NOTE_HIGHLIGHTED_TEXT =  "highlightedText";
	String NOTE_CREATION_DATE = "creationDate";
	String NOTE_USER_ID =  "userID";
	String NOTE_USER_GUID = "userGUID";

    String NOTE_USER_NAME = "userName";
	String NOTE_NOTE =  "note";
	String NOTE_ITEM_TITLE =  "itemTitle";
	String NOTE_UNIQUE_ID =  "uniqueID";
	String NOTE_UPDATED = "updatedDate";
	String NOTE_STATUS =  "status";
	String NOTE_APP_VERSION =  "appVersion";
	String NOTE_LAST_MODIFIED = "lastmodified";
	String NOTE_HIGHLIGHT_TYPE =  "highlightType";
    String NOTE_VALUE = "value";
	String NOTE_COMMENT_TYPE =  "type";
	String NOTE_COMMENT_RECTS =  "rects";

	String NOTE_USER_KEY = "note_user_name";
	String NOTE_ROOT =  "root";  // root

	//for Highlight Classes
	String HIGHLIGHT_00 = "highlight-localuser-00";
	/**
	 * Highlight class names; class HIGHLIGHT_0n lines up with PREF_COLOR_0n and with position n of
	 * each SETTINGS_ array below.
	 */
	String HIGHLIGHT_01 = "highlight-localuser-01";
	String HIGHLIGHT_02 = "highlight-localuser-02";
	String HIGHLIGHT_03 = "highlight-localuser-03";
	String HIGHLIGHT_04 = "highlight-localuser-04";

	String HIGHLIGHT_COMMENT = "highlight-comment";
	String HIGHLIGHT_TEMP_PDF = "highlight-temp-pdf";
	String HIGHLIGHT_USER= "highlight-user";

	//UNDERLINE
	String HIGHLIGHT_UNDERLINE = "highlight-localuser-05";
	/**
	 * Holds the same string as HIGHLIGHT_UNDERLINE, so equals treats the two as one class, and a
	 * map entry keyed by HIGHLIGHT_05 is found through either name.
	 */
	String HIGHLIGHT_05 = "highlight-localuser-05";

	// default user colors
    String PREF_COLOR_00 = "user.color.00";
    String PREF_COLOR_01 = "user.color.01";
    String PREF_COLOR_02 = "user.color.02";
    String PREF_COLOR_03 = "user.color.03";
    String PREF_COLOR_04 = "user.color.04";
    String PREF_COLOR_05 = "user.color.05";

	String PREF_ACTIVE_HIGHLIGHT_COLOR = "active_highlight_color";


    //HTML Conversion
    String CHARSET_DEFAULT =  "utf-8";
    /**
     * Charset.forName runs once at interface initialization; UTF-8 is a charset every Java
     * platform must support, so this lookup does not fail.
     */
    Charset UTF_8 = Charset.forName(CHARSET_DEFAULT);

	String PREFS_LOG_IN_NAG = "log_in_nag";
	String PREFS_UPDATE_MANUAL_EPUB_V3 = "update_manual_epub_v3_001";

	//bundle extras
	String EXTRA_EPUB_PACK_SEARCH_RESULT = "com.DormeDex.reader.interfaces.Constants.SearchResult";
	String BUNDLE_EPUB_PACK_SEARCH_RESULT_IS_PDF = "com.DormeDex.reader.interfaces.Constants.SearchResultISPDF";
	String BUNDLE_EPUB_PACK_SEARCH_RESULT_STRING = "com.DormeDex.reader.interfaces.Constants.SearchResultToString";

	/**
	 * These two share their values with TYPE_PDF (666) and TYPE_HTML (333) further down, so a
	 * value from one pair cannot be told apart from the other if both arrive at the same place.
	 */
	int RETURN_WITH_ERROR = 666;
	int RETURN_WITH_NO_ERROR = 333;
	int RETURN_WITH_WEBVIEW = 989;

	String EXTRA_ERROR_CORRUPT_FILESYSTEM = "com.DormeDex.reader.interfaces.Constants.errorNoFileSystem";
	String EXTRA_EPUB_PACK_ID = "com.DormeDex.reader.interfaces.Constants.ePubPackId";
	String EXTRA_EPUB_SEARCH_TERM = "com.DormeDex.reader.interfaces.Constants.ePubSearchTerm";

	/**
	 * Both paths end with a slash, so joining one with a file name needs no separator, as
	 * FILENAME_ARRAY does.
	 */
	String CSS_PATH = "xanedu_css/";
	String JS_PATH = "xanedu_js/";
	String EPUB_RETURN_DATA = "epub_return_data";

    /**
     * The line breaks in the message come from the \n inside the literal; the + only joins two
     * source lines.
     */
    String MSG_DEVOUR_UNDEFINED_ERROR = "The Pack failed to process correctly, please download again\n" +
            "If you continue to encounter this error, please contact your administrator.";

    String MSG_NOTES_ERROR_UNDEFINED_ERROR = "XanEdu Nimble encountered an error while loading\nthe notes, please retry.  If you continue to receive this message, contact :";

	/**
	 * All HANDLER_ codes, plus HANDLE_CLEAR_SOFT_INPUT, together use every value from 0 to 104
	 * exactly once, so a new code needs 105 or higher to stay distinct from the rest.
	 */
	int HANDLER_EPUB_LOAD_PROGRESS = 18;
	int HANDLER_INITIAL_PAGE_LOAD_PROGRESS = 17;
	int HANDLER_PAGE_LOAD_COMPLETE_CALLBACK = 19;

	int HANDLER_LOAD_ASSESSMENT = 97;
	int HANDLER_RELOAD_WEBVIEW = 98;
	int HANDLER_LOAD_WEBVIEW_COMPLETE = 99;

	int HANDLER_ADD_ONSCREEN_COLLAB_COMMENT = 100;
	int HANDLER_SELECT_ONSCREEN_COLLAB_COMMENT = 101;
	int HANDLER_LONGPRESS_ONSCREEN_COLLAB_COMMENT = 102;
	int HANDLER_START_SELECTION_MODE = 103;
	int HANDLER_HIGHLIGHT_LIMIT_EXCEEDED = 104;

	String NOTE_IS_SELECTED_KEY = "note_is_selected";

	int HANDLER_DID_GOTO_PAGE = 20;
	int HANDLER_HIGHLIGHT_SWITCHED = 25;

	int HANDLER_REFRESH_HIGHLIGHTS_AND_COMMENTS = 28;

	int HANDLER_ON_PAGE_LEFT = 30;
	int HANDLER_ON_PAGE_RIGHT = 29;


	int HANDLER_NOTES_SHOW_VIEW_ORPHANED = 94;
	int HANDLER_REMOVE_ONSCREEN_COLLAB_STICKY = 26;
	int HANDLER_ADD_ONSCREEN_COLLAB_STICKY = 27;

	int FONT_SIZE_HEADING = 14;
	int FONT_SIZE_TEXT = 12;

	// to show and hide OSD
	int HANDLER_HIDE_OSD = 7;
	int HANDLER_SHOW_SCRUBBER = 71;
	int HANDLER_SHOW_OSD = 6;
	int HANDLER_HIDE_SCRUBBER = 72;
	int HANDLER_START_PDF_HIGHLIGHT = 73;

	int HANDLER_KILL_IMM = 68;
	String BKGND_JS_HOOK = "bkgnd_hook";

	// these are needed for the PDF page stuff
    String PDF_ENCODING = "ISO-8859-1";
    /**
     * PDF_LEFT to PDF_LANDSCAPE are four distinct codes, 1 to 4. ISO-8859-1, above, maps each byte
     * 0 to 255 to one char, so raw PDF bytes survive a round trip through a String unchanged.
     */
    int PDF_LEFT = 1;
    int PDF_RIGHT = 2;
    int PDF_PORTRAIT = 3;
    int PDF_LANDSCAPE = 4;

	int MIN_SINGLE_COLUMN_WIDTH_IN_INCHES = 7;

    /**
     * Preference names that switch each kind of comment and highlight on or off on its own; each
     * is read and written by this exact string.
     */
    String PREF_ARTICLE_COMMENTS_ENABLED = "article_comments_enabled";
    String PREF_ARTICLE_HIGHLIGHTS_ENABLED = "article_highlights_enabled";
    String PREF_ORPHANED_COMMENTS_ENABLED = "orphaned_comments_enabled";
    String PREF_ORPHANED_HIGHLIGHTS_ENABLED = "orphaned_highlights_enabled";
    String PREF_COURSEPACK_COMMENTS_ENABLED = "coursepack_comments_enabled";
    String PREF_COURSEPACK_HIGHLIGHTS_ENABLED = "coursepack_highlights_enabled";
    String PREF_MASTER_COLLAB_HIGHLIGHTS_ENABLED = "collab_highlights_on";
    String PREF_COMMENTS_INITIAL = "comments_initial";

    String PREFS_PDF_SWIPEMODE = "pdf_swipe_mode";

	String EXTRA_EPUB_DIR = "com.DormeDex.reader.interfaces.Constants.ePubDir";
	String EXTRA_EPUB_UUID = "com.DormeDex.reader.interfaces.Constants.ePubUUID";
	String EXTRA_EPUB_TITLE = "com.DormeDex.reader.interfaces.Constants.title";
	String EXTRA_EPUB_PATH_TO_COVER_ART = "com.DormeDex.reader.interfaces.Constants.ePubCoverArt";

	// Preferences values and file
	String PREFERENCE_FILE = "preferences";
	/**
	 * Unlike most preference keys here, these two carry the interface's full name as prefix;
	 * stored values are found only under this exact string.
	 */
	String PREFS_ACTIVE_COURSEPACK_ID = "com.DormeDex.reader.interfaces.Constants.activeCoursePackId";
	String PREFS_READER_ACTIVE= "com.DormeDex.reader.interfaces.Constants.readerActive";
	String PREF_FONT_CHANGED = "font_changed";

	String PREFS_CURRENT_SEARCH_TERM = "search_term_current";

	//Local user name
	String PREFS_OLD_XANEDU_LOCAL_USER_NAME = "com.xanedu.reader.interfaces.Constants.xaneduLocalUserName";
	/**
	 * The old and new keys differ only in their package segment, so a value stored under the old
	 * key is not found through the new one; reading it needs the old key.
	 */
	String PREFS_XANEDU_LOCAL_USER_NAME = "com.DormeDex.reader.interfaces.Constants.xaneduLocalUserName";

	/**
	 * HIGHLIGHT_TEMP_PDF has no entry here, so get returns null for it, while HIGHLIGHT_UNDERLINE
	 * resolves to the HIGHLIGHT_05 entry because the two strings are equal.
	 */
	HashMap<String, Integer> HIGHLIGHT_CLASS_TO_STICKY_BG = new HashMap<String, Integer>(){
        private static final long serialVersionUID = -3570338543638724753L;
        {
            put(HIGHLIGHT_00, R.drawable.bg_sticky_gold_40x40);
            put(HIGHLIGHT_01, R.drawable.bg_sticky_green_40x40);
            put(HIGHLIGHT_02, R.drawable.bg_sticky_blue_40x40);
            put(HIGHLIGHT_03, R.drawable.bg_sticky_pink_40x40);
            put(HIGHLIGHT_04, R.drawable.bg_sticky_purple_40x40);
            put(HIGHLIGHT_05, R.drawable.bg_sticky_underline_40x40);
            put(HIGHLIGHT_USER, R.drawable.bg_sticky_grey_40x40);
            put(HIGHLIGHT_COMMENT, R.drawable.nmb_annotation_comment_panel);
        }
    };

	/**
	 * Colors are kept as strings. Six digits mean #RRGGBB, while the HIGHLIGHT_USER value has
	 * eight digits in the #AARRGGBB form Android's color parsing accepts, with alpha first.
	 * HIGHLIGHT_COMMENT has no entry, so its lookup returns null.
	 */
	HashMap<String, String> HIGHLIGHT_CLASS_TO_HEX_COLOR = new HashMap<String, String>(){
        private static final long serialVersionUID = -239636611971688482L;
        {
            //yellow
            put(HIGHLIGHT_00 ,"#ffea00");
            //pink
            put(HIGHLIGHT_01 ,"#ff00ff");
            //orange
            put(HIGHLIGHT_02 ,"#ffa800");
            //green
            put(HIGHLIGHT_03 ,"#9fff1a");
            //teal
            put(HIGHLIGHT_04 ,"#00deff");
            //red
            put(HIGHLIGHT_05 ,"#fd3e3e");
            //user Note
            put(HIGHLIGHT_USER ,"#FFD3CFD4");
            // The temporary PDF highlight has a color here but no sticky background in the map
            // above.
            put(HIGHLIGHT_TEMP_PDF, "#33B5E5");
        }
    };


    /**
     * The collaborator notes and the user's own notes are kept in two separate tables, named by
     * these two strings.
     */
    String NOTES_COLLAB_TABLE_NAME = "collab_notes_table";
    String NOTES_USER_TABLE_NAME = "user_notes_table";

    String XAN_USER_UUID_KEY = "xan_localuser_uuid";

    int HANDLER_EXPORT_CONTENT  = 54;
	int HANDLER_SHARE_NOTES  = 53;

	String NOTE_UBER_NOTE = "uberNote";
	String NOTE_UBER_NOTE_DATE = "uberNoteUpdatedAt";


	/** book table columns and table name definition fields        **/

	String BOOKS_TABLE_NAME = "book_table";
	String AUTHORITY = "com.DormeDex";
	/**
	 * DATABASE_NAME is the file name of the database, and DATABASE_VERSION below is its version
	 * number.
	 */
	String DATABASE_NAME = "xanedu_reader.db";

	// Current State Stuff
	String BODY_HTML = "body_html";

	String STATE_UBER_NOTE = "state_uber_note";

	String CURRENT_URL = "current_url";

    /**
     * A Message whose what field is never set carries 0, which equals HANDLER_JS_CURPAGE, so any
     * handler that acts on 0 treats such a message as this code.
     */
    int HANDLER_JS_CURPAGE = 0;
    int HANDLER_JS_TOTPAGE = 1;

    int HANDLER_CHECK_PDF_CLICK = 78;

    //page attributes
    String LANDSCAPE_BKGND = "landscape.png";
    String PORTRAIT_BKGND = "portrait.png";

    int HANDLER_OPEN_URL_FROM_PDF = 79;
    int HANDLER_DISMISS_ACTION_DIALOG = 80;

    int HANDLER_PDF_PAGE_LOAD_COMPLETE = 81;

    String EPUB_BASE_DIR_NAME = "epubs";
    String FILE_URL_PREFIX = "file://";

    String NOTES_DIR_NAME = "xan_notes";
    /**
     * The extension includes its leading dot, so it is appended directly to a base name.
     */
    String XAN_FILE_EXTENSION = ".xanedu";

    int HANDLER_SHOW_PRINT_RESTRICTION = 82;

	int HANDLER_SELECTED_TEXT_RETURNED = 37;

	String MAIL_TO_HREF = "mailto:";

	int HANDLER_INC_PAGE = 13;
	int HANDLER_DEC_PAGE = 12;
	int HANDLER_GOTO_PAGE = 14;
	int HANDLER_CORRECT_PAGE =    15;
	int HANDLER_UPDATE_STATUS =   16;

	int HANDLER_EPUB_LOAD_COMPLETE = 83;
	int HANDLER_EPUB_LOAD_ERROR = 84;
	int HANDLER_EPUB_SEARCH_COMPLETE = 85;
	int HANDLER_EPUB_SEARCH_UPDATE = 86;
	int HANDLER_EPUB_SEARCH_START = 87;

    String PREFS_PDF_ACCESS = "pdf_access";
    String PREFS_SET_CREATED_AT_FOR_EXISTING = "set_created_at_for_existing";

    // PDF export options and their defaults
    String PREFS_PDF_EXPORT_ARTICLE_COMPLETE = "export_pdf_article_complete";
    /**
     * Each PDF export option has a key and a default, and every default in this group is true, so
     * an option never written to preferences reads as on.
     */
    String PREFS_PDF_EXPORT_ARTICLE_ONLY = "export_pdf_article_only";
    String PREFS_PDF_EXPORT_COMMENTS = "export_pdf_comments";
    String PREFS_PDF_EXPORT_HIGHLIGHTS = "export_pdf_highlights";
    String PREFS_PDF_EXPORT_UBER_NOTE = "export_pdf_ubernote";
    String PREFS_PDF_USES_COLLABS = "export_pdf_uses_collabs";
    boolean PREFS_PDF_ARTICLE_ONLY_DEFAULT = true;
    boolean PREFS_PDF_COLLABS_DEFAULT = true;
    boolean PREFS_PDF_COMMENTS_DEFAULT = true;
    boolean PREFS_PDF_HIGHLIGHTS_DEFAULT = true;
    boolean PREFS_PDF_UBERNOTE_DEFAULT = true;

    // share options and their defaults
    String PREFS_SHARE_EXPORT_ARTICLE_ONLY = "export_share_article_only";
    /**
     * The share keys mirror the PDF export keys but are separate strings, so share and export
     * choices are stored independently.
     */
    String PREFS_SHARE_EXPORT_COMMENTS = "export_share_comments";
    String PREFS_SHARE_EXPORT_HIGHLIGHTS = "export_share_highlights";
    String PREFS_SHARE_EXPORT_UBER_NOTE = "export_share_ubernote";
    String PREFS_SHARE_USES_COLLABS = "export_share_uses_collabs";
    boolean PREFS_SHARE_ARTICLE_ONLY_DEFAULT = true;
    boolean PREFS_SHARE_COLLABS_DEFAULT = true;
    boolean PREFS_SHARE_COMMENTS_DEFAULT = true;
    boolean PREFS_SHARE_HIGHLIGHTS_DEFAULT = true;
    boolean PREFS_SHARE_UBERNOTE_DEFAULT = true;

    String MSG_NOTES_ERROR_BAD_NOTE_MIMETYPE = "XanEdu Nimble was unable to read this filetype.\nPlease ask the sender to resend the file.";
    String MSG_NOTES_ERROR_NO_EPUB_BY_PACK_ID = "XanEdu Nimble was unable to import these notes\nas you do not have the EPub for which these notes apply.";
    String MSG_NOTES_ERROR_OLD_NOTE_VERSION = "This version of notes file is older than\na notes file already installed...";
    String MSG_NOTES_ERROR_OWN_NOTES = "XanEdu Nimble encountered an error while loading\nthe notes:  You cannot import your own notes.";

    /**
     * Spelled HANDLE_ rather than HANDLER_, so a search for HANDLER_ misses it, though its value
     * 88 still falls in the same code range.
     */
    int HANDLE_CLEAR_SOFT_INPUT = 88;

    String PREFS_IS_PRINTABLE = "content_is_printable";
	String PREFS_IS_EXPORTABLE = "content_is_exportable";

    int HANDLER_EXECUTE_SYNC = 90;

	//for Settings Page edit
	int HANDLER_SETTINGS_SHOW_NICKNAME_VIEW = 41;
	int HANDLER_SETTINGS_SHOW_LABELNAME_VIEW = 42;
	String PREF_COLLAB_NICKNAMES = "collab_nicknames";
	int HANDLER_SETTINGS_FLIP_BACK_FROM_LABEL_EDIT = 43;

	//for Alert Handlers
	int HANDLER_SHOW_CUSTOM_ALERT = 93;

	int HANDLER_STOP_TRACKING_TIME_IN_ARTICLE = 92;
	int HANDLER_REFRESH_NOTES_POST_SYNC = 91;
	int HANDLER_START_SYNC = 89;

    public static final int DATABASE_VERSION = 2;


    //Book Columns
	String BOOK_TITLE_KEY = "book_title";
    /**
     * Column names of the book table, whose table name is BOOKS_TABLE_NAME above; the BOOK_PDF_
     * columns keep position and scale for the left, right and portrait pages.
     */
    String BOOK_AUTHOR_LIST_KEY = "book_author_list";
	String BOOK_UBER_NOTE_KEY = "book_uber_note";
	String BOOK_UBER_NOTE_DATE_KEY = "book_uber_note_date";
    String BOOK_CURRENT_CHAP_KEY = "book_current_chapter";
	String BOOK_BASE_DIR_KEY = "book_base_dir";
    String BOOK_CURRENT_CHAPTER_PERCENT_KEY = "book_current_chap_percent";
	String BOOK_CURRENT_COLUMN_XPATH_KEY = "book_current_column_xpath";
	String BOOK_PACK_ID_KEY = "book_pack_id";
    String BOOK_FONT_SIZE_KEY = "book_font_size";
    String BOOK_FAVORITES_KEY = "book_favorites";
	String BOOK_HREF_HISTORY_KEY = "book_href_history";
	String BOOK_UUID_KEY = "book_uuid";
    String BOOK_PDF_CURRENT_PAGE = "book_pdf_current_page";
    String BOOK_PDF_LEFT_X = "book_pdf_left_x";
    String BOOK_PDF_LEFT_Y = "book_pdf_left_y";
    String BOOK_PDF_RIGHT_X = "book_pdf_right_x";
    String BOOK_PDF_RIGHT_Y = "book_pdf_right_y";
    String BOOK_PDF_LEFT_SCALE = "book_pdf_left_scale";
    String BOOK_PDF_RIGHT_SCALE = "book_pdf_right_scale";
    String BOOK_PDF_PORTRAIT_X = "book_pdf_portrait_x";
    String BOOK_PDF_PORTRAIT_Y = "book_pdf_portrait_y";
    String BOOK_PDF_PORTRAIT_SCALE = "book_pdf_portrait_scale";

	String EXPORTS_DIR = "exports";
	String LOCAL_USER_NOTES_DIR = "local_user_notes";
	// HTML stuff
	String META_NAME_COVER = "cover";
	/**
	 * Holds the same string as ATTR_SIGIL_VERS below, so either name matches the same meta value.
	 */
	String META_NAME_SIGIL = "Sigil version";
	String CSS_FILE_NAME = "xanedu-coursepack-android.css";
	String JQUERY_FILE_NAME = "jquery-14.js";

	String JQUERY_PLUGIN_FILE_NAME = "jquery.autocolumn.js";
    String JS_FILE_NAME = "xanedu-coursepack-android.js";
    String JS_JQUERY_FILE_NAME = "jquery-2.1.0.js";
    /**
     * Each entry is a path relative to the asset root, formed by joining a directory and a file
     * name; JS_PATH plus JS_JQUERY_FILE_NAME gives "xanedu_js/jquery-2.1.0.js".
     */
    String[] FILENAME_ARRAY = { JS_PATH + JS_JQUERY_FILE_NAME,
            JS_PATH + JS_FILE_NAME,
            CSS_PATH + CSS_FILE_NAME,
            CSS_PATH + LANDSCAPE_BKGND,
            CSS_PATH + PORTRAIT_BKGND
    };

	/**
	 * A URL that starts with this prefix makes a WebView run the rest of the URL as script in the
	 * current page instead of loading a new one.
	 */
	String JAVASCRIPT_HOOK = "javascript:";

    String JS_INTERFACE_HOOK_NAME = "js_android_hook";
	// HTML attributes
	String ATTR_SIGIL_VERS = "Sigil version";
	/**
	 * XML attribute names matched as exact strings while reading an EPUB's container, package and
	 * metadata files.
	 */
	String ATTR_NAME = "name";
	String ATTR_CONTENT = "content";
	String ATTR_TITLE = "title";
	String ATTR_REL = "rel";
	String ATTR_COVER = "cover";
	String ATTR_STYLESHEET = "stylesheet";
	String ATTR_HREF = "href";
	String ATTR_ROLE = "role";
	String ATTR_UNIQUE_IDENT = "unique-identifier";
	String ATTR_FULL_PATH = "full-path";
	String ATTR_ID = "id";
	String ATTR_MEDIA_TYPE = "media-type";
	String ATTR_FALLBACK = "fallback";
	String ATTR_EVENT = "event";
	String ATTR_FILE_AS = "file-as";
	String ATTR_IDREF = "idref";
	String ATTR_SCHEME = "scheme";
	String ATTR_TOC = "toc";
    String ATTR_SRC = "src";
    String ATTR_TYPE = "type";
    String ATTR_VERSION = "version";
	String ATTR_TEXT_CSS = "text/css";
    String ATTR_TEXT_JS = "text/javascript";
	// HTML tags
	String TAG_DC_TITLE = "title";
	/**
	 * The TAG_DC_ values are bare local names with no "dc:" prefix.
	 */
	String TAG_DC_IDENTIFIER = "identifier";
	String TAG_DC_LANGUAGE = "language";
	String TAG_DC_TYPE = "type";
	String TAG_DC_PUBLISHER = "publisher";
	String TAG_DC_RIGHTS = "rights";
	String TAG_DC_FORMAT = "format";
	String TAG_DC_CONTRIBUTOR = "contributor";
	String TAG_DC_DATE = "date";
	String TAG_DC_CREATOR = "creator";
	String TAG_ROOTFILE = "rootfile";
	String TAG_PACKAGE = "package";
	String TAG_METADATA = "metadata";
	String TAG_META = "meta";
	String TAG_MANIFEST = "manifest";
	String TAG_ITEM = "item";
	String TAG_ITEMREF = "itemref";
	String TAG_SPINE = "spine";
	String TAG_CONTENT = "content";
	String TAG_GUIDE = "guide";
	String TAG_REFERENCE = "reference";
	String TAG_TEXT = "text";

    String ELEMENT_SCRIPT = "script";
    String ELEMENT_DIV = "div";
    String ELEMENT_LINK = "link";
	// Our specific values
    String XAN_NOTES_MIME_TYPE = "application/vnd.xanedu";
    /**
     * Two MIME type strings for the same notes content; a check that accepts notes files has to
     * compare against both.
     */
    String XAN_NOTES_MIME_TYPE_ALT = "application/xanedu";
	String TYPE_OCTET_STREAM = "application/octet-stream";
	String TYPE_PLAIN_TEXT = "text/plain";

	int HANDLER_NOTES_FLIP_BACK = 39;
	int HANDLER_NOTES_SHOW_VIEW_ARTICLE = 32;
    int HANDLER_NOTES_SHOW_VIEW_COURSEPACK = 31;
    int HANDLER_NOTES_SHOW_VIEW_UBERNOTE = 33;
    int HANDLER_GOTO_NOTE = 34;
	int HANDLER_SETTINGS_FLIP_BACK = 40;
	int HANDLER_ANCHOR_CLICKED = 48;
	int HANDLER_TOC_LINK_ANCHOR_CLICKED = 49;
	int HANDLER_UPDATE_STICKYS = 76;
	int HANDLER_FLIP_HANDLES = 77;

    int HANDLER_FOLLOW_TOC_PATH  = 63;
	int HANDLER_SHARE_AND_EXPORT_SHOW_SHARE_VIEW = 51;
	int HANDLER_PRINT_SHOW_SHARE_VIEW = 95;
	int HANDLER_PRINT = 96;
	int HANDLER_PERFORM_COPY = 47;

	// text selection
	int HANDLER_START_TEXT_SELECTION = 38;
	int HANDLER_SEARCH_RESULTS_XML_RETURNED = 44;
	int HANDLER_CANCEL_SELECTION_NO_NODE_UNDER_POINTER = 45;
	int HANDLER_UPDATE_SELECTION_BOX = 46;

	//for selective user comment and hightlight display
	int HANDLER_SET_HIGHLIGHTS_BY_USER = 21;
	int HANDLER_REMOVE_HIGHLIGHTS_BY_USER = 22;
	int HANDLER_SET_ALL_CHAP_HIGHLIGHTS = 23;
	int HANDLER_REMOVE_ALL_CHAP_HIGHLIGHTS = 24;
	int HANDLER_HIGHLIGHT_CLICKED = 57;

	int HANDLER_STORE_HTML = 70;

	/**
	 * Declare the events to be watched from the seekbar
	 */
	int HANDLER_SEEKBAR_STARTED = 2;
	int HANDLER_SEEKBAR_CHANGING = 3;
	int HANDLER_SEEKBAR_CHANGED = 4;
	int HANDLER_SET_SCRUBBER_DISPLAY = 5;

	int HANDLER_SHARE_AND_EXPORT_SHOW_EXPORT_VIEW = 52;
	int HANDLER_SHARE_AND_EXPORT_FLIP_BACK = 50;
	int HANDLER_SHARE_AND_EXPORT_GOTO_SHARE_VIEW = 55;
	int HANDLER_SHARE_AND_EXPORT_GOTO_EXPORT_VIEW = 56;
	int HANDLER_DISMISS_TOC_DIALOG = 58;

	int RIGHT_MARGIN = 50;
	int LEFT_MARGIN = 50;
	int TOP_MARGIN = 62;
	int BOTTOM_MARGIN = 62;
	/**
	 * The text starts with a space and a verb, so it reads as a sentence only once a name is put
	 * in front of it.
	 */
	String SHARE_EMAIL_BODY =  " has shared notes taken with the XanEdu Nimble App. To import these notes and highlights into your copy of the XanEdu Nimble Pack on either an iOS or an Android device:\n\n1) Make sure you are opening this email on your iOS or Android device\n\n2) Ensure that the XanEdu Nimble App is installed on your iOS or Android device\n\n3) On your iOS or Android device you must have your own copy of the same XanEdu Nimble Pack your friend or colleague took notes in\n\nWhen you are ready to import the attached notes into your copy of the XanEdu Nimble Pack in the XanEdu Nimble App:\n\n - On an iOS device, tap on the attachment, and choose to open the attachment in the XanEdu Nimble App.\n\n - On an Android device, tap on the attachment (tap Preview, where applicable) to import the notes and highlights.\n\nThe XanEdu Nimble App will launch, and the Pack that corresponds to the notes and highlights you are importing will open.\n\n";
	/**
	 * Same shape as the share body above: it needs a name in front of its leading space.
	 */
	String EXPORT_EMAIL_BODY = " has exported and sent you material from the XanEdu Nimble Android app.";

	int TYPE_HTML = 333;
	int TYPE_PDF = 666;
	String MSG_SHARE_AND_EXPORT_NO_SHARE_SELECTED = "You must select something to share.";
	String MSG_SHARE_AND_EXPORT_EMPTY_SHARE = "You currently have nothing to share.";
	String MSG_SHARE_AND_EXPORT_NO_EXPORT_SELECTED = "You must select something to export.";
	String MSG_SHARE_AND_EXPORT_EMPTY_EXPORT = "You currently have nothing to export.";

	/**
	 * Head plus text plus foot gives a full page; "<!doctype html><html><body><p>" + "x" +
	 * "</p></body></html>" wraps x in a single paragraph.
	 */
	String DRM_PLACEHOLDER_HTML_HEAD  = "<!doctype html><html><body><p>";
	String DRM_PLACEHOLDER_HTML_FOOT =  "</p></body></html>";
	String XAN_EPUB_ITEM_VC_PDF_PAGE_PATTERN = "::com.xanedu.pdf.pageTo::";


	/**
	 * Eight entries, against seven in STICKY_LARGE_BG. Positions 0 to 5 hold the same colors in
	 * both arrays, but position 6 here is the comment margin drawable, while in the large array
	 * position 6 is gray.
	 */
	int[] STICKY_SMALL_BG = {
		R.drawable.bg_sticky_gold_40x40,
		R.drawable.bg_sticky_green_40x40,
		R.drawable.bg_sticky_blue_40x40,
		R.drawable.bg_sticky_pink_40x40,
		R.drawable.bg_sticky_purple_40x40,
		R.drawable.bg_sticky_underline_40x40,
		R.drawable.nmb_annotation_comment_margin,
		R.drawable.bg_sticky_gray_40x40,
	};
	/**
	 * Index 7 is out of bounds here, although it is valid for STICKY_SMALL_BG.
	 */
	int[] STICKY_LARGE_BG = {
			R.drawable.bg_sticky_gold,
			R.drawable.bg_sticky_green,
			R.drawable.bg_sticky_blue,
			R.drawable.bg_sticky_pink,
			R.drawable.bg_sticky_purple,
			R.drawable.bg_sticky_underline,
			R.drawable.bg_sticky_gray,
	};

	/**
	 * The SETTINGS_ arrays are parallel, with six entries each; index i belongs to highlight class
	 * HIGHLIGHT_0i in every one of them, so reordering or adding an entry has to be done in all of
	 * them together.
	 */
	int[] SETTINGS_COLOR_CHECK_MARKS = {
		R.id.highlight_00_check,
		R.id.highlight_01_check,
		R.id.highlight_02_check,
		R.id.highlight_03_check,
		R.id.highlight_04_check,
		R.id.highlight_05_check,
	};
	int[] SETTINGS_COLOR_CONTAINERS = {
			R.id.highlight00Container,
			R.id.highlight01Container,
			R.id.highlight02Container,
			R.id.highlight03Container,
			R.id.highlight04Container,
			R.id.highlight05Container,
	};
	int[] SETTINGS_COLOR_BUTTONS = {
			R.id.highlight_00_edit_button,
			R.id.highlight_01_edit_button,
			R.id.highlight_02_edit_button,
			R.id.highlight_03_edit_button,
			R.id.highlight_04_edit_button,
			R.id.highlight_05_edit_button,
	};

	int[] SETTINGS_HIGHLIGHT_LABEL_TEXTVIEW = {
			R.id.highlight_00_text,
			R.id.highlight_01_text,
			R.id.highlight_02_text,
			R.id.highlight_03_text,
			R.id.highlight_04_text,
			R.id.highlight_05_text

	};

	/**
	 * Index 5 is the underline resource, matching HIGHLIGHT_05, which is the underline class.
	 */
	int[] SETTINGS_COLOR_RESOURCES = {
		R.drawable.color_00,
		R.drawable.color_01,
		R.drawable.color_02,
		R.drawable.color_03,
		R.drawable.color_04,
		R.drawable.color_underline

	};

	/**
	 * Index i gives the preference key that stores the color of highlight i, from PREF_COLOR_00 to
	 * PREF_COLOR_05.
	 */
	String[] SETTINGS_COLOR_PREF_KEYS = {
		PREF_COLOR_00,
		PREF_COLOR_01,
		PREF_COLOR_02,
		PREF_COLOR_03,
		PREF_COLOR_04,
		PREF_COLOR_05,
	};

	/**
	 * Paired with PDF_LEFT, PDF_RIGHT, PDF_PORTRAIT and PDF_LANDSCAPE above: one store code for
	 * each page position.
	 */
	int HANDLER_STORE_LEFT_PDF_PAGE = 64;
	int HANDLER_STORE_RIGHT_PDF_PAGE = 65;
	int HANDLER_STORE_PORTRAIT_PDF_PAGE = 66;
	int HANDLER_STORE_LANDSCAPE_PDF_PAGE = 74;
	int HANDLER_SET_MAGIC_BACK_SNAPSHOT = 69;
	int HANDLER_RETURN_PAGE_TO_INITIAL = 75;

	int HANDLER_SET_LEFTMOST_ELEM_XPATH = 35;

	int HANDLER_LOAD_NEXT_PDF = 60;
	int HANDLER_PAGE_PDF_LEFT = 61;
	int HANDLER_PAGE_PDF_RIGHT = 62;
	int HANDLER_LOAD_NEXT_PDF_FROM_LINK = 67;
	int HANDLER_LOAD_WEBVIEW_POST_PDF = 59;

    int HANDLER_PAGING = 8;

    int HANDLER_DO_IMAGE_DIALOG = 36;

	/**
	 * Ordered smallest to largest, so a larger index means larger text; index 2 is NORMAL, and any
	 * index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	WebSettings.TextSize[] TEXT_SIZE_ARRAY = { WebSettings.TextSize.SMALLEST, WebSettings.TextSize.SMALLER, WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER, WebSettings.TextSize.LARGEST };
	int HANDLER_WHAT_OTHERS = 11;
	int HANDLER_TOAST_SHORT = 9;
	int HANDLER_TOAST_LONG = 10;

    public static final String NOTE_LATEST_MOD_DATE_KEY = "latest_mod_date";

    String PREFS_LOG_OUT_TIMER = "log_out_timer";

    String PREFS_ADOPT_EXISTING_NOTES = "adopt_existing_notes";
    String PREFS_ADOPTED_LOCAL_MASTER_NOTE  = "adopted_local_master_note";

}
