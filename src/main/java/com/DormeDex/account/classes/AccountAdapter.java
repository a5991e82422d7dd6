/*
 * Supplies a list view with one row per coursepack in the XanModel singleton's retrieve-available
 * data, reading the model fresh on every call instead of keeping a copy. Each row shows a title
 * and a download button. The button's tag holds the pack ID at the same index as the title, and
 * one shared click listener reads it back and passes it to the owning AccountActivity to start the
 * download. The model's mTitles and mPackIDs lists are treated as parallel, index for index.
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
import com.DormeDex.account.AccountActivity;
import com.DormeDex.model.XanModel;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private AccountActivity mAccountActivity = null;
    /**
     * One listener instance serves every row; it depends on getView having set the button's tag to
     * the pack ID string.
     */
    private View.OnClickListener mOnTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String packID = (String) v.getTag();
            mAccountActivity.startCoursepackDownload(packID);
        } // end onClick
    }; // end mOnTextClickListener

    public AccountAdapter(AccountActivity accountActivity) {
        this.mAccountActivity = accountActivity;
        mInflater = LayoutInflater.from(accountActivity);
    } //end Constructor

    @Override
    public int getCount() {
        // Yields 0 while the model has no retrieve data, so the list shows no rows until it is
        // loaded.
        return (XanModel.getInstance().getRetrieveAvailableCoursepacks() == null) ? 0 :
                XanModel.getInstance().getRetrieveAvailableCoursepacks().mTitles.size();
    } // end getCount

    @Override
    public Object getItem(int arg0) {
        // Rows are addressed by position only; callers get null here and must read the model
        // themselves.
        return null;
    } // end getItem

    @Override
    public long getItemId(int arg0) {
        return arg0;
    } // end getItemId

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view is ignored, so nothing from an
        // earlier row carries over.
        view = mInflater.inflate(R.layout.account_coursepack, null);

        // Guards against the list shrinking after getCount ran; an out-of-range row keeps the
        // layout's default text and an unwired button.
        if(XanModel.getInstance().getRetrieveAvailableCoursepacks().mTitles.size() > position)
        {
            TextView t = (TextView) view.findViewById(R.id.coursepackTextView);
            t.setText(XanModel.getInstance().getRetrieveAvailableCoursepacks().mTitles.get(position));
            Button b = (Button) view.findViewById(R.id.downloadButton);
            b.setOnClickListener(mOnTextClickListener);
            b.setTag(XanModel.getInstance().getRetrieveAvailableCoursepacks().mPackIDs.get(position));
        }

        return view;
    } // end getView

    protected static class RowViewHolder {

        public ArrayList<ImageButton> mButtons = null;
        public int mButtonCount = 0;
        /**
         * Starts an empty button list and records the expected count; no buttons are created here.
         */
        public void init(int buttoncount) {

            mButtons = new ArrayList<ImageButton>();
            mButtonCount = buttoncount;
        } // end init
    } // end protected static class RowViewHolder

} // end public class AccountAdapter
