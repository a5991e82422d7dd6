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

// Places search results in views
// This view is the layout for each list result of Matching a search term
public class SearchArrayAdapter extends ArrayAdapter<XHTMLSearchResult> {

	private Context _ctx;
	private int _viewRes;
	private ArrayList<XHTMLSearchResult> _results;
	private LayoutInflater _inflater;
	private String _searchTerm;
	private static final String TAG = "SearchArrayAdapter";

	public SearchArrayAdapter(Context c, int viewRes,
			ArrayList<XHTMLSearchResult> results, String searchTerm) {
		super(c, viewRes, results);
		_ctx = c;
		_viewRes = viewRes;
		_results = results;
		_searchTerm = searchTerm;
		_inflater = (LayoutInflater) _ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// Looks at what position the item in the listView is.
	// Then uses the list ArrayList to grab information about that item's place
	// in the list (its string, etc.)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "position = " + position);
		XHTMLSearchResult result = _results.get(position);
		int offset = 0;

		TextView titleView;
		TextView textView;

		// The ViewHolder stored on a recycled view keeps its text views
		if (convertView == null) {
			convertView = _inflater.inflate(_viewRes, null, false);
			titleView = (TextView) convertView
					.findViewById(R.id.search_item_title_text);
			textView = (TextView) convertView
					.findViewById(R.id.search_item_result_text);
			// The holder is stored under the search_tag key so that the keyless tag can carry the
			// result. The cast in the else branch depends on this.
			convertView.setTag(R.string.search_tag, new ViewHolder(titleView,
					textView));
		} else {
			ViewHolder holder = (ViewHolder) convertView
					.getTag(R.string.search_tag);
			titleView = holder.titleView;
			textView = holder.textView;
		}

		// Starts the snippet 4 characters before the match, so a textOffset of 10 gives
		// substring(6), and a textOffset of 2 is clamped to 0. An offset at or beyond node length
		// plus term length plus 4 falls back to the node's end and shows only "...". For example,
		// with length 50, term 5 and textOffset 100, the result is substring(50).
		if (result.textOffset < (result.matchingNode.length() + _searchTerm
				.length()) + 4)
			offset = result.textOffset;
		else
			offset = result.matchingNode.length() + 4;

		offset -= 4;
		if (offset < 0)
			offset = 0;

		String text = "..." + result.matchingNode.substring(offset);

		titleView.setText(result.htmlTitle);
		// Set the text to the portion of the node that starts just before the
		// matching term to the remainder of the embedded node
		textView.setText(text);

		// The keyless tag exposes this row's result to whoever reads the view's tag.
		convertView.setTag(result);

		return convertView;

	}

	// Holds the titleTextView and TextView
	class ViewHolder {
		TextView titleView;
		TextView textView;

		public ViewHolder(TextView titleView, TextView textView) {
			this.textView = textView;
			this.titleView = titleView;
		}
	}

}
