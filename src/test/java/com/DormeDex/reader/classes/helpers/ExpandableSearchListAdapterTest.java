/*
 * Feeds ExpandableSearchListAdapter a table that maps pack ids to result lists. The first test
 * checks three things: groups come out in key order, each child row is tagged with its
 * SearchResultWrapper, and each result kind gets its own title and excerpt. The second test checks
 * that a collapsed pack stays collapsed through updateDataSet, and that clear leaves no groups.
 */
package com.DormeDex.reader.classes.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DormeDex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandableSearchListAdapterTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * JUnit creates a new instance for each test, so each test starts with an empty table.
	 */
	private final Hashtable<String, ArrayList<SearchResultWrapper>> results = new Hashtable<String, ArrayList<SearchResultWrapper>>();

	private static ArrayList<SearchResultWrapper> list(SearchResultWrapper... wrappers) {
		return new ArrayList<SearchResultWrapper>(Arrays.asList(wrappers));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void groupsArePacksAndChildViewsCarryTheirResult() {
		XHTMLSearchResult xhtml = new XHTMLSearchResult();
		xhtml.htmlTitle = "Chapter One";
		xhtml.matchingNode = "the black cat sat";
		xhtml.textOffset = 10;
		SearchResultWrapper page = new SearchResultWrapper(xhtml);
		SearchResultWrapper master = new SearchResultWrapper(new MasterNoteSearchResult("cat notes", "B"));
		SearchResultWrapper pdf = new SearchResultWrapper(new PdfSearchResult(4, 0, new Rect(), "cat", "a\ncat"));
		pdf._pdfSearchResults.setPageTitle("Article");
		results.put("B", list(page, master));
		results.put("A", list(pdf));

		ExpandableSearchListAdapter adapter = new ExpandableSearchListAdapter(ctx, results);
		FrameLayout parent = new FrameLayout(ctx);

		assertEquals(2, adapter.getGroupCount());
		// Hashtable iteration order is unspecified, and "A" was put in second, so group 0 being
		// "A" shows that the adapter orders groups by key.
		assertSame(results.get("A"), adapter.getGroup(0));
		View row = adapter.getChildView(1, 1, true, null, parent);
		assertSame(master, row.getTag());
		assertEquals("Master Note", text(row, R.id.search_item_title_text));
		// The previous row is passed back as convertView, so one view is reused and must be
		// rewritten for each result kind.
		row = adapter.getChildView(1, 0, false, row, parent);
		assertSame(page, row.getTag());
		// In "the black cat sat" the offset 10 is the "c" of "cat". The excerpt starts four
		// characters earlier, at index 6, and gets a leading "...".
		assertEquals("...ack cat sat", text(row, R.id.search_item_result_text));
		row = adapter.getChildView(0, 0, true, row, parent);
		// Page index 4 is shown as "pg. 5". In the excerpt the newline in "a\ncat" becomes a
		// space, with "..." on both sides.
		assertEquals("Article pg. 5", text(row, R.id.search_item_title_text));
		assertEquals("...a cat...", text(row, R.id.search_item_result_text));
	}

	@Test
	public void collapsedPacksStayCollapsedAcrossUpdates() {
		results.put("B", list());
		ExpandableSearchListAdapter adapter = new ExpandableSearchListAdapter(ctx, results);
		adapter.onGroupCollapsed(0);
		results.put("A", list());
		adapter.updateDataSet(results);

		// B was collapsed at index 0; adding A moves B to index 1, and the collapsed state follows
		// the pack rather than the position.
		assertTrue(adapter.isExpanded(0));
		assertFalse(adapter.isExpanded(1));
		adapter.clear();
		assertEquals(0, adapter.getGroupCount());
	}
}
