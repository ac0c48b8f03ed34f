package com.garlevio.dsapi.v1.android.customization;

public class DsApiCustomizationImpl implements DsApiCustomization.CustomizationValues {
    @Override
    public String getDomain() {
        return "api-host.example";
    }

    @Override
    public String getUrlTemplate() {
        return "https://%s/v1";
    }

    @Override
    public String getLoginUrl() {
        return "https://login.api-host.example/v1";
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
