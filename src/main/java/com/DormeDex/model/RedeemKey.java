/*
 * Redeems an access key with the server and reports the outcome. startRedeemKey resets the error
 * fields, rejects an empty key on the spot, and otherwise runs redeemKey on a new thread.
 * redeemKey posts the key as form data with the stored cookies and reads the root's children of
 * the XML reply into the error code, message, pack id, title and file size. run then signals the
 * Handler, which passes mError and mErrorMessage to the callback on the creating thread.
 */
package com.DormeDex.model;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.DormeDex.reader.utils.NetworkUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RedeemKey extends XanServer implements Runnable {

    /**
     * RedeemKey callback
     */
    private RedeemKeyInterface mCallback = null;
    /**
     * Set by each start call; it is both inserted into the URL template and sent in the POST body.
     */
    private String             mKey = null;
    private static String      TAG = "RedeemKey";
    /**
     * The three pack fields are filled from the reply and never reset, so a reply without them
     * leaves values from an earlier redemption.
     */
    public String              mPackID = null;
    public String              mTitle = null;
    public String              mFileSize = null;

    /**
     * key must not be null. For an empty key the error is set at once, no thread starts and the
     * handler is not signalled, so the result exists only in the fields.
     */
    public void startRedeemKey(RedeemKeyInterface callback, String key){
        mCallback = callback;
        mKey = key;

        Log.v(TAG, "RedeemKey "+mKey);

        mError = 0;
        mErrorMessage = "";

        if (mKey.length() == 0) {
            mError = -1000011;
            mErrorMessage = "You must enter a valid key to redeem.";
        } else
            new Thread(this).start();
    }

    // Handler that reports the result to the callback on the thread
    // that created this object.
    //
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the error code and message go to the callback; the pack details stay in the
            // public fields.
            mCallback.finishedRedeemKey(mError, mErrorMessage);
        }
    };

    /**
     * Background thread to run the redeem key.
     */
    public void run() {
        // Every early return inside redeemKey sets its error fields before this message is sent.
        redeemKey();

        // Schedule a handler on the main thread to fire the completion message.
        mHandler.sendEmptyMessage(0);
    }

    public void redeemKey(){
        URI uri;
        URL url;
        // String.format fills URL_XANEDU's placeholder with the raw key text.
        String tmpURL = String.format(URL_XANEDU, mKey);

        // Build the request URI
        try {
            uri = URI.create(tmpURL);
            url = new URL(tmpURL);
        } catch (Exception e) {
            // A malformed URL is given the same code and connectivity message as a DNS failure.
            mError = -1000011;
            mErrorMessage = "Could not connect to host, please check your network connectivity";
            return;
        }

        if (!NetworkUtils.testDNS(uri.getHost())) {
            mError = -1000011;
            mErrorMessage = "Could not connect to host, please check your network connectivity";
            return;
        }

        Map<String, String> vars = new HashMap<String, String>();

        try {
            // The cast requires an https URL. Cookies are attached before the method and body are
            // set.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            if (!mCookies.getCookies().isEmpty()) {
                for (HttpCookie cookie : mCookies.getCookies()) {
                    conn.setRequestProperty("Cookie", TextUtils.join(";", mCookies.getCookies()));
                }
            }

            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // XanServer.getQuery form-encodes both pairs; XML=1 goes with the key in the body.
            vars.put("Key", mKey);
            vars.put("XML", "1");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(vars));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            // Any status other than 200 is reported with the message "Could not log in."
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                mError = -1000011;
                mErrorMessage = "Could not log in.";
                return;
            }

            // Cleared so that only parse problems or the server's own ErrorCode can set an error
            // below.
            mError = 0;
            mErrorMessage = "";

            // Parse XML
            Document doc = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = null;
            try {
                db = dbf.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                mError = -1000007;
                mErrorMessage = "Could not parse XML.";
            }

            // db is null only after the configuration failure above, which has already set the XML
            // error.
            if (db == null)
                return;

            try {
                doc = db.parse(getRequestResponse(conn));
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mError = -1000007;
                mErrorMessage = "Could not parse XML.";
            } catch (SAXException e) {
                e.printStackTrace();
                mError = -1000007;
                mErrorMessage = "Could not parse XML.";
            }

            // doc stays null when either parse catch ran, and that catch has already recorded the
            // error.
            if (doc == null)
                return;

            doc.getDocumentElement().normalize();

            NodeList nl = doc.getChildNodes();

            // item(0) is taken as the root element, so the reply must not begin with a comment or
            // processing instruction. Only the root's direct children are read, with names matched
            // regardless of case.
            Node signInResponseNode = nl.item(0);
            nl = signInResponseNode.getChildNodes();


            // Example: ErrorCode 0 with a PackID gives mError 0 and fills the pack fields.
            // ErrorCode 5 with an ErrorMsg keeps the server's message, but the check below
            // replaces the code with -1000011.
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);

                if (node.getNodeName().equalsIgnoreCase("ErrorCode")) {
                    // The ErrorCode text must be plain integer digits for Integer.parseInt.
                    mError = Integer.parseInt(node.getTextContent());
                } else if (node.getNodeName().equalsIgnoreCase("ErrorMsg")) {
                    mErrorMessage = node.getTextContent();
                } else if (node.getNodeName().equalsIgnoreCase("PackID")) {
                    mPackID = node.getTextContent();
                } else if (node.getNodeName().equalsIgnoreCase("Title")) {
                    mTitle = node.getTextContent();
                } else if (node.getNodeName().equalsIgnoreCase("Filesize")) {
                    mFileSize = node.getTextContent();
                }
            }

            // Override error if redeemKey was unsuccessful.
            if (mError != 0)
                mError = -1000011;
        } catch (IOException e) {
            // Any I/O failure, from connecting through reading the reply, is reported as a login
            // failure.
            e.printStackTrace();
            mError = -1000011;
            mErrorMessage = "Could not log in.";
        }
    }
}
