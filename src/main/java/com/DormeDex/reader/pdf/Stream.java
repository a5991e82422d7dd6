/*
 * Enclosed PDF content delimited by the stream and endstream keywords.
 */
package com.DormeDex.reader.pdf;

public class Stream extends EnclosedContent {

	public Stream() {
		super();
		setBeginKeyword("stream", false, true);
		setEndKeyword("endstream", false, true);
	}

}
