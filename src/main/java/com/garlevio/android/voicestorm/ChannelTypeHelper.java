/*
 * Static helpers that sort channel-type strings into fixed groups of ChannelTypeEnum values, map
 * them to drawable icons, and look up channels and provider names for the current user. Most
 * checks go through parseChannelType, which turns any string that is not an exact enum constant
 * name into None, so unknown or null types fall outside every group. Icon lookup first rejects
 * unsupported names, folds page and group variants onto their base network, then finds a drawable
 * by naming convention; addChannelIcons uses it to append icon views to a host layout. The last
 * two methods read the current user's channel list and the cached provider settings.
 */
package com.garlevio.android.voicestorm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlevio.android.voicestorm.channel.ChannelTaskFragment;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiEnums.ChannelTypeEnum;
import com.garlevio.dsapi.v1.type.DsApiPostCommentChannel;
import com.garlevio.dsapi.v1.type.DsApiProvider;
import com.garlevio.dsapi.v1.type.DsApiProviders;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ChannelTypeHelper {
    /**
     * Checked as raw strings by isSupportedChannelType before any parsing, so a match must be
     * exact and case-sensitive, and an entry need not be an enum constant.
     */
    private static final Set<String> unsupportedChannelTypeNames = Utilities.toSet(
            "InApp",
            DsApiEnums.ChannelTypeEnum.GenericUrl.name(),
            DsApiEnums.ChannelTypeEnum.Bitly.name(),
            DsApiEnums.ChannelTypeEnum.GoogleContact.name(),
            DsApiEnums.ChannelTypeEnum.None.name(),
            DsApiEnums.ChannelTypeEnum.Office365.name(),
            DsApiEnums.ChannelTypeEnum.Pinterest.name(),
            DsApiEnums.ChannelTypeEnum.Posterous.name(),
            DsApiEnums.ChannelTypeEnum.SMS.name(),
            DsApiEnums.ChannelTypeEnum.Yelp.name()
    );
    /**
     * Public so callers can pass it to containsChannelType.
     */
    public static final Set<ChannelTypeEnum> socialChannelTypes = Utilities.toSet(
            ChannelTypeEnum.Facebook,
            ChannelTypeEnum.FacebookPage,
            ChannelTypeEnum.LinkedIn,
            ChannelTypeEnum.LinkedInPage,
            ChannelTypeEnum.LinkedInGroup,
            ChannelTypeEnum.Twitter,
            ChannelTypeEnum.Instagram,
            ChannelTypeEnum.YouTube
    );
    /**
     * Unlike socialChannelTypes, it leaves out Instagram and YouTube.
     */
    private static final Set<ChannelTypeEnum> postableChannelTypes = Utilities.toSet(
            ChannelTypeEnum.Facebook,
            ChannelTypeEnum.FacebookPage,
            ChannelTypeEnum.LinkedIn,
            ChannelTypeEnum.LinkedInPage,
            ChannelTypeEnum.LinkedInGroup,
            ChannelTypeEnum.Twitter
    );

    /**
     * Read by isMediaChannel.
     */
    private static final List<ChannelTypeEnum> mediaChannelTypes = Arrays.asList(
            ChannelTypeEnum.YouTube,
            ChannelTypeEnum.Instagram
    );
    /**
     * Holds the same six types as postableChannelTypes in another order. isReplyChannel reads this
     * set, so editing one set does not change the other.
     */
    private static final Set<ChannelTypeEnum> replyChannelTypes = Utilities.toSet(
            ChannelTypeEnum.Facebook,
            ChannelTypeEnum.FacebookPage,
            ChannelTypeEnum.Twitter,
            ChannelTypeEnum.LinkedIn,
            ChannelTypeEnum.LinkedInPage,
            ChannelTypeEnum.LinkedInGroup
    );
    /**
     * Read by isFeedChannel. It has no LinkedIn variant and only two of the media types.
     */
    private static final List<ChannelTypeEnum> feedChannelTypes = Arrays.asList(
            ChannelTypeEnum.Facebook,
            ChannelTypeEnum.FacebookPage,
            ChannelTypeEnum.Instagram,
            ChannelTypeEnum.Twitter,
            ChannelTypeEnum.YouTube
    );
    private static final List<ChannelTypeEnum> blogChannelTypes = Arrays.asList(
            ChannelTypeEnum.Blog,
            ChannelTypeEnum.Blogger,
            ChannelTypeEnum.LiveJournal,
            ChannelTypeEnum.Tumblr,
            ChannelTypeEnum.TypePad,
            ChannelTypeEnum.WordPress
    );

    /**
     * Returns 0 for unsupported types and when no drawable has the derived name, since
     * getIdentifier returns 0 for unknown resources. For example, "LinkedInGroup" with enabled
     * false is folded to LinkedIn and looks up "channel_linkedin_disabled".
     */
    @DrawableRes
    public static int getChannelIconResId(Context context, String channelType, boolean enabled) {
        int resId = 0;
        if (isSupportedChannelType(channelType)) {
            // Only the variants listed here are renamed. Every other type, including a supported
            // string that parses to None, keeps its own name, so "Foo" would look up
            // "channel_foo".
            switch(parseChannelType(channelType)) {
                case FacebookPage:
                    channelType = ChannelTypeEnum.Facebook.name();
                    break;

                case LinkedInPage:
                case LinkedInGroup:
                    channelType = ChannelTypeEnum.LinkedIn.name();
                    break;

                case JivePlace:
                    channelType = ChannelTypeEnum.Jive.name();
                    break;
            }

            String resourceName = "channel_" + channelType.toLowerCase() + (enabled ? "" : "_disabled");
            resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        }

        return resId;
    }

    /**
     * Null or empty strings count as unsupported.
     */
    public static boolean isSupportedChannelType(String channelType) {
        return (!TextUtils.isEmpty(channelType) && !unsupportedChannelTypeNames.contains(channelType));
    }

    /**
     * Unknown strings parse to None, which is not in mediaChannelTypes, so they give false.
     */
    public static boolean isMediaChannel(String channelType) {
        return mediaChannelTypes.contains(parseChannelType(channelType));
    }

    public static boolean isReplyChannel(String channelType) {
        return containsChannelType(replyChannelTypes, channelType);
    }

    /**
     * postChannels must be non-null. Icons are appended in list order, and an entry with no
     * resolvable drawable is skipped with a log warning.
     */
    public static void addChannelIcons(Context context, ViewGroup host, List<String> postChannels, boolean enabled) {
        for (int i = 0; i < postChannels.size(); ++i) {
            addChannelIcon(context, host, postChannels.get(i), enabled);
        }
    }

    private static void addChannelIcon(Context context, ViewGroup host, String channelType, boolean enabled) {
        int resId = getChannelIconResId(context, channelType, enabled);
        if (resId != 0) {
            Drawable icon = Utilities.getDrawable(context, resId);
            if (icon != null) {
                ImageView iconView = new ImageView(context);
                // The width wraps the drawable and the height fills the host. Together with
                // setAdjustViewBounds, this lets the icon keep its aspect ratio as it scales to
                // the host's height.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

                // The 8dp gap goes only before the second and later icons, so the first sits
                // flush. The check counts every child of host, including children not added here.
                if (host.getChildCount() > 0) {
                    lp.leftMargin = Utilities.dpToPx(context, 8);
                }

                iconView.setAdjustViewBounds(true);
                host.addView(iconView, lp);

                iconView.setImageDrawable(icon);
            } else {
                Log.w("ChannelTypeHelper", "addIcon: no drawable");
            }
        } else {
            Log.w("ChannelTypeHelper", "addIcon: resId is 0");
        }
    }

    /**
     * Only Twitter names go through the twitter_user_name format string. The check parses
     * channel.provider, not a channel type field. Other providers return displayName unchanged.
     */
    public static String getChannelDisplayName(Context context, DsApiUserChannel channel) {
        String displayName = channel.displayName;
        if (isTwitter(channel.provider)) {
            displayName = context.getString(R.string.twitter_user_name, channel.displayName);
        }

        return displayName;
    }

    /**
     * A null list gives an immutable empty list, while other input gives a new ArrayList. The
     * TreeSet removes duplicates and sorts by case-sensitive natural order, and null or empty
     * providers are skipped. For example, providers Twitter, Facebook, Twitter give [Facebook,
     * Twitter]. The list's elements must be non-null.
     */
    public static List<String> getUniqueProviders(List<DsApiUserChannel> channels) {
        List<String> providersList;
        if (channels == null) {
            providersList = Collections.emptyList();
        } else {
            Set<String> providers = new TreeSet<>();
            for (DsApiUserChannel channel : channels) {
                if (!TextUtils.isEmpty(channel.provider)) {
                    providers.add(channel.provider);
                }
            }

            providersList = new ArrayList<>(providers);
        }

        return providersList;
    }

    /**
     * Same steps as getUniqueProviders, applied to comment channels.
     */
    public static List<String> getUniqueCommentProviders(List<DsApiPostCommentChannel> channels) {
        List<String> providersList;
        if (channels == null) {
            providersList = Collections.emptyList();
        } else {
            Set<String> providers = new TreeSet<>();
            for (DsApiPostCommentChannel channel : channels) {
                if (!TextUtils.isEmpty(channel.provider)) {
                    providers.add(channel.provider);
                }
            }

            providersList = new ArrayList<>(providers);
        }

        return providersList;
    }

    /**
     * Never throws. valueOf needs an exact, case-sensitive constant name, and both its
     * NullPointerException on null and its IllegalArgumentException on unknown names are caught
     * and mapped to None. For example, "twitter" gives None.
     */
    public static ChannelTypeEnum parseChannelType(String channelType) {
        ChannelTypeEnum channelTypeEnum;
        try {
            channelTypeEnum = ChannelTypeEnum.valueOf(channelType);
        } catch (Exception ex) {
            channelTypeEnum = ChannelTypeEnum.None;
        }

        return channelTypeEnum;
    }

    public static boolean isTwitter(String channelType) {
        return (parseChannelType(channelType) == ChannelTypeEnum.Twitter);
    }

    /**
     * Unlike isTwitter, this does not use parseChannelType. It passes the type through
     * PostViewHelper.resolveChannelAlias and compares the result to "Facebook" null-safely.
     */
    public static boolean isFacebook(String channelType) {
        return Utilities.equalsNullSafe(PostViewHelper.resolveChannelAlias(channelType), ChannelTypeEnum.Facebook.name());
    }

    public static boolean containsChannelType(Collection<ChannelTypeEnum> channelTypes, String channelType) {
        // Unknown strings become None, which none of this class's groups contain, so they give
        // false for those groups.
        return channelTypes.contains(parseChannelType(channelType));
    }

    public static boolean isFeedChannel(String channelType) {
        return containsChannelType(feedChannelTypes, channelType);
    }

    /**
     * Finds the current user's channel by channelId through ChannelTaskFragment.indexOfChannel,
     * then looks up its provider in the cached provider map. Null is returned if the index is out
     * of range, or if the channel, the providers, the map or the map entry is null.
     */
    public static String getProviderDisplayName(long channelId) {
        String result = null;
        ArrayList<DsApiUserChannel> channels = DsApiCurrentUser.getInstance().getUser().channels;
        int channelIndex = ChannelTaskFragment.indexOfChannel(channels, channelId);
        if (channelIndex >= 0 && channelIndex < channels.size()) {
            DsApiUserChannel channel = channels.get(channelIndex);
            if (channel != null) {
                DsApiProviders providers = DsApiSettings.getInstance().getProviders();
                if (providers != null) {
                    Map<String, DsApiProvider> providerMap = providers.providers;
                    if (providerMap != null) {
                        DsApiProvider provider = providerMap.get(channel.provider);
                        if (provider != null) {
                            result = provider.displayName;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Linear search by userChannelId, a different id from getProviderDisplayName's channelId. It
     * returns the first match, or null if none matches.
     */
    public static DsApiUserChannel findUserChannel(long userChannelId) {
        DsApiUserChannel foundChannel = null;
        ArrayList<DsApiUserChannel> userChannels = DsApiCurrentUser.getInstance().getUser().channels;
        for (DsApiUserChannel channel : userChannels) {
            if (channel.userChannelId == userChannelId) {
                foundChannel = channel;
                break;
            }
        }

        return foundChannel;
    }
}
