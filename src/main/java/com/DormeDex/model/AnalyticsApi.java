/*
 * Builds analytics events as flat string maps and hands each one, with its method name and
 * API_TOKEN, to a new PostToAnalyticsApiTask. Highlight and note events share getCommonData,
 * comment events use getCommentData, and the search, view and time events build their maps inline;
 * every path ends in post, which drops the event without logging unless verifyRequiredParams finds
 * a user id, user name, shared-book customer id and mbid. flushSavedEvents replays
 * AnalyticsPostRequest rows stored in Realm through the same post path and then deletes them. Each
 * public log method returns true whether or not anything was sent.
 */
package com.DormeDex.model;

import android.util.Log;

import com.DormeDex.XanApplication;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class AnalyticsApi {

	public static final String TAG = "AnalyticsApi";

	/**
	 * getEndpoint places this between the base URL and the method name, so LOG_SEARCH yields
	 * analyticsApiUrl followed by "/api/analytics/log_search".
	 */
	public static final String API_ROOT = "/api/analytics/";
	public static final String API_TOKEN = "YOUR_ANALYTICS_API_TOKEN";
	/**
	 * Sent under "source" by most events, but under "platform" by the time-on-task event.
	 */
	public static final String LOGGING_SOURCE = "Android Reader";
	
	/** Methods and Names */
	public static final String LOG_HIGHLIGHT_CREATED = "log_highlight_created";
	public static final String LOG_NOTE_CREATED = "log_note_created";
	public static final String LOG_COMMENT_CREATED = "log_comment_created";
	public static final String LOG_HIGHLIGHT_UPDATED = "log_highlight_updated";
	public static final String LOG_NOTE_UPDATED = "log_note_updated";
	public static final String LOG_COMMENT_UPDATED = "log_comment_updated";
	public static final String LOG_COMMENT_VIEWED = "log_comment_viewed";
	public static final String LOG_HIGHLIGHT_AND_NOTE_VIEWED = "log_highlight_and_note_viewed";
	public static final String LOG_HIGHLIGHT_AND_NOTE_SEARCHED = "log_highlight_and_note_searched";
	public static final String LOG_SEARCH = "log_search";
	public static final String LOG_TIME_ON_TASK_AND_WHERE_SPENT = "log_time_on_task_and_where_spent";

	public static String getEndpoint(String methodName) {
		return XanApplication.analyticsApiUrl + API_ROOT + methodName;
	}
	
	private static String formatDate(Date dateToFormat) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. HH counts
		// hours 00-23 and SSS pads milliseconds, so 00:05:30.007 UTC becomes
		// "T00:05:30.007Z". Z is a literal, which is only correct because the zone is set to UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		return sdf.format(dateToFormat);
	}
	
	/**
	 * Each stored row's action is used as the method name and its JSON as the field map. An
	 * exception before the delete, such as failing to open Realm, leaves every row stored, so rows
	 * already posted in that pass are posted again on the next flush.
	 */
	public static void flushSavedEvents() {
		Realm realm = null;
		try {
			final RealmConfiguration config = (new RealmConfiguration.Builder(XanApplication.appContext)).build();
			realm = Realm.getInstance(config);
			RealmResults<AnalyticsPostRequest> dataToSend = realm.where(AnalyticsPostRequest.class).findAll();
			
			for (int i = 0; i < dataToSend.size(); i++) {
				AnalyticsPostRequest curPost = dataToSend.get(i);
				
				// Stored JSON must be a flat object with string values. A row that is not is
				// logged and skipped, and is removed with the others below.
				Map<String,String> data;
				try {
					data = (new Gson()).fromJson(curPost.getJsonData(), new TypeToken<Map<String, String>>(){}.getType());
				} catch (JsonParseException e) {
					Log.e(TAG, "Skipping stored event with unreadable data", e);
					continue;
				}
				// post checks the required fields again, so a stored row missing them is dropped
				// here yet still deleted below.
				post(curPost.getAction(), data);
			}
			
			// Clearing the results inside a transaction deletes every row read above, whether it
			// was sent, skipped or dropped.
			realm.beginTransaction();
			dataToSend.clear();
			realm.commitTransaction();
		} catch (Exception e) {
			Log.e(TAG, "Could not flush saved events", e);
		} finally {
			if (realm != null) {
				realm.close();
			}
		}
		

	}

	// the fields that are always present ("always present" is subjective, but for now we can assume they are)
	private static Map<String, String> getCommonData(XanNote note, String userId, String userName, String customerId, String sbCustomerId, String cpid, String mbid) {
		Map<String, String> result = new HashMap<String, String>();
		
	    String formattedDate;
	    try {
	        // A creation date that cannot be parsed does not stop the event; created_at carries
	        // the error text instead, and verifyRequiredParams does not check that field.
	        formattedDate = formatDate(Utils.xanDateToDate(note.creationDate));
	    } catch (ParseException e) {
	        e.printStackTrace();
	        formattedDate = "An error occurred while formatting";
	    }

		result.put("created_at", formattedDate);
		result.put("user_id", userId);
		result.put("user_name", userName);
		result.put("customer_id", customerId);
		result.put("shared_book_customer_id", sbCustomerId);
		result.put("article_name", note.chapterTitle);
		result.put("note", note.noteText);
		result.put("associated_text_or_image", note.highlightedText);
		// The color string is sent as the highlight's "style".
		result.put("style", note.getHighlightColor());
		result.put("source", LOGGING_SOURCE);
		result.put("cpid", cpid);
		result.put("mbid", mbid);

		return result;
	}

    /**
     * Shares the identity fields of getCommonData but describes a comment: it adds href, page from
     * startOffset and coordinates from rects, sends the text as "comment", and has no style or
     * associated text.
     */
    private static Map<String, String> getCommentData(XanNote note, String userId, String userName, String customerId, String sbCustomerId, String cpid, String mbid) {
        Map<String, String> result = new HashMap<String, String>();

        String formattedDate;
        try {
            formattedDate = formatDate(Utils.xanDateToDate(note.creationDate));
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "An error occurred while formatting";
        }

        result.put("created_at", formattedDate);
        result.put("user_id", userId);
        result.put("user_name", userName);
        result.put("customer_id", customerId);
        result.put("shared_book_customer_id", sbCustomerId);
        result.put("article_name", note.chapterTitle);
        result.put("href", note.chapterRelativeHref);
        result.put("comment", note.noteText);
        result.put("page", note.startOffset);
        result.put("coordinates", note.rects);
        result.put("source", LOGGING_SOURCE);
        result.put("cpid", cpid);
        result.put("mbid", mbid);

        return result;
    }
	
	/**
	 * For example, user_id "42", user_name "A", sb_customer_id "7" and mbid "0" give false because
	 * mbid is "0"; user_name is only checked for emptiness, so "0" passes there. Either customer
	 * id key counts. A null value for a checked key throws inside the loop, the catch ends the
	 * scan, and keys not yet reached are never examined.
	 */
	private static boolean verifyRequiredParams(Map<String, String> data) {
		boolean hasUserId = false;
		boolean hasSbCustomerId = false;
		boolean hasUserName = false;
		boolean hasMbid = false;
		
		try {
			for (String curKey : data.keySet()) {
				// We require more than zero and a non-empty string for all this data
				if (curKey.equals("user_id") && !data.get(curKey).isEmpty() && !data.get(curKey).equals("0")) {
					hasUserId = true;
				}
				if (curKey.equals("shared_book_customer_id") && !data.get(curKey).isEmpty() && !data.get(curKey).equals("0") ||
					curKey.equals("sb_customer_id") && !data.get(curKey).isEmpty() && !data.get(curKey).equals("0")) {
					hasSbCustomerId = true;
				}
				if (curKey.equals("mbid") && !data.get(curKey).isEmpty() && !data.get(curKey).equals("0")) {
					hasMbid = true;
				}
				if (curKey.equals("user_name") && !data.get(curKey).isEmpty()) {
					hasUserName = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
		return hasUserId && hasMbid && hasSbCustomerId && hasUserName;
	}
	
	/**
	 * A failed check sends nothing and logs nothing, and the caller is not told.
	 */
	private static void post(String methodName, Map<String, String> data) {
        if (verifyRequiredParams(data)) {
            PostToAnalyticsApiTask postTask = new PostToAnalyticsApiTask();
            postTask.execute(methodName, API_TOKEN, data);
        }
	}
	
	/**
	 * The returned true only means the event was handed to post, not that it passed the check or
	 * was sent.
	 */
	public static final boolean logHighlightCreated(XanNote note, String userId, String userName, String customerId, String sbCustomerId, String cpid, String mbid) {
		Map<String, String> data = getCommonData(note, userId, userName, customerId, sbCustomerId, cpid, mbid);
		
		post(LOG_HIGHLIGHT_CREATED, data);

		return true;
	}
	
	/**
	 * Same field set as highlight events; only the method name differs.
	 */
	public static final boolean logNoteCreated(XanNote note, String userId, String userName, String customerId, String sbCustomerId, String cpid, String mbid) {
		Map<String, String> data = getCommonData(note, userId, userName, customerId, sbCustomerId, cpid, mbid);

        post(LOG_NOTE_CREATED, data);
		
		return true;
	}

    public static final boolean logCommentCreated(XanNote note, String userId, String userName, String customerId, String sbCustomerId, String cpid, String mbid) {
        Map<String, String> data = getCommentData(note, userId, userName, customerId, sbCustomerId, cpid, mbid);

        post(LOG_COMMENT_CREATED, data);

        return true;
    }

	public static final boolean logHighlightUpdated(XanNote note, String userId, String userName, String customerId, String sbCustomerId, String cpid, String mbid) {
		Map<String, String> data = getCommonData(note, userId, userName, customerId, sbCustomerId, cpid, mbid);
        
		post(LOG_HIGHLIGHT_UPDATED, data);
		
		return true;
	}
	
	public static final boolean logNoteUpdated(XanNote note, String userId, String userName, String customerId, String sbCustomerId, String cpid, String mbid) {
		Map<String, String> data = getCommonData(note, userId, userName, customerId, sbCustomerId, cpid, mbid);
        
		post(LOG_NOTE_UPDATED, data);
		
		return true;
	}

    /**
     * created_at still comes from creationDate through getCommentData, and updated_at is added
     * from updatedDate, with the same error text if it cannot be parsed.
     */
    public static final boolean logCommentUpdated(XanNote note, String userId, String userName, String customerId, String sbCustomerId, String cpid, String mbid) {
        String formattedDate;
        try {
            formattedDate = formatDate(Utils.xanDateToDate(note.updatedDate));
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "An error occurred while formatting";
        }

        Map<String, String> data = getCommentData(note, userId, userName, customerId, sbCustomerId, cpid, mbid);
        data.put("updated_at", formattedDate);

        post(LOG_COMMENT_UPDATED, data);

        return true;
    }

    /**
     * The current time is turned into the app's date string and parsed back before formatting,
     * unlike logHighlightAndNoteViewed, which formats new Date() directly.
     */
    public static final boolean logCommentViewed(XanNote note, String userId, String userName, String customerId, String sbCustomerId, String cpid, String mbid) {
        String formattedDate;
        try {
            formattedDate = formatDate(Utils.xanDateToDate(Utils.dateInMillisToXanDate(Calendar.getInstance().getTime().getTime())));
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "An error occurred while formatting";
        }

        Map<String, String> data = getCommentData(note, userId, userName, customerId, sbCustomerId, cpid, mbid);
        data.put("viewed_at", formattedDate);

        post(LOG_COMMENT_VIEWED, data);

        return true;
    }
	
	/**
	 * Built inline with no created_at; viewed_at is the moment of the call in UTC.
	 */
	public static final boolean logHighlightAndNoteViewed(XanNote note, String userId, String userName, String customerId, String sbCustomerId, String cpid, String mbid) {
	    String formattedDate = formatDate(new Date());
		Map<String, String> data = new HashMap<String, String>();
		data.put("viewed_at", formattedDate);
		data.put("user_id", userId);
		data.put("user_name", userName);
        data.put("customer_id", customerId);
        data.put("shared_book_customer_id", sbCustomerId);
		data.put("associated_text_or_image", note.highlightedText);
		data.put("style", note.getHighlightColor());
		data.put("article_name", note.chapterTitle);
		data.put("note", note.noteText);
		data.put("source", LOGGING_SOURCE);
		data.put("cpid", cpid);
		data.put("mbid", mbid);
		

		post(LOG_HIGHLIGHT_AND_NOTE_VIEWED, data);
		
		return true;
	}

	/**
	 * Sends the customer id under "sb_customer_id", which verifyRequiredParams accepts in place of
	 * "shared_book_customer_id".
	 */
	public static final boolean logHighlightAndNoteSearched(String searchQuery, 
															String clickthrough,
															XanNote note, 
															String userId, 
															String userName, 
															String customerId, 
															String sbCustomerId, 
															String cpid, 
															String mbid) {
		
	    Map<String, String> data = new HashMap<String, String>();
		data.put("user_id", userId);
		data.put("user_name", userName);
		data.put("source", LOGGING_SOURCE);
		data.put("search_query", searchQuery);
		data.put("associated_text_or_image", note.highlightedText);
		data.put("article_name", note.chapterTitle );
		data.put("note", note.noteText );
		data.put("style", note.getHighlightColor());
		data.put("clickthrough", clickthrough);
	    data.put("customer_id", customerId );
	    data.put("sb_customer_id", sbCustomerId );
	    data.put("cpid", cpid );
	    data.put("mbid", mbid );
	    
	    post(LOG_HIGHLIGHT_AND_NOTE_SEARCHED, data);
	    
        return true;
	}
	
	/**
	 * Takes no note; the article name and result text come straight from the caller.
	 */
	public static final boolean logSearch(String searchQuery, String searchResultText, String articleName, String clickthrough, String userId, String userName, String customerId, String sbCustomerId, String cpid, String mbid)
	{
	    Map<String, String> data = new HashMap<String, String>(); 
	    data.put("user_id", userId );
	    data.put("user_name", userName );
	    data.put("source", LOGGING_SOURCE );
	    data.put("article_name", articleName);
	    data.put("search_query", searchQuery );
	    data.put("search_result_text", searchResultText );
	    data.put("clickthrough", clickthrough );
	    data.put("customer_id", customerId );
	    data.put("sb_customer_id", sbCustomerId );
	    data.put("cpid", cpid );
        data.put("mbid", mbid );

	    post(LOG_SEARCH, data);
	    
	    return true;
	}
	
	/**
	 * Both times are sent as epoch milliseconds rather than formatted dates, so new Date(1000)
	 * gives "1000". A null date throws before anything is posted.
	 */
	public static final boolean logTimeOnTaskAndWhereSpent(
	        String articleName,
	        Date articleOpenedAt,
	        Date pingedAt, 
	        String userId, 
	        String userName, 
	        String customerId, 
	        String sbCustomerId, 
	        String cpid, 
	        String mbid) {
		
		Map<String, String> data = new HashMap<String, String>();
		data.put("user_id", userId);
		data.put("user_name", userName);
		data.put("article_name", articleName);
		data.put("article_opened_at", String.valueOf(articleOpenedAt.getTime()));
		data.put("pinged_at", String.valueOf(pingedAt.getTime()));
		data.put("platform", LOGGING_SOURCE);
		data.put("software_version", XanApplication.appVersionName);
		data.put("device", "Android");
        data.put("customer_id", customerId);
        data.put("sb_customer_id", sbCustomerId);
        data.put("cpid", cpid);
        data.put("mbid", mbid);

		post(LOG_TIME_ON_TASK_AND_WHERE_SPENT, data);
		
		return true;
	}
}
