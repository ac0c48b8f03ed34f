package com.garlevio.android.voicestorm;

import android.support.v4.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * VoiceStormApp as every Robolectric test creates it anew (robolectric.properties names it). Its
 * onCreate hands Picasso a singleton, which Picasso keeps in a static field of the test JVM and
 * accepts only once: the one of the previous test is dropped first. When a test ends, the jobs
 * that its app still runs finish before the next test's app starts, so their results don't reach it.
 */
public class TestVoiceStormApp extends VoiceStormApp {

    static {
        // the app reads its server address once, when it first starts
        StandIn.address();
    }

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            // LocalBroadcastManager keeps the first test's application as the context it hands its
            // receivers (the urgent pop-up's among them): it is made anew for this one.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        Thread stopping = new Thread(new Runnable() {
            @Override
            public void run() {
                getJobManager().waitUntilConsumersAreFinished();
            }
        });
        stopping.start();
        try {
            stopping.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.onTerminate();
    }
}
