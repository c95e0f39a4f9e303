/*
 * Deletes the plain files directly inside the WifiPictureBrowser folder on external storage as a
 * background AsyncTask, leaving subfolders in place. Two flags set from outside steer the loop:
 * nothing is deleted unless isThreadRunning is true, and while isThreadPausing is true the loop
 * waits on the current file.
 */
package com.nordavex.wifipicturebrowserpro.factory;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeleteTask extends AsyncTask<Void, Integer, String> {

    /**
     * Must be set to true before execution, because a new AtomicBoolean starts false and a false
     * value makes the loop pass over every file without deleting it.
     */
    final public AtomicBoolean isThreadRunning = new AtomicBoolean();
    final public AtomicBoolean isThreadPausing = new AtomicBoolean();

    public DeleteTask() {
    }

    @Override protected String doInBackground(Void... params) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "WifiPictureBrowser");

            if (dir.exists()) {
                File[] listF = dir.listFiles();
                for (int x = 0; x < listF.length; x++) {

                    if (isThreadRunning.get()) {
                        if (isThreadPausing.get()) {
                            // Polls every 10 ms; an interrupt during the sleep ends the task with
                            // the failure message.
                            Thread.sleep(10);
                            x--; // this file again once the pause ends
                        } else {
                            if (!listF[x].isDirectory()) {
                                listF[x].delete();
                            }
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            return "The sleep operation failed";
        }
        return "return object when task is finished";
    }
}
