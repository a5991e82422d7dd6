package com.DormeDex.reader.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.DormeDex.reader.classes.helpers.Collaborator;
import com.DormeDex.reader.classes.helpers.XanEduFileComparator;

import java.text.ParseException;

import org.junit.Test;

public class UtilsRulesTest {

	private static Collaborator collab(long millis) {
		Collaborator c = new Collaborator();
		c.lastModified = Utils.dateInMillisToXanDate(millis);
		return c;
	}

	@Test
	public void noteDatesRoundTripAndOrderNotesFiles() throws ParseException {
		long t = 1394039049120L;
		String date = Utils.dateInMillisToXanDate(t);
		assertEquals("2014-03-05T17:04:09.120Z", date);
		assertEquals(t, Utils.xanDateToDate(date).getTime());
		// notes files from collaborators are compared by their lastmodified dates
		XanEduFileComparator byDate = new XanEduFileComparator();
		assertTrue(byDate.compare(collab(t), collab(t + 1)) < 0);
		assertTrue(byDate.compare(collab(t + 60000), collab(t)) > 0);
	}

	@Test(expected = ParseException.class)
	public void aDateInAnotherFormatIsAParseError() throws ParseException {
		Utils.xanDateToDate("Wed Mar 05 17:04:09 UTC 2014");
	}

	@Test
	public void pathAndAnchorHelpersSplitBookLinks() {
		String url = "file:///data/epubs/1001/OEBPS/Text/ch1.xhtml#sec2";
		assertEquals("ch1.xhtml", Utils.stripPathAndRelativeLink(url));
		assertEquals("ch1.xhtml", Utils.stripPathAndRelativeLink("ch1.xhtml"));
		assertEquals("sec2", Utils.getAnchorId(url));
		assertEquals("sec2", Utils.getAnchorId("sec2"));
		assertEquals("OEBPS/Text", Utils.getParentFolderOfFile("OEBPS/Text/ch1.xhtml"));
		assertEquals("", Utils.getParentFolderOfFile("ch1.xhtml"));
		assertEquals("../images/", FileUtils.stripFilename("../images/a.png"));
		assertEquals("", FileUtils.stripFilename("a.png"));
	}

	@Test
	public void mashupsSplitOnThePipe() {
		assertArrayEquals(new String[] { "/HTML[1]/BODY[1]/P[2]", "3", "/HTML[1]/BODY[1]/P[4]", "0", "a, b; c" },
				Utils.stringArrayFromMashup("/HTML[1]/BODY[1]/P[2]|3|/HTML[1]/BODY[1]/P[4]|0|a, b; c"));
		assertArrayEquals(new String[] { "10.5", "20", "110.9", "40" }, Utils.stringArrayFromMashup("10.5|20|110.9|40"));
	}
}
