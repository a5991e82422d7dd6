package com.foxit.sdk.pdf.actions;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.pdf.PDFDoc;

import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

import java.io.IOException;

/** Stand-in for the PDF SDK's Destination, over a PDFBox destination (named ones are looked up). */
public class Destination {
    private final PDDestination mDest;

    Destination(PDDestination dest) {
        mDest = dest;
    }

    /** The 0-based page index in doc, or -1 if the destination names no page of it. */
    public int getPageIndex(PDFDoc doc) throws PDFException {
        try {
            PDDestination d = mDest instanceof PDNamedDestination
                    ? doc.getDocument().getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) mDest) : mDest;
            return d instanceof PDPageDestination ? ((PDPageDestination) d).retrievePageNumber() : -1;
        } catch (IOException e) {
            throw new PDFException(e);
        }
    }
}
