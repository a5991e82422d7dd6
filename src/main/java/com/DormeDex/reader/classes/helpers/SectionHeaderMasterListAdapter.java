/*
 * Flattens several child adapters into one list in which each section spans 1 + its count
 * positions: its header first, then its rows. getItem, getItemViewType and getView walk the
 * sections in order, subtracting each section's span until the position falls inside one, then
 * pass the child position - 1. View types are one header type plus every child's types, shifted so
 * they never collide.
 */
package com.DormeDex.reader.classes.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One list of sections, each a header row (not clickable) followed by the rows of its own adapter.
 * Sections must all be added before the list is given this adapter.
 */
public class SectionHeaderMasterListAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;

	private LayoutInflater mInflater;
	private ArrayList<String> mHeaders = new ArrayList<String>();
	private ArrayList<Adapter> mSections = new ArrayList<Adapter>();

	public SectionHeaderMasterListAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
	}

	public void addSection(String header, Adapter adapter) {
		mHeaders.add(header);
		mSections.add(adapter);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter section : mSections) {
			// Example: sections of 3 and 0 items give 4 + 1 = 5 rows; an empty section still shows
			// its header.
			count += 1 + section.getCount();
		}
		return count;
	}

	/**
	 * The header's title, or the section adapter's item.
	 */
	@Override
	public Object getItem(int position) {
		for (int i = 0; i < mSections.size(); i++) {
			Adapter section = mSections.get(i);
			if (position == 0) {
				return mHeaders.get(i);
			}
			// Here position is counted from this section's header, so 1 to getCount() are its
			// rows.
			if (position <= section.getCount()) {
				return section.getItem(position - 1);
			}
			position -= 1 + section.getCount();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Example: children with 2 and 1 types give 4: headers 0, first section 1–2, second 3.
		int count = 1;
		for (Adapter section : mSections) {
			count += section.getViewTypeCount();
		}
		return count;
	}

	/**
	 * Headers share type 0; each section's own types follow those of the sections before it.
	 */
	@Override
	public int getItemViewType(int position) {
		int typeOffset = 1;
		for (Adapter section : mSections) {
			if (position == 0) {
				return TYPE_HEADER;
			}
			if (position <= section.getCount()) {
				return typeOffset + section.getItemViewType(position - 1);
			}
			position -= 1 + section.getCount();
			typeOffset += section.getViewTypeCount();
		}
		// A position past the end gets IGNORE_ITEM_VIEW_TYPE, which isEnabled treats as enabled.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < mSections.size(); i++) {
			Adapter section = mSections.get(i);
			if (position == 0) {
				if (convertView == null) {
					// The cast below relies on this layout's root being a TextView.
					convertView = mInflater.inflate(android.R.layout.preference_category, parent, false);
				}
				((TextView) convertView).setText(mHeaders.get(i));
				return convertView;
			}
			if (position <= section.getCount()) {
				// The recycled view comes from this child's own type range, since views are reused
				// only within one type.
				return section.getView(position - 1, convertView, parent);
			}
			position -= 1 + section.getCount();
		}
		return null;
	}
}
