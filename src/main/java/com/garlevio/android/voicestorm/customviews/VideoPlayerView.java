/*
 * Base class for video player views that turns playback callbacks into one-time listener events
 * and quarter-progress events. Subclasses supply duration, position, playability, hide and reset,
 * and call onPlaybackStart, onPlaybackPause and onPlaybackEnd. Those methods fire the matching
 * event and start or cancel a Handler-posted runnable. The runnable wakes at the next quarter of
 * the duration, fires the quarter reached and reschedules itself. Each event fires at most once
 * until resetFiredEvents clears the flags, and only while at least one listener is registered.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoPlayerView extends FrameLayout
{
    protected List<VideoPlayerEventListener> listeners;
    private Handler handler;

    /**
     * One flag per event, set once listeners have been told: 0 started, 1 paused, 2 ended, 4 to 6
     * the 25, 50 and 75% marks, 7 and 8 the two seeks.
     */
    private boolean[] firedEvents;
    /**
     * Read by onPlaybackEnd to choose between resetting and staying visible, or hiding and
     * collapsing the view.
     */
    private boolean resetOnEnd;

    public interface VideoPlayerEventListener
    {
        void onPlaybackStarted();
        void onPlaybackPaused();
        void onPlaybackEnded();
        void onPlaybackTwentyFivePercent();
        void onPlaybackFiftyPercent();
        void onPlaybackSeventyFivePercent();
        void onPlaybackSeekedForward();
        void onPlaybackSeekedBackward();
    }


    /**
     * Does nothing on every callback, so a subclass can override only the events it needs.
     */
    public static class EmptyVideoPlayerEventListener implements VideoPlayerEventListener
    {
        public void onPlaybackStarted() {}
        public void onPlaybackPaused() {}
        public void onPlaybackEnded() {}
        public void onPlaybackTwentyFivePercent(){}
        public void onPlaybackFiftyPercent() {}
        public void onPlaybackSeventyFivePercent() {}
        public void onPlaybackSeekedForward(){}
        public void onPlaybackSeekedBackward(){}
    }



    public VideoPlayerView(Context context)
    {
        super(context);
        initState();
    }

    public VideoPlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initState();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initState();
    }

    private void initState()
    {
        // Created on the thread that builds the view, so milestone checks run on that thread's
        // looper.
        handler = new Handler();
        listeners = new ArrayList<>();
        firedEvents = new boolean[9];
        resetOnEnd = false;
    }

    public void setResetOnEnd(boolean resetOnEnd)
    {
        this.resetOnEnd = resetOnEnd;
    }

    /**
     * Null is ignored. Adding the same listener twice makes it receive each event twice.
     */
    public void addEventListener(VideoPlayerEventListener eventListener)
    {
        if (eventListener != null)
        {
            listeners.add(eventListener);
        }
    }

    /**
     * Removes one registration of the listener; null is ignored.
     */
    public void removeEventListener(VideoPlayerEventListener eventListener)
    {
        if (eventListener != null)
        {
            listeners.remove(eventListener);
        }
    }

    /**
     * Replacing the array clears every flag, so each event can fire again.
     */
    protected void resetFiredEvents()
    {
        firedEvents = new boolean[9];
    }


    public void firePlaybackStarted()
    {
        Log.d("VideoPlayerView", "fireEventPlaybackStarted: "+firedEvents[0]);
        // With no listeners the flag stays clear, so a listener added later still gets this event.
        // After one delivery, later calls only log until resetFiredEvents.
        if (listeners.size() > 0 && !firedEvents[0])
        {
            for (VideoPlayerEventListener eventListener : listeners)
            {
                eventListener.onPlaybackStarted();
            }
            firedEvents[0] = true;
        }
    }

    public void firePlaybackPaused()
    {
        Log.d("VideoPlayerView", "fireEventPlaybackPaused: "+firedEvents[1]);
        // A second pause is not reported unless the flags were reset in between.
        if (listeners.size() > 0 && !firedEvents[1])
        {
            for (VideoPlayerEventListener eventListener : listeners)
            {
                eventListener.onPlaybackPaused();
            }
            firedEvents[1] = true;
        }
    }

    public void firePlaybackEnded()
    {
        Log.d("VideoPlayerView", "fireEventPlaybackEnded: "+firedEvents[2]);
        if (listeners.size() > 0 && !firedEvents[2])
        {
            for (VideoPlayerEventListener eventListener : listeners)
            {
                eventListener.onPlaybackEnded();
            }
            firedEvents[2] = true;
        }
    }

    public void firePlaybackTwentyFivePercent()
    {
        Log.d("VideoPlayerView", "fireEventPlaybackTwentyFivePercent: "+firedEvents[4]);
        if (listeners.size() > 0 && !firedEvents[4])
        {
            for (VideoPlayerEventListener eventListener : listeners)
            {
                eventListener.onPlaybackTwentyFivePercent();
            }
            firedEvents[4] = true;
        }
    }

    public void firePlaybackFiftyPercent()
    {
        Log.d("VideoPlayerView", "fireEventPlaybackFiftyPercent: " +firedEvents[5]);
        if (listeners.size() > 0 && !firedEvents[5])
        {
            for (VideoPlayerEventListener eventListener : listeners)
            {
                eventListener.onPlaybackFiftyPercent();
                firedEvents[5] = true;
            }
        }
    }

    public void firePlaybackSeventyFivePercent()
    {
        Log.d("VideoPlayerView", "fireEventPlaybackSeventyFivePercent: "+firedEvents[6]);
        if (listeners.size() > 0 && !firedEvents[6])
        {
            for (VideoPlayerEventListener eventListener : listeners)
            {
                eventListener.onPlaybackSeventyFivePercent();
            }
            firedEvents[6] = true;
        }
    }

    public void fireSeekedForward()
    {
        Log.d("VideoPlayerView", "fireEventPlaybackSeekedForward: "+firedEvents[7]);
        if (listeners.size() > 0 && !firedEvents[7])
        {
            for (VideoPlayerEventListener eventListener : listeners)
            {
                eventListener.onPlaybackSeekedForward();
            }
            firedEvents[7] = true;
        }
    }

    public void fireSeekedBackward()
    {
        Log.d("VideoPlayerView", "fireEventPlaybackSeekedBackward: "+firedEvents[8]);
        if (listeners.size() > 0 && !firedEvents[8])
        {
            for (VideoPlayerEventListener eventListener : listeners)
            {
                eventListener.onPlaybackSeekedBackward();
            }
            firedEvents[8] = true;
        }
    }

    public abstract void hide();
    public abstract void reset();
    public abstract boolean isPlayable();
    public abstract long getDuration();
    public abstract long getPosition();

    /**
     * Fires the start event, schedules the first quarter check from the current position, then
     * shows the view.
     */
    protected void onPlaybackStart()
    {
        firePlaybackStarted();
        scheduleNextMilestone();
        setVisibility(VISIBLE);
    }

    protected void onReset()
    {
    }

    /**
     * Drops the pending quarter check so no milestone fires while paused.
     */
    protected void onPlaybackPause()
    {
        firePlaybackPaused();
        cancelScheduledMilestone();
    }

    /**
     * Cancels pending checks. With resetOnEnd the subclass reset runs and the view stays visible;
     * otherwise hide runs and the view is set GONE.
     */
    protected void onPlaybackEnd()
    {
        firePlaybackEnded();
        cancelScheduledMilestone();
        if ( resetOnEnd )
        {
            reset();
            setVisibility(VISIBLE);
        }
        else
        {
            hide();
            setVisibility(GONE);
        }
    }

    /**
     * Fires the last quarter reached, counting a quarter as reached from 10 ms before its time.
     * With a 60000 ms duration, 25% fires for positions 14991 to 29989.
     */
    private void checkMilestones()
    {
        if (listeners.size() > 0 && isPlayable())
        {
            long position = getPosition();
            long duration = getDuration();
            long fiveMsTolerance = 10;
            int numQuarters = 4;
            // Tries quarters 1 to 3 and stops at the first window holding the position. Positions
            // before the 25% window fire nothing, and so do positions at or after 10 ms before the
            // end.
            for (int i = 1; i < numQuarters; i++)
            {
                long quarterDuration = ( i * duration ) / numQuarters;
                if (quarterDuration - fiveMsTolerance < position && position < ((i + 1) * duration) / numQuarters - fiveMsTolerance)
                {
                    switch (i)
                    {
                        case 3:
                            firePlaybackSeventyFivePercent();
                            break;
                        case 2:
                            firePlaybackFiftyPercent();
                            break;
                        case 1:
                            firePlaybackTwentyFivePercent();
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Each run fires the quarter reached and posts itself again for the next boundary, chaining
     * through 25, 50 and 75%.
     */
    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            checkMilestones();
            scheduleNextMilestone();
        }
    };

    protected void scheduleNextMilestone()
    {
        // Dropping any pending run keeps at most one check queued. With no listeners or a
        // non-playable player nothing is posted, which also ends the chain.
        handler.removeCallbacks(progressRunnable);
        if (listeners.size() > 0 && isPlayable())
        {
            long position = getPosition();
            long duration = getDuration();
            int numQuarters = 4;
            long nextMilestone = 0;
            // Steps in quarter-duration increments to the first boundary strictly after the
            // position. For example, duration 60000 and position 20000 step 15000 then 30000, so
            // the run is posted in 10000 ms.
            do
            {
                nextMilestone = nextMilestone + (duration/numQuarters);
            } while (nextMilestone <= position);
            // In that example, any position from 45000 on steps to 60000, the end, so nothing is
            // posted.
            if ( nextMilestone < duration )
            {
                handler.postDelayed(progressRunnable, nextMilestone - position);
            }
        }
    }

    protected void cancelScheduledMilestone()
    {
        handler.removeCallbacks(progressRunnable);
    }
}
