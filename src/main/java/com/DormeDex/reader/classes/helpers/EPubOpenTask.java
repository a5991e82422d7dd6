package com.DormeDex.reader.classes.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.DormeDex.reader.XanEduReaderActivity;
import com.DormeDex.reader.interfaces.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens an unpacked pack folder (epubs/<packId>) into an EPubInfoObject off the UI thread. For the
 * reader it also readies the pack's html (css/js), restores the saved reading position, loads the
 * collaborators' notes and ends in the reader's init; for the EPubSearcher it answers on the
 * searcher's handler with 83 (the object) or 84 (failure).
 */
public class EPubOpenTask extends AsyncTask<File, Integer, EPubInfoObject>
{
    private static final String TAG = "EPubOpenTask";

    private XanEduReaderActivity mActivity;
    private Context mCtx;
    private Handler mHandler;
    private SharedPreferences mPrefs;

    public EPubOpenTask( XanEduReaderActivity activity )
    {
        mActivity = activity;
        mCtx = activity;
        mHandler = activity.getHandler();
    }

    public EPubOpenTask( Context ctx, Handler handler, SharedPreferences prefs )
    {
        mCtx = ctx;
        mHandler = handler;
        mPrefs = prefs;
    }

    @Override
    protected EPubInfoObject doInBackground( File... packDirs )
    {
        publishProgress( 0 );
        EPubInfoObject info = new EPubInfoObject();
        try
        {
            if( mActivity != null )
            {
                info.mEPubAgent = mActivity.getDbAgent().setBookToPreviousState( new EPubAgent( mActivity, packDirs[0] ) );
                info.mCollabAgent = new CollabNoteAgent( mActivity );
            }
            else
            {
                info.mEPubAgent = new EPubAgent( mCtx, mPrefs.getString( Constants.XAN_USER_UUID_KEY, "" ), packDirs[0],
                                                 new XanEduDbAgent( mCtx ) );
            }
        }
        catch( Exception e )
        {
            Log.e( TAG, "could not open " + packDirs[0], e );
            return null;
        }
        info.mCollabs = new ArrayList<Collaborator>();
        info.mStickys = new ArrayList<Sticky>();
        info.reloadCollabs( mActivity );
        publishProgress( 100 );
        return info;
    }

    @Override
    protected void onProgressUpdate( Integer... progress )
    {
        int what = ( mActivity != null ) ? Constants.HANDLER_EPUB_LOAD_PROGRESS : Constants.HANDLER_INITIAL_PAGE_LOAD_PROGRESS;
        mHandler.sendMessage( Message.obtain( mHandler, what, progress[0] ) );
    }

    /**
     * A pack that fails to open leaves the reader on its loading spinner, whose back press closes
     * the reader.
     */
    @Override
    protected void onPostExecute( EPubInfoObject info )
    {
        if( mActivity == null )
        {
            mHandler.sendMessage( ( info != null ) ? Message.obtain( mHandler, Constants.HANDLER_EPUB_LOAD_COMPLETE, info )
                                                   : Message.obtain( mHandler, Constants.HANDLER_EPUB_LOAD_ERROR ) );
        }
        else if( info != null )
        {
            mActivity.init( info );
        }
    }
}
