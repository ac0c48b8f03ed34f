/*
 * Runs the server calls behind the post screens on background AsyncTasks and hands each result
 * back to the hosting activity through a Callback, always passing delivery through runOrQueue. The
 * fragment has no view and is retained, so one instance lives under FRAGMENT_TAG. It loads posts
 * and tags, imports posts, and records view events. It publishes a post by creating it first and
 * only then uploading an image or video against the new post id. It downloads documents through
 * DownloadManager and builds the post popup menu, whose share paths pick share text, may shorten
 * the post URL, then launch a share, email or image intent. Steps that need storage permission
 * park their argument in pendingPost or pendingDocumentInfo, request permission with a
 * RequestCodes value, and re-enter from onRequestPermissionsResult once it is granted.
 */
package com.garlevio.android.voicestorm.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.garlevio.android.voicestorm.BuildConfig;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.PopupMenu;
import com.garlevio.android.voicestorm.PostMediaHelper;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.media.MediaMetadataHelper;
import com.garlevio.android.voicestorm.media.VsMediaSource;
import com.garlevio.android.voicestorm.picasso.PicassoHelper;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.IOUtils;
import com.garlevio.android.voicestorm.utils.IntentUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.android.voicestorm.viewpost.ViewPostFullActivity;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiDocument;
import com.garlevio.dsapi.v1.type.DsApiDocumentInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostTag;
import com.garlevio.dsapi.v1.type.DsApiPostTags;
import com.garlevio.dsapi.v1.type.DsApiPosts;
import com.garlevio.dsapi.v1.type.DsApiProviderReaction;
import com.garlevio.dsapi.v1.type.DsApiShortenUrl;
import com.garlevio.dsapi.v1.type.DsApiStartUploadPostVideo;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.sage.voices.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * TaskFragment-based unifying support class for the Post UIs.
 */
public class PostTaskFragment extends TaskFragment {
    /**
     * Tag under which the single instance is registered, so that findOrCreate can look it up again
     * instead of adding a second copy.
     */
    public static final String FRAGMENT_TAG = PostTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";
    private static final String LOG_TAG = PostTaskFragment.class.getSimpleName();

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, or creates, retains and adds a
     * new one. Callers go through this method rather than the constructor, so the screens of one
     * activity share one task host.
     */
    public static PostTaskFragment findOrCreate(FragmentManager fragmentManager) {
        PostTaskFragment fragment = (PostTaskFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PostTaskFragment();
            // Retaining the instance keeps it, and the callbacks its running tasks close over,
            // across configuration changes such as rotation.
            fragment.setRetainInstance(true);
            // Added with a tag but no container, so the fragment never inflates a view and works
            // purely as a task host.
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
        }
        return fragment;
    }


    /**
     * Rejects a null id with NullPointerException and an empty id with IllegalArgumentException
     * before any network work starts. The messages name loadPosts because both loadPost and
     * loadPosts check their ids here.
     */
    private static void validatePostId(String postId) {
        if (postId == null) {
            throw new NullPointerException("PostTaskFragment: loadPosts: postId can't be null");
        }
        if (postId.isEmpty()) {
            throw new IllegalArgumentException("PostTaskFragment: loadPosts: postId can't be empty");
        }
    }

    /**
     * Checks every id and throws on the first bad one, so nothing is fetched when any id is
     * invalid. An empty list passes, and a null list throws from the for-each loop.
     */
    private static void validatePostIds(List<String> postIds) {
        for (String postId: postIds) {
            validatePostId(postId);
        }
    }

    /**
     * Wraps the single id in a one-element list and reuses loadPosts, so the callback receives a
     * list in both cases.
     */
    public void loadPost(String postId, Callback callback) {
        validatePostId(postId);
        List<String> postIds = new ArrayList<>(1);
        postIds.add(postId);
        loadPosts(postIds, callback);
    }

    /**
     * Fetches the posts on the thread pool, then calls callback.invokeActivity with the current
     * activity, the response and the original id list. The caller can therefore match results to
     * the ids it asked for.
     */
    public void loadPosts(final List<String> postIds, @NonNull final Callback callback) {
        validatePostIds(postIds);
        new AsyncTask<Void, Void, DsApiResponse<DsApiPosts>>() {
            @Override
            protected DsApiResponse<DsApiPosts> doInBackground(Void... params) {
                // The id list and the fixed 209 are passed through unchanged; the response is
                // logged whether it succeeded or failed.
                DsApiResponse<DsApiPosts> response = DsApiMethods.getPosts(postIds, 209, null);
                DsApiUtilities.logResponse(LOG_TAG, "getPosts", response);
                return response;
            }

            @Override
            protected void onPostExecute(final DsApiResponse<DsApiPosts> response) {
                // getActivity() is read inside the runnable, when runOrQueue runs it, rather than
                // when the task finished.
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeActivity(getActivity(), response, postIds);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same pattern as loadPosts without arguments: fetch all post tags in the background, log,
     * then hand the response to the callback's activity.
     */
    public void loadPostTags(@NonNull final Callback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiPostTags>>() {
            @Override
            protected DsApiResponse<DsApiPostTags> doInBackground(Void... params) {
                DsApiResponse<DsApiPostTags> response = DsApiMethods.getPostTags();
                DsApiUtilities.logResponse(LOG_TAG, "getPostTags", response);
                return response;
            }

            @Override
            protected void onPostExecute(final DsApiResponse<DsApiPostTags> response) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeActivity(getActivity(), response);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Document waiting for the write-storage grant; onRequestPermissionsResult passes it back into
     * downloadDocument once the download request code is granted.
     */
    DsApiDocumentInfo pendingDocumentInfo;

    /**
     * Downloads a document in two steps: ask the server for the document's URL, then enqueue that
     * URL with the system DownloadManager. A null documentInfo is only logged. The whole body runs
     * through runOrQueue because it needs a context and may request permissions.
     */
    public void downloadDocument(final DsApiDocumentInfo documentInfo) {
        if (documentInfo == null) {
            Log.i(LOG_TAG, "documentInfo is null");
            return;
        }

        runOrQueue(new Runnable() {
            @Override
            public void run() {
                // Without write-storage permission nothing is fetched. The document is stored and
                // permission requested with WRITE_EXTERNAL_FOR_DOWNLOAD (3 * 3 = 9), and a grant
                // calls this method again with the stored document.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    pendingDocumentInfo = documentInfo;
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCodes.WRITE_EXTERNAL_FOR_DOWNLOAD);
                } else {
                    // The toast is shown as soon as the fetch starts, before the server or
                    // DownloadManager has reported anything.
                    ViewUtils.showToast(getContext(), getString(R.string.document_downloaded));
                    // The application context is taken on the main thread so the worker thread can
                    // reach the download service without touching the fragment.
                    final Context appContext = getContext().getApplicationContext();
                    new AsyncTask<Void, Void, DsApiResponse<DsApiDocument>>() {
                        @Override
                        protected DsApiResponse<DsApiDocument> doInBackground(Void... params) {
                            // The enqueue happens on the worker thread right after the fetch, and
                            // only when the response has a result.
                            DsApiResponse<DsApiDocument> response = DsApiMethods.getDocument(documentInfo.id);
                            if (DsApiUtilities.hasResult(response)) {
                                DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                // The download URL comes from the server response, while MIME type
                                // and title come from the caller's documentInfo.
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(response.result.url));
                                request.allowScanningByMediaScanner();
                                request.setMimeType(documentInfo.mimeType);
                                request.setTitle(documentInfo.fileName);
                                request.setVisibleInDownloadsUi(true);
                                // Keeps the system notification visible during the download and
                                // after it completes.
                                request.setNotificationVisibility(
                                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                downloadManager.enqueue(request);
                            }
                            return response;
                        }

                        @Override
                        protected void onPostExecute(final DsApiResponse<DsApiDocument> response) {
                            // Success needs no UI work here; on failure the error goes to
                            // performRequest, run through runOrQueue like the other
                            // activity-facing work.
                            if (!DsApiUtilities.hasResult(response)) {
                                runOrQueue(new Runnable() {
                                    @Override
                                    public void run() {
                                        performRequest(true, null, null, response.error);
                                    }
                                });
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * Kept for createCallback, which names this method as a string so a failed request can refer
     * back to it with the same arguments.
     */
    @CallbackKeep
    public void sendEventPostViewed(final String postId, final String eventReason, final String eventInfo) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, DsApiResponse<DsApiSuccess>>() {
                    @Override
                    protected DsApiResponse<DsApiSuccess> doInBackground(Void... params) {
                        // A null eventReason means Organic; any other value must be the exact name
                        // of a UserActivityReasonEnum constant, or valueOf throws on the worker
                        // thread.
                        return DsApiMethods.recordPostView(postId, null,
                                DsApiEnums.UserActivitySourceEnum.Android,
                                eventReason != null ? DsApiEnums.UserActivityReasonEnum.valueOf(eventReason) : DsApiEnums.UserActivityReasonEnum.Organic, eventInfo);
                    }

                    @Override
                    protected void onPostExecute(final DsApiResponse<DsApiSuccess> response) {
                        if (DsApiUtilities.hasResult(response)) {
                            // The post is marked viewed in Caches only after the server accepts
                            // the event.
                            Caches.markPostViewed(postId);
                        } else {
                            // On failure the error goes to performRequest with a callback naming
                            // this method and its three original arguments.
                            performRequest(false, null, createCallback("sendEventPostViewed").setArgsAndReturn(postId, eventReason, eventInfo), response.error);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    @CallbackKeep
    public void sendEventDiscussionViewed(final String postId, final String eventReason, final String eventInfo) {
        // Only a cached post can be checked. A post missing from Caches, one without internal
        // discussions, or one not yet Published sends nothing at all.
        DsApiPost post = Caches.getPost(postId);
        if (post != null && post.internalDiscussionsEnabled && post.getApprovalState()== DsApiEnums.ApprovalStateEnum.Published) {
            new AsyncTask<Void, Void, DsApiResponse<DsApiSuccess>>() {
                @Override
                protected DsApiResponse<DsApiSuccess> doInBackground(Void... params) {
                    // Reason handling matches sendEventPostViewed: null becomes Organic, otherwise
                    // the value is parsed as an enum constant name.
                    return DsApiMethods.recordDiscussionView(postId, null, DsApiEnums.UserActivitySourceEnum.Android, eventReason != null ? DsApiEnums.UserActivityReasonEnum.valueOf(eventReason) : DsApiEnums.UserActivityReasonEnum.Organic, eventInfo);
                }

                @Override
                protected void onPostExecute(DsApiResponse<DsApiSuccess> response) {
                    if (!DsApiUtilities.hasResult(response)) {
                        // Only failures reach performRequest, again with a callback naming this
                        // method and its arguments; success leaves no local trace.
                        performRequest(false, null, createCallback("sendEventDiscussionViewed").setArgsAndReturn(postId, eventReason, eventInfo), response.error);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Imports an external item as a post by id and returns externalId, the caller's extras and the
     * response to the callback unchanged, so the caller can tell which import finished.
     */
    public void importPost(final String externalId, final Bundle extras, @NonNull final Callback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiPost>>() {
            @Override
            protected DsApiResponse<DsApiPost> doInBackground(Void... params) {
                DsApiResponse<DsApiPost> response = DsApiMethods.importPost(externalId, null, null, null, null, null, null);
                // Renames a generic rate_limited error code to rate_limited_post_import before
                // logging, so callers see an import-specific code.
                ErrorUtils.replaceErrorCode(response.error, "rate_limited", "rate_limited_post_import");
                DsApiUtilities.logResponse(LOG_TAG, "postPostImport", response);
                return response;
            }

            @Override
            protected void onPostExecute(final DsApiResponse<DsApiPost> response) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeActivity(getActivity(), externalId, extras, response);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Publishes a post in one background task: sendPost creates it from modifyPost's fields plus
     * the explicit arguments, then any image and video are uploaded against the returned postId.
     * The callback gets both the create response and the last upload response, which stays null
     * when no media was given.
     */
    public void publishPost(
            final Context context,
            final String tagLine,
            final String title,
            final String broadcastId,
            final List<DsApiPostTag> tags,
            final DsApiPost modifyPost,
            final Long returnContentId,
            final boolean triggerNotificationsOnSave,
            final Uri imageUri,
            final VsMediaSource videoSource,
            final List<Long> audienceGroupIds,
            @NonNull final Callback callback
    ) {
        new AsyncTask<Void, Integer, PostUploadResult>() {
            @Override
            protected PostUploadResult doInBackground(Void... params) {
                // Holds whichever media upload ran last, image or video.
                DsApiResponse<DsApiSuccess> video = null;
                DsApiResponse<DsApiPost> post = sendPost(
                        tagLine,
                        title,
                        broadcastId,
                        tags,
                        modifyPost,
                        returnContentId,
                        triggerNotificationsOnSave,
                        audienceGroupIds);
                // Media is uploaded only when the create call returned a post, because every
                // upload needs its postId.
                if (DsApiUtilities.hasResult(post)) {
                    String imageSavedTo = null;
                    if (imageUri != null) {
                        // The URI string is kept so it can be recorded as the post's image if the
                        // upload succeeds.
                        video = uploadPostImage(context, post.result.postId, imageUri);
                        imageSavedTo = imageUri.toString();
                    }
                    if (videoSource != null) {
                        // This changes only the post object returned to the callback; the create
                        // request has already been sent by this point.
                        post.result.setPostType(DsApiEnums.ArticleTypeEnum.Video);
                        // With both an image and a video, this assignment replaces the image
                        // response, so success below is judged on the video upload.
                        video = uploadPostVideo(context, post.result.postId, videoSource);
                    }
                    // Records the local image URI under "Original" only when an image URI was
                    // given and the last upload response has a result.
                    if (DsApiUtilities.hasResult(video) && !TextUtils.isEmpty(imageSavedTo)) {
                        DsApiImageInfo imageInfo = new DsApiImageInfo();
                        imageInfo.url = imageSavedTo;
                        post.result.images.put("Original", imageInfo);
                    }
                }
                // Returned even when creation failed, in which case uploadResponse is null and the
                // callback inspects postResponse.
                return new PostUploadResult(post, video);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
            }

            @Override
            protected void onPostExecute(final PostUploadResult result) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeActivity(getActivity(), result.postResponse, result.uploadResponse);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Attaches an image to an existing post. An http(s) URI is passed to the server as a URL to
     * fetch, content and file URIs are read into memory and uploaded as bytes, and any other
     * scheme returns null after a warning.
     */
    @WorkerThread
    private DsApiResponse<DsApiSuccess> uploadPostImage(Context context, String postId, Uri imageUri) {
        DsApiResponse<DsApiSuccess> imageResponse = null;
        String scheme = imageUri.getScheme();

        // Remote images never go through the device: only the URI string is sent.
        if (Utilities.isHttpScheme(scheme)) {
            imageResponse = DsApiMethods.setPostImageUrl(postId, imageUri.toString());
            DsApiUtilities.logResponse(LOG_TAG, "postPostImageUrl", imageResponse);
        } else {
            final boolean contentScheme = "content".equalsIgnoreCase(scheme);
            // The two flags exclude each other, so a URI takes at most one of the read paths
            // below.
            final boolean fileScheme = !contentScheme && "file".equalsIgnoreCase(scheme);
            byte[] imageData = null;

            if (contentScheme) {
                imageData = IOUtils.readContentUriBytes(context, imageUri);
            } else if (fileScheme) {
                imageData = IOUtils.readFileBytes(context, imageUri.getPath());
            }

            if (imageData != null) {
                // The resolver may not know a type, for example for file URIs, and image/jpeg is
                // then used as the content type.
                String contentType = context.getContentResolver().getType(imageUri);
                imageResponse = DsApiMethods.uploadPostImage(postId, imageData, contentType != null? contentType : "image/jpeg");
                DsApiUtilities.logResponse(LOG_TAG, "putPostImage", imageResponse);
            } else {
                // Reached for unsupported schemes and when reading the content or file gave no
                // bytes; the method then returns null.
                Log.w(LOG_TAG, "postPost: unable to process Uri scheme: " + scheme);
            }
        }

        return imageResponse;
    }

    /**
     * Uploads a video in three server steps: start the upload with type and size to get a target
     * URL and a ticket, stream the bytes to that URL, then complete the upload with the ticket and
     * the video's width, height and duration. The response of the first failing step is returned.
     */
    @WorkerThread
    private DsApiResponse<DsApiSuccess> uploadPostVideo(Context context, String postId, VsMediaSource videoSource) {
        DsApiResponse<DsApiSuccess> toReturn;
        long bytes;
        // File sources keep this default type; URI sources take the type the content resolver
        // reports.
        String contentType = "video/mp4";
        if (videoSource instanceof VsMediaSource.FileMediaSource) {
            bytes = ((VsMediaSource.FileMediaSource) videoSource).getFile().length();
        } else if (videoSource instanceof VsMediaSource.UriMediaSource) {
            Uri videoUri = ((VsMediaSource.UriMediaSource) videoSource).getUri();
            // The byte count is sent in the start request and to uploadStream, so it must be known
            // before any data is read.
            bytes = Utilities.getUriSize(VoiceStormApp.getInstance(), videoUri);
            contentType = context.getContentResolver().getType(videoUri);
        } else {
            // Any other source subclass fails at once with invalid_media_source, so
            // openMediaStream is only reached for file and URI sources.
            return new DsApiResponse<>(new DsApiError("invalid_media_source"), null);
        }
        DsApiResponse<DsApiStartUploadPostVideo> videoStartResponse = DsApiMethods.startPostVideoUpload(postId, contentType, bytes);
        DsApiUtilities.logResponse("PostTaskFragment", "postPostStartVideo", videoStartResponse);
        if (DsApiUtilities.hasResult(videoStartResponse)) {
            // The URL to stream to comes from the start response; the progress listener given here
            // ignores its updates.
            toReturn = uploadMedia(context, videoSource, videoStartResponse.result.url, contentType, bytes, new IOUtils.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                }
            });
            if (DsApiUtilities.hasResult(toReturn)) {
                // Metadata is read from the source only after the bytes are uploaded, and is sent
                // together with the start response's ticket to complete the upload.
                MediaMetadataHelper mediaMetadataHelper = MediaMetadataHelper.forSource(videoSource);
                int width = mediaMetadataHelper.getVideoWidth();
                int height = mediaMetadataHelper.getVideoHeight();
                long duration= mediaMetadataHelper.getDuration();
                DsApiResponse<DsApiSuccess> videoCompleteResponse = DsApiMethods.completePostVideo(postId, videoStartResponse.result.ticket, width, height, contentType, duration);
                DsApiUtilities.logResponse("PostTaskFragment", "postPostCompleteVideo", videoCompleteResponse);
                toReturn = videoCompleteResponse;
            }
        } else {
            // A failed start is turned into a DsApiSuccess-typed response carrying the same error
            // and exception.
            toReturn = new DsApiResponse<>(videoStartResponse.error, videoStartResponse.exception);
        }
        return toReturn;
    }

    /**
     * Uploads the bytes of the media source to the given URL.
     */
    private DsApiResponse<DsApiSuccess> uploadMedia(Context context, VsMediaSource source, String url, String contentType, long bytes, IOUtils.ProgressListener progressListener) {
        // Opening the stream and uploading share one try, so an IOException from either becomes a
        // response wrapping that exception.
        DsApiResponse<DsApiSuccess> response;
        try {
            boolean result = IOUtils.uploadStream(openMediaStream(context, source), url, contentType, bytes, progressListener);
            // A false result from uploadStream, with no exception, maps to the upload_video_error
            // code.
            response = result ? new DsApiResponse<>(new DsApiSuccess()) : new DsApiResponse<DsApiSuccess>(new DsApiError("upload_video_error"));
        } catch (IOException e) {
            Log.e("PostTaskFragment", "uploadMedia: uploading " + source, e);
            response = new DsApiResponse<>(e);
        }
        return response;
    }

    /**
     * Opens a stream over the media: a FileInputStream for file sources, the content resolver for
     * URI sources. Other source types give null.
     */
    private static InputStream openMediaStream(Context context, VsMediaSource source) throws FileNotFoundException {
        InputStream result = null;
        if (source instanceof VsMediaSource.FileMediaSource) {
            File videoFile = ((VsMediaSource.FileMediaSource) source).getFile();
            result = new FileInputStream(videoFile);
        } else if (source instanceof VsMediaSource.UriMediaSource) {
            Uri videoUri = ((VsMediaSource.UriMediaSource) source).getUri();
            result = context.getContentResolver().openInputStream(videoUri);
        }
        return result;
    }

    /**
     * For handling the HTTP bits of posting a Post to the server, without including the Media payload.
     */
    private static DsApiResponse<DsApiPost> sendPost(String tagLine, String title, String broadcastId, List<DsApiPostTag> tags, DsApiPost modifyPost, Long returnContentId, boolean triggerNotificationsOnSave, List<Long> audienceGroupIds) {
        // modifyPost must not be null, since every branch reads it, and it is changed in place for
        // native video posts. The explicit tagLine and title override the post's own, and the
        // post's tagLine is passed separately.
        boolean isSystemPost = false;
        String linkUrl = null;
        if (PostMediaHelper.NativeVideoMediaHelper.isNativeVideo(modifyPost)) {
            // native video posts are held pending and are not sharable
            modifyPost.setApprovalState(DsApiEnums.ApprovalStateEnum.Pending);
            linkUrl = modifyPost.permaLink;
            modifyPost.sharable = false;
            isSystemPost = true;
        }

        // video posts send their permaLink as the link URL
        linkUrl = modifyPost.getPostType() == DsApiEnums.ArticleTypeEnum.Video ? modifyPost.permaLink : linkUrl;

        // new posts without a provider or with a generic URL provider are sent as in-app posts
        String provider = modifyPost.provider;
        // Example: a new post (triggerNotificationsOnSave false) with provider "genericurl" or an
        // empty provider is sent as "InApp"; with the flag true the provider is sent unchanged.
        if (!triggerNotificationsOnSave && (TextUtils.isEmpty(provider) || provider.equalsIgnoreCase("GenericUrl"))) {
            provider = "InApp";
        }

        // approval state and sharability are only sent for edits and native video posts
        boolean preserveApprovalEtc = triggerNotificationsOnSave || isSystemPost;
        // Fields wrapped in triggerNotificationsOnSave checks are sent only when it is true,
        // otherwise null; the rest always come from modifyPost or the arguments.
        DsApiResponse<DsApiPost> response = DsApiMethods.createPost(title,
                modifyPost.tagLine, modifyPost.content,
                broadcastId,
                modifyPost.location, modifyPost.permaLink,
                null,
                tagLine,
                linkUrl,
                modifyPost.getPostType(),
                modifyPost.getPostBylineType(),
                provider,
                preserveApprovalEtc ? modifyPost.getApprovalState() : null,
                modifyPost.getDisplayMode(),
                preserveApprovalEtc ? modifyPost.sharable : null,
                triggerNotificationsOnSave ? modifyPost.modifiedDate : null,
                triggerNotificationsOnSave ? modifyPost.startDate : null,
                triggerNotificationsOnSave ? modifyPost.endDate : null,
                modifyPost.eventStartDate,
                modifyPost.eventEndDate,
                modifyPost.providerTimeStamp,
                triggerNotificationsOnSave ? modifyPost.receivedPublishPoints : null,
                triggerNotificationsOnSave ? modifyPost.suggestedShareText : null,
                triggerNotificationsOnSave ? modifyPost.shortSuggestedShareText : null,
                triggerNotificationsOnSave ? modifyPost.sharePoints : null,
                triggerNotificationsOnSave ? modifyPost.clickPoints : null,
                modifyPost.providerPostId,
                modifyPost.pageTemplateId,
                triggerNotificationsOnSave ? modifyPost.classification : null,
                returnContentId,
                triggerNotificationsOnSave ? modifyPost.shareWithImages : null,
                triggerNotificationsOnSave ? modifyPost.shareImagesOnly : null,
                null,
                modifyPost.links,
                tags,
                modifyPost.media,
                triggerNotificationsOnSave ? modifyPost.largeImageAssetId : null,
                triggerNotificationsOnSave ? modifyPost.language: null,
                null,
                triggerNotificationsOnSave ? modifyPost.author : null,
                null,
                null,
                audienceGroupIds,
                null);

        DsApiUtilities.logResponse(LOG_TAG, "postPost", response);

        return response;
    }

    /**
     * False for a null post and inside ViewPostFullActivity, whatever the post.
     */
    public static boolean canShowPostActions(FragmentActivity activity, DsApiPost post) {
        return post != null && !(activity instanceof ViewPostFullActivity);
    }

    public void openPostMenu(@NonNull final DsApiPost post) {
        // Flushes pending fragment transactions first, so fragments added by a recent findOrCreate
        // are attached before the menu is built.
        getFragmentManager().executePendingTransactions();
        showPostMenu(post, null);
    }

    /**
     * Native sharing needs three things: the post is shareable per PostViewHelper, it is not
     * image-only, and the community enables native mobile sharing.
     */
    private boolean canNativeShare(DsApiPost post) {
        return PostViewHelper.canSharePost(post) && !post.shareImagesOnly && DsApiSettings.getInstance().getCommunityInfo().enableNativeMobileSharing;
    }

    /**
     * Same as canNativeShare, but checks the community's share-by-email switch.
     */
    private boolean canShareByEmail(DsApiPost post) {
        return PostViewHelper.canSharePost(post) && !post.shareImagesOnly && DsApiSettings.getInstance().getCommunityInfo().enableShareByEmail;
    }

    /**
     * Menu ids: 1 native share, 2 broadcast, 3 email, 4 hide (given a second callback, which takes
     * the post), 7 report. A null anchor falls back to the toolbar's action menu view.
     */
    public void showPostMenu(@NonNull final DsApiPost post, @Nullable View anchor, @NonNull final Callback... callbacks) {
        // The items added depend on the post, the community settings, the current user and the
        // callback count; the click handler then dispatches on the item id.
        getFragmentManager().executePendingTransactions();
        PopupMenu.Builder builder = PopupMenu.create(getContext());
        if (canNativeShare(post)) {
            builder.addItem(1, R.string.post_menu_more_options);
        }
        if (canShareByEmail(post)) {
            builder.addItem(3, R.string.post_menu_email_post);
        }
        DsApiCurrentUser currentUser = DsApiCurrentUser.getInstance();
        // The broadcast item appears for users with the editBroadcast permission or the
        // canManageOrganization privilege.
        if (currentUser.getPermissions().editBroadcast || currentUser.getPrivileges().canManageOrganization) {
            builder.addItem(2, getString(R.string.post_menu_broadcast));
        }
        // Hide is offered only when a second callback exists, because case 4 below calls
        // callbacks[1].
        if (callbacks.length > 1) {
            builder.addItem(4, R.string.post_menu_hide);
        }
        builder.addItem(7, R.string.post_menu_report);
        // getHelperActivity() must return a helper with a toolbar when no anchor is passed.
        builder.setAnchorView(anchor != null ? anchor : PopupMenu.findActionMenuView(getHelperActivity().getToolbar()));
        builder.setOnMenuClickListener(new PopupMenu.OnPopupMenuClickListener() {
            @Override
            public void onMenuItemClick(int id, String menu, View header, int position) {
                switch (id) {
                    case 1:
                        // Despite its label, id 1 goes to shareNativePost and id 3 to
                        // shareLinkPost.
                        shareNativePost(post);
                        break;

                    case 3:
                        shareLinkPost(post);
                        break;

                    case 2:
                        ActivityHelper.launchActivityWithBundle(
                                getActivity(),
                                ActivityHelper.ActivityType.BroadcastCompose,
                                BundleBuilder.fromPairs()
                                        .putString("com.garlevio.android.voicestorm.PostId", post.postId)
                                        .build());
                        break;

                    case 7:
                        // Report has no title or share text, so performShare builds the email from
                        // the post's title, the current user and the shortened URL alone.
                        shortenAndShare(post.postId, null, null, ShareBy.EXTERNAL_EMAIL);
                        break;

                    case 4:
                        // The hide callback receives only the post; removing it from any list is
                        // left to the activity.
                        callbacks[1].invokeActivity(getActivity(), post);
                        break;

                    // Ids 5 and 6 are accepted but do nothing.
                    case 5:
                        break;

                    case 6:
                        break;

                    default:
                        // ids from 99 upwards are provider reactions
                        final DsApiProviderReaction[] reactions = PostViewHelper.getProviderReactions(getContext(), post);
                        if (reactions != null && reactions.length > 0) {
                            // Example: id 100 selects reactions[1], the second provider reaction.
                            final DsApiProviderReaction provider = reactions[id - 99];
                            callbacks[0].invokeActivity(getActivity(), post.postId, provider.getReactionType());
                        }
                        break;
                }
            }
        });
        builder.build().show();
    }

    /**
     * Post waiting for the write-storage grant; both the native and the email share paths use it,
     * so the most recent request overwrites it.
     */
    DsApiPost pendingPost;

    /**
     * Picks the share route by whether the post has a local image. With one, storage permission is
     * needed first, and the share is either the image alone or text with a shortened URL; without
     * one, it is text with a shortened URL.
     */
    private void shareNativePost(final DsApiPost post) {
        if (post == null) {
            Log.i(LOG_TAG, "post is null");
            return;
        }
        if (post.images != null && post.images.get("imageSizePostLocal") != null) {
            // Without permission the post is parked and WRITE_EXTERNAL_FOR_NATIVE (1 * 3 = 3) is
            // requested; a grant calls this method again with pendingPost.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                pendingPost = post;
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCodes.WRITE_EXTERNAL_FOR_NATIVE);
            } else {
                // Image-only posts skip URL shortening; the saved image is shared through the
                // NATIVE_EMAIL branch of onPathsToImageUri.
                if (post.shareImagesOnly) {
                    sharePostImage(post, ShareBy.NATIVE_EMAIL);
                } else {
                    // IMAGE_ONLY makes performShare save the local image and continue in the
                    // default branch of onPathsToImageUri with the shortened-URL text.
                    shortenAndShare(post.postId, post.title, pickShareText(post), ShareBy.IMAGE_ONLY);
                }
            }
        } else {
            // Posts without a local image share text plus the shortened URL through the
            // NATIVE_EMAIL branch of performShare.
            shortenAndShare(post.postId, post.title, pickShareText(post), ShareBy.NATIVE_EMAIL);
        }

    }

    /**
     * Decodes request codes made as count * WRITE_BY. Example: code 6 gives 6 % 3 == 0 and 6 / 3
     * == 2, so shareLinkPost(pendingPost) runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a granted first permission is acted on; a denial or an empty result array drops the
        // parked action without any message. A multiple of 3 beyond 9 passes this test but matches
        // no branch.
        if (requestCode % RequestCodes.WRITE_BY == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode / RequestCodes.WRITE_BY == RequestCodes.WRITE_COUNT_FOR_NATIVE) {
                shareNativePost(pendingPost);
            } else if (requestCode / RequestCodes.WRITE_BY == RequestCodes.WRITE_COUNT_FOR_EMAIL) {
                shareLinkPost(pendingPost);
            } else if (requestCode / RequestCodes.WRITE_BY == RequestCodes.WRITE_COUNT_FOR_DOWNLOAD) {
                downloadDocument(pendingDocumentInfo);
            }
        }
    }

    /**
     * Chooses share text by priority: a random entry from suggestedShareTextList, then
     * suggestedShareText, then the description.
     */
    private String pickShareText(DsApiPost post) {
        String shareText;

        if (post.suggestedShareTextList != null && !post.suggestedShareTextList.isEmpty()) {
            Random generator = new Random();
            // Example: with three suggestions nextInt(3) returns 0, 1 or 2, so repeated shares of
            // the same post may use different text.
            int randomIndex = generator.nextInt(post.suggestedShareTextList.size());
            shareText = post.suggestedShareTextList.get(randomIndex);
        } else if (!TextUtils.isEmpty(post.suggestedShareText)) {
            shareText = post.suggestedShareText;
        } else {
            shareText = post.description;
        }

        return shareText;
    }

    /**
     * Posts not marked sharable are shared at once without a URL; sharable ones first get a
     * shortened URL from the server while a progress dialog shows. postId must be in Caches, since
     * the cached post is read without a null check.
     */
    private void shortenAndShare(final String postId, final String title, final String suggestedShareText, @ShareBy final int shareBy) {
        DsApiPost post = Caches.getPost(postId);
        if (!post.sharable) {
            // performShare receives a null URL, so the body is only the suggested text.
            performShare(postId, title, suggestedShareText, null, shareBy);
        } else {
            new AsyncTask<Void, Void, DsApiResponse<DsApiShortenUrl>>() {
                // Created as a field initializer, so the dialog appears when the task object is
                // built on the calling thread, before execute.
                GenericDialogFragment progressDialog = GenericDialogFragment.showDialog(getActivity(), getString(R.string.post_menu_getting_shorten_url), true);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected DsApiResponse<DsApiShortenUrl> doInBackground(Void... params) {
                    // The suggested text goes along with the shorten request, and the event is
                    // always tagged Android and Organic.
                    return DsApiMethods.shortenPostUrl(
                            postId,
                            true,
                            false,
                            null,
                            suggestedShareText,
                            null,
                            DsApiEnums.UserActivitySourceEnum.Android,
                            DsApiEnums.UserActivityReasonEnum.Organic,
                            null);

                }

                @Override
                protected void onPostExecute(final DsApiResponse<DsApiShortenUrl> response) {
                    try {
                        runOrQueue(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is fetched again by tag inside the runnable, so
                                // whatever instance the fragment manager holds at that moment is
                                // the one dismissed.
                                progressDialog = (GenericDialogFragment) getFragmentManager().findFragmentByTag(GenericDialogFragment.FRAGMENT_TAG);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // A missing response.result, or any other NullPointerException in
                                // performShare, ends here: the response is logged and the default
                                // shortening error is reported.
                                try {
                                    performShare(postId, title, suggestedShareText, response.result.shortUrl, shareBy);
                                } catch (NullPointerException e) {
                                    DsApiUtilities.logResponse(LOG_TAG, "shortenPostUrl", response);
                                    performRequest(
                                            true,
                                            getString(R.string.post_menu_getting_shorten_url_error_default),
                                            null,
                                            response.error);

                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }

    /**
     * Builds the message body, then dispatches on shareBy. Example: text "T" and URL "U" give
     * "T\nU"; empty text gives "U"; an empty URL leaves "T".
     */
    private void performShare(final String postId, final String title, final String suggestedShareText, final String shortenedUrl, @ShareBy final int shareBy) {
        String body = suggestedShareText;
        if (!TextUtils.isEmpty(shortenedUrl)) {
            body = TextUtils.isEmpty(body) ? shortenedUrl : body + "\n" + shortenedUrl;
        }
        switch (shareBy) {
            // Builds a report email to BuildConfig.REPORT_POST_RECIPIENT. It ignores the combined
            // body and uses the cached post's title, the current user, the community name and the
            // shortened URL.
            case ShareBy.EXTERNAL_EMAIL:
                String subject = getString(R.string.rpe_subject, Caches.getPost(postId).title);
                StringBuilder bodyBuilder = new StringBuilder();
                String newLine = System.getProperty("line.separator");

                final DsApiUser loggedInUser = DsApiHelper.getInstance(getContext()).getCurrentUser().getUser();
                // With no display name and no email the reporter is written as anonymous.
                if (TextUtils.isEmpty(loggedInUser.displayName) && TextUtils.isEmpty(loggedInUser.email)) {
                    bodyBuilder.append(getString(R.string.anonymous_user));
                } else {
                    // The display name is preferred, with the email as fallback; the email is
                    // added after the name only when present, so it can appear twice when it also
                    // served as the name.
                    final String name = !TextUtils.isEmpty(loggedInUser.displayName) ? loggedInUser.displayName : loggedInUser.email;
                    final String email = loggedInUser.email;
                    if (!TextUtils.isEmpty(name)) {
                        bodyBuilder.append(getString(R.string.rpe_body_user_display, name));
                        if (!TextUtils.isEmpty(email)) {
                            bodyBuilder.append(getString(R.string.rpe_body_user_continued, email));
                        }
                    }
                }
                bodyBuilder.append(newLine);

                bodyBuilder.append(getString(R.string.rpe_body_community, DsApiSettings.getInstance().getCommunityInfo().communityName)).append(newLine);
                if (!TextUtils.isEmpty(shortenedUrl)) {
                    bodyBuilder.append(getString(R.string.rpe_body_post, shortenedUrl)).append(newLine);
                }
                bodyBuilder.append(getString(R.string.rpe_body_description)).append(newLine);

                Intent intent = IntentUtils.buildShareIntent(subject, bodyBuilder, new String[]{BuildConfig.REPORT_POST_RECIPIENT}, null);
                intent = Intent.createChooser(intent, getString(R.string.report_post));
                getActivity().startActivity(intent);
                break;

            case ShareBy.NATIVE_MOBILE:
                // Opens a plain text share chooser with title and body, no recipients and no
                // image.
                getActivity().startActivity(Intent.createChooser(IntentUtils.buildShareIntent(title, body, null, null), getString(R.string.dialog_title_share)));
                break;

            case ShareBy.NATIVE_EMAIL:
                DsApiCommunityInfo communityInfo = DsApiSettings.getInstance().getCommunityInfo();
                // Leaves the choice of share targets to IntentUtils, passing the community's email
                // and native-sharing switches.
                getActivity().startActivity(IntentUtils.createShareIntent(getActivity(), title, body, communityInfo.enableShareByEmail, communityInfo.enableNativeMobileSharing));
                break;

            default:
                // IMAGE_ONLY and any other value end here: the local image is saved and sharing
                // resumes in onPathsToImageUri with IMAGE_ONLY. A post missing from Caches stops
                // silently.
                DsApiPost post = Caches.getPost(postId);
                if (post == null) {
                    return;
                }
                PicassoHelper.saveImagesAsync(
                        getActivity(),
                        createCallback("onPathsToImageUri").setArgsAndReturn(title, body, ShareBy.IMAGE_ONLY),
                        post.images.get("imageSizePostLocal").url);
                break;
        }

    }

    /**
     * Resumes a share after the image has been saved. createCallback calls it by name with the
     * preset title, body and shareBy, and appends the saved URIs as the last argument. Only the
     * first URI is used.
     */
    @CallbackKeep
    public void onPathsToImageUri(final String title, final String body, @ShareBy final int shareBy, List<Uri> pathsToImages) {
        switch (shareBy) {
            case ShareBy.NATIVE_MOBILE:
                // Shares the text and the first image through a chooser titled for image-only
                // sharing.
                getActivity().startActivity(Intent.createChooser(IntentUtils.buildShareIntent(title, body, null, pathsToImages.get(0)), getString(R.string.share_sheet_image_only)));
                break;

            case ShareBy.NATIVE_EMAIL:
                // Title and body are ignored here; only the image is shared.
                getActivity().startActivity(IntentUtils.createImageShareIntent(getActivity(), pathsToImages.get(0)));
                break;

            default:
                // For IMAGE_ONLY, builds an image ACTION_SEND limited to one package and passes it
                // to createShareIntent as an extra target beside the normal share options.
                Intent instagramIntent = new Intent(Intent.ACTION_SEND);
                instagramIntent.setType("image/*");
                instagramIntent.putExtra(Intent.EXTRA_STREAM, pathsToImages.get(0));
                instagramIntent.setPackage("com.instagram.android");

                DsApiCommunityInfo communityInfo = DsApiSettings.getInstance().getCommunityInfo();
                getActivity().startActivity(
                        IntentUtils.createShareIntent(
                                getActivity(),
                                title,
                                body,
                                communityInfo.enableShareByEmail,
                                communityInfo.enableNativeMobileSharing,
                                instagramIntent));
                break;
        }

    }

    /**
     * Menu id 3 lands here. Image-only posts need storage permission and then share the image
     * alone; others share text with a shortened URL through the NATIVE_MOBILE chooser.
     */
    private void shareLinkPost(DsApiPost post) {
        if (post.shareImagesOnly) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                pendingPost = post;
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCodes.WRITE_EXTERNAL_FOR_EMAIL);
            } else {
                sharePostImage(post, ShareBy.NATIVE_MOBILE);
            }
        } else {
            shortenAndShare(post.postId, post.title, pickShareText(post), ShareBy.NATIVE_MOBILE);
        }
    }

    /**
     * Saves the post's local image, then calls onPathsToImageUri with empty title and body, so
     * only the image and the chosen shareBy matter. The post must have an "imageSizePostLocal"
     * entry.
     */
    private void sharePostImage(DsApiPost post, @ShareBy int shareBy) {
        PicassoHelper.saveImagesAsync(
                getActivity(),
                createCallback("onPathsToImageUri").setArgsAndReturn("", "", shareBy),
                post.images.get("imageSizePostLocal").url);
    }

    /**
     * Holds the response of creating the post and the response of uploading its media.
     */
    private static class PostUploadResult {
        /**
         * Result of creating the post, never null.
         */
        DsApiResponse<DsApiPost> postResponse;
        /**
         * Result of the last media upload, or null when neither image nor video was given or the
         * post was not created.
         */
        DsApiResponse<DsApiSuccess> uploadResponse;

        public PostUploadResult(DsApiResponse<DsApiPost> postResponse, DsApiResponse<DsApiSuccess> uploadResponse) {
            this.postResponse = postResponse;
            this.uploadResponse = uploadResponse;
        }
    }

    /**
     * Share routes, used as switch keys in performShare and onPathsToImageUri; the same value
     * takes different branches in those two methods.
     */
    @IntDef({ShareBy.NATIVE_MOBILE, ShareBy.EXTERNAL_EMAIL, ShareBy.NATIVE_EMAIL, ShareBy.IMAGE_ONLY})
    public @interface ShareBy {
        int NATIVE_MOBILE = 1;
        int NATIVE_EMAIL = 2;
        int IMAGE_ONLY = 3;
        int EXTERNAL_EMAIL = 4;
    }

    /**
     * Permission request codes are count * WRITE_BY, giving 3, 6 and 9. onRequestPermissionsResult
     * checks divisibility by WRITE_BY and divides to get the count back.
     */
    @IntDef({RequestCodes.WRITE_EXTERNAL_FOR_NATIVE, RequestCodes.WRITE_EXTERNAL_FOR_EMAIL, RequestCodes.WRITE_EXTERNAL_FOR_DOWNLOAD})
    public @interface RequestCodes {
        int WRITE_COUNT_FOR_NATIVE = 1;
        int WRITE_COUNT_FOR_EMAIL = 2;
        int WRITE_COUNT_FOR_DOWNLOAD = 3;
        // Multiplier shared by all codes; changing it changes every code, and the decoding stays
        // consistent only while all three codes are built from it.
        int WRITE_BY = 3;
        int WRITE_EXTERNAL_FOR_NATIVE = WRITE_COUNT_FOR_NATIVE * WRITE_BY;
        int WRITE_EXTERNAL_FOR_EMAIL = WRITE_COUNT_FOR_EMAIL * WRITE_BY;
        int WRITE_EXTERNAL_FOR_DOWNLOAD = WRITE_COUNT_FOR_DOWNLOAD * WRITE_BY;
    }
}
