package com.DormeDex.reader;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.model.XanServer;
import com.DormeDex.reader.classes.XanEduJavaScriptInterface;
import com.DormeDex.reader.classes.helpers.SearchResultWrapper;
import com.DormeDex.reader.interfaces.ListenerInterface;
import java.util.ArrayList;
import java.util.Hashtable;

public class XanEduReaderActivity<ReaderActivity> extends Activity implements View.OnTouchListener, View.OnLongClickListener, ListenerInterface, DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, EPubSearcherInterface, SyncInterface {
	private String mCoursePackID;

	private void setActivityListeners() {
	}

	private class HandleCoords {
		int x, y;
	}

	private void getState(final XanEduJavaScriptInterface getState) {
	}

	/**
	 * Builds the assessment URL from urlPrefix and this pack's ID, then opens it in the assessment
	 * screen.
	 */
	public void startAssessmentActivity(String urlPrefix) {
		Uri.Builder urlBuilder = new Uri.Builder();
		urlBuilder.encodedPath(XanServer.URL_ASSESSMENTS);
		// urlPrefix is inserted without percent-encoding, so any & or = it contains acts as a
		// separator; pack_id is appended after it, encoded.
		urlBuilder.encodedQuery("url=" + urlPrefix);
		urlBuilder.appendQueryParameter("pack_id", mCoursePackID);
		String assessmentURL = urlBuilder.build().toString();
		Intent assessmentActivityIntent = new Intent();
		assessmentActivityIntent.putExtra("com.DormeDex.reader.interfaces.Constants.OPEN_ASSESSMENT_URL", assessmentURL);
		try {
			// The class is loaded by name; if loading fails the trace is printed and nothing
			// starts.
			assessmentActivityIntent.setClass(this, Class.forName("com.DormeDex.reader.AssessmentActivity"));
			this.startActivity(assessmentActivityIntent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateEPubSearcherResults(Hashtable<String, ArrayList<SearchResultWrapper>> wrappers) {
	}
}
