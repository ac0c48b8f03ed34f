/*
 * A RecyclerView adapter base that tells an EventListener when binding reaches the first or the
 * last item of the list.
 */
package com.garlevio.android.voicestorm;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;

@SuppressWarnings("WeakerAccess")
public abstract class DsApiAdapter extends RecyclerView.Adapter {
    private static final String LOG_TAG = DsApiAdapter.class.getSimpleName();

    public interface EventListener {
        void onFirstItemReached();
        void onLastItemReached();
    }

    /**
     * Holds the last position that fired onLastItemReached, so binding the same last item again
     * does not fire it twice. For example, with 20 items, binding position 19 fires once, and
     * after more items are added position 39 fires. Because the field starts at 0, a one-item list
     * never fires onLastItemReached.
     */
    int lastBoundPosition = 0;

    @Override
    public abstract int getItemCount();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Subclasses that override this must call super, or no events fire.
        if (position == getItemCount() - 1 && position != lastBoundPosition && listener != null) {
            listener.onLastItemReached();

            lastBoundPosition = position;
        } else if (getItemCount() != 0 && position == 0 && listener != null) {
            listener.onFirstItemReached();
        }
    }

    EventListener listener;
    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }
}
