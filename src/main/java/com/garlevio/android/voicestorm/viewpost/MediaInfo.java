/*
 * Bundles one post's image info and media with the limits used to display them. The has-checks
 * count an image or media item as present only when it exists and has a non-empty url. applySize
 * fits a view's layout params to displayWidth, keeps the media's aspect ratio, and caps the height
 * at maxHeight.
 */
package com.garlevio.android.voicestorm.viewpost;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiPostMedia;

public class MediaInfo {
    public String label;
    /**
     * The default of Integer.MAX_VALUE means there is no cap.
     */
    public int maxHeight = Integer.MAX_VALUE;
    public int displayWidth;
    public DsApiImageInfo imageInfo;
    public DsApiPostMedia postMedia;

    public MediaInfo() {
    }

    public MediaInfo(DsApiImageInfo imageInfo, DsApiPostMedia postMedia) {
        this.imageInfo = imageInfo;
        this.postMedia = postMedia;
    }

    public boolean hasMedia() {
        return hasImage() || hasPostMedia();
    }

    public boolean hasImage() {
        return null != imageInfo && !TextUtils.isEmpty(imageInfo.url);
    }

    public boolean hasPostMedia() {
        return null != postMedia && !TextUtils.isEmpty(postMedia.url);
    }

    public boolean isImageMimeType(@NonNull String mimeType) {
        // Compares case-insensitively, so "IMAGE/GIF" matches "image/gif". Returns false when
        // there is no image info.
        return null != imageInfo && mimeType.equalsIgnoreCase(imageInfo.mimeType);
    }

    public void applySize(ViewGroup.LayoutParams lp) {
        // Example: a displayWidth of 360 for 1280x720 media gives 360/1280*720 = 202.5, which
        // rounds to 203. With maxHeight 150 the height becomes 150 and the width stays 360, so the
        // ratio is not kept. A zero media width with a positive height yields Integer.MAX_VALUE,
        // which the cap then replaces.
        int displayHeight = Math.round(((float) displayWidth / postMedia.width) * postMedia.height);
        lp.height = displayHeight;
        lp.width = displayWidth;
        if (lp.height > maxHeight) {
            lp.width = displayWidth;
            lp.height = maxHeight;
        }
    }
}
