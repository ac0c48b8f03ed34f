/*
 * Reads video dimensions, bitrate, rotation and duration for a VsMediaSource through a platform
 * MediaMetadataRetriever, caching the helper of the most recently requested source. forSource
 * reuses the cached helper when the source equals the cached key; otherwise it creates a new
 * retriever, releases every old one and replaces the cache. A helper must therefore not be used
 * after a different source has been requested. Numeric getters parse the retriever's string
 * values.
 */
package com.garlevio.android.voicestorm.media;

import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaMetadataHelper
	{
	/**
	 * Access order is insertion order; the size bound is 6, but forSource clears the map before
	 * each put, so it holds at most one helper.
	 */
	private static final Map<VsMediaSource, MediaMetadataHelper> helperCache = new LinkedHashMap<VsMediaSource, MediaMetadataHelper>(6) {
		@Override
		protected boolean removeEldestEntry(Map.Entry eldest)
			{
			return 6 < size();
			}
		};

	private MediaMetadataRetriever retriever;

	@NonNull
	public static MediaMetadataHelper forSource(VsMediaSource source)
		{
		MediaMetadataHelper helper = helperCache.get(source);

		// A miss builds the new helper first, so if creation throws the existing cached helper
		// stays valid.
		if (helper == null)
			{
			helper = createHelper(source);

			// Old retrievers are released before the cache is cleared, so any helper still
			// referenced elsewhere now holds a released retriever.
			for (MediaMetadataHelper old : helperCache.values())
				releaseQuietly(old.retriever);
			helperCache.clear();
			helperCache.put(source, helper);
			}
		return helper;
		}

	@NonNull
	private static MediaMetadataHelper createHelper(VsMediaSource source)
		{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// On failure the half-configured retriever is released and the error is rethrown
		// unchecked, naming its type and the source.
		try
			{
			source.applyToRetriever(retriever);
			return new MediaMetadataHelper(retriever);
			}
		catch (Throwable tr)
			{
			releaseQuietly(retriever);
			throw new RuntimeException(tr.getClass().getSimpleName() + " applying MediaSource: " + source, tr);
			}
		}

	private static void releaseQuietly(MediaMetadataRetriever retriever)
		{
		try
			{
			// Release failures are swallowed so cleanup never interrupts the caller.
			retriever.release();
			}
		catch (Exception ignored)
			{
			}
		}

	private MediaMetadataHelper(MediaMetadataRetriever retriever)
		{
		this.retriever = retriever;
		}

	public int extractInt(int key)
		{
		// A missing value comes back from extractString as an empty string, which fails parsing
		// with NumberFormatException; so do non-numeric values.
		return Integer.valueOf(extractString(key));
		}

	public long extractLong(int key)
		{
		return Long.valueOf(extractString(key));
		}

	@NonNull
	private String extractString(int key)
		{
		String s = retriever.extractMetadata(key);
		// Null from the retriever, meaning the key has no value, is turned into an empty string.
		return s == null ? "" : s;
		}

	public int getVideoWidth()
		{
		return extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		}

	public int getVideoHeight()
		{
		return extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		}

	public int getBitrate()
		{
		return extractInt(MediaMetadataRetriever.METADATA_KEY_BITRATE);
		}

	public int getVideoRotation()
		{
		return extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		}

	public long getDuration()
		{
		return extractLong(MediaMetadataRetriever.METADATA_KEY_DURATION);
		}

	private static final String[] metadataKeyNames = new String[]
			{
					"METADATA_KEY_CD_TRACK_NUMBER",
					"METADATA_KEY_ALBUM",
					"METADATA_KEY_ARTIST",
					"METADATA_KEY_AUTHOR",
					"METADATA_KEY_COMPOSER",
					"METADATA_KEY_DATE",
					"METADATA_KEY_GENRE",
					"METADATA_KEY_TITLE",
					"METADATA_KEY_YEAR",
					"METADATA_KEY_DURATION",
					"METADATA_KEY_NUM_TRACKS",
					"METADATA_KEY_WRITER",
					"METADATA_KEY_MIMETYPE",
					"METADATA_KEY_ALBUMARTIST",
					"METADATA_KEY_DISC_NUMBER",
					"METADATA_KEY_COMPILATION",
					"METADATA_KEY_HAS_AUDIO",
					"METADATA_KEY_HAS_VIDEO",
					"METADATA_KEY_VIDEO_WIDTH",
					"METADATA_KEY_VIDEO_HEIGHT",
					"METADATA_KEY_BITRATE",
					"METADATA_KEY_TIMED_TEXT_LANGUAGES",
					"METADATA_KEY_IS_DRM",
					"METADATA_KEY_LOCATION",
					"METADATA_KEY_VIDEO_ROTATION",
					"METADATA_KEY_CAPTURE_FRAMERATE"
			};
	}
