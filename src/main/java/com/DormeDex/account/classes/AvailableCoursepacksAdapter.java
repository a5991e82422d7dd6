/*
 * Supplies a list view with one row per coursepack in the XanModel singleton's buy-available data,
 * reading the model on every call. Each row shows the title, a class-info line built from
 * instructor, term, course and optional section, the pack ID, and a buy button. The button's tag
 * carries the pack ID, and a shared click listener hands it to the owning
 * AvailableCoursepacksActivity's launchXanBrowser. All the model's per-field lists are indexed in
 * parallel by row position.
 */
package com.DormeDex.account.classes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.account.AvailableCoursepacksActivity;
import com.DormeDex.model.XanModel;

import java.util.ArrayList;

public class AvailableCoursepacksAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private AvailableCoursepacksActivity mAvailableCoursepacksActivity = null;
	/**
	 * Shared by all rows; the cast works only because getView tags each buy button with the pack
	 * ID string.
	 */
	private View.OnClickListener mOnTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String packID = (String) v.getTag();
			mAvailableCoursepacksActivity.launchXanBrowser(packID);
		} // end onClick
	}; // end mOnTextClickListener

    public AvailableCoursepacksAdapter(AvailableCoursepacksActivity availableCoursepacksActivity) {
        this.mAvailableCoursepacksActivity = availableCoursepacksActivity;
        mInflater = LayoutInflater.from(availableCoursepacksActivity);
    } //end Constructor

    @Override
    public int getCount() {
        // Zero rows while no buy data has been loaded.
        return (XanModel.getInstance().getBuyAvailableCoursepacks() == null) ? 0 :
                XanModel.getInstance().getBuyAvailableCoursepacks().mTitles.size();
    } // end getCount

    @Override
    public Object getItem(int arg0) {
        // No item objects are exposed; rows are identified only by position.
        return null;
    } // end getItem

    @Override
    public long getItemId(int arg0) {
        return arg0;
    } // end getItemId

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a new row each time, ignoring any recycled view.
        view = mInflater.inflate(R.layout.available_coursepack, null);

        // Rows past the current title count keep the layout's defaults and get no click handler.
        if(XanModel.getInstance().getBuyAvailableCoursepacks().mTitles.size() > position)
        {
            TextView t = (TextView) view.findViewById(R.id.coursepackTextView);
            t.setText(XanModel.getInstance().getBuyAvailableCoursepacks().mTitles.get(position));

            t = (TextView) view.findViewById(R.id.classInfoTextView);
            // Fields are joined with two spaces; for instructor "Prof. A", term "Fall", course
            // "BIO101" the line reads "Prof. A  Term: Fall  Class: BIO101".
            String instructor = XanModel.getInstance().getBuyAvailableCoursepacks().mInstructor.get(position) +
                    "  Term: " +
                    XanModel.getInstance().getBuyAvailableCoursepacks().mTerm.get(position) +
                    "  Class: " +
                    XanModel.getInstance().getBuyAvailableCoursepacks().mCourse.get(position);

            // An empty section is left out; a section of "02" would append "  Section: 02" to the
            // example above.
            if(XanModel.getInstance().getBuyAvailableCoursepacks().mSection.get(position).length() > 0)
            {
                instructor += "  Section: " + XanModel.getInstance().getBuyAvailableCoursepacks().mSection.get(position);
            }
            t.setText(instructor);

            t = (TextView) view.findViewById(R.id.coursePackIDTextView);
            t.setText("PackID: " + XanModel.getInstance().getBuyAvailableCoursepacks().mPackIDs.get(position));

            Button buyButton = (Button) view.findViewById(R.id.buyButton);
            buyButton.setOnClickListener(mOnTextClickListener);
            // The tag is the same pack ID shown in the row, so the click listener acts on the
            // displayed pack.
            buyButton.setTag(XanModel.getInstance().getBuyAvailableCoursepacks().mPackIDs.get(position));
        }

        return view;
    } // end getView

    protected static class RowViewHolder {

        public ArrayList<ImageButton> mButtons = null;
        public int mButtonCount = 0;
        /**
         * Replaces any earlier button list with an empty one and stores the count without creating
         * buttons.
         */
        public void init(int buttoncount) {

            mButtons = new ArrayList<ImageButton>();
            mButtonCount = buttoncount;
        } // end init
    } // end protected static class RowViewHolder

} // end public class AvailableCoursepacksAdapter
