/*
 * Shows a table of contents built from NavPoint entries and picks a layout by each entry's nesting
 * depth. getItemViewType maps depth to one of six view types, which makes the ListView recycle
 * rows only within the same type. getView inflates the layout for that type when no row is
 * recycled, sets the label and tags the row with its NavPoint.
 */
package com.DormeDex.reader.classes.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.structure.NavPoint;

import java.util.ArrayList;

public class TOCArrayAdapter extends ArrayAdapter<NavPoint>{

	private static final String TAG = "TOCArrayAdapter";
	private static final boolean	DEBUG_LOCAL		= false;

	private ArrayList<NavPoint> _navPoints;
    private LayoutInflater _inflater;
    private Context  _ctx;
    private int  _viewRes;
    

	@Override
    public int getViewTypeCount(){
    	// View types range from 0 to 5
    	return 6;
    }

    /**
     * Depths 0 to 4 map to themselves; depth 5 or deeper, or a position past the end of the list,
     * maps to 5. Example: mDepth 7 gives type 5.
     */
    @Override
    public int getItemViewType(int position){
    	return _navPoints.size() > position ? (_navPoints.get(position).mDepth < 6 ? _navPoints.get(position).mDepth : 5) : 5;
    }   
    
    public TOCArrayAdapter(Context context, int textViewResourceId,
            ArrayList<NavPoint> objects) {
        super(context, textViewResourceId, objects);
        _ctx = context;
        _viewRes = textViewResourceId;
        _navPoints = objects;
        _inflater = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  		
    }

    
    @Override
    public View getView(final int position, View aConvertView, final ViewGroup parent) {
    	
    	View retView = aConvertView;
    	
        final NavPoint currentNavPoint = _navPoints.get(position);

    	
        int viewType = getItemViewType(position);
    	
        // A recycled row already has the right layout, because the ListView only passes in views
        // of the same type; it just gets relabelled.
        if (aConvertView == null)
        {
            if(viewType == 0){		
            	retView = _inflater.inflate(R.layout.toc_view_plain_1, null);
            }else if(viewType == 1){		
            	retView = _inflater.inflate(R.layout.toc_view_plain_2, null);
            }else if(viewType == 2){		
            	retView = _inflater.inflate(R.layout.toc_view_plain_3, null);
            }else if(viewType == 3){		
            	retView = _inflater.inflate(R.layout.toc_view_plain_4, null);
            }else if(viewType == 4){		
            	retView = _inflater.inflate(R.layout.toc_view_plain_5, null);
            }else if(viewType == 5){		
            	retView = _inflater.inflate(R.layout.toc_view_plain_5, null);
        	}
        }
        
        // Fallback layout for a view type outside 0 to 5.
        if(retView == null){
        	retView = _inflater.inflate(R.layout.toc_view_plain, null);
        }
        
        
        if (retView == null){
        	
        	return null;
        	
        }else{

            TextView label = (TextView) retView.findViewById(R.id.toc_entry);
            label.setText(currentNavPoint.mLabelText);
            // The NavPoint tag lets click handlers find the entry from the row view.
            retView.setTag(currentNavPoint);
        }
        
        return retView;
    }

}
