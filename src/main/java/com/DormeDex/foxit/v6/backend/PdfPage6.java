/*
 * Builds a model of one PDF page through the Foxit SDK: link hit areas, per-character hit boxes,
 * and text lines grouped into reading columns. The model then serves text selection, stored
 * highlights and notes, link lookup, rendering and search. The constructor runs ParseLinks and
 * then ParseTextPage, which fills mPageChars and mPageLines and, through rebuildPageColumns,
 * mPageColumnsHash; the selection methods read these structures. A selection starts in
 * mTempSelection through startSelectionAtIndex, is dragged with updateSelectionLeft/Right, and is
 * kept with storeSelection and then doSelection. Stored selections keep page-space boxes, which
 * getDevicePageSelections maps to device space through the page's display matrix.
 */
package com.DormeDex.foxit.v6.backend;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.DormeDex.reader.classes.helpers.PdfSearchResult;
import com.DormeDex.reader.classes.helpers.Polygon;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.structure.PdfPageCharHitBox;
import com.DormeDex.structure.PdfPageColumns;
import com.DormeDex.structure.PdfPageLines;
import com.DormeDex.structure.PdfPageLinks;
import com.DormeDex.structure.PdfPageSelection;
import com.foxit.sdk.common.Range;
import com.foxit.sdk.common.fxcrt.Matrix2D;
import com.foxit.sdk.common.fxcrt.RectF;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.PDFPage;
import com.foxit.sdk.pdf.TextPage;
import com.foxit.sdk.pdf.TextSearch;
import com.foxit.sdk.pdf.actions.Action;
import com.foxit.sdk.pdf.actions.GotoAction;
import com.foxit.sdk.pdf.actions.URIAction;
import com.foxit.sdk.pdf.annots.Annot;
import com.foxit.sdk.pdf.annots.Link;
import com.foxit.sdk.pdf.annots.QuadPoints;
import com.foxit.sdk.pdf.annots.QuadPointsArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class PdfPage6 {
    
    /**
     * Log tag shared by postToLog and the direct Log calls below.
     */
    private String TAG  = "PdfPage";
    
    /**
     * Owning document, needed to resolve Goto destinations to page indexes and checked for
     * emptiness before selections are mapped.
     */
    private PDFDoc mPdf;
    /**
     * Zero-based page index; getPageNumber and getSelectionMashup report it plus one.
     */
    private int mPageIndex;
    /**
     * Foxit page handle; delete and ClosePage both release it, so the object must not be used
     * after either call.
     */
    private PDFPage mPdfPage;
    
    /**
     * Page width and height in page units, truncated to int when read in the constructor; both
     * stay 0 if the size lookup throws.
     */
    private int mX;
    private int mY;
    /**
     * Scale factors of the last render that did not throw; nothing else in this class reads them.
     */
    private float mScaleX;
    private float mScaleY;
    
    /**
     * Indexed by Foxit character index; an entry is null when the character's box has zero width
     * or height, so every lookup must handle null.
     */
    private PdfPageCharHitBox[] mPageChars;
    /**
     * Foxit text page loaded once in ParseTextPage; hit testing, word lookup and search all go
     * through it, and it stays null if loading fails.
     */
    private TextPage mPdfTextPage;
    /**
     * Character count of mPdfTextPage; SearchPage uses it to cap the context window.
     */
    private int mCharCount;
    
    //-------------------------------------------
    //---SHOULD BE TWEAKED---------------------------
    
    /* LINE_TOLERANCE is the amount of tolerated variance (measured in pixels) in
     * the vertical alignment of two words on the same line.
     */
    private float LINE_TOLERANCE = 5;
    /* this value is used in order to determine when two lines have drifted horizontally
     * (and are likely two different columns).  It factors the average character width
     * of a line to give the gap used when splitting the line into columns.
     */
    private float COLUMN_X_FACTOR = 2.2f;
    /* this value is used in order to determine when two lines have drifted vertically
     * (and are likely two different columns).  It factors the height of the current line
     * and is compared to the vertical distance between lines of the same column.
     */
    private float COLUMN_Y_FACTOR = 4;
    //factor used when comparing indents and outdents
    private float COLUMN_OUTDENT_FACTOR = .05f;
    //orphan factor
    private float COLUMN_ORPHAN_FACTOR = 1.0f;
    //dissimilar line height factor
    private float COLUMN_DISSIMILAR_LINE_HEIGHT_FACTOR = 1.5f;

    /**
     * Each flag below switches one stage of the column reconstruction in ParseTextPage; turning
     * one off skips that stage and leaves the columns as the previous stage produced them.
     */
    private boolean SPLIT_LINES_FOR_COLUMNS = true;
    private boolean SPLIT_VERTICAL_GAPS = true;
    private boolean FIX_INDENTS = true;
    private boolean FIX_BLOCKQUOTES = true;
    private boolean FIX_BULLETS = true;
    private boolean FIX_ORPHANS = true;

    //-------------------------------------------
    
    Hashtable<Integer, PdfPageColumns> mPageColumnsHash = new Hashtable<Integer, PdfPageColumns>();
    /**
     * Lines in final top-to-bottom order after column splitting; each line carries the column id
     * that rebuildPageColumns groups by.
     */
    private ArrayList<PdfPageLines> mPageLines = new ArrayList<PdfPageLines>();
    /**
     * Stored selections (highlights and inline comments), each linked to a note id.
     */
    private ArrayList<PdfPageSelection> mPageSelections = new ArrayList<PdfPageSelection>();
    /**
     * Working selection edited by the selection methods; it is replaced rather than cleared, so
     * callers holding the old object keep it unchanged.
     */
    private PdfPageSelection mTempSelection = new PdfPageSelection();
    /**
     * Parsed links in annotation order; getLinkAtPoint scans them in this order.
     */
    private ArrayList<PdfPageLinks> mPageLinks = new ArrayList<PdfPageLinks>();
    
    /**
     * Read and reset by retrieveFlippedHandle.
     */
    private boolean flippedHandle = false;
    
    public PdfPage6(PDFDoc mPdf, int mPageIndex, PDFPage mPdfPage) {
        this.mPdf = mPdf;
        this.mPageIndex = mPageIndex;
        this.mPdfPage = mPdfPage;
        
        // If the page size lookup throws, ParseTextPage never runs and mPdfTextPage stays null.
        // getDevicePageSelections checks for that case.
        try {
            mX = (int)this.mPdfPage.getWidth();
            mY = (int)this.mPdfPage.getHeight();
            try {
                // Link parsing has its own try so that a bad annotation stops only the remaining
                // links, and text parsing still runs.
                ParseLinks();
            }
            catch (Exception e) {
                postToLog(e.getMessage());
            }
            ParseTextPage();
        }
        catch (Exception e) {
            postToLog(e.getMessage());
        }
    }
    
    private void ParseLinks () throws Exception {
        // Only URI and Goto link actions are kept; all other annotation and action types are
        // skipped.
        for (int i = 0; i < mPdfPage.getAnnotCount(); i++) {
            Annot annot = mPdfPage.getAnnot(i);
            if (annot.getType() == Annot.e_Link) {
                Link link = new Link(annot);
                if (link.getAction().getType() == Action.e_TypeURI || link.getAction().getType() == Action.e_TypeGoto) {
                    String linkDestination = null;
                    ArrayList<Polygon> linkBoxList = new ArrayList<Polygon>();
                    if (link.getAction().getType() == Action.e_TypeURI) {
                        URIAction uriAction = new URIAction(link.getAction());
                        linkDestination = uriAction.getURI();
                    }
                    if (link.getAction().getType() == Action.e_TypeGoto) {
                        GotoAction gotoAction = new GotoAction (link.getAction());
                        // Goto targets are resolved to a page index; a negative index skips the
                        // link entirely.
                        int index = gotoAction.getDestination().getPageIndex(mPdf);
                        if (index < 0) {
                            continue;
                        }
                        // The destination is a fixed prefix followed by the zero-based page index,
                        // and its hit area is the annotation rectangle.
                        linkDestination = String.format(Locale.US, "%s%d", "::com.xanedu.pdf.pageTo::", index);
                        linkBoxList.add(rectBox(annot));
                    }
                    else {
                        // A null or empty URI adds no boxes, so the empty-list check below drops
                        // the link.
                        if (linkDestination != null && !linkDestination.isEmpty()) {
                            QuadPointsArray pointsArray = link.getQuadPoints();
                            // Each quad point becomes a four-vertex polygon, in the quad's own
                            // vertex order, so a link that wraps across lines gets one hit area
                            // per piece.
                            for (int k = 0; k < pointsArray.getSize(); k++) {
                                Polygon.Builder polyBuilder = new Polygon.Builder();
                                QuadPoints quadPoint = pointsArray.getAt(k);
                                PointF firstPoint = new PointF(quadPoint.getFirst().getX(), quadPoint.getFirst().getY());
                                PointF secondPoint = new PointF(quadPoint.getSecond().getX(), quadPoint.getSecond().getY());
                                PointF thirdPoint = new PointF(quadPoint.getThird().getX(), quadPoint.getThird().getY());
                                PointF fourthPoint = new PointF(quadPoint.getFourth().getX(), quadPoint.getFourth().getY());
                                polyBuilder.addVertex(firstPoint)
                                           .addVertex(secondPoint)
                                           .addVertex(thirdPoint)
                                           .addVertex(fourthPoint);
                                linkBoxList.add(polyBuilder.build());
                            }
                            // Without any quad points, the annotation rectangle serves as the hit
                            // area.
                            if (linkBoxList.isEmpty()) {
                                linkBoxList.add(rectBox(annot));
                            }
                        }
                    }
                    if (!linkBoxList.isEmpty()) {
                        PdfPageLinks pageLink = new PdfPageLinks(linkBoxList, linkDestination);
                        // Only links that have both a destination and a box array are kept, which
                        // lets getLinkAtPoint stop at a null destination.
                        if (pageLink.getLinkDestination() != null) {
                            if (pageLink.getLinkBoxArray() != null) {
                                mPageLinks.add(pageLink);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /** The annotation's rectangle in page space, as a hit box. */
    private static Polygon rectBox(Annot annot) throws Exception {
        // Vertices go top-left, bottom-left, bottom-right, top-right of the annotation's Foxit
        // rectangle.
        com.foxit.sdk.common.fxcrt.RectF rect = annot.getRect();
        return new Polygon.Builder().addVertex(new PointF(rect.getLeft(), rect.getTop()))
                                    .addVertex(new PointF(rect.getLeft(), rect.getBottom()))
                                    .addVertex(new PointF(rect.getRight(), rect.getBottom()))
                                    .addVertex(new PointF(rect.getRight(), rect.getTop()))
                                    .build();
    }

    private void ParseTextPage () {
        //this hash table groups the parsed characters into lines keyed by their vertical center Y
        Hashtable<Integer,PdfPageLines> lineHashTable = new Hashtable<Integer,PdfPageLines>();
        
        try {
            // If loading or any per-character call throws, the catch ends the loop early; the
            // lines built so far still go through every column stage below.
            mPdfTextPage = FoxitLibrary.instance().LoadTextPage(mPdfPage);
            
            mCharCount = mPdfTextPage.getCharCount();
            // Sized to the full character count, so character indexes from Foxit map straight to
            // array slots.
            mPageChars = new PdfPageCharHitBox[mCharCount];
            
            for (int i = 0; i < mCharCount; i++) {
                //text and bounding boxes 
                String curChar = mPdfTextPage.getChars(i, 1);
                // The count call prepares the rectangles for the one-character range at i, and
                // index 0 of that result is read next.
                mPdfTextPage.getTextRectCount(i, 1);
                Rect rect;
                RectF rectf = mPdfTextPage.getTextRect(0);
                rect = new Rect((int)rectf.getLeft(),(int)rectf.getTop(),(int)rectf.getRight(),(int)rectf.getBottom());
                
                // Zero-width or zero-height characters get no hit box and join no line, so
                // selections and addSelection treat their slots as gaps.
                if (rectf.height() == 0 || rectf.width() == 0) {
                    mPageChars[i] = null;
                    continue;
                }
                
                mPageChars[i] = new PdfPageCharHitBox(i, curChar.charAt(0), rect, 0);
                
                int verticalCenter = rect.centerY();
                
                if (!lineHashTable.containsKey(verticalCenter)) {
                    //look for an existing line whose center lies within that line's average character height
                    //of this character's center; a key of 0 counts as no match, so a new line is started
                    Enumeration<Integer> keys = lineHashTable.keys();
                    int nearbyLineKey = 0;

                    while (keys.hasMoreElements()) {
                        int key = keys.nextElement();
                        // Example: an existing line keyed 400 with an average character height of
                        // 8 takes a character centered at 405, since 5 <= 8; that character is
                        // then filed under key 400.
                        if (Math.abs(key - verticalCenter) <= lineHashTable.get(key).get_averageCharacterHeight()) {
                            nearbyLineKey = key;
                            break;
                        }
                    }

                    if (nearbyLineKey != 0) {
                        verticalCenter = nearbyLineKey;
                    }
                    else {
                        // No nearby line was found, so a new line is keyed by this character's own
                        // center.
                        lineHashTable.put(verticalCenter, new PdfPageLines());
                    }
                }
                
                //add the character bounding box to the current line
                (lineHashTable.get(verticalCenter)).addHitBox(mPageChars[i]);
            }
            
        }
        catch (Exception e) {
            postToLog(e.getMessage());
        }
        

        //convert the vertical center keys into an Integer array so they can be sorted in descending order
        Integer[] keys = new Integer[lineHashTable.size()];
        Enumeration<Integer> verticalCenterKeys = lineHashTable.keys();
                
       // Each line is sorted once here, after all characters are in, so the column scan and
       // selection code see its hit boxes in the line's own order.
       for (int i = 0; verticalCenterKeys.hasMoreElements(); i++) {
           keys[i] = verticalCenterKeys.nextElement();
           lineHashTable.get(keys[i]).sort();
       }
       // Descending vertical center fixes the line order in mPageLines that every later stage and
       // every selection walk relies on.
       Arrays.sort(keys, Collections.reverseOrder());
        
        //lines that span several columns are split into separate lines before they are grouped into columns
        for (int k=0; k<keys.length; k++) {
            PdfPageLines line = lineHashTable.get(keys[k]);
            // The split gap scales with the line's average character width; for example, a width
            // of 6 gives a gap of 6 * 2.2 = 13.2.
            float splitWidth = line.get_averageCharacterWidth() * COLUMN_X_FACTOR;
            PdfPageLines[] splitLines = null;
            if (SPLIT_LINES_FOR_COLUMNS) {
                // A null result means the line was not split and is kept whole.
                splitLines = line.scanLineForColumns(splitWidth);
            }
            if (null == splitLines)  {
                //default behavior, add the single line into the line array for column processing
                mPageLines.add(line);
            }
            else {
                for (int i=0; i<splitLines.length; i++) {
                    mPageLines.add(splitLines[i]);
                }
                
            }
        }
        
        //column reconstruction from individual lines
        int newColumnId = 0;
        // Maps an exact integer left edge to a column id, so lines starting at 72 and 73 get
        // different columns; later stages merge such near misses.
        Hashtable<Integer, Integer> leftOverlapHash = new Hashtable<Integer, Integer>();
        
        //add lines to columns, lines sharing the same left edge share a column
        for (PdfPageLines line : mPageLines) {
            int lineLeft = line.get_rect().left;
            int columnId;
            
            // Ids are given out in line order starting at 0, and newColumnId keeps counting so
            // that later splits never reuse an id.
            if (!leftOverlapHash.containsKey(lineLeft)) {
                leftOverlapHash.put(lineLeft, newColumnId);
                columnId = newColumnId;
                newColumnId+=1;
            }
            else {
                columnId = leftOverlapHash.get(lineLeft);
            }
            
            line.set_columnid(columnId);
        }
        
        //rebuild the page columns hash with the new attached individual line columnid's
        rebuildPageColumns();
        
        //now, scan the individual lines per column, detect any vertical gaps and break them into
        //new columns
        if (SPLIT_VERTICAL_GAPS) {
            // Each pass walks the lines top to bottom; any split restarts the pass, and the loop
            // ends only after a full pass with no split.
            while (true) {
                boolean reorder = false;
                // Recreated each pass, so positions recorded before a split do not carry into the
                // next pass.
                Hashtable<Integer, Integer> lastColumnLineVerticalPositionHash = new Hashtable<Integer, Integer>();
                for (int i=0; i<mPageLines.size(); i++) {
                    PdfPageLines line = mPageLines.get(i);
                    Rect lineRect = new Rect(line.get_rect());
                    Integer lineColumnId = (Integer) line.get_columnid();
                    int lastColumnLineVerticalPosition = 0;

                    // The first line of a column records its top minus its height; each later line
                    // that fits records its top plus its height and becomes the reference for the
                    // next.
                    if (lastColumnLineVerticalPositionHash.containsKey(lineColumnId)) {
                        lastColumnLineVerticalPosition = lastColumnLineVerticalPositionHash.get(lineColumnId);
                        // Example with a line height of 10 and a factor of 4: if the stored
                        // position is 500, a top below 460 counts as a vertical gap.
                        if (lineRect.top < (lastColumnLineVerticalPosition - ((lineRect.height() * COLUMN_Y_FACTOR)))) {
                            //reorder the column
                            for (int j=i; j<mPageLines.size(); j++) {
                                PdfPageLines linej = mPageLines.get(j);
                                if (((Integer)linej.get_columnid()).intValue() == lineColumnId) {
                                    // Every line from this one on that still has the old id moves
                                    // to a fresh id, so the column is cut in two at the gap.
                                    linej.set_columnid(newColumnId);
                                }
                            }

                            reorder = true;
                            newColumnId++;
                        }
                        else {
                            //update the hash table with the vertical position of the last line processed
                            lastColumnLineVerticalPositionHash.put(lineColumnId, (lineRect.top + lineRect.height()));
                        }
                    }
                    else {
                        //first line processed for that column id
                        lastColumnLineVerticalPositionHash.put(lineColumnId, (lineRect.top - lineRect.height()));
                    }
                }
                if (reorder)
                    continue;

                break;
            }
        }
        
        // The gap pass changes ids without rebuilding, so the column hash is refreshed here before
        // the later stages read it.
        rebuildPageColumns();
        
        //detect indented lines, these should be grouped in the last similarly sized line in the current column... we don't want
        //any indented content to become a column divider
        if (FIX_INDENTS) {
            // Each line looks for a line near its horizontal middle just above or below it; a
            // match in another column with a similar height takes the line into that column.
            for (int i=0; i<mPageLines.size(); i++) {
                PdfPageLines line = mPageLines.get(i);
                int lineCategory = line.get_columnid();
                android.graphics.RectF lineRect = new android.graphics.RectF(line.get_rect());
                android.graphics.RectF searchRect = new android.graphics.RectF();
                PointF p1 = new PointF();
                
                // The probe is one unit wide at the line's horizontal center, and its vertical
                // range is set from the line's top and bottom offset by multiples of the line
                // height.
                p1.x =  lineRect.left + (lineRect.width()/2);
                p1.y = (lineRect.bottom - lineRect.height() - (lineRect.height() * .75f));
                //set search rect height to line height to check incongruent lines valid for this look up
                searchRect.set(p1.x, (lineRect.top - lineRect.height()), p1.x+1, p1.y);
                
                PdfPageLines compLine = null;
                // The search starts at the current line itself (j = i) and stops at the first line
                // whose box meets the probe.
                for (int j=i; j<mPageLines.size(); j++) {
                    PdfPageLines comparisonLine = mPageLines.get(j);
                    android.graphics.RectF compareRect = new android.graphics.RectF(comparisonLine.get_rect());
                    if (android.graphics.RectF.intersects(searchRect, compareRect)) {
                        compLine = comparisonLine;
                        break;
                    }
                }

                //CAVEAT: In the current implementation, we do not check to see if there's a line that's going to be assigned a category left over from a previous one
                //i.e. if there's an indented category X following a category Y, and then another indented line is found in category X, it'll get bucketed with category Y.  
                if (compLine != null) {
                    //check if the current line is part of the comp line's category
                    int compLineCategory = compLine.get_columnid();
                    if (lineCategory != compLineCategory) {
                        //if the line heights are similar, move the line into the comp line's category
                        float maxIndent = Math.abs(line.get_rect().height() *.2f);
                        // The signed difference of heights is compared: for a line height of 10
                        // the limit is 2, so a neighbour of height 9 (difference 1) or 14
                        // (difference -4) both pass.
                        if ((Math.abs(line.get_rect().height()) - Math.abs(compLine.get_rect().height())) < maxIndent) {
                            line.set_columnid(compLineCategory);
                        }
                    }
                }
            }
            // Ids changed in place above, so the columns are rebuilt before the blockquote stage.
            rebuildPageColumns();
        }
        
        //detect any blockquotes in the layout and move the lines of a blockquote column into the column that contains it
        if (FIX_BLOCKQUOTES) {
            // Every ordered pair of columns is tested; when a candidate contains the checked
            // column as a blockquote, all lines of the checked column take the candidate's id.
            while (true) {
                // Within one pass all tests use the columns as rebuilt here, even after earlier
                // moves in the same pass.
                rebuildPageColumns();
                Enumeration<Integer> iterator = mPageColumnsHash.keys();
                boolean reorder = false;
                while(iterator.hasMoreElements()) {
                    int column = iterator.nextElement();
                    PdfPageColumns checkColumn = mPageColumnsHash.get(column);
                    Enumeration<Integer> eColumn = mPageColumnsHash.keys();
                    while(eColumn.hasMoreElements()) {
                        int nextColumn = eColumn.nextElement();
                        PdfPageColumns fixCandidate = mPageColumnsHash.get(nextColumn);
                        if (column != nextColumn) {
                            if (fixCandidate.columnContainsBlockquote(checkColumn, 1)) {
                                //reorder the column
                                for (int j=0; j<mPageLines.size(); j++) {
                                    PdfPageLines linej = mPageLines.get(j);
                                    if (((Integer)linej.get_columnid()).intValue() == column) {
                                        linej.set_columnid(nextColumn);
                                    }
                                }
                                reorder = true;
                            }
                        }
                    }
                }
                // The stage repeats until a full pass makes no move, so chains such as A into B
                // into C settle over several passes.
                if (!reorder)
                    break;
            }
        }
        
        //detect bullet columns, compared using COLUMN_OUTDENT_FACTOR, and move them into the column they belong to
        if (FIX_BULLETS) {
            // Same pairwise pass-until-stable scheme as the blockquote stage, with bullet
            // detection driven by COLUMN_OUTDENT_FACTOR.
            while (true) {
                rebuildPageColumns();
                Enumeration<Integer> iterator = mPageColumnsHash.keys();
                boolean reorder = false;
                while(iterator.hasMoreElements()) {
                    Integer column = iterator.nextElement();
                    PdfPageColumns checkColumn = mPageColumnsHash.get(column);
                    Enumeration<Integer> eColumn = mPageColumnsHash.keys();
                    while(eColumn.hasMoreElements()) {
                        Integer nextColumn = eColumn.nextElement();
                        PdfPageColumns fixCandidate = mPageColumnsHash.get(nextColumn);
                        if (!column.equals(nextColumn)) {
                            // When the checked column is judged to be bullets of the candidate,
                            // its lines are merged into the candidate column.
                            if (fixCandidate.columnContainsBullets(checkColumn, COLUMN_OUTDENT_FACTOR, 1)) {
                                //reorder the column
                                for (int j=0; j<mPageLines.size(); j++) {
                                    PdfPageLines linej = mPageLines.get(j);
                                    if (((Integer)linej.get_columnid()).intValue() == column) {
                                        linej.set_columnid(nextColumn);
                                    }
                                }
                                reorder = true;
                            }
                        }
                    }
                }
                if (!reorder)
                    break;
            }
        }
        
        //fix orphaned lines--small lines by themselves that don't seem to conform to the surrounding content
        //...reparent the column
        if (FIX_ORPHANS) {
            // For each column, a small probe just past its far edge looks for another column whose
            // line height is similar; such a column absorbs this one's lines.
            while (true) {
                boolean reorder = false;
                rebuildPageColumns();
                Enumeration<Integer> iterator = mPageColumnsHash.keys();
                while(iterator.hasMoreElements()) {
                    Integer column = iterator.nextElement();
                    PdfPageColumns checkColumn = mPageColumnsHash.get(column);
                    Rect columnRect = checkColumn.get_rect();
                    float averageLineHeight = checkColumn.get_averageLineHeight();
                    // Example: a column at left 100, width 200, top 50, height 300 with an average
                    // line height of 12 gives a probe from x 120 to 160 and from y 362 to 374.
                    float areaHeight = checkColumn.get_averageLineHeight() * COLUMN_ORPHAN_FACTOR;
                    float searchRect_x = columnRect.left + (columnRect.width() * .1f);
                    float searchRect_x1 = searchRect_x + (columnRect.width() * .2f);
                    float searchRect_y = (float) columnRect.top + (float) columnRect.height() + areaHeight;
                    float searchRect_y1 = areaHeight + searchRect_y;
                    android.graphics.RectF searchRect = new android.graphics.RectF(searchRect_x, searchRect_y, searchRect_x1, searchRect_y1);

                    Enumeration<Integer> eColumn = mPageColumnsHash.keys();
                    while(eColumn.hasMoreElements()) {
                        Integer nextColumn = eColumn.nextElement();
                        PdfPageColumns fixCandidate = mPageColumnsHash.get(nextColumn);
                        android.graphics.RectF fixCandidateRect = new android.graphics.RectF(fixCandidate.get_rect());
                        float candidateLineHeight = fixCandidate.get_averageLineHeight();
                        if (!column.equals(nextColumn)) {
                            if (android.graphics.RectF.intersects(searchRect, fixCandidateRect)) {
                                // Both heights must be within a factor of 1.5 of each other: 12
                                // against 17 passes (17 < 18 and 12 < 25.5), while 12 against 19
                                // fails.
                                if (candidateLineHeight < (averageLineHeight * COLUMN_DISSIMILAR_LINE_HEIGHT_FACTOR) && averageLineHeight < (candidateLineHeight * COLUMN_DISSIMILAR_LINE_HEIGHT_FACTOR)) {
                                    //reorder the column
                                    for (int j=0; j<mPageLines.size(); j++) {
                                        PdfPageLines linej = mPageLines.get(j);
                                        if (((Integer)linej.get_columnid()).intValue() == column) {
                                            linej.set_columnid(nextColumn);
                                        }
                                    }
                                    reorder = true;
                                }

                            }

                        }
                    }
                }
                // Repeats with fresh columns until a pass merges nothing.
                if (!reorder)
                    break;
            }
        }

    }
    
    /**
     * Regroups mPageLines into new PdfPageColumns objects by their current column id, in
     * mPageLines order; it must run after any id change and before mPageColumnsHash is read again.
     */
    private void rebuildPageColumns() {
        mPageColumnsHash.clear();
        for (int i=0; i<mPageLines.size(); i++) {
            PdfPageLines line = mPageLines.get(i);

            if(mPageColumnsHash.containsKey(line.get_columnid())) {
                mPageColumnsHash.get(line.get_columnid()).addLine(line);
            }
            else {
                PdfPageColumns pageColumn = new PdfPageColumns();
                pageColumn.addLine(line);
                mPageColumnsHash.put(line.get_columnid(), pageColumn);
            }
        }
        
    }
    
    public int GetPageSizeX () {
        return mX;
    }
    
    public int GetPageSizeY () {
        return mY;
    }
    
    /**
     * Releases the Foxit page; ClosePage does the same, so only one of them should be called.
     */
    public void delete () {
        mPdfPage.delete();
    }
    
    public void RenderPage (Bitmap target_image, int offsetX, int offsetY, float scaleX, float scaleY) {
        try {
            // The scale is recorded only when rendering does not throw, so after a failure the
            // previous values remain.
            FoxitLibrary.instance().RenderPageToBitmap(target_image, mPdfPage, offsetX, offsetY, scaleX , scaleY);
            mScaleX = scaleX;
            mScaleY =  scaleY;
        }
        catch(Exception e) {
            Log.e(TAG, "Exception: "+e.toString());
        }
    }
    
    public Point getPagePoint (int x, int y,
            int targetWidth, int targetHeight) {
        Point point = new Point();
        try {
            // The display matrix maps the page onto a targetWidth by targetHeight area at origin
            // 0,0 with no rotation, and its inverse maps device pixels back to page space.
            Matrix2D matrix = mPdfPage.getDisplayMatrix(0, 0, targetWidth, targetHeight, 0);
            Matrix2D reverseMatrix = new Matrix2D();
            reverseMatrix.setReverse(matrix);
            // A degenerate rectangle carries the point through the matrix transform; its left and
            // top are the mapped x and y. If anything throws, the point stays at 0,0.
            RectF rf = new RectF(x, y, x, y);
            rf.transform(reverseMatrix);
            
            point.x = (int) rf.getLeft();
            point.y = (int) rf.getTop();
        }
        catch (Exception e) {
            postToLog(e.getMessage());
        }
        
        return point;
    }
    public Point getDevicePointFromPage(Point p, int targetWidth, int targetHeight) {
        Point point = new Point();
        try {
            // Forward page-to-device mapping with the same display parameters as getPagePoint, so
            // the two calls invert each other for the same target size.
            Matrix2D matrix = mPdfPage.getDisplayMatrix(0, 0, targetWidth, targetHeight, 0);
            RectF rf = new RectF(p.x, p.y, p.x, p.y);
            rf.transform(matrix);
            
            point.x = (int) rf.getLeft();
            point.y = (int) rf.getTop();
        }
        catch (Exception e) {
            postToLog(e.getMessage());
        }
        
        return point;
    }
    public ArrayList<PdfPageSelection> getDevicePageSelections (int device_top, int device_left,
            int targetWidth, int targetHeight) {
        // A page whose text page never loaded returns an empty list instead of device boxes.
        if (null == mPdf || null == mPdfPage || null == mPdfTextPage) {
            return new ArrayList<PdfPageSelection>();
        }
        
        if (mPdf.isEmpty()) {
            return new ArrayList<PdfPageSelection>();
        }
        //recalculate from page to device coordinates
        for (int j=0; j<mPageSelections.size(); j++) {
            // Each stored box is mapped corner by corner, top-left then bottom-right, and the
            // results are kept on the selection as its device position for later position queries.
            PdfPageSelection ps = mPageSelections.get(j);
            ArrayList<Rect> boxList = ps.get_selection();
            ArrayList<Rect> newBoxList = new ArrayList<Rect>();
                
            for (Rect box : boxList) {
                Point upperLeft = getDevicePointFromPage(new Point(box.left, box.top), targetWidth, targetHeight);
                Point lowerRight = getDevicePointFromPage(new Point(box.right, box.bottom), targetWidth, targetHeight);
                newBoxList.add(new Rect(upperLeft.x, upperLeft.y, lowerRight.x, lowerRight.y));
            }
            ps.set_device_position(newBoxList);
        }
        
        //temp selection
        if (mTempSelection != null && !mTempSelection.isEmpty()) {
            // The temp selection is mapped only when it has content, so an empty one keeps its
            // previous device position.
            ArrayList<Rect> tempBoxList = mTempSelection.get_selection();
            ArrayList<Rect> newTempBoxList = new ArrayList<Rect>();
            
            for (Rect box : tempBoxList) {
                Point upperLeft = getDevicePointFromPage(new Point(box.left, box.top), targetWidth, targetHeight);
                Point lowerRight = getDevicePointFromPage(new Point(box.right, box.bottom), targetWidth, targetHeight);
                newTempBoxList.add(new Rect(upperLeft.x, upperLeft.y, lowerRight.x, lowerRight.y));
            }
            
            mTempSelection.set_device_position(newTempBoxList);
        }
        
        // The stored selections come first and the temp selection last; it is always appended,
        // even when empty, and the list holds the same objects rather than copies.
        ArrayList<PdfPageSelection> psl = new ArrayList<PdfPageSelection>();
        psl.addAll(mPageSelections);
        psl.add(mTempSelection);
        return psl;
    }
    
    
    public int getCharacterIndexAtPosition(int x, int y) {
        int charIndex = -1;
        try {
            // The coordinates go to Foxit unchanged with a tolerance of 10; -1 means nothing was
            // found or the call threw.
            charIndex = mPdfTextPage.getIndexAtPos(x, y, 10);
        }
        catch (Exception e) {
            postToLog(e.getMessage());
        }
        return charIndex;
    }
    
    public boolean startSelectionAtIndex (int charIndex) {
        PdfPageCharHitBox startBox;
        PdfPageSelection selection = new PdfPageSelection();
        
        try {
            // An out-of-range index throws here and is reported as false rather than propagating.
            startBox = mPageChars[charIndex];
        }
        catch (Exception e) {
            Log.d(TAG, "Error for Page: " + mPageIndex + "; " + e.toString());
            return false;
        }
        
        // Zero-size characters have no hit box, so a selection cannot start on them.
        if (startBox == null) {
            return false;
        }
        
        Enumeration<Integer> eColumn = mPageColumnsHash.keys();
        while(eColumn.hasMoreElements()) {
            Integer column = eColumn.nextElement();
            PdfPageColumns pc = mPageColumnsHash.get(column);
            for (int a=0; a<(pc.get_lines()).size(); a++) {
                PdfPageLines pl = pc.get_lines().get(a);
                // When the character's line is found, Foxit's word lookup at the box center
                // (tolerance 5) provides the word's first segment; if that throws, the line's own
                // word lookup without a range is used.
                if (pl.containsCharHitBox(startBox)) {
                    try {
                        Range range = mPdfTextPage.getWordAtPos(startBox.get_rect().centerX(), startBox.get_rect().centerY(), 5);
                        int rangeStart = range.getSegmentStart(0);
                        int rangeEnd = range.getSegmentEnd(0);
                        selection = pl.getWordAtIndex(startBox, pc, rangeStart, rangeEnd);
                        
                    }
                    catch (Exception e) {
                        selection = pl.getWordAtIndex(startBox, pc);
                    }
                }
            }
        }
        
        // selection starts as an empty selection, so when no line holds the character, the temp
        // selection is replaced by an empty one and true is returned.
        if (selection != null) {
            mTempSelection = selection;
            return true;
        }
        
        return false;
    }
    
    public PdfPageSelection getTempSelection() {
        return mTempSelection;
    }
    
    public void clearTempSelection() {
        // The temp selection is replaced with a new empty one rather than reused.
        mTempSelection = null;
        mTempSelection = new PdfPageSelection();
    }
    
    public boolean updateSelectionLeft (int x, int y) {
        PdfPageSelection selection = null;
        // Dragging the start handle keeps the current last box fixed and searches the selection's
        // own column for a new first box.
        PdfPageCharHitBox startBox = mTempSelection.getFirstBox();
        PdfPageCharHitBox endBox = mTempSelection.getLastBox();
        
        // Covers from the touch point to the end box's bottom-right corner; sort() orders the
        // edges so that any drag direction gives a valid rectangle.
        Rect selRect = new Rect(x, y, endBox.get_rect().right, endBox.get_rect().bottom);
        selRect.sort();
        boolean categoryFound = false;
        
        PdfPageColumns pc = mTempSelection.get_column();
        ArrayList<PdfPageLines> lineList = new ArrayList<PdfPageLines>(pc.get_lines());
        // Lines and boxes are scanned in reverse, so a later qualifying box (earlier in reading
        // order) overwrites an earlier one, and the first box in reading order inside the area
        // wins.
        Collections.reverse(lineList);
        for (PdfPageLines line : lineList) {
            ArrayList<PdfPageCharHitBox> boxList = new ArrayList<PdfPageCharHitBox>(line.get_hitBoxArray());
            Collections.reverse(boxList);
            for (PdfPageCharHitBox hb : boxList) {
                Rect hbClick = new Rect(hb.get_rect());
                // A box padded by 5 units vertically that contains the touch point wins outright
                // and ends the scan.
                Rect tempRect = new Rect(hbClick.left, (hbClick.top-5), hbClick.right, (hbClick.bottom+5));
                if (tempRect.contains(x, y)) {
                    startBox = hb;
                    categoryFound = true;
                    break;
                }
     
                if (selRect.contains(hbClick)) {
                    if (hbClick.left >= x) {
                        startBox = hb;
                    }
                }
            }
            if (categoryFound)
                break;
        }
        
        if (startBox != null && endBox != null) {
            // The update is applied only when the new start still comes before the end; otherwise
            // the temp selection is left unchanged and false is returned.
            if (pc.isBefore(startBox, endBox)) {
                selection = getSelection(startBox, endBox);
            }
            else {
                selection = null;
            }
        }
        if (selection != null) {
                mTempSelection = selection;
                return true;
        }
        
        return false;
        
    }
    
    public boolean updateSelectionRight (int x, int y) {
        PdfPageSelection selection = null;
        // Mirror of updateSelectionLeft: the first box is fixed and a new last box is chosen from
        // the touch point.
        PdfPageCharHitBox startBox = mTempSelection.getFirstBox();
        PdfPageCharHitBox endBox = mTempSelection.getLastBox();
        
        Rect selRect = new Rect(startBox.get_rect().left, startBox.get_rect().top, x, y);
        selRect.sort();
        boolean categoryFound = false;
        
        PdfPageColumns pc = mTempSelection.get_column();
        // The forward scan lets each later qualifying box overwrite the previous one, so the last
        // box in reading order inside the area ends up as the end.
        for (PdfPageLines line : pc.get_lines()) {
            for (PdfPageCharHitBox hb : line.get_hitBoxArray()) {
                Rect hbClick = new Rect(hb.get_rect());
                Rect tempRect = new Rect(hbClick.left, (hbClick.top-5), hbClick.right, (hbClick.bottom+5));
                if (tempRect.contains(x, y)) {
                    endBox = hb;
                    categoryFound = true;
                    break;
                }
     
                if (selRect.contains(hbClick)) {
                    if (hbClick.right <= x) {
                        endBox = hb;
                    }
                }
            }
            if (categoryFound)
                break;
        }
        
        if (startBox != null && endBox != null) {
            // As for the left handle, an inverted range is rejected and the temp selection stays
            // as it was.
            if (pc.isBefore(startBox, endBox)) {
                selection = getSelection(startBox, endBox);
            }
            else {
                selection = null;
            }
        }
        if (selection != null) {
                mTempSelection = selection;
                return true;
        }
        
        return false;
        
    }
    
    public PdfPageSelection getSelection (PdfPageCharHitBox startBox, PdfPageCharHitBox endBox) {
        Enumeration<Integer> eColumn = mPageColumnsHash.keys();
        while(eColumn.hasMoreElements()) {
            Integer column = eColumn.nextElement();
            PdfPageColumns pc = mPageColumnsHash.get(column);
            Rect pcRect = pc.get_rect();
            // The column chosen is the first, in hash enumeration order, whose rectangle contains
            // the start box; both boxes are then located among that column's lines.
            if (pcRect.contains(startBox.get_rect())) {
                int ln1, ln2;
                ln1 = ln2 = 0;
                int hb1, hb2;
                hb1 = hb2 = 0;
                // A box not found in any line leaves its line and index at 0, so the range falls
                // back to the column's first character.
                for (int w=0; w<(pc.get_lines()).size(); w++) {
                    PdfPageLines pl = pc.get_lines().get(w);
                    if (pl.containsCharHitBox(startBox)) {
                        ln1 = w;
                        hb1 = pl.get_hitBoxArray().indexOf(startBox);
                    }
                    if (pl.containsCharHitBox(endBox)) {
                        ln2 = w;
                        hb2 = pl.get_hitBoxArray().indexOf(endBox);
                    }
                }
                // A start line whose top is below the end line's top is rejected. Example: on one
                // line with top 700, a start at left 120 and an end at left 80 returns null.
                if (pc.get_lines().get(ln1).get_rect().top >= pc.get_lines().get(ln2).get_rect().top) {
                    if (pc.get_lines().get(ln1).get_rect().top == pc.get_lines().get(ln2).get_rect().top) {
                        Rect h1 = pc.get_lines().get(ln1).get_hitBoxArray().get(hb1).get_rect();
                        Rect h2 = pc.get_lines().get(ln2).get_hitBoxArray().get(hb2).get_rect();
                        if (h1.left > h2.left)
                            return null;
                        return new PdfPageSelection(hb1, ln1, hb2, ln2, pc);
                    }
                    return new PdfPageSelection(hb1, ln1, hb2, ln2, pc);
                }
                return null;
            }
        }
        return null;
    }
    
    public String getSelectionMashup (int character_max) {
        
        // Pipe-joined fields: hitbox ranges, one-based page number, a fixed fill string, "0", then
        // the selected text.
        String mashupFields[] = {mTempSelection.get_hitbox_ranges(), String.valueOf(mPageIndex+1), "unused/", "0", mTempSelection.get_text()};
        
        // Example: with a maximum of 500, text of length 500 is returned joined, while 501 gives
        // LIMIT_EXCEEDED.
        if (mTempSelection.get_text().length() <= character_max) {
            return StringUtils.join(mashupFields, "|");
        }
        return "LIMIT_EXCEEDED";
    }
    
    public void doSelection(String tool, XanNote note) {
        // Inline comments are added fresh from the note; all other tools restyle the selection
        // most recently stored.
        if (note.noteType != null && note.noteType.equals("inline-comment")) {
            mTempSelection = null;
            mTempSelection = new PdfPageSelection();
            addSelection(note, tool);
        }
        else {
            // Requires a prior storeSelection call, because it edits the last stored entry (the
            // same object as the temp selection at that time) and an empty list throws here.
            mPageSelections.get(mPageSelections.size()-1).set_fill(tool);
            mPageSelections.get(mPageSelections.size()-1).setTemp(false);
            mPageSelections.get(mPageSelections.size()-1).setNote(note);
            mTempSelection = null;
            mTempSelection = new PdfPageSelection();
        }
    }
    
    public String doCopy() {
        return mTempSelection.get_text();
    }
    
    public Point getStickyPosition(XanNote xanNote) {
        for (int i=0; i<mPageSelections.size(); i++) {
            // The first stored selection with the note's id is used; its position comes from the
            // device boxes of the last getDevicePageSelections call.
            if (xanNote.uniqueID.equals(mPageSelections.get(i).getNoteId())) {
                Rect r = new Rect (mPageSelections.get(i).get_device_position().get(0));
                return (new Point(r.left, r.top));
            }
        }
        return null;
    }
    
    public Rect getCommentPosition (XanNote xanNote) {
        for (int i=0; i<mPageSelections.size(); i++) {
            if (xanNote.uniqueID.equals(mPageSelections.get(i).getNoteId())) {
                return new Rect(mPageSelections.get(i).get_device_position().get(0));
            }
        }
        return null;
    }
    
    public boolean addSelection(XanNote note, String tool) {
        for (int i=0; i<mPageSelections.size(); i++) {
            // A note whose id is already stored is refused, so a note is never added twice.
            if (mPageSelections.get(i).getNoteId().equals(note.uniqueID)) {
                return false;
            }
        }
        
        // Inline comments take their boxes straight from the note's JSON rectangles instead of
        // from character indexes.
        if (note.noteType != null && note.noteType.equals("inline-comment")) {
            PdfPageSelection sticky = new PdfPageSelection();
            sticky.setNote(note);
            sticky.set_fill("unused/");
            sticky.setTemp(false);
            
            ArrayList<Rect> innerRects = new ArrayList<Rect>();
            
            try {
                JSONArray rects = new JSONArray(note.rects);
                for (int i=0; i<rects.length(); i++) {
                    JSONArray rect = rects.getJSONArray(i);
                    
                    //Rect(left,top,right,bottom)
                    Rect r = new Rect();
                    
                    //X1 position
                    r.left = rect.getInt(0);
                    //Y1 position
                    r.top = rect.getInt(1);
                    //X1 position + width
                    r.right = rect.getInt(0) + rect.getInt(2);
                    //Y1 position - height
                    r.bottom = rect.getInt(1) - rect.getInt(3);
                    
                    // Each entry is [x, y, width, height]: [100, 700, 50, 12] gives left 100, top
                    // 700, right 150, bottom 688.
                    innerRects.add(r);
                    
                }
                
                
            } catch (JSONException e) {
                // On a parse error the rectangles read so far are still used, and the comment is
                // still stored with true returned.
                e.printStackTrace();
            }
            
            sticky.set_selection(innerRects);
            
            mPageSelections.add(sticky);
            
            return true;
        }
        
        //the start and end character indexes are taken from the numeric prefix of the start xpath
        String startEndStringAll = note.startXPath.replaceAll("[^0123456789,\\-].*", "");
        String[] xPathSplitAll = startEndStringAll.split(",");
        String[] startTemp = xPathSplitAll[0].split("-");
        String start = startTemp[0];
        String[] endTemp = xPathSplitAll[xPathSplitAll.length - 1].split("-");
        String end = endTemp[endTemp.length-1];
        
        int startInt = 0;
        int endInt = 0;
        
        try {
            startInt = Integer.parseInt(start);
            endInt = Integer.parseInt(end);
        }
        catch (Exception e) {
            // If only the end failed to parse, the range collapses to the start index; if the
            // start failed, both stay 0.
            if(startInt != 0 && endInt == 0) {
                startInt = Integer.parseInt(start);
                endInt = startInt;
            }
        }

        
        PdfPageCharHitBox startBox = null;
        PdfPageCharHitBox endBox = null;
        
        try {
          // An out-of-range start throws before endBox is assigned, so both boxes then go through
          // the fallback scans below.
          startBox = mPageChars[startInt];
          endBox = mPageChars[endInt];
        }
        catch (Exception e) {
            Log.d(TAG, "Hitboxes not found, trying to get selection before page processed?");
        }
        
        if (startBox == null) {
            // A missing start moves forward to the first hit box inside the range: start 12 empty
            // and 13 present gives 13.
            for (int z = startInt; z<endInt; z++) {
                if (startBox == null) {
                    try {
                        startBox = mPageChars[z];
                    }
                    catch (Exception e) {}
                }
            }
        }
        
        if (endBox == null) {
            // A missing end moves backward toward the start, stopping short of startInt.
            for (int z = endInt; z>startInt; z--) {
                if (endBox == null) {
                    try {
                        endBox = mPageChars[z];
                    }
                    catch (Exception e) {}
                }
            }
        }
        
        if (startBox == null && endBox == null) {
            return false;
        }
        
        // If only one end was found, the selection covers that single character.
        if (startBox == null) {
            startBox = endBox;
        }
        else if (endBox == null) {
            endBox = startBox;
        }
        
        Enumeration<Integer> eColumn = mPageColumnsHash.keys();
        while(eColumn.hasMoreElements()) {
            Integer column = eColumn.nextElement();
            PdfPageColumns pc = mPageColumnsHash.get(column);
            Rect pcRect = pc.get_rect();
            // The first column whose rectangle contains the start box holds the selection; if no
            // column contains it, nothing is stored and false is returned.
            if (pcRect.contains(startBox.get_rect())) {
                int ln1, ln2;
                ln1 = ln2 = 0;
                int hb1, hb2;
                hb1 = hb2 = 0;
                for (int w=0; w<(pc.get_lines()).size(); w++) {
                    PdfPageLines pl = pc.get_lines().get(w);
                    if (pl.containsCharHitBox(startBox)) {
                        ln1 = w;
                        hb1 = pl.get_hitBoxArray().indexOf(startBox);
                    }
                    if (pl.containsCharHitBox(endBox)) {
                        ln2 = w;
                        hb2 = pl.get_hitBoxArray().indexOf(endBox);
                    }
                }
                PdfPageSelection ps;
                ps = new PdfPageSelection(hb1, ln1, hb2, ln2, pc);
                ps.set_fill(tool);
                ps.setNote(note);

                mPageSelections.add(ps);
                
                return true;
            }
        }
        return false;
    }
    
    public void storeSelection(int character_max) {
        // Over-long selections are silently not stored, using the same limit as
        // getSelectionMashup; the stored entry is the temp object itself.
        if (mTempSelection.get_text().length() <= character_max) {
            mPageSelections.add(mTempSelection);
        }
    }
    
    
    public boolean retrieveFlippedHandle() {
        boolean flip = false;
        // Returns the flag and clears it in one call, so each set flag is reported only once.
        if (flippedHandle) {
            flip = true;
            flippedHandle = false;
        }
        return flip;
    }
    
    public String editSelectionAtPoint(Point point) {
        mTempSelection = null;
        
        for (PdfPageSelection ps : mPageSelections) {
            // Inline comments cannot be picked for editing by tapping.
            if (ps.isInlineComment())
                continue;
            if (ps.intersectsPoint(point)) {
                ps.setSelected(true);
                // The hit selection is made the temp selection as the same object, so edits to the
                // temp apply to the stored highlight.
                mTempSelection = ps;
                return ps.getNoteId();
            }
        }
        
        // No hit leaves a new empty temp selection, so later temp calls never see null.
        if (mTempSelection == null) {
            mTempSelection = new PdfPageSelection();
        }
        return null;
    }
    
    public void removeHighlight(String id, boolean skipSelected) {
        for (PdfPageSelection ps : mPageSelections) {
            if (ps.getNoteId().equals(id)) {
                // A selected entry is kept unless skipSelected is true; the break stops the loop
                // right after a removal, before the list iterator would be advanced again and
                // throw ConcurrentModificationException.
                if (!ps.isSelected() || skipSelected) {
                    mPageSelections.remove(ps);
                    break;
                }
            }
        }
    }
    
    public String getLinkAtPoint (Point point) {
        for (PdfPageLinks  pageLink : mPageLinks) {
            // A null entry or null destination ends the search with null instead of checking the
            // links after it.
            if (pageLink == null) {
                return null;
            }
            if (pageLink.getLinkDestination() == null) {
                return null;
            }
            if (pageLink.pointIntersectsLink(point)) {
                return pageLink.getLinkDestination();
            }
        }
        return null;
    }
    
    public void ClosePage () {
        mPdfPage.delete();
    }
    
    public int getPageNumber () {
        return mPageIndex+1;
    }
    
    public PdfSearchResult[] SearchPage (String regExp) {
        PdfSearchResult[] results = null;
        int foundMatch = 0;
        ArrayList<PdfSearchResult> al = new ArrayList<PdfSearchResult>();
        
        try{
            // Throws if the text page never loaded; the empty catch then makes the method return
            // null, the same as when there are no matches.
            TextSearch textSearch = new TextSearch(mPdfTextPage);
            textSearch.setPattern (regExp);
            while ( textSearch.findNext()) {
                int startIndex =  textSearch.getMatchStartCharIndex();
                textSearch.getMatchEndCharIndex();
                // Only the first rectangle of each match is kept, so a match spanning lines is
                // located by its first piece.
                RectF rectf = textSearch.getMatchRects().getAt(0);
                Rect rect = new Rect((int) rectf.getLeft(), (int) rectf.getTop(), (int) rectf.getRight(), (int) rectf.getBottom());
                // Context starts up to 4 characters before the match and spans up to 64: a start
                // of 100 on a 120-character page gives 96 to 119, 23 characters.
                int contextStartInd = Math.max(0, startIndex - 4);
                int contextEndInd = Math.min(contextStartInd + 64, mCharCount - 1);
                String context = mPdfTextPage.getChars(contextStartInd, contextEndInd - contextStartInd);
                PdfSearchResult sr = new PdfSearchResult(mPageIndex, startIndex, rect, regExp, context);
                al.add(sr);
                foundMatch = 1;
            }
            // Null rather than an empty array signals no match; otherwise results are in Foxit's
            // find order.
            if (foundMatch == 1) {
                results = al.toArray(new PdfSearchResult[0]);
            }
        } catch (Exception e) {
            
        }
        return results;
    }
    
    private void postToLog(String message) {
        // Exceptions with no message are not logged at all.
        if (message != null) {
            Log.v(TAG, message);
        }
    }
}
