package com.DormeDex.foxit.v6.backend;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.Library;
import com.foxit.sdk.common.Progressive;
import com.foxit.sdk.common.Renderer;
import com.foxit.sdk.common.fxcrt.Matrix2D;
import com.foxit.sdk.common.fxcrt.RectF;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.PDFPage;
import com.foxit.sdk.pdf.TextPage;

/**
 * Process-wide wrapper over the PDF SDK. Every load, parse and render call blocks the calling
 * thread until the SDK's progressive operation stops asking to continue.
 */
public class FoxitLibrary {
    private int mInitialized;

    // native library must be loaded before the instance is created
    static {
        System.loadLibrary("rdk");
    }

    private static String TAG = FoxitLibrary.class.getSimpleName();
    /**
     * Static initializers run in source order, so the native library above is loaded before this
     * constructor calls into it.
     */
    private static FoxitLibrary INSTANCE = new FoxitLibrary();

    /**
     * Each construction calls initialize again; instance() always returns the one made at class
     * load.
     */
    public FoxitLibrary() {
        String sn = "YOUR_FOXIT_SN";
        String key = "YOUR_FOXIT_KEY";
        // Zero from initialize means success, and checkLicense reports exactly that.
        mInitialized = Library.initialize(sn, key);
    }

    public static FoxitLibrary instance() {
        return INSTANCE;
    }

    public boolean checkLicense() {
        return mInitialized == 0;
    }

    /**
     * Returns PDFDoc handle to newly loaded document
     * 
     * @param path
     *            File system path to PDF document
     * @param password
     *            not used
     * @return PDF document object handle
     * @throws PDFException
     */
    public PDFDoc LoadDocument(final String path, final String password) throws PDFException {
        // create pdf doc
        final PDFDoc pdf = new PDFDoc(path);
        // start load
        Progressive progressive = pdf.startLoad(null, false, null);
        // wait for document loading to finish
        int state = Progressive.e_ToBeContinued;
        // A null Progressive ends the wait at once. The final state is not looked at, so the
        // document is returned whatever it is.
        while (state == Progressive.e_ToBeContinued && progressive != null) {
            state = progressive.resume();
        }
        return pdf;
    }

    /**
     * Counts the number of pages of a loaded PDF document
     * 
     * @param pdf
     *            Handle to Open PDF document
     * @return number of pages
     * @throws PDFException
     */
    public int CountPages(final PDFDoc pdf) throws PDFException {
        return pdf.getPageCount();
    }

    /**
     * Loads a particular PDF page and does page parsing. Returns Page object
     * handle
     * 
     * @param pdf
     *            Handle to Open PDF document
     * @param nPageNum
     *            page number
     * @return PDF page object handle
     * @throws PDFException
     */
    public PDFPage LoadPage(final PDFDoc pdf, final int nPageNum) throws PDFException {
        // load page by page index
        final PDFPage page = pdf.getPage(nPageNum);
        // start parse page
        Progressive progressive = page.startParse(0, null, false);
        // wait for page parsing to finish
        int state = Progressive.e_ToBeContinued;
        // The same wait as in LoadDocument; the page is returned once parsing no longer reports
        // e_ToBeContinued.
        while (state == Progressive.e_ToBeContinued && progressive != null) {
            state = progressive.resume();
        }
        return page;
    }

    /**
     * Get page width
     * 
     * @param page
     *            page handle
     * @throws PDFException
     */
    public float GetPageWidth(final PDFPage page) throws PDFException {
        return page.getWidth();
    }

    /**
     * Get page height
     * 
     * @param page
     *            page handle
     * @throws PDFException
     */
    public float GetPageHeight(final PDFPage page) throws PDFException {
        return page.getHeight();
    }

    /**
     * Renders a page to the provided bitmap
     * 
     * @param bitmap
     *            Bitmap backing buffer
     * @param page
     *            Page to render to Bitmap
     * @param xStart
     *            x offset of the page in the bitmap
     * @param yStart
     *            y offset of the page in the bitmap
     * @throws PDFException
     */
    public void
            RenderPageToBitmap(final Bitmap bitmap, final PDFPage page, final int xStart, final int yStart, float targetLeftX,
                    float targetRightY) throws PDFException {
        // load the matrix which can map the PDF page coordinates to device
        // screen
        // coordinates.
        Matrix2D matrix = page.getDisplayMatrix(xStart, yStart, bitmap.getWidth(), bitmap.getHeight(), 0);
        // renderer
        Renderer renderer = new Renderer(bitmap, true);
        // start to render PDF page to bitmap
        Progressive progressive = renderer.startRender(page, matrix, null);
        // wait for rendering page to finish
        int state = Progressive.e_ToBeContinued;
        // The display matrix maps the page onto a rectangle the size of the whole bitmap, starting
        // at (xStart, yStart). Rendering is finished before this method returns.
        while (state == Progressive.e_ToBeContinued && progressive != null) {
            state = progressive.resume();
        }
    }

    /**
     * Get handle to text page
     * 
     * @throws PDFException
     */
    public TextPage LoadTextPage(final PDFPage page) throws PDFException {
        return new TextPage(page, 2);
    }

    public char GetCharAtIndex(final TextPage textPage, int index) throws PDFException {
        // Reads one character. charAt(0) throws StringIndexOutOfBoundsException if getChars
        // returns an empty string.
        return textPage.getChars(index, 1).charAt(0);
    }

    public android.graphics.Rect GetCharBoxAtIndex(final TextPage textPage, int index) throws PDFException {
        RectF foxitRect = textPage.getTextRect(index);
        // The int casts truncate toward zero, e.g. a left edge of 10.9 becomes 10. No display
        // matrix is applied, so these are text page coordinates, not bitmap pixels.
        return new android.graphics.Rect((int) foxitRect.getLeft(), (int) foxitRect.getTop(), (int) foxitRect.getRight(),
                (int) foxitRect.getBottom());
    }

}
