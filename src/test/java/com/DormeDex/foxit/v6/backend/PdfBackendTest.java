/*
 * Checks PdfContainer6 and PdfPage6 on PDFs that PDFBox writes into a temporary folder before each
 * test. writePdf builds the two-page file and keeps its path. The tests either call the static
 * searchURLforString on that path or open a PdfContainer6 and read page count, sizes, links, page
 * bitmaps and coordinate conversion. GraphicsMode NATIVE makes Robolectric really draw the
 * bitmaps, so their pixels can be checked.
 */
package com.DormeDex.foxit.v6.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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
import java.util.ArrayList;

/** The PDF backend on a two-page PDF (300x400) with "Hello search world" at (50,300) and a /Dest link to page 2. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfBackendTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String path;

    @Before
    public void writePdf() throws Exception {
        File f = tmp.newFile("a.pdf");
        try (PDDocument pd = new PDDocument()) {
            PDPage p = new PDPage(new PDRectangle(300, 400));
            pd.addPage(p);
            pd.addPage(new PDPage(new PDRectangle(300, 400)));
            writeHello(pd, p);
            // In page space the link rectangle spans x 50 to 150 and y 200 to 220, and it points
            // to page index 1.
            PDAnnotationLink go = new PDAnnotationLink();
            go.setRectangle(new PDRectangle(50, 200, 100, 20));
            PDPageFitDestination dest = new PDPageFitDestination();
            dest.setPage(pd.getPage(1));
            go.setDestination(dest);
            p.getAnnotations().add(go);
            pd.save(f);
        }
        path = f.getPath();
    }

    /** "Hello search world" in Helvetica 12 at (50,300). */
    private static void writeHello(PDDocument pd, PDPage page) throws Exception {
        try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
            cs.beginText();
            cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
            cs.newLineAtOffset(50, 300);
            cs.showText("Hello search world");
            cs.endText();
        }
    }

    @Test
    public void packSearchFindsTermWithPageBoxAndContext() {
        // The upper-case query matches the lower-case word, so the search ignores case.
        ArrayList<PdfSearchResult> hits = PdfContainer6.searchURLforString(path, "SEARCH");
        assertEquals(1, hits.size());
        assertEquals(0, hits.get(0).mPageHandleIndex);
        // "search" starts at index 6 in "Hello search world", and the context text begins four
        // characters before the hit.
        assertEquals(6, hits.get(0).mResultIndex);
        assertTrue(hits.get(0).mTextAroundTerm.startsWith("llo search wor"));
        // page space, y up: the box runs from below the baseline (300) to above it
        assertEquals(80, hits.get(0).mRect.left);
        assertEquals(297, hits.get(0).mRect.bottom);
        assertEquals(308, hits.get(0).mRect.top);
    }

    @Test
    public void pageSizeGotoLinkAndRendering() throws Exception {
        PdfContainer6 doc = new PdfContainer6(path);
        assertEquals(2, doc.CountPages());
        assertEquals(300, doc.GetPageSizeX(0));
        assertEquals(400, doc.GetPageSizeY(0));
        PdfPage6 page = doc.GetPage(0);
        // Both points have x 100; y 210 lies inside the 200 to 220 link band and y 240 is above
        // it, which shows the points are read in page space.
        assertEquals("::com.xanedu.pdf.pageTo::1", page.getLinkAtPoint(new Point(100, 210)));
        assertNull(page.getLinkAtPoint(new Point(100, 240)));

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
        // getPagePoint reverses that mapping: pixel (25, 50) in a 150 by 200 render gives page
        // point (50, 300).
        assertEquals(new Point(50, 300), page.getPagePoint(25, 50, 150, 200));

        // a render that fails on a bad size leaves the document open for the next page
        assertNull(doc.getPageBitmap(0, 0, 200, 0, 0));
        assertNotNull(doc.getPageBitmap(1, 150, 200, 0, 0));
    }

    @Test
    public void unreadableFileGivesNoPagesInsteadOfCrashing() throws Exception {
        // TemporaryFolder.newFile creates an empty file, which cannot be parsed as a PDF.
        PdfContainer6 doc = new PdfContainer6(tmp.newFile("bad.pdf").getPath());
        assertEquals(0, doc.CountPages());
        assertEquals(0, doc.GetPageSizeX(0));
        assertNull(doc.GetPage(0));
    }

    @Test
    public void searchReachesPagesAfterTheFifth() throws Exception {
        File f = tmp.newFile("long.pdf");
        try (PDDocument pd = new PDDocument()) {
            for (int i = 0; i < 7; i++) pd.addPage(new PDPage(new PDRectangle(300, 400)));
            // The text goes only on the last of seven pages, so the single hit must report page
            // index 6.
            writeHello(pd, pd.getPage(6));
            pd.save(f);
        }
        ArrayList<PdfSearchResult> hits = PdfContainer6.searchURLforString(f.getPath(), "SEARCH");
        assertEquals(1, hits.size());
        assertEquals(6, hits.get(0).mPageHandleIndex);
    }
}
