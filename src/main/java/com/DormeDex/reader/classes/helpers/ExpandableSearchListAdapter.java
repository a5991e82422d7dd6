package com.DormeDex.reader.classes.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.DormeDex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Search results by pack: one group per key of the result table (sorted, so positions stay put as
 * packs are added), its SearchResultWrappers as children. Each child view's tag is its wrapper.
 */
public class ExpandableSearchListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Hashtable<String, ArrayList<SearchResultWrapper>> mResults;
	private ArrayList<String> mGroups;
	/**
	 * Groups the user closed; all others count as expanded, as the lists open every group.
	 */
	private HashSet<String> mCollapsed = new HashSet<String>();

	public ExpandableSearchListAdapter(Context ctx, Hashtable<String, ArrayList<SearchResultWrapper>> results) {
		mInflater = LayoutInflater.from(ctx);
		updateDataSet(results);
	}

	public void updateDataSet(Hashtable<String, ArrayList<SearchResultWrapper>> results) {
		mResults = results;
		mGroups = new ArrayList<String>(results.keySet());
		Collections.sort(mGroups);
	}

	public boolean isExpanded(int groupPosition) {
		return !mCollapsed.contains(mGroups.get(groupPosition));
	}

	public void clear() {
		updateDataSet(new Hashtable<String, ArrayList<SearchResultWrapper>>());
		mCollapsed.clear();
		notifyDataSetChanged();
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		mCollapsed.remove(mGroups.get(groupPosition));
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		mCollapsed.add(mGroups.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).size();
	}

	@Override
	public ArrayList<SearchResultWrapper> getGroup(int groupPosition) {
		return mResults.get(mGroups.get(groupPosition));
	}

	@Override
	public SearchResultWrapper getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mGroups.get(groupPosition).hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// the list view keeps a group's expanded state by its id as new groups arrive
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mGroups.get(groupPosition));
		return convertView;
	}

	/**
	 * Title and text as the flat result lists show them; highlight and note hits show the note's
	 * chapter and the matching text, master note hits the master note.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_list_items, parent, false);
		}
		SearchResultWrapper wrapper = getChild(groupPosition, childPosition);
		String title;
		String text;
		if (wrapper.isHighlightAndNote()) {
			XanNote note = wrapper._highlightsAndNotesSearchResult.note;
			title = note.chapterTitle;
			text = wrapper._highlightsAndNotesSearchResult.isNoteResult ? note.noteText : note.highlightedText;
		} else if (wrapper.isMasterNote()) {
			title = "Master Note";
			text = wrapper.masterNoteSearchResult.masterNote;
		} else if (wrapper.isPDF()) {
			PdfSearchResult pdf = wrapper._pdfSearchResults;
			title = pdf.getPageTitle() + " pg. " + (pdf.getPage() + 1);
			text = "..." + pdf.getTextAroundTerm().replaceAll("[\r\n]", " ") + "...";
		} else {
			XHTMLSearchResult xhtml = wrapper._xhtmlSearchResults;
			title = xhtml.htmlTitle;
			text = "..." + xhtml.matchingNode.substring(Math.max(0, Math.min(xhtml.textOffset, xhtml.matchingNode.length()) - 4));
		}
		((TextView) convertView.findViewById(R.id.search_item_title_text)).setText(title);
		((TextView) convertView.findViewById(R.id.search_item_result_text)).setText(text);
		convertView.setTag(wrapper);
		return convertView;
	}
}
