/*
 * Static helpers for the API layer: building query parameter strings, formatting and parsing UTC
 * dates, creating a Gson configured with those date rules, logging and checking DsApiResponse
 * objects, copying streams, choosing image sizes, and a few display and comment checks. Dates
 * follow one convention in both directions: formatUtcDate writes UTC text with a trailing Z, and
 * DateDeserializer reads several similar UTC layouts, falling back to the epoch instead of
 * failing. getCachedImageForWidth memoizes the choice made by selectImageForWidth inside the
 * caller's own map.
 */
package com.garlevio.dsapi.v1;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.picasso.RoundedTransformation;
import com.garlevio.android.voicestorm.utils.BitmapUtils;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sage.voices.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class DsApiUtilities {

    /**
     * Example: expansions 0x05 appends "images," and "affiliations,", then the trailing comma is
     * dropped, giving "images,affiliations". Bits above 0x80 are ignored.
     */
    public static String buildIncludeParam(int expansions) {

        String param;

        if (expansions == 0) {
            param = "";
        } else {

            StringBuilder sb = new StringBuilder();

            // Each bit of expansions selects one related collection to include
            if ((expansions & 0x01) != 0)
                sb.append("images,");

            if ((expansions & 0x02) != 0)
                sb.append("channels,");

            if ((expansions & 0x04) != 0)
                sb.append("affiliations,");

            if ((expansions & 0x08) != 0)
                sb.append("address,");

            if ((expansions & 0x10) != 0)
                sb.append("content,");

            if ((expansions & 0x20) != 0)
                sb.append("users,");

            if ((expansions & 0x40) != 0)
                sb.append("watchVideo,");

            if ((expansions & 0x80) != 0)
                sb.append("documents,");

            // The builder is empty only when every set bit lies above 0x80, and then the result is
            // "".
            if (sb.length() > 0)
                sb.setLength(sb.length() - 1);

            param = sb.toString();
        }


        return param;

    }

    /**
     * Date elements are formatted through formatUtcDate, and all other elements use toString, so a
     * null element throws NullPointerException. Example: [1, 2, 3] gives "1,2,3", while an empty
     * or null collection gives "".
     */
    public static String toCsvString(Collection<?> collection) {

        String string;

        if (collection == null) {
            string = "";
        } else {

            StringBuilder sb = new StringBuilder();

            for (Object object : collection) {
                if (object instanceof Date)
                    object = formatUtcDate((Date) object);
                sb.append(object.toString()).append(",");
            }

            if (sb.length() > 0)
                sb.setLength(sb.length() - 1);

            string = sb.toString();
        }

        return string;

    }

    /**
     * A new SimpleDateFormat is built on each call because instances are not thread-safe. Output
     * has seconds precision only and a literal Z suffix; null gives "".
     */
    public static String formatUtcDate(Date date) {
        String result;
        if (date == null) {
            result = "";
        } else {
            TimeZone tz = TimeZone.getTimeZone("UTC");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formatter.setTimeZone(tz);
            result = formatter.format(date);
        }
        return result;
    }

    public static Date parseDate(String dateString) {
        return new DateDeserializer().parseDate(dateString);
    }

    /**
     * Both adapters are registered for Date, so dates are written and read as UTC strings instead
     * of in Gson's default format.
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateSerializer())
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .create();
    }

    /**
     * Warns only about failure shapes: a null response, a success with a null result, or a failure
     * with its error details and exception logged. The response is returned unchanged so the call
     * can be wrapped inline.
     */
    public static <T> DsApiResponse<T> logResponse(String tag, String messagePrefix, DsApiResponse<T> response) {

        if (response == null) {

            Log.w(tag, messagePrefix + ": null response");

        } else if (response.success) {

            if (response.result == null)
                Log.w(tag, messagePrefix + ": success is true but null result");

        } else {

            if (response.error != null)
                Log.w(tag, messagePrefix + ": error code: " + response.error.code +
                        ", messages: " + response.error.messages +
                        ", stack: " + response.error.stack + ", data: " + response.error.data);

            if (response.exception != null)
                Log.w(tag, messagePrefix + ": " + response.exception.toString(), response.exception);

        }

        return response;

    }

    public static boolean hasResult(DsApiResponse<?> response) {
        return (response != null) && response.success && (response.result != null);
    }

    /**
     * Reads until end of stream in 4096-byte chunks and returns the total number of bytes written.
     * Neither stream is closed here.
     */
    public static long copyStream(InputStream input, OutputStream output) throws IOException {

        long count = 0;

        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }

        return count;

    }

    public static byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyStream(input, output);
        return output.toByteArray();
    }

    /**
     * Picks the narrowest image that is at least desiredWidth wide, using the "Original" entry as
     * the starting choice. Example: Original 2000 with candidates 400 and 800 and a desired width
     * of 600 yields 800. If Original is narrower than desiredWidth, no wider candidate can replace
     * it, because each winner must also be narrower than the current choice. With no Original
     * entry and no wide-enough candidate, the result is null.
     */
    public static DsApiImageInfo selectImageForWidth(Map<String, DsApiImageInfo> imageInfoMap, int desiredWidth) {

        DsApiImageInfo imageInfo = null;

        if ((imageInfoMap != null) && !imageInfoMap.isEmpty()) {
            imageInfo = imageInfoMap.get("Original");
            for (DsApiImageInfo candidate : imageInfoMap.values())
                if ((candidate != null) && (candidate.width >= desiredWidth) &&
                        ((imageInfo == null) || (candidate.width < imageInfo.width)))
                    imageInfo = candidate;
        }

        return imageInfo;

    }

    /**
     * Stores the choice in the caller's map under "imageSizePostLocal", so the map must be
     * mutable. Later calls return that first choice whatever desiredWidth they pass. A null choice
     * is stored too, and because get then returns null again, the selection is repeated on the
     * next call.
     */
    public static DsApiImageInfo getCachedImageForWidth(Map<String, DsApiImageInfo> imageInfoMap, int desiredWidth) {
        DsApiImageInfo imageInfo = null;
        if (imageInfoMap != null) {
            imageInfo = imageInfoMap.get("imageSizePostLocal");
            if (imageInfo == null) {
                imageInfo = DsApiUtilities.selectImageForWidth(imageInfoMap, desiredWidth);
                imageInfoMap.put("imageSizePostLocal", imageInfo);
            }
        }
        return imageInfo;
    }

    /**
     * Decodes and rounds the logo resource once, then serves it from Caches under the
     * "square_app_logo" key.
     */
    public static Bitmap getSquareAppLogo(Context context) {
        Bitmap bitmap;
        if (Caches.hasBitmap("square_app_logo")) {
            bitmap = Caches.getBitmap("square_app_logo");
        } else {
            Bitmap squareLogo = BitmapUtils.decodeResource(context, R.drawable.square_app_logo);
            bitmap = RoundedTransformation.getInstance().transform(squareLogo);
            Caches.putBitmap("square_app_logo", bitmap);
        }
        return bitmap;
    }

    /**
     * Serializes the input to JSON and reads it back as outputClass, so values carry over only
     * where JSON field names match. Dates pass through the seconds-precision UTC format on the
     * way.
     */
    public static Object convertViaJson(Object input, Class outputClass) {
        Gson gson = createGson();
        return gson.fromJson(gson.toJson(input), outputClass);
    }

    /**
     * user must be non-null. A null or empty displayName falls back to the anonymous-user string
     * resource.
     */
    public static String getDisplayName(Context context, DsApiUserOverview user) {
        if (TextUtils.isEmpty(user.displayName)) {
            return context.getString(R.string.anonymous_user);
        } else {
            return user.displayName;
        }
    }

    public static DsApiResponse fetchUnfiltered() {
        return DsApiMethods.getUserNotificationsCount(null, null);
    }

    /**
     * Only a comment whose parentCommentId is 0 counts as top level, and null returns false.
     */
    public static boolean isTopLevelComment(DsApiDiscussionComment comment) {
        return (comment != null) && (comment.parentCommentId == 0);
    }

    protected static class DateDeserializer implements JsonDeserializer {

        /**
         * Tried in order, with millisecond forms first. None of the patterns reads a zone, so text
         * is interpreted as UTC and any characters beyond the pattern's length are cut off.
         */
        private String[] formats = new String[]{
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss",
        };

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return deserializeDate(json, typeOfT, context);
        }

        /**
         * Goes through parseDate, so a JSON date that matches no format becomes the epoch instead
         * of raising an error.
         */
        public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return parseDate(json.getAsString());
        }

        /**
         * dateString must be non-null. Each pattern is tried only when the input is at least as
         * long as that pattern's output, and only that many leading characters are parsed.
         * Example: a 24-character input ending in a zone letter is cut to the 23 characters of the
         * first pattern and parses there. A 19-character input skips both millisecond patterns and
         * reaches the third.
         */
        public Date parseDate(String dateString) {

            Date date = null;

            int dateStringLength = dateString.length();

            TimeZone utcTimezone = TimeZone.getTimeZone("UTC");

            for (String format : formats) {

                SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                dateFormat.setTimeZone(utcTimezone);

                // Removing the quote characters gives the length of the formatted text: 23 for the
                // first two patterns and 19 for the last two.
                int length = format.replace("'", "").length();
                if (dateStringLength >= length) {
                    String truncatedString = (dateStringLength > length ? dateString.substring(0, length) : dateString);
                    try {
                        date = dateFormat.parse(truncatedString);
                        if (date != null)
                            break;
                    } catch (ParseException e) {
                        // Ignore
                    }
                }

            }

            // Parse failures never propagate, and the epoch serves as the marker for input that
            // could not be parsed.
            if (date == null)
                date = new Date(0);

            return date;

        }

    }

    /**
     * Writes dates through formatUtcDate at seconds precision, so milliseconds are lost on a round
     * trip through createGson.
     */
    private static class DateSerializer implements JsonSerializer<Date> {

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(formatUtcDate(src));
        }

    }

}
