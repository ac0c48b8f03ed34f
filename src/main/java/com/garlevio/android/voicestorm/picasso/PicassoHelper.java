/*
 * Gathers Picasso-based image work for the app. It loads user avatars and the default logo,
 * downloads images to files on a background task, and chooses between an image, web or video view
 * to show a post's media. A single shared instance holds the application context weakly.
 * `withContext` must run before any instance method that calls `getContext`. `initPicasso`
 * installs the global Picasso instance with a memory cache sized from the heap limit.
 */
package com.garlevio.android.voicestorm.picasso;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.garlevio.android.voicestorm.BaseWebChromeClient;
import com.garlevio.android.voicestorm.PostMediaHelper;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.customviews.VideoPlayerView;
import com.garlevio.android.voicestorm.utils.IOUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.android.voicestorm.viewpost.MediaInfo;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.sage.voices.R;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PicassoHelper {
	/**
	 * Cache budget in bytes, 12% of the maximum heap. With a 256 MB heap this is about 30.7 MB.
	 */
	private static final int maxCacheSize = (int)(Runtime.getRuntime().maxMemory()*0.12);
	private static final String TAG = PicassoHelper.class.getSimpleName();
	/**
	 * Every `withContext` call returns this same object and replaces its stored context.
	 */
	private static PicassoHelper instance = new PicassoHelper();
	private BaseWebChromeClient webChromeClient;
	private WebViewClient defaultWebViewClient;

	private WeakReference<Context> contextRef;
	private Cache cache;

	public PicassoHelper() {
		defaultWebViewClient = new WebViewClient();
		webChromeClient = new BaseWebChromeClient();
	}

	public static PicassoHelper withContext(Context context) {
		if(context == null) throw new IllegalArgumentException("Context cannot be null");

		// Only the application context is kept, so an activity is never held. Because it is a weak
		// reference, `getContext` can still return null once it is collected.
		instance.contextRef = new WeakReference<>(context.getApplicationContext());
		return instance;
	}

	public static void loadUserAvatar(DsApiUserOverview user, ImageView view) {
		if(view != null && user != null) {
			// The URL is null when the user has no picture map, and `loadImage` then draws the
			// placeholder avatar.
			String url = user.profilePictureImages != null ? user.profilePictureImages.get("Square80").url : null;
			loadImage(user.userId, url, view, CircleTransformation.getInstance());
		}
	}
	/**
	 * A non-empty URL is loaded directly. Otherwise a placeholder drawable is shown over a colour
	 * derived from the user id, so `userId` matters only in that case. Both paths default to a
	 * circle shape and scale to fit within 1500x1500 while keeping the aspect ratio.
	 */
	public static void loadImage(long userId, String url, ImageView view, @Nullable Transformation transformation) {
		if(!TextUtils.isEmpty(url)) {
			Picasso.with(view.getContext())
					.load(url)
					.transform(transformation != null ? transformation : CircleTransformation.getInstance())
					.resize(1500, 1500)
					.centerInside()
					.into(view);
		} else {
			Resources r = view.getResources();
			Picasso.with(view.getContext())
					.load(R.drawable.ic_user)
					.transform(BackgroundColorTransformation
							.forColor(ResourcesCompat.getColor(r, Utilities.getUserColor(userId), null)))
					.transform(transformation != null ? transformation : CircleTransformation.getInstance())
					.resize(1500, 1500)
					.centerInside()
					.into(view);
		}
	}

	public static void loadDefaultImage(ImageView view) {
		String logoUrl = DsApiHelper.getSquareLogoUrl(DsApiSettings.getInstance());
		if(!TextUtils.isEmpty(logoUrl)) {
			// The -1 user id only matters on the empty-URL path, which this branch never takes.
			loadImage(-1, logoUrl, view, RoundedTransformation.getInstance());
		} else {
			view.setImageBitmap(DsApiUtilities.getSquareAppLogo(view.getContext()));
		}
	}

	/**
	 * Downloads each URL in order on an AsyncTask worker and saves it as a JPEG at quality 90 in a
	 * new photo file. Each file is registered with the media scanner, and the list of file URIs is
	 * then passed to the callback on the main thread.
	 */
	public static void saveImagesAsync(final Activity activity, final FragmentCallback callback, String...imageUrls){
		AsyncTask<String, Integer, List<Uri>> task = new AsyncTask<String, Integer, List<Uri>>(){

			@Override protected List<Uri> doInBackground(final String...arg0) {
				return downloadImages(arg0);
			}

			@Override protected void onPostExecute(final List<Uri> parameter) {
				deliverResult(parameter);
			}

			protected List<Uri> downloadImages(String...urls) {
				List<Uri> uris = new ArrayList<>(urls.length);
				for(String url : urls) {
					// If the task is cancelled, AsyncTask calls `onCancelled` instead of
					// `onPostExecute`, so the callback does not receive the list.
					if(isCancelled()) break;
					try {
						// `get()` loads synchronously, which is acceptable here only because this
						// runs on the worker thread.
						Bitmap bitmap = Picasso.with(
								activity).load(url).get();
						if(bitmap == null) throw new Exception("Getting image failed : Bitmap null");
						File imageFile = IOUtils.createPhotoFile();
						Uri uri = Uri.fromFile(imageFile);
						FileOutputStream fos = new FileOutputStream(imageFile);

						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.flush();
						fos.close();
						IOUtils.scanMediaFile(activity, uri);
						uris.add(uri);
						publishProgress(uris.size());
					} catch(Exception e) {
						e.printStackTrace();
						// A single failure discards the whole list, and the callback receives
						// null. Files already written for earlier URLs stay on disk.
						uris = null;
						break;
					}
				}
				return uris;
			}

			protected void deliverResult(List<Uri> uris) {
				if(callback != null) callback.invokeActivity(activity, uris);
			}
		};
		task.execute(imageUrls);
	}

	/**
	 * Binds the given mediaInfo to the given views. This will basically determine which view is appropriate for this
	 * mediaInfo and then Picasso the image or init the webview.
	 *
	 * @param imageView
	 * @param webView
	 * @param dsApiImageInfo
	 * @return true if the mediaInfo was actually "bound", false otherwise
	 */
	public boolean bindMedia(final ImageView imageView, final WebView webView, final DsApiImageInfo dsApiImageInfo) {
		// The MediaInfo has no post media, so only the GIF branch or the plain-image branch of
		// `bindMediaViews` can apply.
		return bindMediaViews(imageView, webView, null, new MediaInfo(dsApiImageInfo, null));
	}

	/**
	 * Binds the given mediaInfo to the given views. This will basically determine which view is appropriate for this
	 * mediaInfo and then Picasso the image or init the webview.
	 *
	 * @param imageView
	 * @param webView
	 * @param exoPlayerView
	 * @param mediaInfo
	 * @return true if the mediaInfo was actually "bound", false otherwise
	 */

	public boolean bindMediaViews(final ImageView imageView, final WebView webView, final VideoPlayerView exoPlayerView, final
	MediaInfo mediaInfo) {
		// The branches are tried in order: a GIF in the web view, then playable video in the
		// player, then other post media in the web view, and finally a plain image. The method
		// returns true whenever media exists, even when no branch matched, for example because the
		// needed view was null.
		if(mediaInfo == null || !mediaInfo.hasMedia()) {
			// hide everything
			ViewUtils.hideViews(imageView, webView, exoPlayerView);
			return false;
		}

		if(webView != null && mediaInfo.isImageMimeType("image/gif")) {
			// The GIF sits in an HTML img tag so the web view animates it. The URL is HTML-encoded
			// so quotes cannot break the attribute, and the style scales the image down to the
			// view's width.
			webView.loadDataWithBaseURL(null, "<style>img { max-width: 100%; height: auto; width: auto;} </style> <center><img " +
					"src=\"" + TextUtils.htmlEncode(mediaInfo.imageInfo.url) + "\"></img></center>", "text/html", "utf-8", null);
			webView.setWebViewClient(defaultWebViewClient);
			webView.setVisibility(View.VISIBLE);
			// Returning true consumes every touch, so the web view itself never scrolls or reacts.
			// A finger lift is passed on as a click on the parent view.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						((View)webView.getParent()).performClick();
					}
					return true;
				}
			});
			ViewUtils.hideViews(imageView, exoPlayerView);
		}
		else if(exoPlayerView != null && mediaInfo.hasPostMedia() && PostMediaHelper.NativeVideoMediaHelper.isPlayableMedia(mediaInfo.postMedia)) {
			mediaInfo.applySize(exoPlayerView.getLayoutParams());
			exoPlayerView.setVisibility(View.VISIBLE);
			ViewUtils.hideViews(imageView, webView);

			// The poster image is shown first. The player is made INVISIBLE rather than GONE, so
			// it keeps its size. If the poster fails to load, the image view takes the player's
			// width and height.
			if(mediaInfo.hasImage()) {
				Picasso.with(getContext()).load(mediaInfo.imageInfo.url).into(imageView, new Callback() {
					@Override public void onSuccess() {}

					@Override public void onError() {
						ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
						layoutParams.width = exoPlayerView.getLayoutParams().width;
						layoutParams.height = exoPlayerView.getLayoutParams().height;
						imageView.setLayoutParams(layoutParams);
					}
				});
				imageView.setVisibility(View.VISIBLE);
				exoPlayerView.setVisibility(View.INVISIBLE);

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						exoPlayerView.addEventListener(new VideoPlayerView.EmptyVideoPlayerEventListener() {
							// The poster reappears over the player once playback ends.
							@Override public void onPlaybackEnded() {
								imageView.setVisibility(View.VISIBLE);
							}
						});
						// A height below 1 means no size was applied, so the player takes the
						// poster's size and occupies the same area.
						if(exoPlayerView.getLayoutParams().height < 1) {
							ViewUtils.copySize(imageView, exoPlayerView);
						}
						imageView.setVisibility(View.INVISIBLE);
						exoPlayerView.setVisibility(View.VISIBLE);
						exoPlayerView.performClick();
					}
				});
			}
		}
		else if(webView != null && mediaInfo.hasPostMedia()) {
			mediaInfo.applySize(webView.getLayoutParams());
			webView.setVisibility(View.VISIBLE);
			ViewUtils.hideViews(imageView, exoPlayerView);
			// a new client for each use, so that every page gets its own onPageFinished callback
			webView.setWebViewClient(new CenterTouchWebViewClient());
			webView.setWebChromeClient(webChromeClient);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);

			if(mediaInfo.hasImage()) {

				// The thumbnail stands in for the web content. The HTML in `mediaInfo.label` is
				// loaded only when the thumbnail is tapped.
				Picasso.with(getContext()).load(mediaInfo.imageInfo.url).into(imageView, new DefaultCallback(imageView));

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						if(webView.getLayoutParams().height < 1) {
							ViewUtils.copySize(imageView, webView);
						}
						webView.loadDataWithBaseURL(null, mediaInfo.label, "text/html", "utf-8", null);
						imageView.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
					}
				});

				// This hides the web view that was made visible above, so only the thumbnail shows
				// at first. Without an image, the web view stays visible.
				webView.setVisibility(View.GONE);
			}
		}
		else if(imageView != null && mediaInfo.hasImage()) {
			Picasso.with(getContext()).load(mediaInfo.imageInfo.url).into(imageView, new DefaultCallback(imageView));
			ViewUtils.hideViews(webView, exoPlayerView);
		}

		return true;
	}

	/**
	 * The view is held weakly so a pending load does not keep it alive. A successful load shows
	 * the view, and a failed load removes it from the layout.
	 */
	public static class DefaultCallback implements Callback {
		WeakReference<ImageView> viewRef;

		public DefaultCallback(ImageView view) {
			viewRef = new WeakReference<>(view);
		}

		@Override public void onSuccess() {
			if(viewRef.get() != null) {
				viewRef.get().setVisibility(View.VISIBLE);
			}
		}

		@Override public void onError() {
			if(viewRef.get() != null) {
				viewRef.get().setVisibility(View.GONE);
			}
		}
	}

	public Context getContext() {
		return contextRef.get();
	}

	/**
	 * Needs a context from `withContext`. Picasso accepts a singleton only once, and only before
	 * its first use, otherwise `setSingletonInstance` throws an IllegalStateException.
	 */
	public void initPicasso() {
		cache = new BitmapLruCache(maxCacheSize);
		Picasso.Builder builder = new Picasso.Builder(getContext()).memoryCache(cache);
		builder.listener(new Picasso.Listener() {

			@Override
			public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
				Log.e(TAG, "onImageLoadFailed: picasso: " + picasso + ", uri: " + uri + ", exception: " + exception);


			}
		});
		Picasso.setSingletonInstance(builder.build());

	}

	/**
	 * Picasso's LruCache measures its limit in bytes. This override only delegates to the parent.
	 */
	private class BitmapLruCache extends LruCache {
		public BitmapLruCache(int maxByteCount) {
			super(maxByteCount);
		}

		@Override
		public void set(String key, Bitmap bitmap) {
			super.set(key, bitmap);
		}
	}

	private class CenterTouchWebViewClient extends WebViewClient {
		@Override public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// once the page has loaded, send a fake tap to the center of the web view
			final long downTime = SystemClock.uptimeMillis();
			// Integer division happens before the conversion to float. A width of 301 gives 150.0.
			final float fakeX = view.getWidth()/2;
			final float fakeY = view.getHeight()/2;
			MotionEvent motionEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, fakeX, fakeY, 0);
			motionEvent.setSource(InputDevice.SOURCE_CLASS_POINTER);
			// Both events share the same coordinates, and the lift comes 2 ms after the press, so
			// the view receives a short tap. The pointer source makes them read as touch input.
			final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime + 2, MotionEvent.ACTION_UP, fakeX, fakeY, 0);
			upEvent.setSource(InputDevice.SOURCE_CLASS_POINTER);
			view.dispatchTouchEvent(motionEvent);
			view.dispatchTouchEvent(upEvent);
		}
	}
}
