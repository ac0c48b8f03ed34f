/*
 * Exposes configuration values (domain, URL templates, login URL, web host, client credentials and
 * feature switches) as static methods. Each method forwards to one CustomizationValues instance
 * created when the class loads. The interface has no access modifier, so only classes in this
 * package can implement it.
 */
package com.garlevio.dsapi.v1.android.customization;

public class DsApiCustomization {
    /**
     * Set once when the class initializes and reassigned nowhere in this class, so every caller
     * reads from the same object. DsApiCustomizationImpl reads its system property when that class
     * initializes, so later changes to the property are not seen.
     */
    private static CustomizationValues impl = new DsApiCustomizationImpl();

    interface CustomizationValues {
        String getDomain();

        String getUrlTemplate();

        String getLoginUrl();

        String getWebHost();

        String getClientId();

        String getApiKey();

        boolean isStagingEnabled();

        boolean isLoggingEnabled();

        boolean isPinningEnabled();

        boolean isMockEnabled();
    }

    public static String getDomain() {
        return impl.getDomain();
    }

    public static String getUrlTemplate() {
        return impl.getUrlTemplate();
    }

    public static String getLoginUrl() {
        return impl.getLoginUrl();
    }

    public static String getWebHost() {
        return impl.getWebHost();
    }

    public static String getClientId() {
        return impl.getClientId();
    }

    public static String getApiKey() {
        return impl.getApiKey();
    }

    public static boolean isStagingEnabled() {
        return impl.isStagingEnabled();
    }

    public static boolean isLoggingEnabled() {
        return impl.isLoggingEnabled();
    }

    public static boolean isPinningEnabled() {
        return impl.isPinningEnabled();
    }

    public static boolean isMockEnabled() {
        return impl.isMockEnabled();
    }
}
