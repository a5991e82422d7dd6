package com.foxit.sdk.pdf.actions;

import com.foxit.sdk.PDFException;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;

import java.io.IOException;

/** Stand-in for the PDF SDK's com.foxit.sdk.pdf.actions.GotoAction. */
public class GotoAction {
    private final Action mAction;

    public GotoAction(Action action) {
        mAction = action;
    }

    public Destination getDestination() throws PDFException {
        try {
            return new Destination(mAction.mAction instanceof PDActionGoTo ? ((PDActionGoTo) mAction.mAction).getDestination() : mAction.mDest);
        } catch (IOException e) {
            throw new PDFException(e);
        }
    }
}
