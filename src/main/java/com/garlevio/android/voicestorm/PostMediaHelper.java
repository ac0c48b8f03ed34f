/*
 * Picks a video media item for a post and produces embeddable HTML, filling a MediaInfo with both.
 * populateMediaInfo chooses a VideoMediaHelper subclass from the channel type of the post's
 * provider, then of its media providers, then from a YouTube permalink. Each subclass's
 * selectMedia narrows the post's media by preferred mime types and a url pattern through
 * pickBestMedia and caches the choice, which its getEmbedHtml then uses to build markup. The
 * native helper instead keeps media playable in-app and returns no markup, and its playability
 * check can rewrite a media's mime type to HLS. Small helpers for url extensions and text
 * descriptions sit alongside.
 */
package com.garlevio.android.voicestorm;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garlevio.android.voicestorm.viewpost.MediaInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for selecting a post's video media and wrapping it in embeddable html.
 * <p/>
 * The helper is chosen from the post's channel provider (or a media provider), and then
 * selects the media that matches its mime types and url pattern.
 */
public class PostMediaHelper {

    /**
     * Returns true only for Video posts where a helper is found and mediaInfo reports media after
     * the assignment. mediaInfo is left untouched when no helper is found.
     */
    public static boolean populateMediaInfo(DsApiPost post, int maxWidthPixels, MediaInfo mediaInfo) {
        boolean ok = false;
        if (post.getPostType() == DsApiEnums.ArticleTypeEnum.Video) {
            VideoMediaHelper vmh = createVideoHelper(post, post.provider, maxWidthPixels);
            // The first non-null media whose non-empty provider maps to a helper wins, and later
            // media are not checked.
            if (vmh == null && post.media != null) {
                for (DsApiPostMedia media : post.media) {
                    if (media != null && !TextUtils.isEmpty(media.provider)) {
                        vmh = createVideoHelper(post, media.provider, maxWidthPixels);
                        if (vmh != null) {
                            break;
                        }
                    }
                }
            }

            // no provider matched, fall back to a youtube permalink
            if (vmh == null) {
                if (YoutubeVideoMediaHelper.isYoutubeUrl(post.cleanPermaLink)) {
                    vmh = new YoutubeVideoMediaHelper(post, maxWidthPixels);
                }
            }

            if (vmh != null) {
                // selectMedia runs first, so getEmbedHtml reuses the cached media instead of
                // selecting again. For the native helper the label is the base class's empty
                // string.
                mediaInfo.postMedia = vmh.selectMedia();
                mediaInfo.label = vmh.getEmbedHtml();
                ok = mediaInfo.hasPostMedia();
            }
        }
        return ok;
    }

    private static VideoMediaHelper createVideoHelper(DsApiPost post, String provider, int maxWidthPixels) {
        VideoMediaHelper vmh = null;
        // Channel types without a case of their own fall to default, where a helper is created
        // only if the post qualifies for native playback.
        switch (ChannelTypeHelper.parseChannelType(provider)) {
            case YouTube:
                vmh = new YoutubeVideoMediaHelper(post, maxWidthPixels);
                break;
            case Twitter:
                vmh = new TwitterVideoMediaHelper(post, maxWidthPixels);
                break;
            case Facebook:
                // no break
            case FacebookPage:
                vmh = new FBPageVideoMediaHelper(post, maxWidthPixels);
                break;
            case Instagram:
                vmh = new InstagramVideoMediaHelper(post, maxWidthPixels);
                break;

            default:
                // Perhaps the json post has media suitable for native playback. If so
                // there is no need for a wrapping browser.
                if (NativeVideoMediaHelper.isNativeVideo(post)) {
                    vmh = new NativeVideoMediaHelper(post, maxWidthPixels);
                }
                break;
        }
        return vmh;
    }

    /**
     * Given a post, the desired width, a ranked-preferred list of mimetypes, and an optional url pattern,
     * returns the media to display.
     * <p/>
     * Media are filtered by the first mimetype that yields matches and by the optional url pattern,
     * then sorted by width; the narrowest one at least optimalWidth wide is chosen, or the widest if none is wide enough.
     */
    @Nullable
    private static DsApiPostMedia pickBestMedia(
            @NonNull DsApiPost post,
            int optimalWidth,
            List<String> prioritizedMimeTypes,
            @Nullable String urlPattern) {
        DsApiPostMedia bestMedia = null;

        if (post.media != null
                && !post.media.isEmpty()) {

            List<DsApiPostMedia> filteredMedia = null;
            // The order of prioritizedMimeTypes matters, because the loop stops at the first mime
            // type with any match. If none matches, filteredMedia ends as the last empty list; an
            // empty prioritizedMimeTypes leaves it null. Both cases return null.
            for (String mimeType : prioritizedMimeTypes) {
                filteredMedia = filterMedia(post.media, mimeType, urlPattern);
                if (!filteredMedia.isEmpty()) {
                    break;
                }
            }

            if (filteredMedia != null
                    && !filteredMedia.isEmpty()) {

                DsApiPostMedia[] medias = filteredMedia.toArray(new DsApiPostMedia[filteredMedia.size()]);
                // Arrays.sort on objects is stable, so media of equal width keep their order from
                // the list.
                Arrays.sort(medias, new Comparator<DsApiPostMedia>() {
                    @Override
                    public int compare(DsApiPostMedia lhs, DsApiPostMedia rhs) {
                        return compareByWidth(lhs, rhs);
                    }

                    public int compareByWidth(DsApiPostMedia lhs, DsApiPostMedia rhs) {
                        return Integer.compare(lhs.width, rhs.width);
                    }
                });

                // keep the first (narrowest) media that is at least optimalWidth wide
                DsApiPostMedia leastWidest = null;
                // Example: with optimalWidth 640 and sorted widths 320, 720 and 1280, the loop
                // skips 320 and keeps 720. With optimalWidth 2000 nothing qualifies, and the code
                // below takes 1280.
                for (DsApiPostMedia media : medias) {
                    if (optimalWidth > media.width) {
                    } else {
                        leastWidest = media;
                        break;
                    }
                }

                // If optimal width was larger than max, choose the widest
                if (leastWidest == null) {
                    int last = medias.length - 1;
                    leastWidest = medias[last];
                }
                bestMedia = leastWidest;
            }
        }
        return bestMedia;
    }

    /**
     * @return an ArrayList<PostMedia> that match on url (if not null) and mimetype (not null) or an empty list
     */
    @NonNull
    private static List<DsApiPostMedia> filterMedia(@NonNull List<DsApiPostMedia> media, @NonNull String preferredMimeType, @Nullable String optUrlPattern) {
        List<DsApiPostMedia> list = new ArrayList<>(media.size());
        for (DsApiPostMedia m : media) {
            if (m == null) {
                continue;
            }
            if (TextUtils.isEmpty(m.url)) {
                continue;
            }
            // String.matches needs the whole url to fit the pattern, not just a part of it.
            if (optUrlPattern != null && !m.url.matches(optUrlPattern)) {
                continue;
            }
            // equalsIgnoreCase returns false for a null mimeType, so an empty preferred type
            // matches only media whose mimeType is the empty string.
            if (preferredMimeType.equalsIgnoreCase(m.mimeType)) {
                list.add(m);
            }
        }
        return list;
    }


    /**
     * Example: the path "/live/index.m3u8" yields the extension "m3u8", which starts with "m3u"
     * after lower-casing, so the result is true. A plain "m3u" extension also passes.
     */
    public static boolean isM3u8Uri(@NonNull Uri uri) {
        boolean isAppleHlsUri = false;
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            // getUrlExtension parses the path again as a Uri before taking its extension.
            String ext = PostMediaHelper.getUrlExtension(path);
            if (!TextUtils.isEmpty(ext)) {
                isAppleHlsUri = ext.toLowerCase(Locale.US).startsWith("m3u");
            }
        }
        return (isAppleHlsUri);
    }

    private static String getUrlExtension(@Nullable String url) {
        String extention = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            extention = getPathExtension(uri);
        }
        return extention;
    }

    private static String getPathExtension(@Nullable Uri uri) {
        String extention = null;
        if (uri != null) {
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Uses the last dot anywhere in the path. A path ending in a dot gives an empty
                // extension, returned as null, and a path with no dot also gives null.
                int dot = path.lastIndexOf('.');
                if (dot >= 0) {
                    extention = path.substring(dot + 1);
                    if (TextUtils.isEmpty(extention)) {
                        extention = null;
                    }
                }
            }
        }
        return extention;
    }

    public static CharSequence describeMedia(DsApiPostMedia postMedia) {
        // A null media gives the literal text "null". Example: name "clip", 640x360, mimeType
        // video/mp4 and a url give "clip(640x360) mime:video/mp4", followed by a newline and the
        // url.
        CharSequence desc = "null";
        if (postMedia != null) {
            StringBuilder sb = new StringBuilder();

            if (!TextUtils.isEmpty(postMedia.name)) {
                sb.append(postMedia.name);
            }
            // Dimensions are shown when either one is positive.
            if (0 < postMedia.width || 0 < postMedia.height) {
                sb.append("(").append(postMedia.width).append("x").append(postMedia.height).append(")");
            }
            if (!TextUtils.isEmpty(postMedia.mimeType)) {
                sb.append(" mime:").append(postMedia.mimeType);
            }
            if (!TextUtils.isEmpty(postMedia.provider)) {
                sb.append(" provider:").append(postMedia.provider);
            }
            if (!TextUtils.isEmpty(postMedia.origin)) {
                sb.append(" origin:").append(postMedia.origin);
            }
            if (!TextUtils.isEmpty(postMedia.role)) {
                sb.append(" role:").append(postMedia.role);
            }
            if (0 < postMedia.duration) {
                sb.append(" duration:").append(postMedia.duration);
            }
            sb.append(postMedia.hasVideoUrl ? " hasVideoUrl" : "");

            if (!TextUtils.isEmpty(postMedia.url)) {
                sb.append("\n").append(postMedia.url);
            }
            desc = sb.toString();
        }
        return desc;
    }

    /**
     * Subclasses pick media through pickBestMedia and cache it in media, so getEmbedHtml can reuse
     * an earlier selectMedia result or call selectMedia lazily.
     */
    public static abstract class VideoMediaHelper {

        DsApiPost post;
        /**
         * Holds the maxWidth given to the constructor. Subclasses pass it to pickBestMedia as the
         * optimal width.
         */
        int position;
        /**
         * Null until selectMedia assigns it, and it stays null if no media matched.
         */
        DsApiPostMedia media;

        public VideoMediaHelper(DsApiPost post, int maxWidth) {
            this.post = post;
            position = maxWidth;
        }

        public abstract DsApiPostMedia selectMedia();

        /**
         * Gives an empty string. The native helper keeps this, while the web-based helpers
         * override it.
         */
        public String getEmbedHtml() {
            return ("");
        }
    }

    public static class NativeVideoMediaHelper extends VideoMediaHelper {

        /**
         * List order is the preference order used by pickBestMedia: HLS first, then WebM, then
         * MP4.
         */
        public static final List<String> nativeMimeTypes = Arrays.asList(
                "application/x-mpegURL",
                "video/webm",
                "video/mp4"
        );
        /**
         * Media with one of these roles, or with origin "API", are the only ones isPlayableMedia
         * examines further.
         */
        public static final List<String> hostedRoles = Arrays.asList(
                "video-advanced-hls-hosted",
                "video-advanced-webm-hosted",
                "video-advanced-hosted"
        );

        public NativeVideoMediaHelper(DsApiPost post, int maxWidth) {
            super(post, maxWidth);
        }

        @Override
        public DsApiPostMedia selectMedia() {
            media = pickBestMedia(post, position, nativeMimeTypes, null);
            return media;
        }

        /**
         * All three conditions must hold. hasPlayableMedia runs last and may rewrite media mime
         * types, so it runs only for in-app Video posts.
         */
        public static boolean isNativeVideo(@NonNull DsApiPost post) {
            return post.getPostType() == DsApiEnums.ArticleTypeEnum.Video
                    && PostViewHelper.isInAppChannel(post.provider)
                    && hasPlayableMedia(post);
        }

        /**
         * Whether the post has any media playable by the native video player in app.
         */
        private static boolean hasPlayableMedia(@NonNull DsApiPost post) {
            boolean hasPlayableMedia = false;
            if (post.media != null
                    && !post.media.isEmpty()) {
                // Stops at the first playable media, so the mime-type rewrite in isPlayableMedia
                // reaches only the media up to that one.
                for (DsApiPostMedia media : post.media) {
                    if (media == null) {
                        continue;
                    }
                    if (isPlayableMedia(media)) {
                        hasPlayableMedia = true;
                        break;
                    }
                }
            }
            return hasPlayableMedia;
        }

        /**
         * Media with a blank or unknown mime type is still playable when its url has an m3u extension;
         * its mime type is then set to HLS.
         */
        public static boolean isPlayableMedia(@NonNull DsApiPostMedia media) {
            boolean playable = false;
            if ("API".equalsIgnoreCase(media.origin)
                    || hostedRoles.contains(media.role)) {
                // contains is case-sensitive here, while filterMedia compares without regard to
                // case.
                if (!TextUtils.isEmpty(media.mimeType)
                        && nativeMimeTypes.contains(media.mimeType)) {
                    playable = true;
                } else if (!TextUtils.isEmpty(media.url)) {
                    Uri uri = Uri.parse(media.url);
                    if (isM3u8Uri(uri)) {
                        playable = true;
                        // Setting HLS here lets pickBestMedia's mime filter select this media
                        // later.
                        media.mimeType = "application/x-mpegURL";
                    }
                }
            }
            return playable;
        }

        public static boolean isBlankRole(@NonNull DsApiPostMedia media) {
            // A null role gives false; only an exactly empty role counts as blank.
            return "".equalsIgnoreCase(media.role);
        }
    }

    public static class InstagramVideoMediaHelper extends VideoMediaHelper {

        private static final List<String> mimeTypes = Arrays.asList("video/mp4");

        public InstagramVideoMediaHelper(DsApiPost post, int maxWidth) {
            super(post, maxWidth);
        }

        @Override
        public DsApiPostMedia selectMedia() {
            // Only http or https urls on that CDN host match, with an optional query part. Since
            // mimeTypes holds only MP4, other media are ignored.
            String filter = "https?://scontent.cdninstagram.com/([^\\?\\s]+)(\\?.*)?$";
            media = pickBestMedia(post, position, mimeTypes, filter);
            return media;
        }

        @Override
        public String getEmbedHtml() {
            // Each %% becomes a single % after String.format. The url and mime type are
            // HTML-encoded before going into the source element's attributes.
            String media_style = "<style>body{margin:0; background-color:black;} video{width:100%%; height:100%%;}</style>";
            String media_div = "<div><video controls=\"controls\"><source src=\"%s\" type=\"%s\"></video></div>";
            media = (media != null) ? media : selectMedia();
            // Returns null when no media matched, and populateMediaInfo stores that null as the
            // label.
            return
                    (media == null) ? null :
                            String.format(media_style.concat(media_div), TextUtils.htmlEncode(media.url), TextUtils.htmlEncode(media.mimeType));
        }
    }

    public static class FBPageVideoMediaHelper extends VideoMediaHelper {
        /**
         * The only accepted mime type is the empty string, so only media whose mimeType is exactly
         * empty, not null, can match.
         */
        private static final List<String> mimeTypes = Arrays.asList("");

        public FBPageVideoMediaHelper(DsApiPost post, int maxWidth) {
            super(post, maxWidth);
        }

        @Override
        public DsApiPostMedia selectMedia() {
            String filter = "https?://www.facebook.com/([^\\?\\s]+)(\\?.*)?$";
            media = pickBestMedia(post, position, mimeTypes, filter);
            return media;
        }

        @Override
        public String getEmbedHtml() {
            String media_style = "<style>" +
                    " body{margin:0; background-color:black;}" +
                    " div{width:100%%; height:100%%; background-color:black}" +
                    "iframe{ width:100%%; height:100%%; border:none; overflow:hidden; }" +
                    "</style>";
            String media_div = "<div><iframe src=\"%s\" frameborder=\"0\" allowfullscreen=\"allowfullscreen\" webkitallowfullscreen=\"webkitallowfullscreen\"></iframe></div>";
            String mediaUrl = "https://www.facebook.com/plugins/video.php?href=%s&show_text=false&fs=1&autoplay=true";
            media = (media != null) ? media : selectMedia();
            return
                    (media == null) ? null :
                            String.format(media_style.concat(media_div), TextUtils.htmlEncode(String.format(mediaUrl, media.url)));
        }
    }

    public static class TwitterVideoMediaHelper extends VideoMediaHelper {
        /**
         * HLS is preferred over MP4 when both exist.
         */
        private static final List<String> mimeTypes = Arrays.asList("application/x-mpegURL", "video/mp4");

        public TwitterVideoMediaHelper(DsApiPost post, int maxWidth) {
            super(post, maxWidth);
        }

        @Override
        public DsApiPostMedia selectMedia() {
            String filter = "https?://twitter.com/([^\\?\\s]+)(\\?.*)?$";
            media = pickBestMedia(post, position, mimeTypes, filter);
            return media;
        }

        @Override
        public String getEmbedHtml() {
            String media_style = "<style>body{margin:0; background-color:black;} video{width:100%%; height:100%%;}</style>";
            String media_div = "<div>%s</div>";
            media = (media != null) ? media : selectMedia();
            return
                    (media == null) ? null :
                            String.format(media_style.concat(media_div), media.html);
        }
    }

    public static class YoutubeVideoMediaHelper extends VideoMediaHelper {
        /**
         * Flash media are preferred, then media with an empty mimeType.
         */
        private static final List<String> mimeTypes = Arrays.asList("application/x-shockwave-flash", "");

        public YoutubeVideoMediaHelper(DsApiPost post, int maxWidth) {
            super(post, maxWidth);
        }

        public static boolean isYoutubeUrl(String url) {
            // Uses the same pattern as the filter in selectMedia; a null url returns false.
            return url != null && url.matches("https?://www.youtube.com/([^\\?\\s]+)(\\?.*)?$");
        }

        @Override
        public DsApiPostMedia selectMedia() {
            String filter = "https?://www.youtube.com/([^\\?\\s]+)(\\?.*)?$";
            DsApiPostMedia m = pickBestMedia(post, position, mimeTypes, filter);
            // When no media match, a new media carrying the post's clean permalink is used, so
            // this helper's selectMedia never returns null.
            if (m == null) {
                m = new DsApiPostMedia();
                m.url = post.cleanPermaLink;
            }

            media = m;
            return m;
        }

        // handles "/v/", "?v=" and "be/" style urls
        private String extractVideoId() {
            // Examples: ".../v/abc123?x=1" gives "abc123". ".../watch?v=abc123" gives everything
            // after "?v=", so later query parameters stay attached. ".../be/abc123" gives
            // "abc123". media must already be set.
            String url = media.url;
            String videoId = null;
            int index = url.indexOf("/v/");
            if (0 <= index) {
                index += 3;
                int end = url.indexOf("?", index);
                if (end == -1) end = url.length();
                videoId = url.substring(index, end);
            } else {
                index = url.indexOf("?v=");
                if (0 <= index) {
                    index += 3;
                    videoId = url.substring(index);
                } else {
                    index = url.indexOf("be/");
                    if (0 <= index) {
                        index += 3;
                        videoId = url.substring(index);
                    }
                }
            }
            return videoId;
        }

        /**
         * Builds the iframe address, not HTML. The post's providerPostId wins, and the id is taken
         * from the media url only when providerPostId is empty. Returns an empty string if no id
         * is found.
         */
        private String embedHtml() {
            String apiMediaUrl = "http://www.youtube-nocookie.com/embed/%s?autoplay=1&rel=0&app=youtube_gdata&fs=1";
            String frameMediaUrl = "";
            String videoId;
            if (!TextUtils.isEmpty( post.providerPostId)) {
                videoId = post.providerPostId;
            } else {
                media = (media != null) ?media : selectMedia();
                videoId = (media == null) ? null : extractVideoId();
            }

            if (!TextUtils.isEmpty(videoId)) {
                frameMediaUrl = String.format(apiMediaUrl, videoId);
            }

            return frameMediaUrl;
        }

        @Override
        public String getEmbedHtml() {
            String media_style = "<style> body{margin:0; background-color:black;}" +
                    "div{width:100%%; height:100%%; background-color:black}" +
                    "iframe{ width:100%%; height:100%%; border:none; overflow:hidden; }" +
                    "</style>";
            String media_div = "<div><iframe src=\"%s\" frameborder=\"0\" allowfullscreen=\"allowfullscreen\" webkitallowfullscreen=\"webkitallowfullscreen\"></iframe></div>";
            String frameMediaUrl = embedHtml();
            // An empty address from embedHtml gives null. Otherwise the address is HTML-encoded
            // into the iframe's src.
            return (TextUtils.isEmpty(frameMediaUrl) ? null :
                    String.format(media_style.concat(media_div), TextUtils.htmlEncode(frameMediaUrl)));
        }


    }


}
