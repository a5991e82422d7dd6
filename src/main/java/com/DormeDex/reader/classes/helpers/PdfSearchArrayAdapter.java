/*
 * Fills one list row for each PdfSearchResult, with a title line showing the page title and a
 * 1-based page number, and a one-line snippet of the text around the match. Rows are inflated once
 * and then reused through a ViewHolder kept under a keyed tag. The plain tag is set to the current
 * result on every call.
 */
package com.DormeDex.reader.classes.helpers;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.DormeDex.R;

import java.util.ArrayList;

public class PdfSearchArrayAdapter extends ArrayAdapter<PdfSearchResult> {

	private Context _ctx;
	private int _viewRes;
	private ArrayList<PdfSearchResult> _results;
	private LayoutInflater _inflater;
	private String _searchTerm;
	private static final String TAG = "SearchArrayAdapter";

	public PdfSearchArrayAdapter(Context c, int viewRes, ArrayList<PdfSearchResult> results, String searchTerm) {
		super(c, viewRes, results);
		_ctx = c;
		_viewRes = viewRes;
		_results = results;
		_searchTerm = searchTerm;
		_inflater = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "position = " + position);

		PdfSearchResult result = _results.get(position);
		TextView titleView;
		TextView textView;

		// The ViewHolder stored on a recycled view keeps its text views
		if (convertView == null) {
			convertView = _inflater.inflate(_viewRes, null, false);
			titleView = (TextView) convertView.findViewById(R.id.search_item_title_text);
			textView = (TextView) convertView.findViewById(R.id.search_item_result_text);
			// The holder goes under the search_tag key so that the later setTag(result) on the
			// plain tag does not overwrite it.
			convertView.setTag(R.string.search_tag, new ViewHolder(titleView, textView));

		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag(R.string.search_tag);
			titleView = holder.titleView;
			textView = holder.textView;
		}

		// Pages are stored 0-based, so page index 4 is shown as "pg. 5".
		titleView.setText(result.getPageTitle() + " pg. " + (result.getPage() + 1));
		// Line feeds and carriage returns become spaces so the snippet stays on one line between
		// the leading and trailing ellipses.
		textView.setText("..." + result.getTextAroundTerm().replaceAll("\n", " ").replaceAll("\r", " ") + "...");

		convertView.setTag(result);
		return convertView;
	}

	class ViewHolder {
		TextView titleView;
		TextView textView;

		public ViewHolder(TextView titleView, TextView textView) {
			this.textView = textView;
			this.titleView = titleView;
		}
	}

}
