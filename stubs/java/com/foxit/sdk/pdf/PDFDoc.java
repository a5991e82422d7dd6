package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.PauseCallback;
import com.foxit.sdk.common.Progressive;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

/** Stand-in for the PDF SDK's com.foxit.sdk.pdf.PDFDoc, over a PDFBox document. */
public class PDFDoc {
    private final String mPath;
    private PDDocument mDoc;

    public PDFDoc(String path) {
        mPath = path;
    }

    /** Loads the whole file at once, so no Progressive is returned. */
    public Progressive startLoad(byte[] password, boolean cacheStream, PauseCallback pause) throws PDFException {
        try {
            mDoc = Loader.loadPDF(new File(mPath), password == null ? "" : new String(password));
        } catch (IOException e) {
            throw new PDFException(e);
        }
        return null;
    }

    public int getPageCount() {
        return mDoc.getNumberOfPages();
    }

    public PDFPage getPage(int index) {
        return new PDFPage(this, index);
    }

    /** True when no document is loaded. */
    public boolean isEmpty() {
        return mDoc == null;
    }

    public void delete() throws PDFException {
        try {
            mDoc.close();
        } catch (IOException e) {
            throw new PDFException(e);
        }
        mDoc = null;
    }

    public PDDocument getDocument() {
        return mDoc;
    }
}
