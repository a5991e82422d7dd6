/*
 * Exercises ZipAgent and FileUtils in a fresh temporary folder, which the TemporaryFolder rule
 * deletes after each test. One test unzips an archive whose entry names carry folders, then lists
 * and deletes the result. The other copies a stream into an output opened over an existing file.
 */
package com.DormeDex.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unzippingAPackMakesTheFoldersOfItsEntries() throws Exception {
		File zip = tmp.newFile("pack.epub");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// There are no directory entries, so unzip must create OEBPS/Text itself from the
			// entry name.
			out.putNextEntry(new ZipEntry("OEBPS/Text/ch1.xhtml"));
			out.write("<html/>".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("mimetype"));
			out.write("application/epub+zip".getBytes(StandardCharsets.UTF_8));
		}
		File dir = new File(tmp.getRoot(), "1001");
		ZipAgent.unzip(zip.getPath(), dir.getPath());
		assertEquals("<html/>", new String(Files.readAllBytes(new File(dir, "OEBPS/Text/ch1.xhtml").toPath()), StandardCharsets.UTF_8));
		// Only the top level is listed, as absolute paths in no fixed order, hence the sort.
		// "OEBPS" sorts before "mimetype" because uppercase letters come first.
		assertEquals(Arrays.asList(new File(dir, "OEBPS").getAbsolutePath(), new File(dir, "mimetype").getAbsolutePath()),
				sorted(FileUtils.getCurrentDirList(dir)));
		assertTrue(FileUtils.isFolder(new File(dir, "OEBPS")));

		FileUtils.deleteFileSystem(dir);
		assertFalse(dir.exists());
		// Listing a folder that no longer exists gives an empty list rather than an error.
		assertTrue(FileUtils.getCurrentDirList(dir).isEmpty());
	}

	@Test
	public void copyingFlushesAndClosesBothStreams() throws Exception {
		File target = new File(tmp.getRoot(), "notes.xanedu");
		// The target is pre-filled with longer text, so any leftover tail would show in the check
		// below unless the copy truncates the file.
		FileUtils.writeStringToFile(target, "old notes, longer than the new ones");
		// A one-element array lets the anonymous subclass record the close, since captured locals
		// must be effectively final.
		final boolean[] closed = { false };
		InputStream in = new ByteArrayInputStream("<root/>".getBytes(StandardCharsets.UTF_8)) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		// buffered, and never flushed or closed by the callers (Sync, XaneduFileActivity)
		FileUtils.copyInputStreamToOutputStream(in, FileUtils.getOutputStream(target.getPath()));
		// Exactly "<root/>" proves the buffered output was flushed and the old content replaced.
		assertEquals("<root/>", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		assertTrue(closed[0]);
	}

	private static List<String> sorted(List<String> list) {
		Collections.sort(list);
		return list;
	}
}
