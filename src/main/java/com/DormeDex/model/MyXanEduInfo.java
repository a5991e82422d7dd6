/*
 * Brings the locally stored bookshelf packs in line with the course-pack status the server
 * reports. startMyXanEduInfo resets the shared result fields and runs the work on a new thread.
 * run loads the local items, fetches and parses the server's COURSEPACK XML into mMyXanEduItems,
 * and merges server values into the local items and saves them only when no error was recorded.
 * mError, mErrorMessage and mUpdated are written by the worker thread and read by the Handler,
 * which run's finally block signals once per run.
 */
package com.DormeDex.model;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.DormeDex.reader.utils.NetworkUtils;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MyXanEduInfo extends XanServer implements Runnable {

    private static final String TAG =  "MyXanEduInfo";

    /**
     * XanEduInfo callback
     */
    private MyXanEduInfoInterface mCallback = null;

    /**
     * Clears the error, message and updated flag so a reused instance reports only this run's
     * outcome. Each call starts a new thread, and all threads of one instance share the same
     * result fields.
     */
    public void startMyXanEduInfo(MyXanEduInfoInterface callback, boolean epubInfoModel){
        // Each instance reports to the callback passed to its own most recent call.
        mCallback = callback;
        mUpdated = false;
        mError = 0;
        mErrorMessage = "";
        mEpubInfoModel = epubInfoModel;

        new Thread(this).start();
    }

    /**
     * This is a ArrayList of the packs locally available in the database.
     */
    private  ArrayList<BookshelfItem> mBookshelfItems = null;

    /**
     * This is a ArrayList of the packs reported by the server.
     */
    private ArrayList<BookshelfItem> mMyXanEduItems = new ArrayList<BookshelfItem>();

    /**
     * Whether any local bookshelf item was changed.
     */
    private boolean mUpdated = false;
    /**
     * When true, the request lists the local pack ids at the epub-info endpoint; when false, it
     * queries the available-packs endpoint and needs mCookies to be set.
     */
    private boolean mEpubInfoModel = false;

    // Handler that reports the result to the callback on the thread
    // that created this object.
    //
    private Handler mHandler = new Handler() {
        // new Handler() with no argument binds to the Looper of the constructing thread, so the
        // object must be created on a thread that has one. The message carries nothing; the
        // results come from fields the worker wrote before sending.
        @Override
        public void handleMessage(Message msg) {
            mCallback.finishedMyXanEduInfo(mError, mErrorMessage, mUpdated);
        }
    };

    /**
     * Sending any message to this handler makes the callback report whatever the result fields
     * hold at that moment.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Background thread: fetches pack info and updates the local database.
     */
    public void run() {
        try {
            // Retrieve the local bookshelf items
            mBookshelfItems = XanModel.getInstance().getBookshelfItems();
            // With no local items the method returns with no error; the finally block still fires,
            // so the callback gets 0, an empty message and false.
            if ((mBookshelfItems == null) || (mBookshelfItems.isEmpty()))
                return;
            myXanEduCourseInfo();
            // The merge runs only when the fetch left mError at 0, so a failed or partly parsed
            // fetch leaves the local items untouched.
            if (mError == 0) {
                updateLocalDBInfo();
            }
        } catch (Exception e) {
            // Any exception that escapes the fetch or the merge, runtime ones included, is
            // reported as ERROR_AVAILABLE with a generic message.
            Log.e("XanEdu error ", e.toString());
            mError = ERROR_AVAILABLE;
            mErrorMessage = "Could not get retrieve available packs.";
        } finally {

            // Schedule a handler on the main thread to fire the completion message.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Matches each local item to the first server item with the same CPID by linear scan, copies
     * over the fields that differ, and marks items the server no longer lists as withdrawn. The
     * whole list is written back once, only if something changed.
     */
    private void updateLocalDBInfo() {
        // On the run path the list is already non-empty here; the reload applies only when this
        // method is reached with an empty list.
        if ((mBookshelfItems == null) || (mBookshelfItems.isEmpty())) {
            // Retrieve the local bookshelf items
            mBookshelfItems = XanModel.getInstance().getBookshelfItems();
            if ((mBookshelfItems == null) || (mBookshelfItems.isEmpty()))
                return;
        }

        boolean found = false;
        // Go through those items to update database with latest info
        for (BookshelfItem bookshelfItem : mBookshelfItems) {
            found = false;
            for (BookshelfItem completeItem : mMyXanEduItems) {
                if (bookshelfItem.getCPID().equals(completeItem.getCPID())) {
                    // A matched pack is always treated as not withdrawn. For example, local
                    // exportable "Y", printable "N", withdrawn "Y" against server "Y" and "N":
                    // only the third test holds, yet both flags are rewritten, withdrawn becomes
                    // "N" and mUpdated is set. A null local value here throws, which run reports
                    // as ERROR_AVAILABLE.
                    if (!bookshelfItem.getPackExportable().equals(completeItem.getPackExportable()) ||
                        !bookshelfItem.getPackPrintable().equals(completeItem.getPackPrintable()) ||
                        bookshelfItem.getPackWithdrawn().equals("Y")) {
                        bookshelfItem.setPackExportable(completeItem.getPackExportable());
                        bookshelfItem.setPackPrintable(completeItem.getPackPrintable());
                        bookshelfItem.setPackWithdrawn("N");
                        mUpdated = true;
                    }
                    if (!bookshelfItem.getCustomerId().equals(completeItem.getCustomerId())) {
                        bookshelfItem.setCustomerId(completeItem.getCustomerId());
                        mUpdated = true;
                    }
                    if (!bookshelfItem.getSBCustomerId().equals(completeItem.getSBCustomerId())) {
                        bookshelfItem.setSBCustomerId(completeItem.getSBCustomerId());
                        mUpdated = true;
                    }
                    if (!bookshelfItem.getMbId().equals(completeItem.getMbId())) {
                        bookshelfItem.setMbId(completeItem.getMbId());
                        mUpdated = true;
                    }
                    if (!bookshelfItem.getModifiedDate().equals(completeItem.getModifiedDate())) {
                        bookshelfItem.setModifiedDate(completeItem.getModifiedDate());
                        mUpdated = true;
                    }
                    // Only the first server entry with a given CPID is used; later duplicates are
                    // ignored.
                    found = true;
                    break;
                }
            }
            // A local pack missing from the response flips from "N" to "Y". One that is already
            // "Y" stays as it is and does not set mUpdated.
            if (!found && bookshelfItem.getPackWithdrawn().equals("N")) {
                // It had not been withdrawn in the local database
                bookshelfItem.setPackWithdrawn("Y");
                mUpdated = true;
            }
        }

        // The full list is passed, not just the changed items.
        if (mUpdated) {
            // Now let's update the database content
            XanModel.getInstance().updateBookshelfItems(mBookshelfItems);
        }
    }

    /**
     * <code>myXanEduCourseInfo</code> handles the connection for getting
     * course pack status from the XanEdu server
     */
    private void myXanEduCourseInfo() {
        URI                     uri;
        URL                     url;
        // Example: CPIDs "101", "Manual" and "205" produce "101,205", because "manual" is skipped
        // regardless of case and a comma is added only after the first id.
        String courseIds = "";

        if (mEpubInfoModel) {
            // Iterate through bookitems to get CPIds.
            for (int i = 0; i < mBookshelfItems.size(); i++) {
                if (mBookshelfItems.get(i).getCPID().equalsIgnoreCase("manual"))
                    continue;
                if (!courseIds.isEmpty())
                    courseIds = courseIds + ",";
                courseIds = courseIds + mBookshelfItems.get(i).getCPID();
            }
        } else {
            // Without a cookie store there is no session, so no request is made and a separate
            // not-logged-in code is returned.
            if (mCookies == null) {
                mError = -1000005;
                mErrorMessage = "Not logged in.";
                return;
            }
        }

        // Emptied before each fetch so packs from an earlier run never reach this run's merge.
        mMyXanEduItems.clear();

        // Build the request URI
        try {
            if (mEpubInfoModel) {
                // The id list is appended to the endpoint as is. If it has characters URI.create
                // rejects, the catch below reports ERROR_AVAILABLE.
                uri = URI.create(URL_RETRIEVE_EPUBINFO+courseIds);
                url = new URL(URL_RETRIEVE_EPUBINFO+courseIds);
            } else {
                uri = URI.create(URL_RETRIEVE_AVAILABLE);
                url = new URL(URL_RETRIEVE_AVAILABLE);
            }
        } catch (Exception e) {
            mError = ERROR_AVAILABLE;
            mErrorMessage = "Could not get retrieve available packs.";
            return;
        }

        // A failed name lookup stops here with a connectivity code before any connection is
        // opened.
        if (!NetworkUtils.testDNS(uri.getHost())) {
            mError = -1000003;
            mErrorMessage = "Could not connect to host, please check your network connectivity";
            return;
        }

        try {
            // The endpoint must be https, or this cast throws and run reports ERROR_AVAILABLE.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            // Each stored cookie's string form is joined with ";" into one value.
            // setRequestProperty replaces the header rather than adding to it, so a single Cookie
            // header is sent.
            if (!mCookies.getCookies().isEmpty()) {
                for (HttpCookie cookie : mCookies.getCookies()) {
                    conn.setRequestProperty("Cookie", TextUtils.join(";", mCookies.getCookies()));
                }
            }
            conn.connect();

            // Only a final status of 200 continues; every other status ends the fetch as
            // ERROR_AVAILABLE.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                mError = ERROR_AVAILABLE;
                mErrorMessage = "Could not get retrieve available packs.";
                return;
            }

            // Cleared before parsing, so the only error left afterwards is one set by the XML or
            // date handling below.
            mError = 0;
            mErrorMessage = "";

            // Parse XML
            Document doc;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = null;
            try {
                db = dbf.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                mError = ERROR_XML;
                mErrorMessage = "Could not process XML.";
                return;
            }

            try {
                // The stream comes from the inherited getRequestResponse. IllegalStateException
                // and SAXException both map to ERROR_XML.
                doc = db.parse(getRequestResponse(conn));
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mError = ERROR_XML;
                mErrorMessage = "Could not process XML.";
                return;
            } catch (SAXException e) {
                e.printStackTrace();
                mError = ERROR_XML;
                mErrorMessage = "Could not process XML.";
                return;
            }
            doc.getDocumentElement().normalize();

            // Matches COURSEPACK elements at any depth. A 200 response with none leaves the list
            // empty and mError at 0, so the merge then marks every local pack as withdrawn.
            NodeList nl = doc.getElementsByTagName("COURSEPACK");

            // Parse the available packs
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                NodeList childList = node.getChildNodes();
                BookshelfItem bookshelfItem = new BookshelfItem();

                // Only direct children are read. Whitespace text nodes and unknown element names
                // match no branch and are skipped.
                for (int j = 0; j < childList.getLength(); j++) {
                    Node childNode = childList.item(j);
                    String nodeName = childNode.getNodeName();
                    String contentText = childNode.getTextContent();

                    if (nodeName.equals("TITLE")) {
                        bookshelfItem.setTitleName(contentText);
                    } else if (nodeName.equals("PACKID")) {
                        bookshelfItem.setCPID(contentText);
                    } else if (nodeName.equals("FILESIZE")) {
                        bookshelfItem.setFileSize(contentText);
                    } else if (nodeName.equals("ISPRINTABLE")) {
                        bookshelfItem.setPackPrintable(contentText);
                    } else if (nodeName.equals("ISEXPORTABLE")) {
                        bookshelfItem.setPackExportable(contentText);
                    } else if (nodeName.equals("HLVLID")) {
                        bookshelfItem.setCustomerId(contentText);
                    } else if (nodeName.equals("SBCUSTOMERID")) {
                        bookshelfItem.setSBCustomerId(contentText);
                    } else if (nodeName.equals("SBMBID")) {
                        bookshelfItem.setMbId(contentText);
                    } else if (nodeName.equals("MODIFYDATE")) {
                        // The "kk" pattern reads hours 1 to 24, and the text is taken as New York
                        // time. The stored value is epoch milliseconds as a decimal string, which
                        // is what the merge compares with equals.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddkkmmss", Locale.US);
                        dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                        Date date = dateFormat.parse(contentText);
                        bookshelfItem.setModifiedDate(String.valueOf(date.getTime()));
                    }
                }

                // Packs without a PACKID are dropped because the merge matches only on CPID.
                if (bookshelfItem.getCPID() != null)
                    mMyXanEduItems.add(bookshelfItem);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mError = ERROR_AVAILABLE;
            mErrorMessage = "Could not get retrieve available packs.";
        } catch (ParseException e) {
            // A bad MODIFYDATE stops parsing with ERROR_XML. Packs added before it stay in the
            // list, but the merge is skipped.
            e.printStackTrace();
            mError = ERROR_XML;
            mErrorMessage = "Could not process XML.";
        }
    }
}
