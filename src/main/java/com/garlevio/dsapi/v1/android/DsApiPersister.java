/*
 * Stores sign-in state for one or more accounts through Configuration2. Each account is a string
 * map in a history list, saved as JSON under pref111, and pref112 holds the index of the current
 * account. Writes to keys in allPrefKeys, whether through setString, saveLogin or clearTokens, are
 * merged into one account map by writeAccounts. That map goes through encryptValues, and the
 * commit also stamps the installed version code into pref101. Accounts are read back through
 * decryptValues into Account objects. Beyond accounts, the code caches the FCM token per app
 * version and keeps downloaded sphere logos as PNG files.
 */
package com.garlevio.dsapi.v1.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DsApiPersister
{
	/**
	 * Keys that belong to an account rather than to the whole app. setString routes these keys
	 * into the current account's history map, and writeAccounts removes any top-level copies of
	 * them on every account write.
	 */
	static final List<String> allPrefKeys = Arrays.asList(
		"pref102",
		"pref103",
		"pref115",
		"pref116",
		"pref104",
		"pref105",
		"pref113",
		"pref114",
		"pref107",
		"pref117",
		"pref120",
		"pref118",
		"pref119",
		"pref121"
	);
	/**
	 * A subset of allPrefKeys. Tokens, pref107, pref119, pref120 and pref121 are excluded.
	 */
	static final List<String> accountPrefKeys = Arrays.asList(
		"pref104",
		"pref105",
		"pref113",
		"pref114",
		"pref117",
		"pref118"
	);

	/**
	 * This one formatter is shared by all threads, so each use is wrapped in
	 * synchronized(dateFormat), because SimpleDateFormat is not thread-safe. The pattern carries
	 * no zone, so UTC is fixed here so that a stored expiry reads back as the same instant on any
	 * device.
	 */
	private static final SimpleDateFormat dateFormat;

	static {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static synchronized boolean isReady(Context context)
	{
		// The result comes entirely from Configuration2.consumeResetPending; the context is not
		// used.
		return Configuration2.consumeResetPending();
	}

	public static synchronized void clearIfOutdated(Context context)
	{
		try {
			PackageInfo packageInfo = getPackageInfo(context);
			// A missing pref101 reads as 0, so a store that was never written is never treated as
			// outdated.
			int prefsVersionCode = getPrefs(context).getInt("pref101", 0);
			// Stored data is cleared only when the installed build is older than the build that
			// last wrote it. For example, installed 40 with stored 42 clears, while installed 42
			// with stored 40 keeps the data.
			if (packageInfo.versionCode < prefsVersionCode) {
				Log.w("DsApiPersister", "Clearing incompatible version preferences (" + prefsVersionCode + ")");
				resetPreferences(context);
			}
		} catch (Exception e) {
			// getPackageInfo wraps its failures in RuntimeException, and they are logged here
			// instead of propagating.
			Log.e("DsApiPersister", "initPreferences", e);
		}
	}

	/* sets the API network name and sphere id from the stored preferences */
	public static synchronized void initHostname(Context context)
	{
		try {
			Configuration2 prefs = getPrefs(context);
			DsApiSettings apiConfig = DsApiSettings.getInstance();
			apiConfig.setNetworkName(prefs.getString("pref107", null));
			// A missing sphere id reaches the settings as 0.
			apiConfig.setSphereId(prefs.getLong("pref113", 0L));
		} catch (Exception e) {
			Log.e("DsApiPersister", "Exception in initHostname", e);
		}
	}

	public static AccessSettings getAccessSettings(Context context)
	{
		Configuration2 prefs = getPrefs(context);
		String accessToken = prefs.getString("pref102", null);
		String expirationDateString = prefs.getString("pref103", null);
		Date expirationDate = null;
		if (!TextUtils.isEmpty(expirationDateString)) {
			try {
				synchronized (dateFormat) {
					// If parsing fails, expirationDate stays null, which makes isInvalid report
					// true.
					expirationDate = dateFormat.parse(expirationDateString);
				}
			} catch (ParseException pe) {
			}
		}
		int userId = prefs.getInt("pref104", 0);
		return new AccessSettings(accessToken, expirationDate, userId);
	}

	public static RefreshSettings getRefreshSettings(Context context)
	{
		Configuration2 prefs = getPrefs(context);
		String refreshToken = prefs.getString("pref115", null);
		String deviceId = prefs.getString("pref116", null);
		return new RefreshSettings(refreshToken, deviceId);
	}

	public static synchronized int getAccountCount(Context context)
	{
		Configuration2 prefs = getPrefs(context);
		// Each history entry is one saved account.
		return prefs.getHistory().size();
	}

	public static synchronized List<Account> getAccounts(Context context)
	{
		Configuration2 prefs = getPrefs(context);
		return toAccountList(prefs, prefs.getHistory());
	}

	private static List<Account> toAccountList(Configuration2 prefs, List<Map<String,String>> source)
	{
		List<Account> list = new ArrayList<>();
		for (Map<String,String> item : source)
			list.add(new Account(prefs.decryptValues(new HashMap<>(item))));
		return list;
	}

	public static void setMuted(Context context, boolean muted)
	{
		setBoolean(context, "pref118", muted);
	}
	public static boolean isMuted(Context context)
	{
		return getBoolean(context, "pref118");
	}

	public static void setSphereColor(Context context, @ColorInt Integer color)
	{
		setInteger(context, "pref117", color);
	}
	@ColorInt
	public static Integer getSphereColor(Context context)
	{
		return getInteger(context, "pref117");
	}

	public static void setHidden(Context context, boolean hidden)
	{
		// pref119 is an account key, so it is written into the current account, but Account does
		// not read it back.
		setBoolean(context, "pref119", hidden);
	}
	public static boolean isHidden(Context context)
	{
		return getBoolean(context, "pref119");
	}

	public static boolean claimFlag(Context context, String key)
	{
		boolean result = false;
		Configuration2 prefs = getPrefs(context);
		// This returns true only for the call that finds the flag unset, and that call also sets
		// it. Later calls return false until the preferences are cleared.
		if (!prefs.getBoolean(key, false)) {
			prefs.edit().putBoolean(key, true).commit();
			result = true;
		}
		return result;
	}

	public static String getSphereName(Context context)
	{
		return getString(context, "pref114");
	}

	public static long getSphereId(Context context)
	{
		return getLong(context, "pref113");
	}

	public static void setString(Context context, String key, String value)
	{
		// Account keys never go to the top-level store. They are merged into the account at the
		// current index.
		if (allPrefKeys.contains(key)) {
			// This defaults to 0 when pref112 is missing. An index past the end of the history
			// makes history.get throw inside writeAccounts, and the write is then logged and
			// dropped.
			int accountIndex = getCurrentAccountIndex(context);
			if (accountIndex >= 0) {
				Map<String,String> map = new HashMap<>();
				map.put(key, value);
				updateAccountAt(context, accountIndex, map);
			} else {
				/* no current account, so no update occurred */
				Log.w("DsApiPersister", "setString: no current account index");
			}
		} else {
			getPrefs(context).edit().putString(key, value).commit();
		}
	}

	public static String getString(Context context, String key)
	{
		return getPrefs(context).getString(key, null);
	}

	public static long getLong(Context context, String key)
	{
		return getPrefs(context).getLong(key, 0L);
	}

	public static void setBoolean(Context context, String key, boolean value)
	{
		// Booleans are stored as the strings "true" and "false" in the same place as other string
		// values.
		setString(context, key, Boolean.toString(value));
	}

	public static boolean getBoolean(Context context, String key)
	{
		return getPrefs(context).getBoolean(key, false);
	}

	public static void setInteger(Context context, String key, @ColorInt Integer value)
	{
		String colorString;
		if (value != null)
			colorString = Utilities.toHexColorString(value);
		else
			colorString = null;
		// A null colour is passed on as a null value. For an account key like pref117,
		// writeAccounts then removes the key from the account map.
		setString(context, key, colorString);
	}

	@Nullable
	public static Integer getInteger(Context context, String key)
	{
		String colorString = getString(context, key);
		return !TextUtils.isEmpty(colorString) ? Utilities.parseColorOrNull(colorString) : null;
	}

	public static void saveLogin(Context context, String accessToken, Date expirationDate,
		String refreshToken, String deviceId, DsApiUser user, String networkName, long sphereId,
		@Nullable DsApiAuthGetSphere sphere, @Nullable String sphereLogoUrl,
		@ColorInt Integer sphereColor)
	{
		Map<String,String> map = new HashMap<>();
		// An empty refresh token or device id is left out of the map, so the values already stored
		// for a matching account stay in place.
		if (!TextUtils.isEmpty(refreshToken))
			map.put("pref115", refreshToken);
		if (!TextUtils.isEmpty(deviceId))
			map.put("pref116", deviceId);
		map.put("pref102", accessToken);
		synchronized (dateFormat) {
			// A null expiry produces a null value, which removes pref103 from an existing account.
			map.put("pref103", expirationDate != null ? dateFormat.format(expirationDate) : null);
		}
		map.put("pref104", String.valueOf(user.id));
		map.put("pref105", user.userName);
		// The whole user is kept as JSON so that loadUser can rebuild it.
		map.put("pref121", DsApiUtilities.createGson().toJson(user));
		map.put("pref107", networkName);
		map.put("pref113", String.valueOf(sphereId));
		if (sphere != null) {
			if (!TextUtils.isEmpty(sphere.name)) {
				map.put("pref114", sphere.name);
			}
		}
		// Null values remove these keys from a matching account during the merge in writeAccounts.
		map.put("pref106", null);
		map.put("pref108", null);
		if (sphereColor != null) {
			map.put("pref117", Utilities.toHexColorString(sphereColor));
		}
		if (!TextUtils.isEmpty(sphereLogoUrl)) {
			map.put("pref120", sphereLogoUrl);
		}
		// The account is found by user id and sphere id, or a new one is appended. Either way,
		// writeAccounts makes it the current account.
		updateAccountByIds(context, user.id, sphereId, map);
	}

	@NonNull
	public static File getSphereLogoFile(Context context, long sphereId)
	{
		File dir = new File(context.getFilesDir(), "sphere-logos");
		// %08x pads to at least eight lowercase hex digits. For example, sphereId 255 gives
		// "sphere-logo-000000ff.png".
		String basename = String.format(Locale.US, "sphere-logo-%1$08x", sphereId);
		return new File(dir, basename + ".png");
	}

	public static void saveSphereLogo(Context context, long sphereId, String sphereLogoUrl)
	{
		// These argument checks throw past the IOException handler below, to the caller.
		if (sphereId <= 0) {
			throw new IllegalArgumentException("saveImage: sphereId is " + sphereId);
		} else if (TextUtils.isEmpty(sphereLogoUrl)) {
			throw new IllegalArgumentException("saveImage: url is empty");
		}
		try {
			// Picasso's get() loads the image synchronously, so it cannot be called on the main
			// thread. centerInside with resize fits the image within 256 by 256 and keeps its
			// aspect ratio; for example, 512 by 256 becomes 256 by 128.
			Bitmap bitmap = Picasso.with(context).load(sphereLogoUrl).resize(256, 256).centerInside().get();
			if (bitmap == null) return;

			File outputFile = getSphereLogoFile(context, sphereId);
			/* creates the file's parent directories (and an empty directory at its path, removed below) */
			outputFile.mkdirs();
			if (outputFile.exists()) {
				outputFile.delete();
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(outputFile);
				// The quality argument is ignored for PNG, because PNG compression is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
			} catch (FileNotFoundException fne) {
				Log.e("DsApiPersister", "java.io.FileNotFoundException", fne);
			} finally {
				if (fos != null) {
					// Closing in finally releases the stream even when compress throws. An
					// IOException from close is caught by the outer handler.
					fos.close();
				}
			}
		} catch (IOException ioe) {
			Log.e("DsApiPersister", "java.io.IOException", ioe);
		}
	}

	/**
	 * Keeps the stored logo in step with the community's logo URL: a URL is downloaded into the
	 * logo file, and no URL removes the file.
	 */
	public static void saveSphereLogoUrl(Context context, long sphereId, @Nullable String sphereLogoUrl)
	{
		// For an empty URL the id is not checked, but a non-empty URL with sphereId of 0 or less
		// throws from saveSphereLogo.
		if (TextUtils.isEmpty(sphereLogoUrl))
			getSphereLogoFile(context, sphereId).delete();
		else
			saveSphereLogo(context, sphereId, sphereLogoUrl);
	}

	/**
	 * The user saved with the current account's login, or null if none was saved.
	 */
	@Nullable
	public static DsApiUser loadUser(Context context)
	{
		String json = getString(context, "pref121");
		return TextUtils.isEmpty(json) ? null : DsApiUtilities.createGson().fromJson(json, DsApiUser.class);
	}

	@Nullable
	public static Bitmap loadSphereLogo(Context context, long sphereId)
	{
		if (sphereId <= 0) {
			throw new IllegalArgumentException("readImage: sphereId is " + sphereId);
		}
		try {
			File inputFile = getSphereLogoFile(context, sphereId);

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(inputFile);
				// decodeStream returns null when the file is not a decodable image. The finally
				// block closes the stream before the value is returned.
				return BitmapFactory.decodeStream(fis);
			} catch (FileNotFoundException fne) {
				// A logo that was never saved ends here, and the method returns null.
				Log.e("DsApiPersister", "java.io.FileNotFoundException", fne);
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		} catch (IOException ioe) {
			Log.e("DsApiPersister", "java.io.IOException", ioe);
		}
		return null;
	}

	public static void clearTokens(Context context, long userId, long sphereId)
	{
		Map<String,String> map = new HashMap<>();
		map.put("pref102", null);
		map.put("pref103", null);
		map.put("pref115", null);
		map.put("pref116", null);
		// The token keys are removed from the matching account. If no account matches, this map is
		// appended as a new entry and becomes current, as with any unmatched update.
		updateAccountByIds(context, userId, sphereId, map);
	}

	/* updates the account at accountIndex */
	private static synchronized void updateAccountAt(Context context, int accountIndex,
		Map<String,String> prefsMap)
	{
		try {
			Configuration2 prefs = getPrefs(context);
			// Being synchronized here, together with updateAccountByIds, serializes the read,
			// merge and write steps of writeAccounts across threads.
			writeAccounts(context, prefs, accountIndex, prefsMap);
		} catch (Exception e) {
			Log.e("DsApiPersister", "Exception in updateAccount", e);
		}
	}

	/* finds the matching account, or adds a new one */
	private static synchronized void updateAccountByIds(Context context, long userId, long sphereId,
		Map<String,String> prefsMap)
	{
		try {
			Configuration2 prefs = getPrefs(context);
			// Matching runs on decrypted copies. The index found applies to the raw history that
			// writeAccounts loads again.
			List<Account> accountList = toAccountList(prefs, prefs.getHistory());
			int accountIndex = indexOfAccount(accountList, userId, sphereId);
			writeAccounts(context, prefs, accountIndex, prefsMap);
		} catch (Exception e) {
			Log.e("DsApiPersister", "Exception in updateAccount", e);
		}
	}

	private static void writeAccounts(Context context, Configuration2 prefs,
		int accountIndex, Map<String,String> prefsMap)
	{
		try {
			// Values pass through encryptValues before they are merged, so the stored history is
			// built from what encryptValues leaves in the map.
			prefs.encryptValues(prefsMap);

			List<Map<String,String>> history = prefs.getHistory();
			if (accountIndex != -1) {
				Map<String,String> accountMap = history.get(accountIndex);
				/* edit existing account */
				for (Map.Entry<String,String> entry : prefsMap.entrySet()) {
					// A null value deletes the key from the account instead of storing a null.
					// This is how saveLogin and clearTokens erase fields.
					if (entry.getValue() == null)
						accountMap.remove(entry.getKey());
					else
						accountMap.put(entry.getKey(), entry.getValue());
				}
			} else {
				/* add new account */
				accountIndex = history.size();
				// A new account starts with exactly the keys in this map.
				history.add(prefsMap);
			}

			Gson gson = new Gson();
			// A TypeToken supplies the generic list-of-maps type, because Gson cannot recover it
			// from the runtime class alone.
			String historyJson = gson.toJson(history, new TypeToken<List<Map<String,String>>>(){}.getType());

			PackageInfo packageInfo = getPackageInfo(context);
			prefs.edit()
				.putInt("pref101", packageInfo.versionCode)
				.putString("pref111", historyJson)
				.putInt("pref112", accountIndex)
				.removeAll(allPrefKeys)
				.commit();

		} catch (Exception e) {
			Log.e("DsApiPersister", "Exception in updateAccount", e);
		}
	}

	private static int indexOfAccount(List<Account> accountList, long userId, long sphereId)
	{
		for (int i = 0; i < accountList.size(); ++i) {
			if (matchesAccount(accountList.get(i), userId, sphereId)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean matchesAccount(Account account, long userId, long sphereId)
	{
		// Both ids must be non-zero and equal. For example, a login saved with sphereId 0 never
		// matches, so each such save appends another account.
		if (account == null || account.userId == 0 || account.userId != userId) {
			return false;
		} else if (account.sphereId == 0 || account.sphereId != sphereId) {
			return false;
		} else {
			return true;
		}
	}

	/* Account management */
	public static synchronized int getCurrentAccountIndex(Context context)
	{
		// This defaults to 0, while selectAccount reads the same key with a default of -1.
		return getPrefs(context).getInt("pref112", 0);
	}

	public static synchronized void setCurrentAccountIndex(Context context, int accountIndex)
	{
		getPrefsEditor(context).putInt("pref112", accountIndex).commit();
	}

	public static synchronized void clearCurrentAccountIndex(Context context)
	{
		getPrefsEditor(context).remove("pref112").commit();
	}

	/**
	 * Gets an account index matching the [sphereId] and [userId]
	 */
	private static synchronized int findAccountIndex(List<Account> accountList, long sphereId, long userId)
	{
		for (int i = 0; i < accountList.size(); ++i) {
			// Unlike matchesAccount, this compares the ids directly, so 0 matches 0. Note the
			// parameter order: sphere id first, then user id.
			if ((accountList.get(i).sphereId == sphereId) && (accountList.get(i).userId == userId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return 0 if no change, 1 if the selection was changed, -1 if it was not found
	 */
	public static synchronized int selectAccount(Context context, long sphereId, long userId)
	{
		Configuration2 prefs = getPrefs(context);
		// With no stored index, this returns -1 even when a matching account exists.
		int accountIndex = prefs.getInt("pref112", -1);
		List<Account> accountList = toAccountList(prefs, prefs.getHistory());
		if ((accountIndex < 0) || (accountIndex >= accountList.size())) {
			/* no valid account selected */
			return -1;
		} else if ((accountList.get(accountIndex).sphereId == sphereId)
			&& (accountList.get(accountIndex).userId == userId)) {
			/* account did not change */
			return 0;
		} else {
			/* look for a matching account */
			int foundIndex = findAccountIndex(accountList, sphereId, userId);
			if (foundIndex != -1) {
				setCurrentAccountIndex(context, foundIndex);
				/* changed. */
				return 1;
			} else {
				/* not found. invalid account */
				return -1;
			}
		}
	}

	/* removes an account, returns the new account count or -1 */
	public static synchronized int removeAccount(Context context, int index)
	{
		try {
			Configuration2 prefs = getPrefs(context);
			List<Map<String,String>> history = prefs.getHistory();
			// An index outside the list changes nothing and falls through to return -1.
			if ((index >= 0) && (history.size() > index)) {
				history.remove(index);
				PackageInfo packageInfo = getPackageInfo(context);
				Configuration2.ConfigEditor editor = prefs.edit();
				editor.putInt("pref101", packageInfo.versionCode);
				if (history.isEmpty()) {
					// An empty history removes the key instead of storing an empty list.
					editor.remove("pref111");
				} else {
					Gson gson = new Gson();
					String historyJson = gson.toJson(history, new TypeToken<List<Map<String,String>>>() {
					}.getType());
					editor.putString("pref111", historyJson);
				}
				editor.commit();
				// pref112 is not adjusted. After removing an entry at or before the current index,
				// that index points to a later account or past the end.
				return history.size();
			}
		} catch (Exception e) {
			Log.e("DsApiPersister", "Exception in removeAccount", e);
		}
		return -1;
	}

	/* Miscellaneous */
	public static synchronized String getFcmToken(Context context)
	{
		String fcmRegistrationToken = null;
		try {
			Configuration2 prefs = getPrefs(context);
			String cachedToken = prefs.getString("pref109", null);
			int cachedVersionCode = prefs.getInt("pref110", 0);
			// The token is returned only if it was cached by the same installed version code, so
			// after an app update this returns null until setFcmToken runs again.
			if ((cachedToken != null) && !cachedToken.isEmpty() && (getPackageInfo(context).versionCode == cachedVersionCode)) {
				fcmRegistrationToken = cachedToken;
			}
		} catch (Exception e) {
			Log.e("DsApiPersister", "Exception in getFcmRegistrationToken", e);
		}
		return fcmRegistrationToken;
	}

	public static synchronized void setFcmToken(Context context, String fcmRegistrationToken)
	{
		try {
			Configuration2.ConfigEditor editor = getPrefsEditor(context);
			PackageInfo packageInfo = getPackageInfo(context);
			if (fcmRegistrationToken != null && !fcmRegistrationToken.isEmpty()) {
				editor.putString("pref109", fcmRegistrationToken);
				editor.putInt("pref110", packageInfo.versionCode);
			} else {
				// A null or empty token removes the token together with its version code.
				editor.remove("pref109");
				editor.remove("pref110");
			}
			editor.commit();
		} catch (Exception e) {
			Log.e("DsApiPersister", "Exception in setFcmRegistrationToken", e);
		}
	}

	/* internal methods */
	public static PackageInfo getPackageInfo(Context context)
	{
		try {
			PackageManager pm = context.getPackageManager();
			if (pm == null)
				throw new RuntimeException("context.getPackageManager() returned null");
			return pm.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			// This turns every failure, including an unknown package name, into an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}

	private static void resetPreferences(Context context)
	{
		Configuration2.ConfigEditor editor = getPrefs(context).edit();
		// This erases everything, including the account history, the current index and the FCM
		// token.
		editor.clear();
		editor.commit();
	}

	private static Configuration2 getPrefs(Context context)
	{
		// A new Configuration2 is created on every call; nothing is cached in this class.
		return new Configuration2(context);
	}

	private static Configuration2.ConfigEditor getPrefsEditor(Context context)
	{
		Configuration2.ConfigEditor editor = getPrefs(context).edit();
		// Every edit made through this helper also records the installed version code that
		// clearIfOutdated compares against.
		editor.putInt("pref101", getPackageInfo(context).versionCode);
		return editor;
	}

	public static class AccessSettings
	{
		public String accessToken;
		public Date expirationDate;
		public int userId;

		public AccessSettings(String accessToken, Date expirationDate, int userId)
		{
			this.accessToken = accessToken;
			this.expirationDate = expirationDate;
			this.userId = userId;
		}

		public boolean isInvalid() {
			// This checks only that the fields are present. An expiry date in the past still
			// counts as valid here.
			return (userId == 0) || (expirationDate == null) || TextUtils.isEmpty(accessToken);
		}

		@Override
		public String toString() {
			return "AccessSettings{" + "accessToken='" + accessToken + '\'' + ", expirationDate=" + expirationDate + ", userId=" + userId + '}';
		}
	}

	public static class RefreshSettings
	{
		public String refreshToken;
		public String deviceId;

		public RefreshSettings(String refreshToken, String deviceId)
		{
			this.refreshToken = refreshToken;
			this.deviceId = deviceId;
		}

		public boolean isIncomplete() {
			return TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(deviceId);
		}

		@Override
		public String toString()
		{
			return "RefreshSettings{" + "refreshToken='" + refreshToken + '\'' + ", deviceId='" + deviceId + '\'' + '}';
		}
	}

	public static class Account
	{
		public long userId;
		public String userName;
		public long sphereId;
		public String sphereName;
		@ColorInt
		public Integer sphereColor;
		public boolean muted;

		Account(Map<String,String> map)
		{

			// getPref maps a missing or empty value to the default, so parseLong sees "0" rather
			// than an empty string. Other non-numeric text makes it throw NumberFormatException.
			userId = Long.parseLong(getPref(map, "pref104", "0"));
			userName = getPref(map, "pref105", null);
			sphereId = Long.parseLong(getPref(map, "pref113", "0"));
			sphereName = getPref(map, "pref114", "");
			String colorString = getPref(map, "pref117", null);
			if (!TextUtils.isEmpty(colorString))
				sphereColor = Utilities.parseColorOrNull(colorString);
			// Any value other than "true", compared without regard to case, is read as false.
			muted = Boolean.parseBoolean(getPref(map, "pref118", "false"));
		}

		public static String getPref(Map<String,String> map, String key, String defaultValue)
		{
			String value = map.get(key);
			// Null and empty values are treated the same and both yield the default.
			return TextUtils.isEmpty(value) ? defaultValue : value;
		}

		@Override
		public String toString()
		{
			return "Account(" + userId + "," + userName + ",\"" + sphereName + "\"," + sphereId + ")";
		}
	}
}
