/*
 * Reads an ePub file on a background thread and adds it to the bookshelf through XanModel, using
 * the ePub's title and cover art path with a file size of "0". startDevourer stores the pack id,
 * path and callback before starting the thread; when the work ends, the handler calls
 * finishedDevourer with the error code and message on the thread that created this object.
 */
package com.DormeDex.model;

import android.os.Handler;
import android.os.Message;

import com.DormeDex.reader.classes.EPubDevourer;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Devour an ePub document
 *
 */

public class Devourer implements Runnable
{

    public static final int ERROR_DEVOUR = -2000001;
    private String mFilePath = null;
    private EPubDevourer mEPubDevour = null;
    private String mCPID = null;

    public int mError = 0;
    public String mErrorMessage = null;

    private DevourerInterface mCallback = null;
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            mCallback.finishedDevourer(mError, mErrorMessage);
        }
    };

    public Devourer() { }

    // Thread to retrieve the data from the ePub file and put it in the database
    public void startDevourer( DevourerInterface pCallback, String pCPID, String pFilePath )
    {
        this.mFilePath = pFilePath;
        this.mCPID = pCPID;
        this.mCallback = pCallback;
        new Thread( this ).start();
    }

    @Override
    public void run()
    {
        runDevour();
        // Sent once runDevour returns, whether it succeeded or caught one of its listed
        // exceptions.
        mHandler.sendEmptyMessage(0);
    }

    private void runDevour() {

        try {
            // The error is set before any work and cleared only after the insert step, so any
            // caught exception leaves this code in place with that exception's message.
            mError = ERROR_DEVOUR;
            mEPubDevour = new EPubDevourer(XanModel.getInstance().getContext(), this.mFilePath);
            // When XanModel reports cancellation, the ePub is still parsed but not inserted, and
            // the run still ends with error 0.
            if(!XanModel.getInstance().isCancelled())
                XanModel.getInstance().insertBookshelfItem(this.mCPID,
                        mEPubDevour.getEPubCoverArtPath().getPath(), mEPubDevour.getEPubTitle(), "0");
            mError = 0;
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
            mErrorMessage = e.getMessage();
        }  catch (SecurityException e) {
            e.printStackTrace();
            mErrorMessage = e.getMessage();
        }  catch (IOException e) {
            e.printStackTrace();
            mErrorMessage = e.getMessage();
        }  catch (ParserConfigurationException e) {
            e.printStackTrace();
            mErrorMessage = e.getMessage();
        }  catch (SAXException e) {
            e.printStackTrace();
            mErrorMessage = e.getMessage();
        }  catch (XmlPullParserException e) {
            e.printStackTrace();
            mErrorMessage = e.getMessage();
        }
    }

    // Does nothing; a running devour is left to complete.
    public void halt() {
    }

}
