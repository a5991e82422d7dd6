package com.DormeDex.reader.utils;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookAssetsTest {

	@Test
	public void pageAssetsAreCopiedUnderABooksChapterFolder() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// as EPubAgent does for each opened book: chapters link "xanedu_css/..." relative to their folder
		File htmlDir = new File(ctx.getDir("epubs", Context.MODE_PRIVATE), "1001/OEBPS/Text");
		FileUtils.insertFileIntoFileSystem(ctx, htmlDir, "xanedu_css/xanedu-coursepack-android.css");
		FileUtils.insertBinaryFileIntoFileSystem(ctx, htmlDir, "xanedu_css/landscape.png");
		for (String asset : new String[] { "xanedu_css/xanedu-coursepack-android.css", "xanedu_css/landscape.png" }) {
			try (InputStream in = ctx.getAssets().open(asset)) {
				assertArrayEquals(asset, in.readAllBytes(), Files.readAllBytes(new File(htmlDir, asset).toPath()));
			}
		}
	}
}
