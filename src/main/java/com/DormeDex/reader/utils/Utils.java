package com.DormeDex.reader.utils;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.DormeDex.reader.interfaces.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for the app's date strings, book paths and links, and page-script mashups.
 */
public class Utils {

	/**
	 * The date string of notes, notes files and the database: ISO 8601 in UTC to the millisecond,
	 * e.g. "2014-03-05T17:04:09.120Z". CollabNoteAgent.getLastModified cuts it at the "T".
	 */
	private static final String XAN_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	private Utils() {
	}

	private static SimpleDateFormat xanDateFormat() {
		// A new formatter per call, as SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(XAN_DATE_FORMAT, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	public static Date xanDateToDate(String xanDate) throws ParseException {
		return xanDateFormat().parse(xanDate);
	}

	public static String dateInMillisToXanDate(long millis) {
		return xanDateFormat().format(new Date(millis));
	}

	/**
	 * The last path segment without any "#fragment": "file:///b/OEBPS/ch1.xhtml#s2" gives
	 * "ch1.xhtml".
	 */
	public static String stripPathAndRelativeLink(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.contains("#") ? name.substring(0, name.lastIndexOf('#')) : name;
	}

	/**
	 * The fragment after the last "#": "ch1.xhtml#s2" gives "s2". A string with no "#" is
	 * returned whole, so an id passed again stays the same.
	 */
	public static String getAnchorId(String url) {
		return url.substring(url.lastIndexOf('#') + 1);
	}

	/**
	 * The folder part of an href, without the trailing "/": "OEBPS/Text/ch1.xhtml" gives
	 * "OEBPS/Text". A file in the root gives "".
	 */
	public static String getParentFolderOfFile(String href) {
		int slash = href.lastIndexOf('/');
		return (slash < 0) ? "" : href.substring(0, slash);
	}

	/**
	 * Splits a "|"-separated mashup from the page script, e.g. "10|20|110|40". Trailing empty
	 * fields are dropped; null throws NullPointerException.
	 */
	public static String[] stringArrayFromMashup(String mashup) {
		return mashup.split("\\|");
	}

	/**
	 * The first projected column (e.g. OpenableColumns.DISPLAY_NAME) of the content's row, or
	 * null when the query gives nothing.
	 */
	public static String getContentFileName(ContentResolver resolver, Uri uri, String[] projection) {
		Cursor cursor = resolver.query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(projection[0])) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Under 7 whole inches wide (pixels over the density bucket), as the reader decides it: such
	 * devices show one column.
	 */
	public static boolean isSingleColumnClassDevice(Resources resources) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return metrics.widthPixels / metrics.densityDpi < Constants.MIN_SINGLE_COLUMN_WIDTH_IN_INCHES;
	}
}
