/*
 * Fetches the DRM values of one coursepack's articles and hands each article to XanModel for
 * storage. startDRM records the callback and pack id, resets the error state and starts a thread;
 * run calls drm, which POSTs the request, parses the XML reply and persists one DRMArticleData per
 * non-empty article. A finally block then posts a message, so the handler calls finishedDRM on the
 * thread that created this object.
 */
package com.DormeDex.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.DormeDex.reader.utils.NetworkUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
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

public class DRM extends XanServer implements Runnable
{
    private static String TAG = "DRM";

    private DRMInterface mCallback = null;
    private String mCPID = null;

    /**
     * Bound to the Looper of the creating thread, like any Handler made with the no-argument
     * constructor, so finishedDRM runs there.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            mCallback.finishedDRM(mError, mErrorMessage);
        }
    };

    public DRM()
    {
    }

    /**
     * Get DRM data using the provided coursepack ID
     * @param pCallback   Callback.
     * @param pCPID       Coursepack ID
     * */
    public void startDRM( DRMInterface pCallback, String pCPID )
    {
        this.mCallback = pCallback;
        this.mCPID     = pCPID;
        // Reset on each start because drm() sets the error fields only on failure; without this,
        // an error from a previous run would be reported again.
        this.mError    = 0;
        this.mErrorMessage = "";
        new Thread( this ).start();
    }

    @Override
    public void run()
    {
        try
        {
            // Unchecked exceptions escaping drm() are caught here; checked I/O errors are handled
            // inside drm itself.
            drm();
        }
        catch (Exception ex)
        {
            Log.e("Reader error ", ex.toString());

            mError     = -1000005;
            mErrorMessage = "Could not log in.  Verify that the internet connection is online.";
        }
        finally
        {
            // In finally, so the callback is posted whether drm() returns normally, returns early
            // or throws.
            mHandler.sendEmptyMessage(0);
        }
    }

    private void drm()
    {
        URL				url;
        URI             uri;
        Map<String,String> postMap;
        HttpsURLConnection connection;

        try {
            // As in the listing request, the URI serves only the DNS check of its host before
            // connecting.
            uri = URI.create(URL_DRM);
            url = new URL(URL_DRM);
        } catch (Exception ex) {
            mError = -1000007;
            mErrorMessage = "DRM: Could not connect to host, please check your network connectivity";
            return;
        }

        if (!NetworkUtils.testDNS(uri.getHost())) {
            mError = -1000007;
            mErrorMessage = "DRM: Could not connect to host, please check your network connectivity";
            return;
        }

        try {

            connection = (HttpsURLConnection) url.openConnection();
            // A 10 s read timeout and a 15 s connect timeout; either one elapsing raises a
            // SocketTimeoutException, an IOException, which the catch at the end reports.
            connection.setReadTimeout(10000 /* milliseconds */);
            connection.setConnectTimeout(15000 /* milliseconds */);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // The form body carries ACTION=XMLDRM and the pack id; because it is a HashMap, the
            // order of the two parameters in the body is not fixed.
            postMap = new HashMap<>();

            postMap.put("ACTION", "XMLDRM");
            postMap.put("PACKID", this.mCPID);

            //We are writing to the server...
            OutputStream os = connection.getOutputStream();
            // The body is written and the stream closed before connect(); getOutputStream has
            // already opened the connection, so connect() has no further effect here.
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(postMap));
            writer.flush();
            writer.close();
            os.close();

            connection.connect();

            // The status message is only logged; no status check is made, so any reply body goes
            // to the parser.
            String nomsg = connection.getResponseMessage();

            Log.wtf(TAG, nomsg);
            //Now we process the response...
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = null;
            try {
                dBuilder = dbFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                mError = -1000007;
                mErrorMessage = "DRM: Could not parse XML.";
            }
            // Returning here keeps the parse error set in the catch above.
            if (dBuilder == null) return;

            Document doc = null;
            try {
                doc = dBuilder.parse(XanServer.getRequestResponse(connection));
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mError = -1000007;
                mErrorMessage = "DRM: Could not parse XML.";
            } catch (SAXException e) {
                e.printStackTrace();
                mError = -1000007;
                mErrorMessage = "DRM: Could not parse XML.";
            }

            // A failed parse also leaves doc null, so this one check covers both catches above.
            if (doc == null) return;

            doc.getDocumentElement().normalize();

            // Walks the children of the document's first child node, which is the root element
            // when no other node precedes it.
            NodeList loginsList = doc.getChildNodes().item(0).getChildNodes();
            String dResponseErrorCode = null;
            String dResponseResultCount = null;
            String dResponseDRMFooter = null;
            String dSPD_ID = null;
            String dDrm = null;
            String dExportable = null;
            String dMaxPrints = null;
            String dExpirationDate = null;

            // Children are read in document order, and each article copies ResultCount and
            // DRMFooter when it is created, so those two elements must come before ArticleList to
            // reach the articles.
            for (int x = 0; x < loginsList.getLength(); x++) {
                Node nodeArticleList = loginsList.item(x);
                String nodeName = nodeArticleList.getNodeName();
                Log.wtf(TAG, nodeName);
                // Text nodes, such as whitespace between elements, are skipped.
                if (!nodeArticleList.getNodeName().equalsIgnoreCase("#text")) {
                    if (nodeArticleList.getNodeName().equalsIgnoreCase("ErrorCode"))
                        dResponseErrorCode = nodeArticleList.getTextContent();
                    else if (nodeArticleList.getNodeName().equalsIgnoreCase("ResultCount"))
                        dResponseResultCount = nodeArticleList.getTextContent();
                    else if (nodeArticleList.getNodeName().equalsIgnoreCase("DRMFooter"))
                        dResponseDRMFooter = nodeArticleList.getTextContent();
                    else if (nodeArticleList.getNodeName().equalsIgnoreCase("ArticleList")) {
                        NodeList articles = nodeArticleList.getChildNodes();
                        for (int y = 0; y < articles.getLength(); y++) {
                            // Each child of ArticleList is one article whose own children are its
                            // fields; a child with no children, such as a whitespace text node,
                            // yields no article.
                            NodeList item = articles.item(y).getChildNodes();
                            if (item.getLength() > 0) {
                                DRMArticleData drmItem = new DRMArticleData(this.mCPID, dResponseResultCount, dResponseDRMFooter);
                                for (int a = 0; a < item.getLength(); a++) {
                                    Node aNodeItem = item.item(a);
                                    String aItemName = aNodeItem.getNodeName();
                                    Log.wtf(TAG, aItemName);
                                    if (!aNodeItem.getNodeName().equalsIgnoreCase("#text")) {
                                        // Field names not matched below leave the matching
                                        // DRMArticleData value null.
                                        if (aNodeItem.getNodeName().equalsIgnoreCase("SPD_ID")) {
                                            dSPD_ID = aNodeItem.getTextContent();
                                            drmItem.setSpd_ID(dSPD_ID);
                                        } else if (aNodeItem.getNodeName().equalsIgnoreCase("DRM")) {
                                            dDrm = aNodeItem.getTextContent();
                                            drmItem.setDRM(dDrm);
                                        } else if (aNodeItem.getNodeName().equalsIgnoreCase("Exportable")) {
                                            dExportable = aNodeItem.getTextContent();
                                            drmItem.setExportable(dExportable);
                                        } else if (aNodeItem.getNodeName().equalsIgnoreCase("MaxPrints")) {
                                            dMaxPrints = aNodeItem.getTextContent();
                                            drmItem.setMaxPrints(dMaxPrints);
                                        } else if (aNodeItem.getNodeName().equalsIgnoreCase("ExpirationDate")) {
                                            dExpirationDate = aNodeItem.getTextContent();
                                            drmItem.setExpirationDate(dExpirationDate);
                                        }
                                    }
                                }
                                // Each article is handed over as soon as its fields are read,
                                // before the rest of the reply is examined.
                                XanModel.getInstance().persistDRMArticle(drmItem);
                            }
                        }
                    }
                }
            }
            // A missing ErrorCode counts as failure just as a non-"0" one does; only the code is
            // set, so the message stays the empty string from startDRM, and articles already
            // passed to persistDRMArticle are not undone here.
            if (dResponseErrorCode == null || !dResponseErrorCode.equalsIgnoreCase("0")) {
                mError = -1000012;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Uses the exception's own message, unlike the fixed messages elsewhere; getMessage
            // can return null.
            mError = -1000012;
            mErrorMessage = e.getMessage();
        }
    }

}
