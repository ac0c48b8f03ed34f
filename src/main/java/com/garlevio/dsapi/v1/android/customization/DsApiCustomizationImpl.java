package com.garlevio.dsapi.v1.android.customization;

public class DsApiCustomizationImpl implements DsApiCustomization.CustomizationValues {
    /**
     * Base of a server on this machine, e.g. "http://127.0.0.1:8080" from the system property
     * voicestorm.server. When set, the API, the director and the web login all go to it.
     */
    private static final String SERVER = System.getProperty("voicestorm.server");

    @Override
    public String getDomain() {
        return SERVER != null ? null : "api-host.example";
    }

    @Override
    public String getUrlTemplate() {
        return SERVER != null ? SERVER + "/v1" : "https://%s/v1";
    }

    @Override
    public String getLoginUrl() {
        return SERVER != null ? SERVER + "/v1" : "https://login.api-host.example/v1";
    }

    @Override
    public String getWebHost() {
        return "www.community-site.example";
    }

    @Override
    public String getClientId() {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public String getApiKey() {
        return "YOUR_API_KEY";
    }

    @Override
    public boolean isStagingEnabled() {
        // Boolean.valueOf(String) is true only for "true" ignoring case; any other text, including
        // null, gives false.
        return Boolean.valueOf("false");
    }

    @Override
    public boolean isLoggingEnabled() {
        return Boolean.valueOf("false");
    }

    @Override
    public boolean isPinningEnabled() {
        return Boolean.valueOf("false");
    }

    @Override
    public boolean isMockEnabled() {
        return Boolean.valueOf("false");
    }
}
