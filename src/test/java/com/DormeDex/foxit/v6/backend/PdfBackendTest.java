package com.DormeDex.foxit.v6.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.DormeDex.reader.classes.helpers.PdfSearchResult;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PdfBackendTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PdfContainer6 doc;

    /** Page 1 of 2 (300x400): "Hello search world" in Helvetica 12 at (50,300), a URI link and a go-to link. */
    @Before
    public void writePdf() throws Exception {
        File f = tmp.newFile("a.pdf");
        try (PDDocument pd = new PDDocument()) {
            PDPage p = new PDPage(new PDRectangle(300, 400));
            pd.addPage(p);
            pd.addPage(new PDPage(new PDRectangle(300, 400)));
            try (PDPageContentStream cs = new PDPageContentStream(pd, p)) {
                cs.beginText();
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                cs.newLineAtOffset(50, 300);
                cs.showText("Hello search world");
                cs.endText();
            }
            PDAnnotationLink uri = new PDAnnotationLink();
            uri.setRectangle(new PDRectangle(50, 200, 100, 20));
            uri.setQuadPoints(new float[] {50, 200, 150, 200, 150, 220, 50, 220});
            PDActionURI action = new PDActionURI();
            action.setURI("http://example.com/");
            uri.setAction(action);
            PDAnnotationLink go = new PDAnnotationLink();
            go.setRectangle(new PDRectangle(50, 100, 100, 20));
            PDPageFitDestination dest = new PDPageFitDestination();
            dest.setPage(pd.getPage(1));
            go.setDestination(dest);
            p.getAnnotations().add(uri);
            p.getAnnotations().add(go);
            pd.save(f);
        }
        doc = new PdfContainer6(f.getPath());
    }

    @Test
    public void readsPagesTextAndLinks() {
        assertEquals(2, doc.CountPages());
        assertEquals(300, doc.GetPageSizeX(0));
        assertEquals(400, doc.GetPageSizeY(0));
        PdfPage6 page = doc.GetPage(0);

        PdfSearchResult[] hits = page.SearchPage("SEARCH");
        assertEquals(1, hits.length);
        assertEquals(6, hits[0].mResultIndex);
        assertTrue(hits[0].mTextAroundTerm.startsWith("llo search wor"));
        // page space, y up: the box runs from below the baseline (300) to above it
        assertEquals(80, hits[0].mRect.left);
        assertEquals(297, hits[0].mRect.bottom);
        assertEquals(308, hits[0].mRect.top);

        page.startSelectionAtIndex(page.getCharacterIndexAtPosition(95, 303));
        assertEquals("search", page.getTempSelection().get_text());

        assertEquals("http://example.com/", page.getLinkAtPoint(new Point(100, 210)));
        assertEquals("::com.xanedu.pdf.pageTo::1", page.getLinkAtPoint(new Point(100, 110)));
        assertNull(page.getLinkAtPoint(new Point(100, 250)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rendersPageIntoBitmap() throws Exception {
        // half scale: page (x, y) lands on pixel (x / 2, (400 - y) / 2)
        Bitmap bitmap = doc.getPageBitmap(0, 150, 200, 0, 0);
        int inked = 0;
        for (int x = 25; x < 55; x++) {
            for (int y = 44; y < 52; y++) {
                inked += bitmap.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        assertNotEquals(0, inked);
        assertEquals(0, bitmap.getPixel(100, 150));
        assertEquals(new Point(50, 300), doc.GetPage(0).getPagePoint(25, 50, 150, 200));
    }
}
