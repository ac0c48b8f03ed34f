/*
 * Holds one user channel as public fields and converts its provider and status between stored
 * strings and enum constants.
 */
package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiUserChannel {
	public String provider;
	public String status;
	public boolean authRequired;
	public long userId;
	public String providerUserId;
	public long userChannelId;
	public String url;
	public int posts;
	public String sourceDisplayName;
	public String name;
	public HashMap<String, DsApiImageInfo> profilePictureImages;
	public int views;
	public int followers;
	public String displayName;
	public int reach;
	public int friends;
	public boolean sharable;
	public int following;
	public boolean sharingDefault;
	public long pointBalance;
	public DsApiPostStatistics statistics;

	/**
	 * valueOf throws for a null or unmatched name. The catch turns either case into null, so
	 * callers must handle null rather than an exception.
	 */
	public DsApiEnums.ChannelTypeEnum getProvider() {
		try {
			return DsApiEnums.ChannelTypeEnum.valueOf(provider);
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * value must not be null, because toString is called on it. The same holds for setStatus.
	 */
	public void setProvider(DsApiEnums.ChannelTypeEnum value) {
		this.provider = value.toString();
	}

	public DsApiEnums.UserChannelStatusEnum getStatus() {
		try {
			return DsApiEnums.UserChannelStatusEnum.valueOf(status);
		}
		catch (Exception ex) {
			return null;
		}
	}

	public void setStatus(DsApiEnums.UserChannelStatusEnum value) {
		this.status = value.toString();
	}
}
