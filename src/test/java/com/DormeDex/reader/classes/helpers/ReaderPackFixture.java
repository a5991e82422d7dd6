/*
 * Builds on disk a minimal unpacked EPUB for reader tests and returns its folder. The container
 * points at an OPF whose manifest lists an NCX and one XHTML chapter, and whose spine holds that
 * chapter. The NCX has one nav point linking to the chapter. put writes each file and creates any
 * missing folders first.
 */
package com.DormeDex.reader.classes.helpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Writes a one-chapter unpacked pack as the devourer leaves it under epubs/<packId>. */
public class ReaderPackFixture {

	public static File write(File parent, String packId) throws IOException {
		File dir = new File(parent, packId);
		// The rootfile full-path must name the OPF written next, relative to the pack folder.
		put(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		put(dir, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Pack Title</dc:title><dc:identifier id=\"id\">uuid-1</dc:identifier></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"ch1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"ch1\"/></spine></package>");
		// Nav point and manifest hrefs are relative to OEBPS, so "text/ch1.xhtml" resolves to the
		// chapter written below.
		put(dir, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
				+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Chapter One</text></navLabel><content src=\"text/ch1.xhtml\"/></navPoint></navMap></ncx>");
		put(dir, "OEBPS/text/ch1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Some text.</p></body></html>");
		return dir;
	}

	static void put(File dir, String path, String content) throws IOException {
		File file = new File(dir, path);
		// Paths carry subfolders, and FileWriter cannot create missing parents, so they are made
		// here; an existing file is overwritten.
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(content);
		}
	}
}
