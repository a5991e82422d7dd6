/*
 * Single-method callback that receives a PersistentAsyncTask instance as its only argument.
 */
package com.DormeDex.reader.interfaces;

import com.DormeDex.reader.utils.PersistentAsyncTask;

public interface OnTaskCompleteListener
{
        public void onTaskComplete(PersistentAsyncTask mTask);
}
