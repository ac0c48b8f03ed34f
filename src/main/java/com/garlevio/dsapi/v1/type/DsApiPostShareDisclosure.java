/*
 * Holds disclosure text for a share, with a raw provider string and its display name. Typed
 * accessors convert provider to and from ChannelTypeEnum.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPostShareDisclosure {
    public String shareDisclosureText;
    public String provider;                         //provider
    public String providerDisplayName;

    /**
     * Returns null when provider is null or unknown, since valueOf's exception is caught.
     */
    public DsApiEnums.ChannelTypeEnum getProvider() {
        try {
            return DsApiEnums.ChannelTypeEnum.valueOf(provider);
        }catch (Exception e) {
            return null;
        }
    }
    public void setProvider(DsApiEnums.ChannelTypeEnum provider) {
        this.provider = provider.toString();
    }
}
