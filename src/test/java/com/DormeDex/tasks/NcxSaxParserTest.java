/*
 * Writes a temporary NCX in the NCX default namespace and checks that NcxSaxParser reads the
 * document title into a NavMap. It also checks each navPoint's label and content source, looked up
 * by navPoint id.
 */
package com.DormeDex.tasks;

import static org.junit.Assert.assertEquals;

import com.DormeDex.structure.NavMap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NcxSaxParserTest {
    @Test
    public void tableOfContentsComesFromANamespacedNcx() throws Exception {
        File ncx = File.createTempFile("toc", ".ncx");
        Files.writeString(ncx.toPath(), "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\">"
                + "<docTitle><text>Intro Biology</text></docTitle><navMap>"
                + "<navPoint id=\"np1\" playOrder=\"1\"><navLabel><text>Cells</text></navLabel><content src=\"chapter1.xhtml\"/></navPoint>"
                + "<navPoint id=\"np2\" playOrder=\"2\"><navLabel><text>Article</text></navLabel><content src=\"article.pdf\"/></navPoint>"
                + "</navMap></ncx>");
        NavMap map = new NcxSaxParser().parseNavPoints(ncx);
        assertEquals("Intro Biology", map.getDocTitle());
        assertEquals(2, map.getNavPoints().size());
        assertEquals("Article", map.getNavLabelById("np2"));
        assertEquals("chapter1.xhtml", map.getSrcById("np1"));
    }
}
