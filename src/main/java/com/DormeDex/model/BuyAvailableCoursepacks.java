/*
 * Fetches the list of coursepacks offered for purchase and exposes it as parallel public string
 * lists, one per XML field. startBuyAvailableCoursepacks stores the callback, allocates fresh
 * lists and starts a thread that sends the HTTPS GET, parses the XML reply and fills the lists.
 * The thread then posts an empty message, and the handler reports the inherited error code and
 * message to the callback. Callers should read the lists only once the callback has fired, because
 * they are written on the background thread.
 */
package com.DormeDex.model;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.DormeDex.reader.utils.NetworkUtils;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** Retrieves the list of coursepacks available for purchase. */

public class BuyAvailableCoursepacks extends XanServer implements Runnable
{

    private static final String TAG = "BuyAvailableCoursepacks";
    /**
     * Per instance, so each start replaces only the callback that this instance's handler calls.
     */
    private BuyAvailableCoursepacksInterface mCallback = null;

    /**
     * Only an initial capacity for each list; a list grows past 256 entries if the reply holds
     * more packs.
     */
    private static int mMaxCoursepacks = 256;
    /**
     * The lists are filled independently by element name, so index i lines up across them only
     * when every COURSEPACK carries each child exactly once; a pack with no SKU, for example,
     * moves every later SKU one slot earlier.
     */
    public ArrayList<String>	mTitles		    = null;
    public ArrayList<String>	mPackIDs		= null;
    public ArrayList<String>	mFileSizes	    = null;

    public ArrayList<String>	mSKU		= null;
    public ArrayList<String>	mInstructor	= null;
    public ArrayList<String>    mTerm       = null;
    public ArrayList<String>	mSection	= null;
    public ArrayList<String>    mCourse     = null;

    /**
     * Made with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object and handleMessage runs on that thread; constructing on a thread
     * without a Looper throws.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            // The error fields are read only after the worker has finished writing them, since the
            // message is sent once buyAvailableCoursepacks returns.
            mCallback.finishedBuyAvailableCoursepacks(mError, mErrorMessage);
        }
    };

    public BuyAvailableCoursepacks()
    {
    }

    /** Starts retrieving the available coursepacks on a background thread. */
    public void startBuyAvailableCoursepacks( BuyAvailableCoursepacksInterface pCallback )
    {
        this.mCallback = pCallback;
        // New lists on each start, so results from an earlier run are not appended to; a reference
        // to an old list still holds the old data.
        mTitles 	= new ArrayList<>(mMaxCoursepacks);
        mPackIDs	= new ArrayList<>(mMaxCoursepacks);
        mFileSizes	= new ArrayList<>(mMaxCoursepacks);

        mSKU		= new ArrayList<>(mMaxCoursepacks);
        mInstructor	= new ArrayList<>(mMaxCoursepacks);
        mTerm		= new ArrayList<>(mMaxCoursepacks);
        mSection	= new ArrayList<>(mMaxCoursepacks);
        mCourse		= new ArrayList<>(mMaxCoursepacks);
        // The thread starts only after all lists exist, so the parser never adds to a null list.
        new Thread( this ).start();
    }

    @Override
    public void run()
    {
        buyAvailableCoursepacks();
        // Sent after every return from buyAvailableCoursepacks, including its early failure
        // returns.
        mHandler.sendEmptyMessage(0);
    }

    private void buyAvailableCoursepacks() {
        URL				url;
        URI             uri;
        HttpsURLConnection connection;

        try {
            // The URI is built only so NetworkUtils.testDNS can check its host before any
            // connection is tried; the URL makes the request.
            uri = URI.create("https://coursepacks.publisher.example/iap?ACTION=LIST");
            url = new URL("https://coursepacks.publisher.example/iap?ACTION=LIST");
        }
        catch (Exception ex)
        {
            mError = -1000004;
            mErrorMessage = "Could not retrieve available coursepacks, please check your network connectivity";
            return;
        }

        if (!NetworkUtils.testDNS(uri.getHost())) {
            mError = -1000004;
            mErrorMessage = "Could not retrieve available coursepacks, please check your network connectivity";
            return;
        }
        try {
            connection = (HttpsURLConnection) url.openConnection();
            // Sends the stored cookies joined with ";" as one Cookie header; no header is set when
            // the store is empty.
            if (!this.mCookies.getCookies().isEmpty()) {
                for (HttpCookie cookie : this.mCookies.getCookies()) {
                    connection.setRequestProperty("Cookie", TextUtils.join(";", this.mCookies.getCookies()));
                }
            }
            connection.connect();

            // Any status other than 200 ends the run with an error before the body is read.
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                mError = -1000004;
                mErrorMessage = "Could not retrieve available coursepacks";
                return;
            }
            // The error is cleared only here, after a 200 reply; each earlier failure path sets
            // its own error before returning.
            mError = 0;
            mErrorMessage = "";

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = null;
            try {
                dBuilder = dbFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                mError = -1000007;
                mErrorMessage = "Could not parse XML.";
            }
            // Returning here keeps the parse error set in the catch above.
            if (dBuilder == null) return;

            Document doc = null;

            try {
                // A parse failure returns with the same error as a network failure, and the lists
                // stay empty for this run because they are filled only after parsing.
                doc = dBuilder.parse(this.getRequestResponse(connection));
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mError = -1000004;
                mErrorMessage = "Could not retrieve available coursepacks";
                return;
            } catch (SAXException e) {
                e.printStackTrace();
                mError = -1000004;
                mErrorMessage = "Could not retrieve available coursepacks";
                return;
            }

            doc.getDocumentElement().normalize();

            // Finds COURSEPACK elements at any depth, then reads only their direct children.
            NodeList coursePacks = doc.getElementsByTagName("COURSEPACK");

            for (int x = 0; x < coursePacks.getLength(); x++) {
                Node coursePacksNode = coursePacks.item(x);
                NodeList attributes = coursePacksNode.getChildNodes();
                for (int y = 0; y < attributes.getLength(); y++) {
                    Node packAttributeNode = attributes.item(y);
                    String nodeName = packAttributeNode.getNodeName();
                    String nodeValue = packAttributeNode.getTextContent();
                    // TITLE is matched case-sensitively while the other names ignore case, so a
                    // child named "Title" is skipped; children with other names, including
                    // whitespace text nodes, are ignored.
                    if (nodeName.equals("TITLE"))
                        mTitles.add(nodeValue);
                    else if (nodeName.equalsIgnoreCase("PACKID"))
                        mPackIDs.add(nodeValue);
                    else if (nodeName.equalsIgnoreCase("SKU"))
                        mSKU.add(nodeValue);
                    else if (nodeName.equalsIgnoreCase("Instructor"))
                        mInstructor.add(nodeValue);
                    else if (nodeName.equalsIgnoreCase("Term"))
                        mTerm.add(nodeValue);
                    else if (nodeName.equalsIgnoreCase("Section"))
                        mSection.add(nodeValue);
                    else if (nodeName.equalsIgnoreCase("Course"))
                        mCourse.add(nodeValue);
                }
            }

        }  catch (IOException e) {
            // Covers failures while connecting, reading the status or reading and parsing the
            // body; all of these happen before the loop, so the lists stay empty.
            e.printStackTrace();
            mError = -1000004;
            mErrorMessage = "Could not retrieve available coursepacks";
        }
    }
}
