package com.DormeDex.reader.utils;

import android.content.res.Resources;
import android.os.AsyncTask;

/**
 * A task that an AsyncTaskManager runs and that can outlive its activity across a configuration
 * change: the manager detaches it (retainTask) and the next activity's manager re-attaches it
 * (handleRetainedTask). A task that finishes while detached is reported on re-attach.
 */
public abstract class PersistentAsyncTask extends AsyncTask<String, Void, Boolean> {

	protected Resources _resources;
	protected String _progressMessage;
	protected int _progress;

	private AsyncTaskManager _manager;
	private boolean _finished;

	public PersistentAsyncTask(Resources resources) {
		_resources = resources;
	}

	void setManager(AsyncTaskManager manager) {
		_manager = manager;
		if (_manager != null && _finished) {
			_manager.onTaskFinished(this);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		_finished = true;
		if (_manager != null) {
			_manager.onTaskFinished(this);
		}
	}
}
