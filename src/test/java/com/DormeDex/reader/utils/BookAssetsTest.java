package com.DormeDex.reader.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.interfaces.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookAssetsTest {

	private static final String[][] PACK = {
		{ "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
				+ "<rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>" },
		{ "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<metadata><dc:title>Readings</dc:title><dc:identifier>urn:1003</dc:identifier></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"c1\" href=\"Text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>" },
		{ "OEBPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap><navPoint id=\"n1\" playOrder=\"1\">"
				+ "<navLabel><text>One</text></navLabel><content src=\"Text/ch1.xhtml\"/></navPoint></navMap></ncx>" },
		{ "OEBPS/Text/ch1.xhtml", "<html><head><title>One</title></head><body><p>Cells</p></body></html>" } };

	@Test
	public void devouringAPackCopiesThePageAssetsBesideItsChapters() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File epub = new File(ctx.getCacheDir(), "1003.epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
			for (String[] entry : PACK) {
				zip.putNextEntry(new ZipEntry(entry[0]));
				zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		EPubAgent agent = new EPubAgent(ctx, "user-uuid", epub.getPath());

		assertEquals("Text", agent.getHtmlPath());
		File htmlDir = new File(agent.getOpfBasePath(), "Text");
		for (String asset : Constants.FILENAME_ARRAY) {
			try (InputStream in = ctx.getAssets().open(asset)) {
				assertArrayEquals(asset, in.readAllBytes(), Files.readAllBytes(new File(htmlDir, asset).toPath()));
			}
		}
		String chapter = new String(Files.readAllBytes(new File(htmlDir, "ch1.xhtml").toPath()), StandardCharsets.UTF_8);
		assertTrue(chapter, chapter.contains("href=\"xanedu_css/xanedu-coursepack-android.css\""));
		assertTrue(chapter, chapter.contains("<div id=\"book\">"));
	}
}
