/*
 * Picks the interface locale in a fixed order: the user's primary language when the settings
 * support it, then the device locale when it maps to a supported code, then the community's
 * default interface language, and finally an English locale. The result is kept in the static
 * overrideLocale, which updateResourceLocale applies to a context's resources and which is also
 * handed to DateTimeUtils. The supported language list is built once from the API settings and
 * cached until clearSupportedLanguages resets it.
 */
package com.garlevio.android.voicestorm.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.type.DsApiLanguage;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Resolves the interface locale from the user, the device and the community settings and
 * keeps it in a static variable. Before Android 4.2 the resources get updated with the new locale.
 */
public class LanguageUtils {
    /**
     * Lowercase codes in the hyphenated form that toSupportedLanguageCode produces. Both the
     * cached language list and getSupportedLanguageOrNull filter against them.
     */
    private static final String[] supportedIsoCodes = {"ar", "de", "en", "es", "fr", "it",
            "iw-il", "ja", "ko", "nl", "pl", "pt", "ru", "sv", "zh-cn", "zh-tw"};
    /**
     * Null means not built yet. getSupportedLanguages fills it lazily.
     */
    private static List<DsApiLanguage> supportedLanguages;

    /**
     * Null until updateLanguage runs. updateResourceLocale then falls back to the default locale.
     */
    private static Locale overrideLocale;

    public static Locale getOverrideLocale() {
        return overrideLocale;
    }

    public static void updateLanguage(@NonNull Context context, @Nullable DsApiUser user) {
        Locale currentLocale = Locale.getDefault();
        DsApiSettings settings = DsApiSettings.getInstance();
        DsApiPrivateMobileCommunityInfo sphereInfo = settings.getPrivateMobileCommunityInfo();

        Log.d("LanguageUtils", "updateLanguage: user: " + (user != null ? user.primaryLanguage:"null") + ", sphere: " +
                (sphereInfo != null? sphereInfo.defaultInterfaceLanguage:"null") + ", default locale: " +
                currentLocale + ", currentLocale: " + context.getResources().getConfiguration().locale);

        // Reset so that each call works the locale out from scratch instead of keeping an earlier
        // result.
        overrideLocale = null;
        if (user != null) {
            // Even a supported tag can give null when no available locale matches it, and then the
            // device locale is tried.
            if (settings.supportsLanguage(user.primaryLanguage)) {
                overrideLocale = findLocaleForTag(user.primaryLanguage, currentLocale);
            }
        }

        if (overrideLocale == null) {
            // The device locale is kept whole when its mapped code is supported. For example,
            // pt_BR maps to "pt" and stays pt_BR.
            if (!TextUtils.isEmpty(getSupportedLanguageOrNull(currentLocale))) {
                overrideLocale = currentLocale;
            } else {
                if (sphereInfo != null) {
                    overrideLocale = findLocaleForTag(sphereInfo.defaultInterfaceLanguage, currentLocale);
                }

                if (overrideLocale == null) {
                    // An English device locale keeps its country, such as en_GB. For other
                    // languages, fr_CA for example, en_CA is tried first and Locale.ENGLISH is the
                    // last resort.
                    if ("en".equals(currentLocale.getLanguage())) {
                        overrideLocale = currentLocale;
                    } else {
                        overrideLocale = findLocaleForLanguage("en", currentLocale.getCountry());
                        if (overrideLocale == null) {
                            overrideLocale = Locale.ENGLISH;
                        }
                    }
                }
            }
        }

        Log.d("LanguageUtils", "updateLanguage: found override locale: " + overrideLocale);

        // On JELLY_BEAN_MR1 and later this method only stores the locale and passes it on.
        // Resources change only through applyAppLocale or refreshLocale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyAppLocale(context);
        }

        DateTimeUtils.setLocale(overrideLocale);
    }

    /**
     * Sets up the resources of the {@link VoiceStormApp} base context with the locale in the
     * #overrideLocale static variable.
     *
     * @param context any context of the application.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void applyAppLocale(@NonNull Context context) {
        // Any context may be passed, because it is swapped for the base context of the
        // VoiceStormApp reached from it.
        context = VoiceStormApp.fromContext(context).getBaseContext();
        updateResourceLocale(context);
    }

    /**
     * Updates the resources of the given context with the #overrideLocale.
     *
     * @param context the context whose resources are updated.
     */
    public static void refreshLocale(@NonNull Context context) {
            updateResourceLocale(context);
    }

    /**
     * Applies the #overrideLocale, or the default locale when none is set, to the resources
     * of the given context if the language differs.
     *
     * @param context the context to get the Resources from.
     */
    @SuppressLint("NewApi")
    private static void updateResourceLocale(@NonNull Context context) {
        Locale locale = overrideLocale;
        if (locale == null) {
            locale = Locale.getDefault();
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Only the language is compared.
        if (!configuration.locale.getLanguage().equals(locale.getLanguage())) {
            // A copy is edited so that the live configuration is not changed before
            // updateConfiguration applies it.
            Configuration newConfig = new Configuration(configuration);
            if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
                newConfig.setLocale(locale);
            } else {
                newConfig.locale = locale;
            }
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
    }

    public static void handleLocaleChange(Context context) {}

    /**
     * Recreates the open activities on the main thread; the last one is finished and
     * started again.
     */
    public static void recreateActivities() {
        // When called off the main thread, nothing is recreated.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            List<AppCompatActivity> activities = HelperActivity.getActivities();
            for (int i = 0; i < activities.size(); i++) {
                // The last activity in the list is finished and started again with its own intent.
                // Each earlier one is recreated in place.
                if (i == activities.size() - 1) {
                    activities.get(i).finish();
                    activities.get(i).startActivity(activities.get(i).getIntent());
                } else {
                    activities.get(i).recreate();
                }
            }
        }
    }

    public static @NonNull
    List<DsApiLanguage> getSupportedLanguages() {
        // The list is built once. If the API returns no languages, it stays cached as an empty
        // list until clearSupportedLanguages is called.
        if (supportedLanguages == null) {
            supportedLanguages = new ArrayList<>();
            List<DsApiLanguage> supportedLanguagesByApi = DsApiSettings.getInstance().getLanguages();
            if (supportedLanguagesByApi != null) {
                for (DsApiLanguage language : supportedLanguagesByApi) {
                    // Only API languages whose isoCode appears in supportedIsoCodes are kept, in
                    // API order.
                    if (Utilities.containsString(supportedIsoCodes, language.isoCode)) {
                        supportedLanguages.add(language);
                    }
                }
            }
        }
        return supportedLanguages;
    }

    public static void clearSupportedLanguages() {
        // The next getSupportedLanguages call rebuilds the list from the current settings.
        supportedLanguages = null;
    }

    private static Locale findLocaleForTag(@NonNull String languageTag, @Nullable Locale localeToMatchWith) {
        Locale locale = null;
        if (!TextUtils.isEmpty(languageTag)) {
            // The tag is split on hyphens: the first part is the language and the second the
            // country, and any further parts are ignored. For example, "zh-tw" gives zh and TW,
            // and "en" with a de_DE locale to match gives en and DE.
            String[] languageTags = languageTag.split("-");
            if (languageTags.length != 0 && !TextUtils.isEmpty(languageTags[0])) {
                String language = languageTags[0];
                String country = "";
                if (1 < languageTags.length) {
                    country = languageTags[1]; // assumes language-country pattern, though it may not
                }

                language = language.toLowerCase(Locale.US);
                country = country.toUpperCase(Locale.US);

                if (country.isEmpty() && null != localeToMatchWith) {
                    country = localeToMatchWith.getCountry();
                }

                locale = findLocaleForLanguage(language, country);
                // Retrying with an empty country accepts the first available locale of that
                // language, whatever its country.
                if (null == locale && !country.isEmpty()) {
                    locale = findLocaleForLanguage(language, "");
                }
            } else {
                // Reached for tags whose first part is empty, such as "-us". The method then
                // returns null.
                Log.e("MainActivity", "bad VS language: " + languageTag);
            }
        }
        return locale;
    }

    private static Locale findLocaleForLanguage(@NonNull String language, @NonNull String country) {
        Locale locale = findAvailableLocale(language, country);
        if (null == locale) {
            // Before Lollipop, a zh locale is built directly even when no available locale
            // matches.
            if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT && "zh".equals(language)) {
                locale = new Locale(language, country, "");
            }
        }
        return locale;
    }

    private static Locale findAvailableLocale(@NonNull String language, @NonNull String country) {
        Locale locale = null;
        Locale[] availableLocales = Locale.getAvailableLocales();
        // A linear scan that returns the first match in getAvailableLocales order. An empty
        // country matches any country.
        for (int i = 0; i < availableLocales.length; ++i) {
            if (availableLocales[i].getLanguage().equals(language)) {
                if (country.isEmpty() || availableLocales[i].getCountry().equals(country)) {
                    locale = availableLocales[i];
                    break;
                }
            }
        }
        return locale;
    }

    private static String getRegionCode(@NonNull Locale locale) {
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            return locale.getCountry();
        }
        // Before Lollipop, the zh region is read from the variant.
        if ("zh".equals(locale.getLanguage())) {
            return locale.getVariant();
        }
        return locale.getCountry();
    }

    @SuppressLint("NewApi")
    private static String getScriptOrVariant(@NonNull Locale locale) {
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            return locale.getScript();
        }
        // Before Lollipop, the zh script is read from the country field, mirroring getRegionCode.
        if ("zh".equals(locale.getLanguage())) {
            return locale.getCountry();
        }
        return locale.getVariant();
    }

    @SuppressLint("NewApi")
    private static String toSupportedLanguageCode(@NonNull Locale locale) {
        String language = locale.getLanguage().toLowerCase(Locale.US);

        // Example: zh_TW gives "zh-tw", zh with script Hans gives "zh-cn", plain zh stays "zh";
        // Hebrew gives "iw-il"; other languages drop the country, so pt_BR gives "pt".
        if ("iw".equals(language) || "he".equals(language)) {
            language = "iw-il";
        } else if ("zh".equals(language)) {
            String regionCode = getRegionCode(locale).toLowerCase(Locale.US);
            if ("tw".equals(regionCode)) {
                language = "zh-tw";
            } else if ("cn".equals(regionCode)) {
                language = "zh-cn";
            } else {
                // The script decides only when the region is neither tw nor cn. zh_HK with no
                // script stays "zh", which is not in supportedIsoCodes.
                String script = getScriptOrVariant(locale).toLowerCase(Locale.US);
                if ("hant".equals(script)) {
                    language = "zh-tw";
                } else if ("hans".equals(script)) {
                    language = "zh-cn";
                }
            }
        }
        return language;
    }

    public static
    String getSupportedLanguageOrNull(@NonNull Locale locale) {
        String language = toSupportedLanguageCode(locale);
        // Null when the code is missing from supportedIsoCodes, or when the settings list
        // languages but not this one. When the settings hold no language list, only the static
        // codes are checked.
        DsApiSettings settings = DsApiSettings.getInstance();
        // return null if not supported, meaning the user needs to select manually
        return  Utilities.containsString(supportedIsoCodes, language) == false ||
                (settings.getLanguages() != null &&
                        settings.supportsLanguage(language) == false) ? null : language;
    }
}
