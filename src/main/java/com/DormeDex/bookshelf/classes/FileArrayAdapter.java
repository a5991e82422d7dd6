/*
 * Fills list rows from a list of Option values: each row comes from the layout resource given to
 * the constructor, inflated only when the list view offers no recycled row, and its two text views
 * show the option's name and data.
 */
package com.DormeDex.bookshelf.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.reader.classes.helpers.Option;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Option> {
	private Context c;
	private int id;
	private List<Option> items;

	public FileArrayAdapter(Context context, int textViewResourceId,
			List<Option> objects) {
		super(context, textViewResourceId, objects);
		this.c = context;
		this.id = textViewResourceId;
		items = objects;
	}

	@Override
	public Option getItem(int i) {
		return items.get(i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// No parent is passed, so the row is not attached here; the list view adds the
			// returned view itself.
			v = vi.inflate(id, null);
		}
		final Option o = items.get(position);
		if (o != null) {
			TextView t1 = (TextView) v.findViewById(R.id.TextView01);
			TextView t2 = (TextView) v.findViewById(R.id.TextView02);
			if (t1 != null)
				t1.setText(o.getName());
			if (t2 != null)
				t2.setText(o.getData());
		}
		return v;
	}
}
