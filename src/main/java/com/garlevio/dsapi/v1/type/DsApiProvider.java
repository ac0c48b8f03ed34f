/*
 * Describes a sharing provider as plain public fields. These cover its names, colours, custom
 * icons keyed by string, character and image URL limits, available reactions and share flags, with
 * engagement and audience kept as raw strings.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.HashMap;

public class DsApiProvider {

	public String displayName;
	public String corporateName;
	public String canonicalName;
	public String itemName;
	public HashMap<String, DsApiImageInfo> customProviderIcons;
	public boolean useCustomProviderIcon;
	public String backgroundColor;
	public String textColor;
	public int shareMaxCharacterLimit;
    public int shareMaxCharacterProviderLimit;
	public int shareImageUrlLength;
	public ArrayList<DsApiProviderReaction> reactions;
	public String engagement;
	public String audience;
	public boolean canShare;
	public boolean isBlog;
	public String shareDisclosureText;

}
