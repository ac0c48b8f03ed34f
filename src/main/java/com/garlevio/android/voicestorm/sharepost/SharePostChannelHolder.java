/*
 * Wraps one user channel as an item of the share fragment's channel list. It inflates a data-bound
 * view with itself set as the holder. It keeps an observable checked flag that starts true, and
 * passes clicks on to the fragment.
 */
package com.garlevio.android.voicestorm.sharepost;

import android.databinding.ObservableBoolean;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.databinding.ItemChannelHorizontalBinding;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

/**
 * View holder for {@link ShareViewFragment} channel list. Caches the inflated channel data view and
 * sets the channel data after inflation.
 */
public class SharePostChannelHolder {

    public ObservableBoolean checked = new ObservableBoolean();
    public DsApiUserChannel channel;

    public View view;
    private ShareViewFragment fragment;

    SharePostChannelHolder(ShareViewFragment fragment, ViewGroup parent, DsApiUserChannel channel) {
        this.fragment = fragment;
        this.channel = channel;
        checked.set(true);

        // attachToRoot is false, so the parent only supplies context and layout params and the
        // caller must add the view.
        ItemChannelHorizontalBinding binding = ItemChannelHorizontalBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        binding.setHolder(this);
        view = binding.getRoot();
    }

    public void onChannelClick(View target) {
        fragment.onClickChannelList();
    }

    @Override
    public String toString() {
        return "ChannelHolder{" + channel.provider + ", " + channel.getStatus().name() + "}";
    }

    /**
     * Overwrites checked with the match result and returns it. For a share that is not new, filter
     * "foo" checks a channel whose provider is "FOO".
     */
    public boolean applyFilter(String filter) {
        checked.set(matchesFilter(filter));
        return checked.get();
    }

    private boolean matchesFilter(String filter) {
        boolean result;
        // For a new share the filter is ignored and only non-media channels stay checked.
        if (fragment.isNewShare()) {
            result = !ChannelTypeHelper.isMediaChannel(channel.provider);
        } else {
            result = channel.provider.equalsIgnoreCase(filter);
        }

        return result;
    }

    public boolean isChecked() {
        return checked.get();
    }
}
