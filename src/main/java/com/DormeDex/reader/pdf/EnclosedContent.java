package com.DormeDex.reader.pdf;

/**
 * Content written between a begin and an end keyword, each optionally preceded and followed by a
 * line break.
 */
public class EnclosedContent {

	private String mBegin = "";
	private String mEnd = "";
	private StringBuilder mContent = new StringBuilder();

	public void setBeginKeyword(String keyword, boolean newLineBefore, boolean newLineAfter) {
		mBegin = enclose(keyword, newLineBefore, newLineAfter);
	}

	public void setEndKeyword(String keyword, boolean newLineBefore, boolean newLineAfter) {
		mEnd = enclose(keyword, newLineBefore, newLineAfter);
	}

	public void addContent(String content) {
		mContent.append(content);
	}

	public String toPDFString() {
		return mBegin + mContent + mEnd;
	}

	private static String enclose(String keyword, boolean newLineBefore, boolean newLineAfter) {
		return (newLineBefore ? "\n" : "") + keyword + (newLineAfter ? "\n" : "");
	}
}
