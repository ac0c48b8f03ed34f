/*
 * Pairs a provider, stored as a string, with a maximum character count for share text.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPostShareCommentRules {
    public String provider;                         //provider
    public int shareMaxCharacterLimit;


    /**
     * Gives null when provider is null or is not a ChannelTypeEnum constant name.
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
