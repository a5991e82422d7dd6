/*
 * Pins the Utils date, link and mashup helpers and FileUtils.stripFilename to fixed inputs and
 * outputs.
 */
package com.DormeDex.reader.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.text.ParseException;

import org.junit.Test;

public class UtilsRulesTest {

	@Test
	public void noteDatesRoundTripToTheMillisecond() throws ParseException {
		long t = 1394039049120L;
		// ISO 8601 in UTC: CollabNoteAgent.getLastModified cuts it at the "T"
		String date = Utils.dateInMillisToXanDate(t);
		// The 120 ms part is kept as ".120", so parsing it back gives the same long.
		assertEquals("2014-03-05T17:04:09.120Z", date);
		assertEquals(t, Utils.xanDateToDate(date).getTime());
	}

	@Test(expected = ParseException.class)
	public void aDateInAnotherFormatIsAParseError() throws ParseException {
		// A default Date.toString text does not match the expected format.
		Utils.xanDateToDate("Wed Mar 05 17:04:09 UTC 2014");
	}

	@Test
	public void pathAndAnchorHelpersSplitBookLinks() {
		String url = "file:///data/epubs/1001/OEBPS/Text/ch1.xhtml#sec2";
		// Everything up to the last "/" and from "#" on is dropped; a bare file name comes back
		// unchanged.
		assertEquals("ch1.xhtml", Utils.stripPathAndRelativeLink(url));
		assertEquals("ch1.xhtml", Utils.stripPathAndRelativeLink("ch1.xhtml"));
		// The text after "#" is returned; input without "#" is returned whole.
		assertEquals("sec2", Utils.getAnchorId(url));
		assertEquals("sec2", Utils.getAnchorId("sec2"));
		assertEquals("OEBPS/Text", Utils.getParentFolderOfFile("OEBPS/Text/ch1.xhtml"));
		// A path with no "/" has an empty parent; stripFilename keeps the trailing slash.
		assertEquals("", Utils.getParentFolderOfFile("ch1.xhtml"));
		assertEquals("../images/", FileUtils.stripFilename("../images/a.png"));
		assertEquals("", FileUtils.stripFilename("a.png"));
	}

	@Test
	public void mashupsSplitOnThePipe() {
		// Only "|" separates fields, so the commas and semicolon stay inside the fifth field.
		assertArrayEquals(new String[] { "/HTML[1]/BODY[1]/P[2]", "3", "/HTML[1]/BODY[1]/P[4]", "0", "a, b; c" },
				Utils.stringArrayFromMashup("/HTML[1]/BODY[1]/P[2]|3|/HTML[1]/BODY[1]/P[4]|0|a, b; c"));
	}
}
