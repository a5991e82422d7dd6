/*
 * Bridges JavaScript running in a WebView to the app: the page calls these @JavascriptInterface
 * methods, and most of them forward their argument to the Handler given at construction as a
 * Message whose what code comes from Constants, with the string or a Rect as obj. Others only log
 * when Constants.DEBUG is set. The calls arrive on the WebView's bridge thread, so the real work
 * happens later on the handler's looper thread, in the order the messages were sent. The one piece
 * of shared state is the last selection rectangle, written by updateSelectionBox and resent by
 * keepSelection. A separate listener list carries out the observer contract of SubjectInterface.
 */
package com.DormeDex.reader.classes;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.ListenerInterface;
import com.DormeDex.reader.interfaces.SubjectInterface;
import com.DormeDex.reader.utils.Utils;

import java.util.ArrayList;

public final class XanEduJavaScriptInterface implements SubjectInterface
{
    private static final String TAG = "XanEduJavaScriptInterface";
    private static final boolean DEBUG_LOCAL = true;
    private final Handler _handler;
    /**
     * Listeners are kept in the order they were added, and duplicates are allowed, so a listener
     * added twice is notified twice.
     */
    private ArrayList<ListenerInterface> _listeners = new ArrayList<ListenerInterface>();
    /**
     * Null until the first updateSelectionBox call. Each call replaces it with a new Rect rather
     * than changing the old one, so a Rect already sent in a message keeps its values.
     */
    private Rect _lastSelectionBox;


    /**
     * Every forwarding method calls sendMessage on this handler, so a null handler makes the first
     * such call throw NullPointerException.
     */
    public XanEduJavaScriptInterface(Handler handler)
    {
        _handler = handler;
    }

    @JavascriptInterface
    public void anchorClicked(String href)
    {
        if (Constants.DEBUG) Log.d(TAG, "anchorClicked() href" + href);
        // Both messages go to the same handler in this order, so SET_MAGIC_BACK_SNAPSHOT is handled
        // before ANCHOR_CLICKED, which carries href.
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_SET_MAGIC_BACK_SNAPSHOT));
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_ANCHOR_CLICKED, href));
    }

    @JavascriptInterface
    public void crossPageAnchorClicked(String anchor)
    {

    }

    @JavascriptInterface
    public void imageClicked(String src)
    {
        if (Constants.DEBUG) Log.d(TAG, "imageClicked() src" + src);
    }

    /**
     * Reuses the ANCHOR_CLICKED code with no obj, so the handler sees a null href here, unlike in
     * anchorClicked.
     */
    @JavascriptInterface
    public void didLinkJump()
    {
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_ANCHOR_CLICKED));
    }

    @JavascriptInterface
    public void getHorzOffsetToAnchor(String anchorOffset)
    {
        if (Constants.DEBUG) Log.d(TAG, "getHorzOffsetToAnchor()  anchorOffset = " + anchorOffset);
    }

    @JavascriptInterface
    public void highlightClicked(String highlightId)
    {
        if (Constants.DEBUG) Log.d(TAG, "highlightClicked highlightId = " + highlightId);
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_HIGHLIGHT_CLICKED, highlightId));
    }

    /**
     * Resends the box from the latest updateSelectionBox call; if none has arrived yet, the
     * message obj is null.
     */
    @JavascriptInterface
    public void keepSelection()
    {
        if (Constants.DEBUG) Log.d(TAG, "keepSelection()");
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_UPDATE_SELECTION_BOX, _lastSelectionBox));
    }

    @JavascriptInterface
    public void cancelSelection()
    {
        if (Constants.DEBUG) Log.d(TAG, "cancelSelection()");
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_CANCEL_SELECTION_NO_NODE_UNDER_POINTER));
    }

    @JavascriptInterface
    public void tagsAtXY(String msg)
    {
        if (Constants.DEBUG) Log.d(TAG, "tagsAtXY()   msg = " + msg);
    }

    @JavascriptInterface
    public void getHtmlForEvaluation(String html)
    {
        if (Constants.DEBUG) Log.d(TAG, "getHtmlForEvaluation() " + html);
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_STORE_HTML, html));
    }

    @JavascriptInterface
    public void getRemoveStickyPosition(String offsets)
    {
        // This log is written even when Constants.DEBUG is off, as in getSetStickyPosition.
        Log.d(TAG, "getRemoveStickyPosition()  offsets = " + offsets);
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_REMOVE_ONSCREEN_COLLAB_STICKY, offsets));
    }

    @JavascriptInterface
    public void getSetStickyPosition(String offsets)
    {
        Log.d(TAG, "getSetStickyPosition()  offsets = " + offsets);
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_ADD_ONSCREEN_COLLAB_STICKY, offsets));
    }

    /**
     * The column string is passed unchanged under the DID_GOTO_PAGE code.
     */
    @JavascriptInterface
    public void didGoToColumn(String column)
    {
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_DID_GOTO_PAGE, column));
    }

    @JavascriptInterface
    public void returnSelectedText(String textAttribs)
    {
        if (Constants.DEBUG) Log.d(TAG, "returnSelectedText()   textAttribs = " + textAttribs);
    }

    @JavascriptInterface
    public void getSelectedText(String textAttribs)
    {
        if (Constants.DEBUG) Log.d(TAG, "getSelectedText()   textAttribs = " + textAttribs);
        // A null result is reported with CANCEL_SELECTION_NO_NODE_UNDER_POINTER, the same code
        // cancelSelection sends.
        if (textAttribs != null)
            _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_SELECTED_TEXT_RETURNED, textAttribs));
        else
            _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_CANCEL_SELECTION_NO_NODE_UNDER_POINTER, textAttribs));
    }

    @JavascriptInterface
    public void haveMeSomeJs(String msg)
    {
        if (Constants.DEBUG) Log.d(TAG, "haveMeSomeJs()   msg = " + msg);
    }

    @JavascriptInterface
    public void imageHitOnLongPress(String boolString)
    {
        if (Constants.DEBUG) Log.d(TAG, "imageHitOnLongPress()   boolString = " + boolString);
    }

    @JavascriptInterface
    public void imageHitOnShortPress(String boolString)
    {
        if (Constants.DEBUG) Log.d(TAG, "imageHitOnShortPress()   boolString = " + boolString);
    }

    public void getVisibleParagraphs(String mashup)
    {
        if (Constants.DEBUG) Log.d(TAG, "getVisibleParagraphs()   mashup = " + mashup);
    }

    @JavascriptInterface
    public void getNodeUnderPoint(String xpathMashup)
    {
        if (Constants.DEBUG) Log.d(TAG, "getNodeUnderPoint()   xpathMashup = " + xpathMashup);
    }

    @JavascriptInterface
    public void renderedDocumentDims(String dims)
    {
        if (Constants.DEBUG) Log.d(TAG, "renderedDocumentDims - Was the way to go");
    }

    @JavascriptInterface
    public void searchResultsXmlString(String xml)
    {
        if (Constants.DEBUG) Log.d(TAG, "searchResultsXmlString() " + xml);
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_SEARCH_RESULTS_XML_RETURNED, xml));
    }

    @JavascriptInterface
    public void getHtmlFromPage(String html)
    {
        if (Constants.DEBUG) Log.d(TAG, "getHtmlFromPage() " + html);
        // The page HTML goes out under the export-view code, not the HANDLER_STORE_HTML code that
        // getHtmlForEvaluation uses for its HTML.
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_SHARE_AND_EXPORT_GOTO_EXPORT_VIEW, html));
    }

    @JavascriptInterface
    public void highlightLimitExceeded()
    {
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_HIGHLIGHT_LIMIT_EXCEEDED));
    }

    @JavascriptInterface
    public void onPageRight()
    {
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_ON_PAGE_RIGHT));
    }

    @JavascriptInterface
    public void onPageLeft()
    {
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_ON_PAGE_LEFT));
    }

    @JavascriptInterface
    public void startSelectionMode()
    {
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_START_SELECTION_MODE));
    }

    /**
     * The data string is forwarded as it is, and any parsing is left to the handler.
     */
    @JavascriptInterface
    public void pageLoadComplete(String data)
    {
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_PAGE_LOAD_COMPLETE_CALLBACK, data));
    }

    /**
     * Splits the |-separated list and logs each path prefixed by the whole input; nothing is sent
     * to the handler.
     */
    @JavascriptInterface
    public void xPathsToOnScreenElementsWithId(String mashup)
    {
        String[] paths;

        paths = stringArrayFromMashup(mashup);
        for (int p = 0; p < paths.length; p++)
        {
            if (Constants.DEBUG) Log.d(TAG, mashup + paths[p]);
        }
    }

    @JavascriptInterface
    private String[] stringArrayFromMashup(String mashup)
    {
        // The bar is escaped because split takes a regular expression in which | means
        // alternation. For example, "a|b|c" gives [a, b, c], trailing empty pieces are dropped,
        // and a null mashup throws NullPointerException.
        return mashup.split("\\|");
    }

    @JavascriptInterface
    public void getLeftMostElementXPath(String leftmostXpath)
    {
        if (Constants.DEBUG) Log.d(TAG, "getLeftMostElementXPath()   leftmostXpath = " + leftmostXpath);
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_SET_LEFTMOST_ELEM_XPATH, leftmostXpath));
    }

    @JavascriptInterface
    public void getSelectionForCopyPaste(String selection)
    {
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_PERFORM_COPY, selection));
    }

    @JavascriptInterface
    public void updateSelectionBox(String rectMashup)
    {
        if (Constants.DEBUG) Log.d(TAG, "updateSelectionBox()  rectMashup = " + rectMashup);
        String[] ordinates;
        int index;
        // A fifth part would overflow this array with ArrayIndexOutOfBoundsException; with fewer
        // than four parts, the missing sides stay 0.
        int[] rectCoordinates = new int[4];

        // "|"-separated left, top, right, bottom values
        ordinates = Utils.stringArrayFromMashup(rectMashup);
        index = 0;
        for (String o : ordinates)
        {
            // Each part is parsed as a float and then cast, which truncates toward zero, so
            // "10.7|20.2|110.9|40" becomes Rect(10, 20, 110, 40). A non-numeric part throws
            // NumberFormatException before the field changes.
            rectCoordinates[index] = (int)Float.parseFloat(o);
            index++;
        }

        // Stored before sending so that a later keepSelection resends this same box.
        _lastSelectionBox = new Rect(rectCoordinates[0], rectCoordinates[1], rectCoordinates[2], rectCoordinates[3]);
        _handler.sendMessage(Message.obtain(_handler, Constants.HANDLER_UPDATE_SELECTION_BOX, _lastSelectionBox));
    }

    @Override
    public void addListener(ListenerInterface li)
    {
        _listeners.add(li);
    }

    @Override
    public void notifyObservers()
    {
        // Each listener receives this subject. Adding or removing listeners from inside
        // actionPerformed would make the iterator throw ConcurrentModificationException.
        for (ListenerInterface li : _listeners)
        {
            li.actionPerformed(this);
        }
    }

    @Override
    public void removeListener(ListenerInterface li)
    {
        // remove drops only the first equal entry, so a listener added twice needs two calls
        // before it stops being notified.
        if ( _listeners.contains(li) )
        {
            _listeners.remove(li);
        }
    }

    @Override
    public void removeAllListeners()
    {
        _listeners.clear();
    }
}
