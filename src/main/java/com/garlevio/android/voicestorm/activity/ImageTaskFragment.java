/*
 * A retained fragment, added without a container, that runs media tasks for its host activity. It
 * picks images or videos through the system chooser and captures them with a camera app into a
 * file shared through FileProvider. It also shrinks an image below a size limit, compresses video
 * through the app's job manager and loads video metadata. Each public request stores one pending
 * Callback and defers its work through runOrQueue, so a newer request replaces the older callback.
 * Results return through onRequestPermissionsResult and onActivityResult, which dispatch on
 * RequestCode values and then clear the callback. The pending fields are written in
 * onSaveInstanceState, and all but the job id are read back in onCreate.
 */
package com.garlevio.android.voicestorm.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.jobs.CompressVideoJob;
import com.garlevio.android.voicestorm.media.MediaMetadataHelper;
import com.garlevio.android.voicestorm.media.VideoCompressor;
import com.garlevio.android.voicestorm.media.VsMediaSource;
import com.garlevio.android.voicestorm.utils.BitmapUtils;
import com.garlevio.android.voicestorm.utils.IOUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.sage.voices.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class ImageTaskFragment extends TaskFragment {
	/**
	 * Lookup key that lets getOrCreate find an instance already attached to the fragment manager.
	 */
	public static final String FRAGMENT_TAG = ImageTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";

	/**
	 * For a capture, the FileProvider URI of the output file. For a resize, the source image.
	 * Cleared after each capture result and after a successful resize.
	 */
	private Uri imageUri;
	private String compressJobId;
	/**
	 * The one pending result receiver. Each request overwrites it, and it is set to null once
	 * invoked so a result is delivered at most once.
	 */
	private Callback callback;
	/**
	 * The file created for a capture. It becomes the file URI returned for photos, and it is
	 * deleted when the capture is canceled.
	 */
	private File imageFile;
	/**
	 * Carries the resize target size across a permission request. It is set only while still null
	 * and is cleared after a successful resize.
	 */
	private Bundle args;

	/**
	 * Returns the attached instance when one exists. Otherwise it creates a retained one and
	 * commits an add under FRAGMENT_TAG, so callers share a single instance.
	 */
	public static ImageTaskFragment getOrCreate(FragmentManager fm) {
		ImageTaskFragment fragment = (ImageTaskFragment) fm.findFragmentByTag(FRAGMENT_TAG);
		if (fragment == null) {
			fragment = new ImageTaskFragment();
			// Retaining the instance keeps its fields, including the pending callback, across
			// configuration changes.
			fragment.setRetainInstance(true);
			fm.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
		}
		return fragment;
	}

	public void pickImage(Callback callback) {
		launchGetContent("image/*", RequestCode.RequestPickImage, callback);
	}

	public void pickVideo(Callback callback) {
		launchGetContent("video/*", RequestCode.RequestPickVideo, callback);
	}

	/**
	 * Stores the callback, then starts ACTION_GET_CONTENT for the given MIME type once runOrQueue
	 * runs the task. If no activity can handle the intent, nothing is started and the callback
	 * stays pending.
	 */
	private void launchGetContent(final String mimeType, final int requestCode, Callback callback) {
		this.callback = callback;
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				Intent pictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
				pictureIntent.setType(mimeType);
				if (pictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
					startActivityForResult(pictureIntent, requestCode);
				}
			}
		});
	}

	public void captureImage(Callback callback) {
		checkPermissionThenCapture(RequestCode.RequestCaptureImage, callback);
	}

	public void captureVideo(Callback callback) {
		checkPermissionThenCapture(RequestCode.RequestCaptureVideo, callback);
	}

	/**
	 * A granted permission goes straight to transitionState. Otherwise the permission is requested
	 * with the same request code, so onRequestPermissionsResult can route back to the same
	 * capture.
	 */
	private void checkPermissionThenCapture(final int requestCode, Callback callback) {
		this.callback = callback;
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					transitionState(requestCode);
				} else {
					requestPermissions(
							new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
							requestCode
					);
				}
			}
		});
	}

	/**
	 * targetSize is compared against Utilities.getUriSize, so it uses that method's units. The URI
	 * is kept in imageUri so the permission-result path can reuse it.
	 */
	public void resizeImage(Uri uri, final int targetSize, Callback callback) {
		this.callback = callback;
		this.imageUri = uri;
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					resizeImageAsync(imageUri, targetSize);
				} else {
					if (ImageTaskFragment.this.args == null) {
						ImageTaskFragment.this.args = BundleBuilder.fromPairs()
								.putInt("BUNDLE_TARGET_IMAGE_SIZE", targetSize)
								.build();
					}
					requestPermissions(
							new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
							RequestCode.RequestResizeImage
					);
				}
			}
		});
	}

	/**
	 * Only the first grant result is read, because each request here asks for a single permission.
	 * A denial reports RESULT_CANCELED with no data to the pending callback.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case RequestCode.RequestCaptureImage:
				case RequestCode.RequestCaptureVideo:
					transitionState(requestCode);
					break;

				case RequestCode.RequestResizeImage:
					// Reads the size stored by resizeImage. onCreate may have restored it after
					// the fragment was recreated.
					resizeImageAsync(imageUri, args.getInt("BUNDLE_TARGET_IMAGE_SIZE"));
					break;

				default:
					Log.w("ImageTaskFragment", "onRequestPermissionsResult: unknown request code: " + requestCode);
					break;
			}
		} else if (callback != null) {
			callback.invokeActivity(getActivity(), Activity.RESULT_CANCELED, null);
			callback = null;
		}
	}

	/**
	 * Creates the output file, exposes it as a content URI through FileProvider and passes that
	 * URI as EXTRA_OUTPUT with a write grant, so the camera app can write into it. Any other
	 * request code leaves intent null and does nothing. An IOException while creating the file is
	 * logged, no activity is started and the callback stays pending.
	 */
	private void transitionState(int requestCode) {
		Intent intent = null;
		try {
			switch (requestCode) {
				case RequestCode.RequestCaptureImage:
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					imageFile = IOUtils.createPhotoFile();
					break;
				case RequestCode.RequestCaptureVideo:
					intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					// The limit is given in seconds: 4 minutes gives 240.
					intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) TimeUnit.MINUTES.toSeconds(4));
					imageFile = IOUtils.createVideoFile();
					break;
			}
			if (intent != null) {
				imageUri = FileProvider.getUriForFile(getContext(), getFileProviderAuthority(), imageFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				if (intent.resolveActivity(getContext().getPackageManager()) != null) {
					startActivityForResult(intent, requestCode);
				}
			}
		} catch (IOException e) {
			Log.e("ImageTaskFragment", "java.io.IOException", e);
		}
	}

	@NonNull
	private String getFileProviderAuthority() {
		// For a package "a.b" this yields "a.b.fileprovider", which must match the authority of a
		// FileProvider declared for the app.
		return getContext().getPackageName() + ".fileprovider";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code alone tells whether a result came from picking or capturing, and
		// whether it is an image or a video.
		boolean isPickRequest = requestCode == RequestCode.RequestPickImage || requestCode == RequestCode.RequestPickVideo;
		boolean isCaptureRequest = requestCode == RequestCode.RequestCaptureImage || requestCode == RequestCode.RequestCaptureVideo;
		boolean isVideoFile = requestCode == RequestCode.RequestPickVideo || requestCode == RequestCode.RequestCaptureVideo;
		// Any result other than RESULT_OK counts as canceled, including a back press in the other
		// app.
		boolean canceled = resultCode != Activity.RESULT_OK;

		Uri uri = null;
		if (isPickRequest) {
			if (!canceled && data != null) {
				uri = data.getData();
			}
		} else if (isCaptureRequest) {
			if (!canceled) {
				uri = imageUri;
				scanMediaFile(imageUri);
				// A photo result is handed on as a plain file URI rather than the FileProvider
				// URI. When the EXIF copy throws, the content URI is kept instead.
				if (!isVideoFile) {
					Uri fileUri = Uri.fromFile(imageFile);
					String documentImagePath = getDocumentImagePath(getContext(), imageUri);
					String destination = imageFile.getAbsolutePath();
					if (documentImagePath != null) {
						try {
							copyExifOrientation(documentImagePath, destination);
							uri = fileUri;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						uri = fileUri;
					}
				}
			} else {
				// A canceled capture deletes the file made in transitionState, so no empty file is
				// left behind.
				String path = imageFile != null ? imageFile.getAbsolutePath() : null;
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					file.delete();
				}
			}
			imageUri = null;
		}

		// Video results take an extra step. The callback first gets the result code and URI
		// through setArgs, then receives the loaded metadata later from loadMediaMetadata.
		if (isVideoFile && !canceled) {
			VsMediaSource source = VsMediaSource.ofUri(getContext(), uri);
			if (callback != null) {
				callback.setArgs(resultCode, source.getUri());
			}
			loadMediaMetadata(source, callback);
			// The field is cleared right away because loadMediaMetadata already holds its own
			// reference to the callback.
			callback = null;
		} else if (callback != null) {
			callback.invokeActivity(getActivity(), resultCode, uri);
			callback = null;
		}
	}

	/**
	 * Rotates by the EXIF angle and filters the result. For example, 90 degrees turns a 4000x3000
	 * bitmap into 3000x4000. An angle of 0 returns the same bitmap, and any exception returns
	 * null.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, Uri imageUri) {
		try {
			int rotationDegrees = getExifRotation(getContext(), imageUri);
			if (rotationDegrees != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotationDegrees);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		} catch (Exception e) {
			bitmap = null;
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Flipped or transposed values, a
	 * missing tag and read failures all give 0. The URI's path part is opened as a file path.
	 */
	private int getExifRotation(Context context, Uri imageUri) {
		int rotationDegrees = 0;

		try {
			context.getContentResolver().notifyChange(imageUri, null);
			ExifInterface exif = new ExifInterface(imageUri.getPath());

			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotationDegrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotationDegrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotationDegrees = 270;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rotationDegrees;
	}

	/**
	 * Shows a progress dialog and then loops in the background. Each pass decodes the current
	 * image at a reduced size, rotates it, writes it as a JPEG into one photo file and measures
	 * that file. The loop ends once the size is at or below targetSize. The task's result is the
	 * file URI, or null on failure.
	 */
	private void resizeImageAsync(final Uri originalUri, final int targetSize) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Void, Void, Uri>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						GenericDialogFragment.showDialog(getActivity(), getString(R.string.image_resizing), true);
					}

					@Override
					protected Uri doInBackground(Void... voids) {
						Uri uri = originalUri;

						try {
							File photoFile = IOUtils.createPhotoFile();

							// Size of the file written by the latest pass, which drives the loop
							// condition.
							double uriSize;
							do {
								BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
								bitmapOptions.inJustDecodeBounds = true;

								InputStream is = getActivity().getContentResolver().openInputStream(uri);
								try {
									BitmapFactory.decodeStream(is, null, bitmapOptions);
								} finally {
									if (is != null) {
										is.close();
									}
								}

								double uriSizeActual = Utilities.getUriSize(getActivity(), uri);
								// Example: a target of 500000 against a file of 2000000 gives a
								// scale of 0.25.
								float scale = (float) (targetSize / uriSizeActual);

								Log.d("ImageTaskFragment", "" + Utilities.getUriSize(getActivity(), uri));
								// Each pass asks for at most half the current dimensions. For
								// example, 500000 against 800000 gives 0.625, which is capped to
								// 0.5, so the loop keeps shrinking even when the ratio is close to
								// 1.
								scale = Math.min(0.5f, scale);
								Log.d("ImageTaskFragment", "" + scale);

								int desiredHeight = (int) (bitmapOptions.outHeight * scale);
								int desiredWidth = (int) (bitmapOptions.outWidth * scale);

								// The reduced decode size comes from BitmapUtils, based on the
								// full bounds read above and the scaled dimensions.
								bitmapOptions.inSampleSize = BitmapUtils.calculateInSampleSize(bitmapOptions.outWidth, bitmapOptions.outHeight, desiredWidth, desiredHeight);
								bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
								bitmapOptions.inJustDecodeBounds = false;
								// Turning off density scaling means only inSampleSize changes the
								// decoded size.
								bitmapOptions.inTargetDensity = 0;
								bitmapOptions.inScaled = false;

								InputStream is2 = getActivity().getContentResolver().openInputStream(uri);
								Bitmap inputBitmap;
								try {
									inputBitmap = BitmapFactory.decodeStream(is2, null, bitmapOptions);
								} finally {
									if (is2 != null) {
										is2.close();
									}
								}

								Bitmap bitmap = rotateBitmap(inputBitmap, uri);

								// Passing false overwrites the file, so each pass replaces the
								// previous pass's output. The input was fully decoded and closed
								// before this point.
								FileOutputStream outputStream = new FileOutputStream(photoFile, false);
								try {
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
									outputStream.flush();
								} finally {
									outputStream.close();
								}

								IOUtils.scanFile(getActivity(), photoFile);

								// The next pass reads the file just written, so the scale is
								// recomputed from its new size.
								uri = Uri.fromFile(photoFile);
								uriSize = Utilities.getUriSize(getContext(), uri);

								Log.d("ImageTaskFragment", "" + uriSize);
							} while (targetSize < uriSize);

							// Orientation is copied from the original's media-store path onto the
							// output. For sources that are not media-store images, no copy is
							// made.
							String documentImagePath = getDocumentImagePath(getContext(), originalUri);
							String destination = photoFile.getAbsolutePath();
							if (documentImagePath != null) {
								copyExifOrientation(documentImagePath, destination);
							}
						} catch (Exception e) {
							e.printStackTrace();
							uri = null;
						}
						return uri;
					}

					@Override
					protected void onPostExecute(Uri uri) {
						super.onPostExecute(uri);

						// The activity may be gone by the time the task finishes. Returning here
						// leaves the pending state untouched.
						if (getActivity() == null) {
							return;
						}

						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						GenericDialogFragment dialogFragment = (GenericDialogFragment) fragmentManager.findFragmentByTag(GenericDialogFragment.FRAGMENT_TAG);
						if (dialogFragment != null) {
							dialogFragment.dismiss();
						}

						// Only success clears the pending request. After a failure the callback,
						// URI and args stay set.
						if (uri != null) {
							callback.invokeActivity(getActivity(), uri);
							imageUri = null;
							callback = null;
							args = null;
						} else {
							GenericDialogFragment.showErrorDialog(getActivity(), getString(R.string.error_image_resizing), true);
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * Resolves a file path only for image documents from the media documents provider. A document
	 * id has the form "type:id", for example "image:42", which queries the media store's DATA
	 * column for _id 42. Every other URI gives null.
	 */
	private String getDocumentImagePath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];
				String selection = "_id=?";
				String[] selectionArgs = new String[]{split[1]};

				if ("image".equals(type)) {
					return queryColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, selection, selectionArgs);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the column value from the first matching row, or null when the cursor is null or
	 * empty. The cursor is closed even if the read throws.
	 */
	private String queryColumn(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Copies only the orientation tag. When the source has no orientation, nothing is set, yet the
	 * destination's attributes are still saved. Either file failing to open throws IOException.
	 */
	private void copyExifOrientation(String sourcePath, String destPath) throws IOException {
		ExifInterface exifSource = new ExifInterface(sourcePath);
		ExifInterface exifDest = new ExifInterface(destPath);

		String[] attributes = new String[]{
				ExifInterface.TAG_ORIENTATION
		};

		for (int i = 0; i < attributes.length; i++) {
			String value = exifSource.getAttribute(attributes[i]);
			if (value != null) {
				exifDest.setAttribute(attributes[i], value);
			}
		}

		exifDest.saveAttributes();
	}

	private void scanMediaFile(Uri uri) {
		IOUtils.scanMediaFile(getActivity(), uri);
	}

	/**
	 * Reads the source metadata in the background and caps it at 1280 wide, 720 high and a bitrate
	 * of 2,000,000. It shows a progress dialog and queues a CompressVideoJob whose id is kept for
	 * onSaveInstanceState. For example, 1920x1080 at 8,000,000 with rotation 90 becomes 1280x720,
	 * then is swapped to 720x1280, at 2,000,000.
	 */
	public void compressVideo(final VsMediaSource mediaSource, final File compressedFile, final TargetCallback targetCallback) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				MediaMetadataHelper metadataHelper = MediaMetadataHelper.forSource(mediaSource);
				int videoWidth = metadataHelper.getVideoWidth();
				int videoHeight = metadataHelper.getVideoHeight();
				int bitRate = metadataHelper.getBitrate();
				int rotation = metadataHelper.getVideoRotation();

				int newWidth = Math.min(videoWidth, 1280);
				int newHeight = Math.min(videoHeight, 720);
				int newBitRate = Math.min(bitRate, 2_000_000);

				// A rotation of 90 or 270 swaps the capped width and height.
				if (rotation == 90 || rotation == 270) {
					int temp = newWidth;
					newWidth = newHeight;
					newHeight = temp;
				}

				// Dialogs must be shown from runOrQueue, not from this background thread.
				runOrQueue(new Runnable() {
					@Override
					public void run() {
						GenericDialogFragment.showDialogNonRetained(getActivity(), getString(R.string.submit_video_compress_progress), true);
					}
				});

				CompressVideoJob job = new CompressVideoJob(
						mediaSource,
						compressedFile,
						newWidth,
						newHeight,
						newBitRate,
						targetCallback,
						new VideoCompressor.ProgressListener() {
							@SuppressLint("WrongThread")
							@Override
							public boolean onProgress(int percent) {
								// Returns false once the fragment is detached, and otherwise
								// passes on onCompressProgress's result.
								return !isDetached() && onCompressProgress(percent);
							}
						}
				);
				compressJobId = job.getId();
				VoiceStormApp.getInstance().getJobManager().addJobInBackground(job);

				Log.d("ImageTaskFragment", "compressVideo: compressing to: width: " + newWidth + ", height: " + newHeight + ", bitRate: " + newBitRate + ", with rotation: " + rotation);

				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Finds the progress dialog, or shows it again if it is missing, then sets the percent.
	 * canceled is never changed in this method, so it returns false.
	 */
	private boolean onCompressProgress(int progress) {
		boolean canceled = false;
		GenericDialogFragment dialogFragment = (GenericDialogFragment) getFragmentManager().findFragmentByTag(GenericDialogFragment.FRAGMENT_TAG);
		if (dialogFragment == null) {
			dialogFragment = GenericDialogFragment.showDialogNonRetained(getActivity(), getString(R.string.submit_video_compress_progress), true);
		}
		if (dialogFragment != null) {
			dialogFragment.setProgress(progress);
		}
		return canceled;
	}

	/**
	 * Builds the metadata helper off the main thread. A failure is logged and delivers null. The
	 * callback then receives the helper, which may be null, through runOrQueue on the main side.
	 */
	public void loadMediaMetadata(final VsMediaSource mediaSource, final Callback callback) {
		new AsyncTask<Void, Void, MediaMetadataHelper>() {
			@Override
			protected MediaMetadataHelper doInBackground(Void... voids) {
				MediaMetadataHelper mediaMetadataHelper = null;
				try {
					mediaMetadataHelper = MediaMetadataHelper.forSource(mediaSource);
				} catch (Exception e) {
					Log.e("ImageTaskFragment", "MediaMetadataHelper.create: " + mediaSource, e);
				}
				return mediaMetadataHelper;
			}

			@Override
			protected void onPostExecute(MediaMetadataHelper mediaMetadataHelper) {
				onLoaded(mediaMetadataHelper);
			}

			protected void onLoaded(final MediaMetadataHelper mediaMetadataHelper) {
				if (callback != null) {
					runOrQueue(new Runnable() {
						@Override
						public void run() {
							callback.invokeActivity(getActivity(), mediaMetadataHelper);
						}
					});
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Writes only the fields that are set. The callback is stored as a Parcelable. onCreate reads
	 * back every key except the compression job id.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			if (callback != null) {
				outState.putParcelable("BUNDLE_CALLBACK", callback);
			}

			if (imageUri != null) {
				outState.putParcelable("com.garlevio.android.voicestorm.ImageUri", imageUri);
			}

			if (!TextUtils.isEmpty(compressJobId)) {
				outState.putString("BUNDLE_COMPRESS_JOB_ID", compressJobId);
			}

			if (args != null) {
				outState.putBundle("BUNDLE_ARGS", args);
			}

			if (imageFile != null) {
				outState.putString("BUNDLE_IMAGE_FILE", imageFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Keys missing from the saved state leave their fields null, so a fresh instance starts with
	 * no pending request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			callback = savedInstanceState.getParcelable("BUNDLE_CALLBACK");
			imageUri = savedInstanceState.getParcelable("com.garlevio.android.voicestorm.ImageUri");
			args = savedInstanceState.getBundle("BUNDLE_ARGS");
			String imageFilePath = savedInstanceState.getString("BUNDLE_IMAGE_FILE");
			if (imageFilePath != null) {
				imageFile = new File(imageFilePath);
			}
		}
	}

	/**
	 * These codes are shared by startActivityForResult and requestPermissions, so both result
	 * paths can dispatch on the same values. The two capture codes serve both paths.
	 */
	private static class RequestCode {
		public static final int RequestPickImage = 10;
		public static final int RequestPickVideo = 11;
		public static final int RequestCaptureImage = 20;
		public static final int RequestCaptureVideo = 21;

		public static final int RequestResizeImage = 32;
	}
}
