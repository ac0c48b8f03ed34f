package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data object for a StartLiveStream request.
 */
public class DsApiStartLiveStream {
    /**
     * Identifier of the live stream.
     */
    public String id;

    /**
     * Name of the stream.
     */
    public String streamName;

    /**
     * Context for the live stream.
     */
    public String contextName;

    /**
     * The maximum duration of the stream in seconds.
     */
    public int maxDurationSeconds;

    /**
     * Indicates if the stream should be recorded or not.
     */
    public boolean record;

    /**
     * Frames per second to stream.
     */
    public int fps;

    /**
     * Pixel width to stream.
     */
    public int width;

    /**
     * Pixel height to stream.
     */
    public int height;

    /**
     * The bitrate of the video to stream.
     */
    public int videoBitrate;

    /**
     * The bitrate of the audio to stream.
     */
    public int audioBitrate;

    /**
     * Key/value pairs describing which kind of data each port is to be used for.
     */
    public HashMap<String, Integer> ports;

    /**
     * Any authorization token that may be required to see or publish the live
     * stream.
     */
    public String token;

    /**
     * The hostname to stream to.
     */
    public String host;

    /**
     * STUN servers that help establish a streaming connection through NAT /
     * firewalls.
     */
    public ArrayList<String> stunServers;

    /**
     * The license key for the live stream.
     */
    public String licenseKey;
}
