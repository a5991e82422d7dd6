package com.DormeDex.reader.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.DormeDex.reader.interfaces.OnTaskCompleteListener;

/**
 * Runs one PersistentAsyncTask for an activity, shows the progress dialog while it runs and tells
 * the listener when it has finished.
 */
public class AsyncTaskManager {

	private final OnTaskCompleteListener _listener;
	private ProgressDialog _dialog;
	private PersistentAsyncTask _task;

	public AsyncTaskManager(Context context, OnTaskCompleteListener listener, ProgressDialog dialog) {
		_listener = listener;
		_dialog = dialog;
	}

	public void setupTask(PersistentAsyncTask task) {
		attach(task);
		task.execute();
	}

	/**
	 * Re-attaches a task that a previous activity retained (getLastNonConfigurationInstance);
	 * anything else is ignored.
	 */
	public void handleRetainedTask(Object instance) {
		if (instance instanceof PersistentAsyncTask) {
			attach((PersistentAsyncTask) instance);
		}
	}

	/**
	 * Detaches the running task and returns it, for onRetainNonConfigurationInstance.
	 */
	public Object retainTask() {
		if (_task != null) {
			_task.setManager(null);
		}
		return _task;
	}

	public void setDialog(ProgressDialog dialog) {
		_dialog = dialog;
	}

	private void attach(PersistentAsyncTask task) {
		_task = task;
		_dialog.setMessage(task._progressMessage);
		_dialog.show();
		task.setManager(this);
	}

	void onTaskFinished(PersistentAsyncTask task) {
		_task = null;
		_dialog.dismiss();
		_listener.onTaskComplete(task);
	}
}
