/*
 * Supplies rows for a list of highlight colors, each showing the name at a position beside the
 * swatch drawable at the same position.
 */
package com.DormeDex.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DormeDex.R;

import java.util.ArrayList;

public class HighlightColorAdapter extends ArrayAdapter<String> {
	Context context;
	/**
	 * Positions index both this array and colors, so at most six names can be shown; a seventh row
	 * would throw ArrayIndexOutOfBoundsException.
	 */
	int[] images = { R.drawable.color_00,
			R.drawable.color_01,
			R.drawable.color_02,
			R.drawable.color_03,
			R.drawable.color_04,
			R.drawable.color_underline };
	String[] colors;

	public HighlightColorAdapter(Context context, ArrayList<String> colorNames) {
		super(context, R.layout.toc_view, colorNames);
		this.context = context;
		// Labels are copied once here, and getView reads them from this copy.
		this.colors = new String[colorNames.size()];
		colorNames.toArray(this.colors);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.toc_view, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.toc_entry);
		textView.setText(colors[position]);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.color_bar);
		imageView.setImageResource(images[position]);
		return rowView;
	}
}
