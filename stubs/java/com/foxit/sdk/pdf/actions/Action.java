package com.foxit.sdk.pdf.actions;

import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;

/** Stand-in for the PDF SDK's Action: a PDFBox action, or a bare destination that acts as a go-to. */
public class Action {
    public static final int e_TypeUnknown = 0;
    public static final int e_TypeGoto = 1;
    public static final int e_TypeURI = 6;

    final PDAction mAction;
    final PDDestination mDest;

    public Action(PDAction action, PDDestination dest) {
        mAction = action;
        mDest = dest;
    }

    public int getType() {
        if (mAction instanceof PDActionURI) return e_TypeURI;
        if (mAction instanceof PDActionGoTo || mAction == null && mDest != null) return e_TypeGoto;
        return e_TypeUnknown;
    }
}
