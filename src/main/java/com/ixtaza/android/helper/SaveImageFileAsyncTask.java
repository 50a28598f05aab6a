package com.ixtaza.android.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An {@link AsyncTask} subclass to write a {@link Bitmap} into a file as PNG in the background
 * thread. A cancelled task reports nothing to its listener.
 */
public class SaveImageFileAsyncTask extends AsyncTask<Void, Void, Exception> {

    private Bitmap mBitmap;
    private File mFile;
    private OnAsyncTaskListener mOnAsyncTaskListener;

    public SaveImageFileAsyncTask(Bitmap bitmap, File file, OnAsyncTaskListener onAsyncTaskListener) {
        mBitmap = bitmap;
        mFile = file;
        mOnAsyncTaskListener = onAsyncTaskListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mOnAsyncTaskListener.onStart();
    }

    /**
     * Returns null when the file was written, otherwise the exception that stopped it.
     */
    @Override
    protected Exception doInBackground(Void... params) {
        try (FileOutputStream outputStream = new FileOutputStream(mFile)) {
            if (!mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                return new IOException("Failed to write the bitmap to " + mFile.getPath());
            }
            return null;
        } catch (IOException e) {
            return e;
        }
    }

    /**
     * Not called after cancel, so a cancelled task never reaches the listener here.
     */
    @Override
    protected void onPostExecute(Exception exception) {
        if (exception == null) {
            mOnAsyncTaskListener.onSuccess(null);
        } else {
            mOnAsyncTaskListener.onFailure(exception);
        }
    }
}
