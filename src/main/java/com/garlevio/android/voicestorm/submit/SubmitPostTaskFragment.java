/*
 * Downloads a post candidate image on a background thread, scaled down for a target width, and
 * hands the decoded bitmap to a caller-supplied callback. The fragment has no view and is retained
 * across configuration changes, and obtain returns the one found by FRAGMENT_TAG so later callers
 * share it. loadCandidateImage works out a sample size from the image's reported dimensions, calls
 * the static downloadBitmap off the main thread, and passes any non-null result through runOrQueue
 * inherited from TaskFragment. downloadBitmap returns null whenever opening, reading or decoding
 * throws an IOException.
 */
package com.garlevio.android.voicestorm.submit;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.android.voicestorm.utils.BitmapUtils;
import com.garlevio.dsapi.v1.type.DsApiPostCandidateImage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SubmitPostTaskFragment extends TaskFragment {
    public static final String FRAGMENT_TAG = SubmitPostTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";
    private static final String TAG = "SubmitPostTaskFragment";

    public SubmitPostTaskFragment() {
    }

    /**
     * Looks up the existing fragment by tag and only creates, retains and adds a new one when none
     * is found; it is added without a container view because it has no UI.
     */
    public static SubmitPostTaskFragment obtain(FragmentManager fragmentManager) {
        SubmitPostTaskFragment submitPostTaskFragment = (SubmitPostTaskFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (submitPostTaskFragment == null) {
            submitPostTaskFragment = new SubmitPostTaskFragment();
            submitPostTaskFragment.setRetainInstance(true);
            fragmentManager.beginTransaction()
                    .add(submitPostTaskFragment, FRAGMENT_TAG)
                    .commit();
        }
        return submitPostTaskFragment;
    }

    public void loadCandidateImage(final DsApiPostCandidateImage candidateImage, final int imageWidth,
                                   FragmentCallback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return download(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            protected Bitmap download(Void... params) {
                // The sample size comes from the candidate's own width and height compared with
                // the requested imageWidth, with 0 passed as the fourth argument, so the decoder
                // can load a reduced bitmap instead of the full-size image.
                int sampleSize = BitmapUtils.calculateInSampleSize(candidateImage.width, candidateImage.height, imageWidth, 0);
                return downloadBitmap(candidateImage.url, sampleSize);
            }

            protected void showBitmap(final Bitmap bitmap) {
                // A null bitmap means the download or decode failed; it is dropped here, so the
                // callback is never invoked for a failed image.
                if (bitmap != null) {
                    runOrQueue(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment manager is read when the runnable runs, not when the
                            // task was started.
                            callback.invokeWithManager(getFragmentManager(), candidateImage, bitmap);
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Opens an HTTP connection, buffers the stream in 8 KB and decodes it with the given sample
     * size; an IOException is logged and leaves the result null. The finally block disconnects and
     * closes the stream whether or not decoding succeeded.
     */
    public static Bitmap downloadBitmap(String urlString, int sampleSize) {
        Bitmap result = null;
        HttpURLConnection connection = null;
        BufferedInputStream inputStream = null;

        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
            result = BitmapUtils.decodeSampledBitmap(inputStream, sampleSize);
        } catch (IOException e) {
            Log.e(TAG, "Error in downloadBitmap - " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    // A failure while closing is ignored because the bitmap has already been
                    // decoded or the result is already null.
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

}
