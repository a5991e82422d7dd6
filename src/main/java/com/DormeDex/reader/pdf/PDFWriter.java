package com.DormeDex.reader.pdf;

import java.util.ArrayList;

/**
 * Builds a PDF document page by page from text, lines and raw content-stream operators, in PDF
 * user space (points, origin at the bottom left of the page). Text is written in
 * Constants.PDF_ENCODING: each character of asString() stands for one byte of the file.
 */
public class PDFWriter {

	private final int mWidth;
	private final int mHeight;
	private final ArrayList<StringBuilder> mPages = new ArrayList<StringBuilder>();
	private final ArrayList<String> mFonts = new ArrayList<String>();
	private StringBuilder mPage;
	private int mFont;

	public PDFWriter(int width, int height) {
		mWidth = width;
		mHeight = height;
		newPage();
	}

	/**
	 * Later content goes to a new, empty page.
	 */
	public void newPage() {
		mPage = new StringBuilder();
		mPages.add(mPage);
	}

	public int getPageCount() {
		return mPages.size();
	}

	/**
	 * Makes the font current for the text that follows. Every font set is offered on every page.
	 */
	public void setFont(String subtype, String baseFont) {
		String font = "<< /Type /Font /Subtype /" + subtype + " /BaseFont /" + baseFont + " /Encoding /WinAnsiEncoding >>";
		mFont = mFonts.indexOf(font);
		if (mFont < 0) {
			mFonts.add(font);
			mFont = mFonts.size() - 1;
		}
	}

	public void addRawContent(String content) {
		mPage.append(content);
	}

	/**
	 * The text's baseline starts at (left, bottom), in the current font and fill color.
	 */
	public void addText(int left, int bottom, int fontSize, String text) {
		mPage.append("BT\n/F" + mFont + " " + fontSize + " Tf\n" + left + " " + bottom + " Td\n(" + escape(text) + ") Tj\nET\n");
	}

	public void addLine(int fromLeft, int fromBottom, int toLeft, int toBottom) {
		mPage.append(fromLeft + " " + fromBottom + " m\n" + toLeft + " " + toBottom + " l\nS\n");
	}

	/**
	 * Objects: 1 catalog, 2 page tree, then the fonts, then a page and its content stream per page.
	 */
	public String asString() {
		ArrayList<String> objects = new ArrayList<String>();
		int firstPage = 3 + mFonts.size();
		StringBuilder kids = new StringBuilder();
		StringBuilder fonts = new StringBuilder();
		for (int i = 0; i < mPages.size(); i++) {
			kids.append(firstPage + 2 * i).append(" 0 R ");
		}
		for (int i = 0; i < mFonts.size(); i++) {
			fonts.append("/F").append(i).append(' ').append(3 + i).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + mPages.size() + " >>");
		objects.addAll(mFonts);
		for (int i = 0; i < mPages.size(); i++) {
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + mWidth + " " + mHeight + "] /Resources << /Font << "
					+ fonts + ">> >> /Contents " + (firstPage + 2 * i + 1) + " 0 R >>");
			Stream stream = new Stream();
			stream.addContent(mPages.get(i).toString());
			objects.add("<< /Length " + mPages.get(i).length() + " >>\n" + stream.toPDFString());
		}

		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = out.length();
			out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			out.append(String.format("%010d 00000 n \n", offset));
		}
		out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return out.toString();
	}

	/**
	 * A literal string: backslash and parentheses escaped, control characters as spaces and
	 * characters beyond one byte as '?'.
	 */
	private static String escape(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '\\' || c == '(' || c == ')') {
				out.append('\\').append(c);
			} else {
				out.append(c < 0x20 ? ' ' : c > 0xFF ? '?' : c);
			}
		}
		return out.toString();
	}
}
