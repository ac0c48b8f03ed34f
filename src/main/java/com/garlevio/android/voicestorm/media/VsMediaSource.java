/*
 * Describes where media comes from, a content or network URI or a local file, and applies that
 * location to a MediaExtractor or MediaMetadataRetriever. Equality and hash codes depend only on
 * the URI or the file, so equal sources work as map keys, as in MediaMetadataHelper's cache.
 * Extractor setup rethrows any failure, including checked IOExceptions, without declaring it.
 */
package com.garlevio.android.voicestorm.media;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class VsMediaSource
	{
	public static VsMediaSource ofUri(Context context, Uri uri)
		{
		return new UriMediaSource(context, uri);
		}

	public static VsMediaSource ofFile(File file)
		{
		return new FileMediaSource(file);
		}

	public abstract Uri getUri();

	public abstract void applyToExtractor(MediaExtractor extractor);

	public abstract void applyToRetriever(MediaMetadataRetriever retriever) throws IOException;

	public static class UriMediaSource extends VsMediaSource
		{
		private final Map<String, String> headers = new HashMap<>();
		@NonNull
		private final Uri uri;
		@NonNull
		private final Context context;

		UriMediaSource(@NonNull Context context, @NonNull Uri uri)
			{
			this.uri = uri;
			this.context = context;
			}

		@Override
		public String toString() { return uri.toString(); }

		@Override
		public void applyToExtractor(final MediaExtractor extractor)
			{
			try
				{
				extractor.setDataSource(context, uri, headers);
				}
			catch (Throwable tr)
				{
				// Rethrows the original exception, checked or not, unchanged and unwrapped; the
				// throw keyword only satisfies the compiler.
				throw sneakyThrow(tr);
				}
			}

		@Override
		public void applyToRetriever(MediaMetadataRetriever retriever)
			{
			// The retriever resolves the URI through the context's content resolver; no headers
			// are passed here, unlike the extractor path.
			retriever.setDataSource(context, uri);
			}

		@Override
		@NonNull
		public Uri getUri()
			{
			return uri;
			}

		@Override
		public int hashCode()
			{
			return uri.hashCode();
			}

		@Override
		public boolean equals(Object o)
			{
			// Two URI sources are equal exactly when their URIs are equal; the context is ignored.
			return o instanceof UriMediaSource && uri.equals(((UriMediaSource) o).uri);
			}

		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
			{
			// The unchecked cast to T is erased at runtime, so any Throwable escapes without being
			// wrapped or declared.
			throw (T) throwable;
			}
		}

	public static class FileMediaSource extends VsMediaSource
		{
		@NonNull
		private final File file;

		FileMediaSource(@NonNull File file)
			{
			this.file = file;
			}

		@Override
		public String toString() { return file.getAbsolutePath(); }

		@Override
		public void applyToExtractor(MediaExtractor extractor)
			{
			try
				{
				extractor.setDataSource(file.getAbsolutePath());
				}
			catch (Throwable tr)
				{
				throw sneakyThrow(tr);
				}
			}

		@Override
		public void applyToRetriever(MediaMetadataRetriever retriever) throws IOException
			{
			// The stream is closed in finally whether or not setDataSource succeeds; the retriever
			// is handed only the descriptor.
			FileInputStream in = new FileInputStream(file);
			try
				{
				retriever.setDataSource(in.getFD());
				}
			finally
				{
				in.close();
				}
			}

		@NonNull
		@Override
		public Uri getUri()
			{
			// Builds a file scheme URI from the file's path on each call.
			return Uri.fromFile(file);
			}

		@Override
		public int hashCode()
			{
			return file.hashCode();
			}

		@Override
		public boolean equals(Object o)
			{
			// Two file sources are equal exactly when their File objects are equal, compared by
			// path rather than by the file's contents.
			return o instanceof FileMediaSource && file.equals(((FileMediaSource) o).file);
			}

		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
			{
			throw (T) throwable;
			}

		@NonNull
		public File getFile()
			{
			return file;
			}
		}
	}
