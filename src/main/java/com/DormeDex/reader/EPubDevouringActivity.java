/*
 * Takes the ePub file path from the "epubfilepath" extra, copies the file to the SD card, and
 * builds an EPubAgent from it in a background MungerAsyncTask run through AsyncTaskManager while a
 * spinner dialog shows. The task object is handed back through onRetainNonConfigurationInstance
 * and picked up again in onCreate, so a configuration change reattaches to the running task
 * instead of starting a new one. When the task completes, onTaskComplete deletes the files and
 * sets RESULT_CANCELED if the task reports cancellation. It records the book in the database and
 * returns its details with RESULT_OK when an HTML path was found, and finishes with
 * RETURN_WITH_ERROR through dieGracefully when none was.
 */
package com.DormeDex.reader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.DormeDex.R;
import com.DormeDex.reader.classes.helpers.EPubAgent;
import com.DormeDex.reader.classes.helpers.XanEduDbAgent;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.reader.interfaces.OnTaskCompleteListener;
import com.DormeDex.reader.utils.AsyncTaskManager;
import com.DormeDex.reader.utils.FileUtils;
import com.DormeDex.reader.utils.PersistentAsyncTask;
import com.DormeDex.reader.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class EPubDevouringActivity extends Activity implements
        OnTaskCompleteListener {
    // this class receives an intent with a filepath ("epubfilepath") set,
    // stores that file to the SD card and processes it into an EPubAgent

    private static final String TAG = "EPubDevouringActivity";

    /**
     * Preferences store that holds the local user UUID; onResume opens it, together with the
     * editor, on the first resume of this instance.
     */
    private SharedPreferences _prefs;

    private SharedPreferences.Editor _editor;

    /**
     * Identifier that the background task passes to EPubAgent; it is set in onResume.
     */
    private String _userUUID;

    /**
     * Written by the background task and read afterward by onTaskComplete and the result-building
     * methods.
     */
    private EPubAgent _ePubAgent;

    private XanEduDbAgent _dbAgent;

    private String _ePubFilepath;

    ProgressDialog _progressDialog;

    /**
     * Created along with the activity, so the toasts and cleanup posted to it run on the main
     * thread.
     */
    private Handler _handler  =  new Handler();

    /**
     * Reason codes passed to dieGracefully to say which input was missing.
     */
    private static final int NULL_FILE_PATH = 1;

    private static final int NULL_INTENT_EXTRAS = 2;

    public static final int NULL_EPUB_AGENT = 3;

    private static final boolean DEBUG_LOCAL = true;

    /**
     * Owns the background task and the progress dialog; this activity is passed to it as the
     * listener for onTaskComplete.
     */
    private AsyncTaskManager _asyncTaskManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent callingIntent = getIntent();

        Bundle extras = callingIntent.getExtras();
        if (Constants.DEBUG) {
            Log.d(TAG, "extras = " + extras.toString());
        }

        _ePubFilepath = extras.getString("epubfilepath");

        if (Constants.DEBUG) {
            Log.d(TAG, "_ePubFilepath = " + _ePubFilepath);
        }

        try {
            // Copy failures are only printed as stack traces, and processing continues with the
            // original path.
            FileUtils.storeBinaryFileToSDCard(this, _ePubFilepath, Utils.stripPathAndRelativeLink(_ePubFilepath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if ((extras == null) || (_ePubFilepath == null)) {
            // A non-null path means the extras were the missing piece, so NULL_INTENT_EXTRAS is
            // reported; otherwise NULL_FILE_PATH is.
            dieGracefully((_ePubFilepath != null ? NULL_INTENT_EXTRAS : NULL_FILE_PATH));
            return;
        }

        _dbAgent = new XanEduDbAgent(this);

        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable, so the user can back out of the spinner.
        _progressDialog.setCancelable(true);

        _asyncTaskManager = new AsyncTaskManager(
                this,
                this,
                _progressDialog
                );

        // On a fresh start getLastNonConfigurationInstance returns null; after a configuration
        // change it returns the task retained by onRetainNonConfigurationInstance, which the
        // manager takes back.
        _asyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

        // A new task starts only when no MungerAsyncTask was carried over, so a rotation does not
        // process the file a second time.
        if (!(getLastNonConfigurationInstance() instanceof MungerAsyncTask)) {
            startMunger();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // _prefs is null on the first resume of each instance, so a fresh UUID is generated and
        // saved then; later resumes read back that saved value, and the random default is used
        // only if the key is absent.
        if (_prefs  == null) {
            _prefs      = getSharedPreferences("preferences", MODE_PRIVATE);
            _editor     = _prefs.edit();
            _userUUID   = UUID.randomUUID().toString();
            _editor.putString("xan_localuser_uuid", _userUUID);
            _editor.commit();
        } else {
            String uuidFromPrefs = _prefs.getString("xan_localuser_uuid",
                    UUID.randomUUID().toString());
            _userUUID = uuidFromPrefs;
        }

        // Normally this was already built in onCreate; the themed dialog is created here only when
        // onCreate ended early.
        if (_progressDialog  == null) {
            _progressDialog = new ProgressDialog(this, R.style.CollabDialogTheme);
            _progressDialog.setIndeterminate(true);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setCancelable(true);
        }

        if (_asyncTaskManager  == null) {
            _asyncTaskManager = new AsyncTaskManager(
                    this,
                    this,
                    _progressDialog);
        } else {
            // After a normal onCreate the manager exists, so the dialog is attached to it and
            // shown; onPause dismisses the dialog whenever the activity leaves the foreground.
            _asyncTaskManager.setDialog(_progressDialog);
            _progressDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the database agent opened in onCreate and drops the reference to it.
        if (_dbAgent  != null) {
            _dbAgent.close();
            _dbAgent = null;
        }
    }

    public void startMunger() {
        // Creates a new MungerAsyncTask with the activity's resources and gives it to the manager
        // through setupTask.
        _asyncTaskManager.setupTask(new MungerAsyncTask(getResources()));
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return _asyncTaskManager.retainTask();
    }

    @Override
    public void onTaskComplete(PersistentAsyncTask task) {
        Boolean result = null;

        try {
            // get returns the task's Boolean, which is its cancelled flag on success or false
            // after a parse error; if get throws, result stays null and the toast shows "null".
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        /** Handle task cancellation **/
        if (((MungerAsyncTask) task).getResultCancelled()) {
            _handler.post (new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EPubDevouringActivity.this, R.string.task_cancelled,
                            Toast.LENGTH_LONG).show();
                }
            });

            deleteFiles();

            setResult(RESULT_CANCELED);
            finish();
        }

        // A non-null HTML path is the test for success: the book is then saved and its details are
        // returned; without one, the error result is set.
        if (_ePubAgent.getHtmlPath() != null) {
            final Boolean resultValue = result;

            _handler.post (new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(
                            EPubDevouringActivity.this,
                            getString(R.string.task_completed,
                                    (resultValue != null ?
                                            resultValue.toString() :
                                                "null")),
                                                Toast.LENGTH_LONG).show();

                }

            });

            processEPubAndFinish();
        } else {
            dieGracefully(NULL_EPUB_AGENT);

            return;
        }
    }

    private void deleteFiles() {

        // Posted to the handler, so deletion runs on the main thread after the current callback.
        // It removes the source file named by the intent extra and then the per-pack directory, if
        // the agent built one.
        _handler.post (new Runnable() {
            @Override
            public void run() {
                File epubFile =
                        new File(getIntent().
                                getExtras().
                                getString("epubfilepath"));
                if (epubFile.exists()) {
                    FileUtils.deleteFileSystem(epubFile);
                }

                if ((_ePubAgent != null) &&
                        (_ePubAgent.getBasePathWithPackId() != null) &&
                        (_ePubAgent.getBasePathWithPackId().exists())) {
                    FileUtils.deleteFileSystem(_ePubAgent.getBasePathWithPackId());
                }
            }
        });
    }

    private void processEPubAndFinish() {
        // On the UI thread the database insert happens first, then the result intent is built and
        // set, and only then does the activity finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pushBookToDatabase(_ePubAgent);

                Intent resultIntent = new Intent();
                resultIntent = fillIntentFromEPubAgent(resultIntent);

                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    private Intent fillIntentFromEPubAgent(Intent intent) {
        // The pack directory goes in as a File, which putExtra accepts because File is
        // Serializable; the other extras are the navigation-map UUID, cover-art path, title and
        // pack ID.
        intent.putExtra("com.DormeDex.reader.interfaces.Constants.ePubDir", _ePubAgent.getBasePathWithPackId());
        intent.putExtra("com.DormeDex.reader.interfaces.Constants.ePubUUID", _ePubAgent.getNavMap().getUUID());
        intent.putExtra("com.DormeDex.reader.interfaces.Constants.ePubCoverArt", _ePubAgent.getCoverArtPath());
        intent.putExtra("com.DormeDex.reader.interfaces.Constants.title", _ePubAgent.getEPubTitle());
        intent.putExtra("com.DormeDex.reader.interfaces.Constants.ePubPackId", _ePubAgent.getPackID());
        return intent;
    }

    public void pushBookToDatabase(EPubAgent ePubAgent) {
        // The returned int is only logged.
        int rowId = _dbAgent.addEPub(ePubAgent);

        if (Constants.DEBUG) {
            Log.d(TAG, "pushBookToDatabase()  : rowsAffected = " + rowId);
        }
    }

    /**
     * Posts the toast before finishing so it is still shown after the activity closes. The result
     * code RETURN_WITH_ERROR differs from RESULT_OK and RESULT_CANCELED, which tells the caller
     * processing failed.
     */
    private void dieGracefully(int reason) {
        // display a toast before setting the module to the error state, so that the error toast is visible to the user

        _handler.post (new Runnable() {
            @Override
            public void run() {
                Toast.makeText(
                        EPubDevouringActivity.this,
                        "The Pack failed to process correctly, please download again\n" +
                                "If you continue to encounter this error, please contact your administrator.",
                                Toast.LENGTH_LONG).show();
            }
        });

        Intent resultIntent = new Intent();

        setResult(Constants.RETURN_WITH_ERROR, resultIntent);
        finish();
    }

    /**
     * Background worker that builds the EPubAgent from the stored file path and the user UUID, and
     * reports a cancelled flag that the activity checks in onTaskComplete.
     */
    public class MungerAsyncTask extends PersistentAsyncTask {
        private static final String             TAG = "MungerAsyncTask";

        /**
         * Set from outside through setResultCancelled and returned as the task's result.
         */
        private boolean _isCancelled;
        public boolean getResultCancelled() {
            return _isCancelled;
        }
        public void setResultCancelled(boolean _isCancelled) {
            this._isCancelled = _isCancelled;
        }

        public MungerAsyncTask(Resources resources) {
            super(resources);
            _resources = resources;
            _progressMessage = resources.getString (R.string.task_starting);
            _progress = 0;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                _ePubAgent = new EPubAgent(
                        EPubDevouringActivity.this,
                        _userUUID,
                        _ePubFilepath);

                // With no HTML path the error result is set right away; the task still returns
                // normally, and onTaskComplete makes the same check.
                if (_ePubAgent.getHtmlPath() == null)
                    dieGracefully(NULL_EPUB_AGENT);

                // On success the task's result is its cancelled flag, so false means parsing
                // finished without cancellation.
                return Boolean.valueOf(_isCancelled);
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            } catch (SAXException e1) {
                e1.printStackTrace();
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Reached only after a caught parse or I/O error; _ePubAgent keeps whatever it held
            // before, because the constructor threw before the assignment.
            return Boolean.valueOf(false);
        }
    }

    /**
     * Recreates the handler only if it was cleared, since the field initializer normally makes it
     * non-null.
     */
    public Handler getHandler()
    {
        if (_handler == null)
        {
            _handler = new Handler();
        }
        return _handler;
    }
}
