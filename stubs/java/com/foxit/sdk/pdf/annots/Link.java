package com.foxit.sdk.pdf.annots;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.pdf.actions.Action;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

import java.io.IOException;

/** Stand-in for the PDF SDK's com.foxit.sdk.pdf.annots.Link, over a PDFBox link annotation. */
public class Link {
    private final PDAnnotationLink mLink;

    public Link(Annot annot) {
        mLink = (PDAnnotationLink) annot.mAnnot;
    }

    /** The /A action, or the /Dest entry as a go-to action; an action of unknown type if there is neither. */
    public Action getAction() throws PDFException {
        try {
            return new Action(mLink.getAction(), mLink.getDestination());
        } catch (IOException e) {
            throw new PDFException(e);
        }
    }

    /** The /QuadPoints in page space, in file order; none if the link has no /QuadPoints. */
    public QuadPointsArray getQuadPoints() {
        return new QuadPointsArray(mLink.getQuadPoints());
    }
}
