/*
 * Fetches the logged-in user's registration details and builds a display name from them.
 * startRegistrationInfo resets the error fields and starts a thread. run calls registrationInfo,
 * which sends a GET with the stored cookies, reads ErrorCode, FirstName and LastName from the XML
 * root's children, and sets mFullName on success. Any exception that escapes is mapped to
 * ERROR_REGISTRATION, and the finally block signals the Handler, so the callback runs once per run
 * on the creating thread.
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

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RegistrationInfo extends XanServer implements Runnable {

    private static final String TAG = "RegistrationInfo";

    /**
     * RegistrationInfo callback
     */
    private RegistrationInfoInterface mCallback = null;
    /**
     * Never reset, so after a failed run it still holds the name from the last successful one.
     */
    public String mFullName = null;

    /**
     * The thread's results reach the callback only through the Handler, which must have been
     * created on a Looper thread.
     */
    public void startRegistrationInfo(RegistrationInfoInterface callback){
        mCallback = callback;
        mError = 0;
        mErrorMessage = "";

        new Thread(this).start();
    }

    // Handler that reports the result to the callback on the thread
    // that created this object.
    //
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mCallback.finishedRegistrationInfo(mError, mErrorMessage);
        }
    };

    /**
     * Sending any message to this handler fires the callback with the current error fields.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Background thread to run the registrationInfo.
     */
    public void run() {
        try {
            registrationInfo();
        } catch (Exception e) {
            // This catches runtime failures such as a null cookie store, which the method itself
            // does not handle.
            Log.e("XanEdu error ", e.toString());
            mError = ERROR_REGISTRATION;
            mErrorMessage = "Could not get retrieve registration information.";
        } finally {

            // Schedule a handler on the main thread to fire the completion message.
            mHandler.sendEmptyMessage(0);
        }
    }

    public void registrationInfo(){
        URI uri;
        URL url;

        try {
            uri = URI.create(URL_REGISTRATION_INFO);
            url = new URL(URL_REGISTRATION_INFO);
        } catch (Exception e) {
            // A malformed URL is given the same connectivity code as a DNS failure.
            mError = -1000003;
            mErrorMessage = "Could not connect to host, please check your network connectivity";
            return;
        }

        if (!NetworkUtils.testDNS(uri.getHost())) {
            mError = -1000003;
            mErrorMessage = "Could not connect to host, please check your network connectivity";
            return;
        }

        try {
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            // All cookies are joined with ";" into one Cookie header. setRequestProperty replaces
            // the value on each pass instead of adding another header.
            if (!mCookies.getCookies().isEmpty()) {
                for (HttpCookie cookie : mCookies.getCookies()) {
                    conn.setRequestProperty("Cookie", TextUtils.join(";", mCookies.getCookies()));
                }
            }

            conn.connect();

            // The status message is logged before the status check, so failures are logged too.
            Log.wtf(TAG, conn.getResponseMessage());
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                mError = ERROR_REGISTRATION;
                mErrorMessage = "Could not get registration information.";
                return;
            }

            // Cleared so only a parse failure or the server's ErrorCode can set an error below.
            mError = 0;
            mErrorMessage = "";

            // Parse XML
            String errorCode = null;
            Document doc = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = null;
            try {
                db = dbf.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                mError = ERROR_XML;
                mErrorMessage = "Could not process XML.";
            }

            // db is null only after the configuration failure above, which already set ERROR_XML.
            if (db == null)
                return;

            try {
                doc = db.parse(getRequestResponse(conn));
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mError = ERROR_XML;
                mErrorMessage = "Could not parse XML response from server.";
            } catch (SAXException e) {
                e.printStackTrace();
                mError = ERROR_XML;
                mErrorMessage = "Could not parse XML response from server.";
            }

            // doc stays null after either parse catch, and that catch has already recorded
            // ERROR_XML.
            if (doc == null)
                return;

            doc.getDocumentElement().normalize();

            NodeList nl = doc.getChildNodes();

            // item(0) is taken as the root element, and only its direct children are read, with
            // names matched regardless of case.
            Node signInResponseNode = nl.item(0);
            nl = signInResponseNode.getChildNodes();
            String firstName = null;
            String lastName = null;
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);

                if (node.getNodeName().equalsIgnoreCase("ErrorCode")) {
                    errorCode = node.getTextContent();
                }else if (node.getNodeName().equalsIgnoreCase("FirstName")) {
                    firstName = node.getTextContent();
                }else if (node.getNodeName().equalsIgnoreCase("LastName")) {
                    lastName = node.getTextContent();
                }
            }

            // mFullName is set only when the server's ErrorCode is exactly "0"; any other answer
            // is reported as failed. A missing name part is joined as the text "null".
            if (errorCode != null && errorCode.equalsIgnoreCase("0")) {
                mFullName = firstName + " " + lastName;
            } else {
                mError = ERROR_REGISTRATION;
                mErrorMessage = "Could not get registration information.";
            }
        } catch (IOException e) {
            // Any I/O failure after the DNS check is reported as ERROR_REGISTRATION.
            e.printStackTrace();
            mError = ERROR_REGISTRATION;
            mErrorMessage = "Could not process registration information.";
        }
    }
}
