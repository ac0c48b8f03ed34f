/*
 * Builds and shares ExoPlayer instances for media URIs. create returns the player already
 * registered for a URI and resumes it; otherwise it builds one with a language-aware track
 * selector, an HTTP data source carrying the user agent and cookies, and an HLS or progressive
 * media source, then prepares and registers it. The static registry maps each URI to one player
 * for the whole process. Each player mirrors its listeners in a stack so releaseIfNoListeners can
 * drop it from the registry once none remain. Renderer indices are cached by track type so text
 * output can be toggled through the track selector.
 */
package com.garlevio.android.voicestorm.media;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * Provides a versatile SimpleExoPlayer that can by enabled (or disabled) for different functions.
 *
 * Starts with TextRenderer disabled. Pre-configures embedded subtitle preferences.
 *
 */
@SuppressWarnings("deprecation")
public class DefaultPlayer extends SimpleExoPlayer
	{
	/**
	 * Kept so text enabling and language preferences can be changed after construction through the
	 * same selector the player uses.
	 */
	private DefaultTrackSelector trackSelector;
	/**
	 * Mirror of the listeners passed to the superclass, so emptiness can be checked by
	 * releaseIfNoListeners and duplicates rejected.
	 */
	private Stack<EventListener> listeners;
	/**
	 * Lazily built by getRendererIndices on first use and never rebuilt, so it reflects the
	 * renderers present at that moment.
	 */
	private int[] rendererIndexByType;

	private DefaultPlayer(Context context,
	                      RenderersFactory renderersFactory,
	                      DefaultTrackSelector trackSelector,
	                      LoadControl loadControl)
		{
		super(new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl));
		this.trackSelector = trackSelector;

		// Runs after super(), so the listener stack is only ready once the superclass constructor
		// has returned.
		initListeners();
		}

	private void initListeners()
		{
		listeners = new Stack<>();
		}

	@Override
	public void addListener(EventListener listener)
		{
		// A listener already in the stack is ignored, so the superclass never receives the same
		// listener twice.
		if (!listeners.contains(listener))
			{
			listeners.push(listener);
			super.addListener(listener);
			}
		}

	@Override
	public void removeListener(EventListener listener)
		{
		// The superclass is told only when the listener was tracked here, keeping both lists in
		// step.
		if (listeners.remove(listener))
			{
			super.removeListener(listener);
			}
		}

	/**
	 *
	 * @param listener EventListener being registered
	 * @return true if same EventListener Class and object is already registered
	 */
	public boolean containsListener(EventListener listener)
		{
		// Every listener of the argument's class is compared by identity.
		for (EventListener registered : listeners)
			{
			if (registered.getClass().equals(listener.getClass()) && registered == listener)
				return true;
			}

		return false;
		}

	public enum MediaSourceSelector
		{
		Hls,
		Extractors
		}

	/**
	 * Returns the shared player for uri when one is registered, ignoring contentType, cookies and
	 * preferredLanguage in that case; otherwise a new player is built and registered under uri.
	 */
	public static DefaultPlayer create(@NonNull Context context, @NonNull Uri uri, @Nullable String contentType, @Nullable Map<String, String> cookies,
	                                   @Nullable String preferredLanguage)
		{
		PlayerRegistry.PlayerEntry entry = PlayerRegistry.isRegistered(uri)
		                                   ? PlayerRegistry.getEntry(uri)
		                                   : null;

		// A reused player is set to play as soon as it is ready; a newly built one only gets
		// prepared.
		if (entry != null)
			entry.player.setPlayWhenReady(true);
		else
			{
			DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
			// 1. Create a default TrackSelector
			DefaultTrackSelector trackSelector = createTrackSelector(preferredLanguage);
			// 2. Create a default LoadControl
			DefaultLoadControl loadControl = new com.google.android.exoplayer2.DefaultLoadControl();
			// 3. Create the player
			DefaultPlayer player = new DefaultPlayer(context, renderersFactory, trackSelector, loadControl);
			// Text output starts off and must be switched on with setTextEnabled.
			player.setTextEnabled(false);

			DataSource.Factory mediaDataSourceFactory = createDataSourceFactory(context, cookies);
			// This is the MediaSource representing the media to be played.
			MediaSourceSelector mediaSourceSelector = MimeTypes.APPLICATION_M3U8.equals(contentType)
			                                          ? MediaSourceSelector.Hls
			                                          : MediaSourceSelector.Extractors;
			MediaSource videoSource;
			// Only an exact HLS playlist MIME type selects HLS; a null or any other content type,
			// such as a plain video type, falls to the progressive extractor path.
			switch (mediaSourceSelector)
				{
				case Hls:
					videoSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
					break;

				default:
					// Produces Extractor instances for parsing the media data.
					DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

					videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, extractorsFactory).createMediaSource(uri);
					break;
				}

			// Prepare the player with the source.
			player.prepare(videoSource);
			// Registering replaces any earlier entry for the same URI in the static map.
			entry = PlayerRegistry.register(uri, player);
			}
		// Both branches leave entry pointing at the player for uri, and every registered player is
		// created here as a DefaultPlayer, so the cast holds.
		return (DefaultPlayer) entry.player;
		}

	@NonNull
	private static DefaultTrackSelector createTrackSelector(@Nullable String preferredLanguage)
		{
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
		// 1. Create a default TrackSelector
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

		applyPreferredLanguage(trackSelector, preferredLanguage);
		return trackSelector;
		}

	/**
	 * A null or empty language leaves the selector untouched. Otherwise a two-letter code becomes
	 * its three-letter form, e.g. "en" gives "eng", which becomes the selector's preferred audio
	 * and text language.
	 */
	private static void applyPreferredLanguage(@NonNull DefaultTrackSelector trackSelector, String language)
		{
		if (!TextUtils.isEmpty(language))
			{
			String iso3Lang = new Locale(language).getISO3Language();
			trackSelector.setParameters(
					trackSelector.buildUponParameters()
							.setPreferredAudioLanguage(iso3Lang)
							.setPreferredTextLanguage(iso3Lang));
			}
		}

	private static DataSource.Factory createDataSourceFactory(Context context, Map<String, String> cookies)
		{
		// The user agent string is built from the app context plus the given application name and
		// goes on every HTTP request.
		String userAgent = Util.getUserAgent(context, "VoiceStorm");
		UserAgentDataSourceFactory dataSourceFactory = new UserAgentDataSourceFactory(userAgent);
		Log.d("ExoPlayerView", "createDataSourceFactory: cookie names: " + (cookies != null ? cookies.keySet() : null));
		// Cookie names are logged but not values; only the joined length of the values is logged.
		if (cookies != null && !cookies.isEmpty())
			{
			// Entries are joined with ";" into a single Cookie header, set as a default request
			// property so every HTTP source from this factory sends it.
			String cookieString = TextUtils.join(";", cookies.entrySet());
			Log.d("ExoPlayerView", "createDataSourceFactory: cookie value length: " + cookieString.length());
			dataSourceFactory.getDefaultRequestProperties().set("Cookie", cookieString);
			}

		// The wrapping factory serves local schemes itself and hands HTTP and HTTPS URIs to the
		// user-agent factory; null means no transfer listener.
		return new DefaultDataSourceFactory(context, null, dataSourceFactory);
		}

	public void setPreferredLanguage(String language)
		{
		// The null check guards a call made while the field is not yet assigned; once set, the new
		// language is merged into the current selector parameters.
		if (trackSelector != null)
			applyPreferredLanguage(trackSelector, language);
		}

	public void setTextEnabled(boolean enabled)
		{
		// Disabling works on the text renderer's index, so the selector keeps mapping text tracks
		// but renders none while disabled.
		trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(getRendererIndex(C.TRACK_TYPE_TEXT), !enabled));
		}

	public boolean isTextEnabled()
		{
		// Reads the same renderer-disabled flag that setTextEnabled writes.
		return !trackSelector.getParameters().getRendererDisabled(getRendererIndex(C.TRACK_TYPE_TEXT));
		}

	public boolean hasTextTracks()
		{
		MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
		// Before tracks are mapped the info is null and this returns false; afterwards any nonzero
		// support level for the text type counts as having text tracks.
		return (trackInfo != null ? trackInfo.getTypeSupport(C.TRACK_TYPE_TEXT) : 0) != 0;
		}

	/**
	 * NOTE: if there happen to be more than one instance of any particular type of renderer,
	 * then the HIGHEST INDEX is used by virtue of the order in which they are indexed,
	 * and order at the time indexes are determined.
	 *
	 * @return cached array of renderer indices, indexed by track type.
	 */
	@NonNull
	public int[] getRendererIndices()
		{
		// Built once on first call; later calls return the same array even if renderers change.
		if (rendererIndexByType == null)
			{
			int totalCount = getRendererCount();
			// index by type, limited to known types at discovery time
			rendererIndexByType = new int[C.TRACK_TYPE_METADATA + 1];
			// -1 marks a track type for which no renderer was found.
			Arrays.fill(rendererIndexByType, -1);

			for (int i = 0; i < totalCount; i++)
				{
				int trackType = getRendererType(i);
				// Types outside the array's range, such as negative or custom types, are skipped
				// rather than indexed.
				if (trackType < 0 || trackType > C.TRACK_TYPE_METADATA)
					continue;

				// Later renderers overwrite earlier ones, e.g. audio renderers at indices 1 and 4
				// leave 4 in the audio slot.
				rendererIndexByType[trackType] = i;
				}
			}

		return rendererIndexByType;
		}

	public int getRendererIndex(int trackType)
		{
		// Out-of-range types return -1 without building the cache.
		if (trackType < 0 || trackType > C.TRACK_TYPE_METADATA)
			return -1;

		return getRendererIndices()[trackType];
		}

	public static void releaseIfNoListeners(@NonNull DefaultPlayer player)
		{
		// Only removes the player from the registry; it is not released here, so the next create
		// for that URI builds a new player.
		if (player.listeners.isEmpty())
			PlayerRegistry.unregister(player);
		}

	private static class PlayerRegistry
		{
		private static class PlayerEntry
			{
			PlayerEntry(Uri uri, SimpleExoPlayer player)
				{
				this.uri = uri;
				this.player = player;
				}

			Uri uri;
			Player player;
			}

		/**
		 * Static and shared by every caller, keyed by URI equality, holding at most one entry per
		 * URI.
		 */
		private static Map<Uri, PlayerEntry> players = new HashMap<>();

		public static PlayerEntry register(Uri uri, SimpleExoPlayer player)
			{
			PlayerEntry entry = new PlayerEntry(uri, player);
			players.put(uri, entry);
			return entry;
			}

		public static boolean isRegistered(Uri uri)
			{
			return players.containsKey(uri);
			}

		public static PlayerEntry getEntry(Uri uri)
			{
			return players.get(uri);
			}

		/**
		 * Searches by player identity and removes only the first matching entry.
		 */
		public static void unregister(SimpleExoPlayer player)
			{
			Iterator<PlayerEntry> it = players.values().iterator();
			while (it.hasNext())
				{
				if (player == it.next().player)
					{
					it.remove();
					break;
					}
				}
			}
		}

	/**
	 * HTTP source factory that creates sources with a fixed user agent and this factory's default
	 * request properties, which carry the cookie header.
	 */
	private static class UserAgentDataSourceFactory extends HttpDataSource.BaseFactory
		{
		@Override
		protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties)
			{
			return createHttpDataSource(defaultRequestProperties);
			}

		private String userAgent;

		public UserAgentDataSourceFactory(String userAgent)
			{
			this.userAgent = userAgent;
			}

		protected DefaultHttpDataSource createHttpDataSource(HttpDataSource.RequestProperties defaultRequestProperties)
			{
			Log.d("HttpDataSourceFactory", "createDataSourceInternal: defaultRequestProperties: " + defaultRequestProperties.getSnapshot().keySet());
			// Connect and read timeouts of 8000 ms each; true allows redirects that switch between
			// HTTP and HTTPS.
			return new DefaultHttpDataSource(
					userAgent,
					8000,
					8000,
					true,
					defaultRequestProperties);
			}
		}
	}
