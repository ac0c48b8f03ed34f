/*
 * File and stream helpers for media capture, image reading and uploads. They create uniquely named
 * photo and video files in public external folders and ask the media scanner to index files.
 * readBytes picks a reader by URI scheme; each reader opens a stream, gets the rotation in degrees
 * from MediaStore or the EXIF tag, and passes both to applyOrientation, which reads every byte and
 * rotates the image with BitmapUtils. Streams are closed in finally blocks through closeQuietly,
 * and read failures are logged and give null. uploadStream sends a stream by HTTP PUT and reports
 * progress as a percentage.
 */
package com.garlevio.android.voicestorm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.garlevio.dsapi.v1.DsApiUtilities;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IOUtils {

    private static final String TAG = IOUtils.class.getName();

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public static File createPhotoFile() throws IOException {
        File file = null;
        // The timestamp has millisecond precision, and createTempFile adds its own random part to
        // the name as well.
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.getDefault()).format(new Date());
        String imageFileName = "vs-photo-" + timeStamp;
        file = createTempFileInPublicDir(Environment.DIRECTORY_PICTURES, imageFileName, ".jpg");
        return file;
    }

    public static File createVideoFile() throws IOException {
        File file = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.getDefault()).format(new Date());
        String imageFileName = "vs-video-" + timeStamp;
        file = createTempFileInPublicDir(Environment.DIRECTORY_MOVIES, imageFileName, ".mp4");
        return file;
    }

    /**
     * Returns null when the public folder is missing and cannot be created; createTempFile throws
     * IOException when it cannot write the file.
     */
    public static File createTempFileInPublicDir(String rootDir, String imageFileName, String extension) throws IOException {
        File file = null;
        File storageDir = Environment.getExternalStoragePublicDirectory(rootDir);
        if (storageDir.exists() || storageDir.mkdirs()) {
            file = File.createTempFile(imageFileName, extension, storageDir);
        }
        return file;
    }

    public static void scanMediaFile(Activity activity, Uri uri) {
        // Asks the scanner through a broadcast; scanFile below uses MediaScannerConnection with no
        // MIME type and no completion callback.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        activity.sendBroadcast(mediaScanIntent);
    }

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context,new String[] {file.getAbsolutePath()}, null, null);
    }

    public static byte[] readBytes(Context context, Uri uri) {
        byte[] bytes;

        // Schemes are compared case-insensitively; any other scheme, such as http, gives null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            bytes = readContentUriBytes(context, uri);
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            bytes = readFileBytes(context, uri.getPath());
        }
        else {
            bytes = null;
        }
        return bytes;
    }

    @WorkerThread
    public static byte[] readContentUriBytes(Context context, Uri uri) {
        byte[] bytes = null;
        InputStream is = null;

        try {
            is = context.getContentResolver().openInputStream(uri);
            // The rotation is read with a separate query, not from the open stream.
            int orientation = getExifOrientationFromUri(context, uri);
            bytes = applyOrientation(is, orientation);
        }
        catch (IOException e) {
            Log.e(TAG, "IOException", e);
        }
        finally {
            // Runs on success and failure, so the stream is closed in both cases.
            closeQuietly(is);
        }
        return bytes;
    }

    @WorkerThread
    public static byte[] readFileBytes(Context context, String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            int orientation = IOUtils.getExifOrientation(path);
            return IOUtils.applyOrientation(fis, orientation);
        }
        catch (FileNotFoundException e) {
            Log.e(TAG, "getFileBytes: FileNotFoundException", e);
        }
        catch (IOException e) {
            Log.e(TAG, "getFileBytes: IOException", e);
        }
        finally {
            closeQuietly(fis);
        }
        return null;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        }
        catch (IOException e) {
            Log.e(TAG, "close: IOException", e);
        }
    }

    /**
     * Reads the MediaStore orientation column in degrees; a null cursor, a missing column or no
     * rows give 0.
     */
    public static int getExifOrientationFromUri(Context context, Uri uri) {
        int degrees = 0;

        final String [] ORIENTATION_COLUMN = { MediaStore.Images.Media.ORIENTATION };
        Cursor cursor = context.getContentResolver().query(uri, ORIENTATION_COLUMN, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                degrees = cursor.getInt(columnIndex);
            }
            cursor.close();
        }

        return degrees;
    }

    public static int getExifOrientation(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        int degrees = 0;
        // Only the four plain rotations are mapped; mirrored or transposed values are logged and
        // treated as 0, and a missing tag counts as normal.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                degrees = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                Log.e(TAG, "unhandled EXIF orientation: " + orientation);
                break;
        }
        return degrees;
    }

    public static byte[] applyOrientation(InputStream is, int orientation) throws IOException {
        byte[] bytes = DsApiUtilities.readBytes(is);
        // Empty input and a rotation of 0 skip decoding; if rotating runs out of memory, the bytes
        // are returned as they were read.
        if (bytes != null && bytes.length > 0 && orientation != 0) {
            try {
                bytes = BitmapUtils.rotate(bytes, orientation);
            }
            catch (OutOfMemoryError e) {
                Log.e(TAG, "OutOfMemoryError", e);
            }
        }
        return bytes;
    }

    @WorkerThread
    public static boolean uploadStream(InputStream is, String url, String contentType, long contentLength, ProgressListener listener) throws IOException {
        URL connectUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) connectUrl.openConnection();
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
        // Fixed-length streaming sends the body without buffering all of it, so contentLength must
        // match the number of bytes the stream gives.
        connection.setFixedLengthStreamingMode(contentLength);
        connection.setDoOutput(true);

        OutputStream os = null;
        try {
            os = connection.getOutputStream();
            // The copy buffer is 64 << 10 = 65536 bytes.
            byte[] data = new byte[64 << 10];
            long bytesWritten = 0;
            for (int read; (read = is.read(data)) != -1;) {
                os.write(data, 0, read);
                bytesWritten += read;
                // The product is computed as a long before the cast, so 32768 of 131072 bytes
                // gives 25 with no int overflow.
                int progress = (int) (100 * bytesWritten / contentLength);
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            int responseCode = connection.getResponseCode();
            Log.d("IOUtils", "uploadFile: response: " + responseCode);
            // Only statuses 200, 201 and 202 count as success.
            boolean ok = (200 <= responseCode && responseCode <= 202);
            return ok;
        }
        finally {
            // Closes the output and disconnects on both the return and the exception path.
            closeQuietly(os);
            connection.disconnect();
        }
    }

}
