/*
 * Checks under Robolectric that the sectioned adapter flattens its sections into one list, with a
 * header row before each section. Header rows show the section title and are disabled.
 */
package com.DormeDex.reader.classes.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionHeaderMasterListAdapterTest {

	@Test
	public void headerRowsPrecedeTheirSectionsAndAreNotClickable() {
		Context ctx = RuntimeEnvironment.getApplication();
		SectionHeaderMasterListAdapter adapter = new SectionHeaderMasterListAdapter(ctx);
		adapter.addSection("Chapter One", new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		adapter.addSection("Chapter Two", new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, new String[] { "c" }));

		// Each section adds its header plus its items, so 1+2 + 1+1 = 5. Position 0 is the first
		// header, positions 1 and 2 are "a" and "b", position 3 is the "Chapter Two" header, and
		// position 4 is "c".
		assertEquals(5, adapter.getCount());
		assertEquals("b", adapter.getItem(2));
		assertEquals("c", adapter.getItem(4));
		assertFalse(adapter.isEnabled(3));
		assertTrue(adapter.isEnabled(4));
		// With no view to reuse, the header row is built as a TextView holding the section title.
		assertEquals("Chapter Two", ((TextView) adapter.getView(3, null, new FrameLayout(ctx))).getText().toString());
		assertEquals("c", ((TextView) adapter.getView(4, null, new FrameLayout(ctx))).getText().toString());
	}
}
