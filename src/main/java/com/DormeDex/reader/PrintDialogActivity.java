package com.DormeDex.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Print route for devices without PrintManager (below API 19): hands the PDF given as the intent's
 * data to an app that views and prints PDFs, chosen under the intent's "title", and closes.
 */
public class PrintDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(getIntent().getData(), getIntent().getType());
		view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(view, getIntent().getStringExtra("title")));
		finish();
	}
}
