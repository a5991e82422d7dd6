/*
 * Zips the pack fixture folder into a temporary EPUB, unpacks it with EPubDevourer, and checks two
 * things. Every asset named in Constants.FILENAME_ARRAY must land, byte for byte, in the unpacked
 * OEBPS folder beside the chapter. chapter1.xhtml must also refer to the stylesheet and the
 * scripts by their quoted relative paths.
 */
package com.DormeDex.reader.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.DormeDex.reader.interfaces.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageAssetsTest {

	@Test
	public void devouringAPackPutsThePageAssetsBesideItsChapterAndTheChapterLoadsThem() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Path pack = Path.of("stubs/server/data/packs/1001");
		File epub = File.createTempFile("1001", ".epub");
		// Entry names are paths relative to the pack root, so files keep their folders inside the
		// archive. The zip stream is closed at the end of this block, which finishes the archive
		// before EPubDevourer reads it.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub)); Stream<Path> files = Files.walk(pack)) {
			for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
				zip.putNextEntry(new ZipEntry(pack.relativize(f).toString()));
				zip.write(Files.readAllBytes(f));
			}
		}
		File book = new EPubDevourer(ctx, epub.getPath()).getEPubDirectory();
		File chapterDir = new File(book, "OEBPS");
		for (String asset : Constants.FILENAME_ARRAY) {
			try (InputStream in = ctx.getAssets().open(asset)) {
				assertArrayEquals(asset, in.readAllBytes(), Files.readAllBytes(new File(chapterDir, asset).toPath()));
			}
		}
		String chapter = Files.readString(new File(chapterDir, "chapter1.xhtml").toPath());
		// Each path is matched with its double quotes around it, so only an exact attribute value
		// counts and not a longer path that contains it.
		for (String ref : List.of("xanedu_css/xanedu-coursepack-android.css", "xanedu_js/jquery-2.1.0.js", "xanedu_js/xanedu-coursepack-android.js")) {
			assertTrue(ref, chapter.contains("\"" + ref + "\""));
		}
	}
}
