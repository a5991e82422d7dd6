package com.foxit.sdk.pdf.actions;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;

/** Stand-in for the PDF SDK's com.foxit.sdk.pdf.actions.URIAction. */
public class URIAction {
    private final PDActionURI mAction;

    public URIAction(Action action) {
        mAction = (PDActionURI) action.mAction;
    }

    public String getURI() {
        return mAction.getURI();
    }
}
