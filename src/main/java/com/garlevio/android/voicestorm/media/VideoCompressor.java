/*
 * Re-encodes a source's video track and copies its audio into an MP4, all inside one synchronous
 * compress call. The setters must first supply the source, the output file and the encoding
 * settings. An extractor feeds compressed samples to a decoder, which renders each frame onto the
 * encoder's input surface. Encoder output goes to a muxer, whose tracks are added once the encoder
 * reports its output format, and audio samples are then copied by a second extractor into the
 * still-running muxer. When codec setup fails, the source bytes are copied through the content
 * resolver instead; a finally block releases the codecs, surface, extractor and muxer.
 */
package com.garlevio.android.voicestorm.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.garlevio.android.voicestorm.VoiceStormApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;

/**
 * Re-encodes the video track of a source to H.264 at the target size, bit rate, frame rate and
 * key-frame interval with the platform's MediaCodec, and copies the audio track unchanged into an
 * MP4 file.
 * <p>
 * Where the platform has no codec for the job (no H.264 encoder, no decoder for the source, or
 * one that can't be configured), this class is only a stand-in, as no served library re-encodes
 * video: it hands back the input, copied unchanged into the output file.
 */
public class VideoCompressor {
    private static final String TAG = VideoCompressor.class.getSimpleName();
    private static final String MIME_AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Each dequeue waits at most 10 ms (10,000 µs), so one stalled stage does not keep the loop
     * from serving the other two.
     */
    private static final long TIMEOUT_US = 10_000;

    /**
     * Receives the progress in percent of the source's duration, on the compressing thread.
     */
    public interface ProgressListener {
        /**
         * @return true to cancel the compression
         */
        boolean onProgress(int percent);
    }

    /**
     * Read several times: by the main extractor, the rotation lookup, the audio extractor and the
     * fallback copy; it must be set before compress.
     */
    private VsMediaSource source;
    private File outputFile;
    private boolean optionEnabled;
    private int targetWidth;
    private int targetHeight;
    private int bitRate;
    private int frameRate;
    private int keyFrameInterval;
    private ProgressListener progressListener;

    public void setSource(VsMediaSource source) {
        this.source = source;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * Logs every encoded frame.
     */
    public void setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
    }

    /**
     * The size as displayed: for a source rotated by 90 or 270 degrees the sides are swapped back
     * for encoding and the rotation is kept as a hint in the output.
     */
    public void setTargetSize(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Runs synchronously. Throws CancellationException when the listener cancels.
     */
    public void compress() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        Surface surface = null;
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            source.applyToExtractor(extractor);
            int videoTrack = findTrack(extractor, "video/");
            if (videoTrack < 0) {
                throw new IOException("no video track in " + source);
            }
            int audioTrack = findTrack(extractor, "audio/");
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            long durationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            int rotation = MediaMetadataHelper.forSource(source).getVideoRotation();
            boolean swap = rotation == 90 || rotation == 270;

            // Clearing the low bit rounds each side down to an even number: a target of 1080x721
            // with rotation 90 gives an encoder size of 720x1080.
            MediaFormat outputFormat = MediaFormat.createVideoFormat(MIME_AVC,
                    (swap ? targetHeight : targetWidth) & ~1, (swap ? targetWidth : targetHeight) & ~1);
            // The surface colour format makes the encoder take its frames from createInputSurface
            // instead of from input buffers.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
            // The encoder comes first because its input surface must exist before the decoder is
            // configured to render into it, and the platform needs createInputSurface between
            // configure and start.
            try {
                encoder = MediaCodec.createEncoderByType(MIME_AVC);
                encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                surface = encoder.createInputSurface();
                encoder.start();
                decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
                decoder.configure(inputFormat, surface, null, 0);
                decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                decoder.start();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "compress: no codec can re-encode " + source + ", copying it unchanged", e);
                release(decoder, encoder, surface);
                decoder = encoder = null;
                surface = null;
                copyInput();
                return;
            }
            // The muxer is opened only after the codecs work, so on the fallback path the copied
            // bytes are the only writer of the output file.
            muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The orientation must be set before the muxer starts; the encoded frames keep the
            // unrotated size.
            muxer.setOrientationHint(rotation);
            // Only video is selected on this extractor; audio is read afterwards by copyAudio's
            // own extractor.
            extractor.selectTrack(videoTrack);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false, decoderDone = false, encoderDone = false;
            int videoMuxerTrack = -1, audioMuxerTrack = -1, lastPercent = -1;
            // Each pass feeds at most one input sample, drains at most one decoded frame and at
            // most one encoded buffer, until the encoder reports end of stream.
            while (!encoderDone) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        // A negative size means there are no more samples, so an empty buffer
                        // flagged end of stream is queued in its place.
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // The sample time passes through decoder and encoder and comes back as
                            // presentationTimeUs, which the muxer and the progress both use.
                            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decoderDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        // Rendering hands the frame to the encoder's input surface, scaled to fit.
                        decoder.releaseOutputBuffer(index, info.size > 0);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // With surface input, end of stream is signalled on the encoder rather
                            // than queued as a buffer.
                            encoder.signalEndOfInputStream();
                            decoderDone = true;
                        }
                    }
                }
                // Other negative results, such as try-again-later, fall through and the loop polls
                // again.
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The encoder's own output format is used, and it is only known at this point.
                    // The audio track is added at the same time because the muxer takes no tracks
                    // after start.
                    videoMuxerTrack = muxer.addTrack(encoder.getOutputFormat());
                    if (audioTrack >= 0) {
                        audioMuxerTrack = muxer.addTrack(extractor.getTrackFormat(audioTrack));
                    }
                    muxer.start();
                    muxerStarted = true;
                } else if (index >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Codec config data is already in the format given to addTrack, so its
                        // size is zeroed to keep it out of the samples; the buffer is still
                        // released below.
                        info.size = 0;
                    }
                    if (info.size > 0 && muxerStarted) {
                        muxer.writeSampleData(videoMuxerTrack, encoder.getOutputBuffer(index), info);
                        if (optionEnabled) {
                            Log.v(TAG, "compress: frame at " + info.presentationTimeUs + " us, " + info.size + " bytes");
                        }
                        // Example: a frame at 4,500,000 µs of a 9,000,000 µs duration gives 50.
                        // Frames stamped past the duration are capped at 100, and an unknown
                        // duration keeps the value at 0. The product is computed in long.
                        int percent = durationUs > 0 ? (int) Math.min(100, info.presentationTimeUs * 100 / durationUs) : 0;
                        // The listener hears a percent value only when it changes, not once per
                        // frame.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            if (progressListener != null && progressListener.onProgress(percent)) {
                                // The exception leaves through the finally block, which stops the
                                // started muxer and releases everything; the partly written output
                                // file is left in place.
                                throw new CancellationException("compression cancelled: " + source);
                            }
                        }
                    }
                    encoder.releaseOutputBuffer(index, false);
                    // The end-of-stream flag is read after the buffer is released and ends the
                    // loop.
                    encoderDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            // Without a format change no video track was added and nothing was written.
            if (!muxerStarted) {
                throw new IOException("the encoder gave no output for " + source);
            }
            if (audioMuxerTrack >= 0) {
                // Audio is written after all video, into the muxer that is still started here.
                copyAudio(audioTrack, muxer, audioMuxerTrack);
            }
        } finally {
            // Codecs and surface are released first, then the extractor; the nested try still
            // releases the muxer if stop throws.
            release(decoder, encoder, surface);
            extractor.release();
            if (muxer != null) {
                try {
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } finally {
                    muxer.release();
                }
            }
        }
    }

    /**
     * Returns the index of the first track whose MIME starts with the prefix, or -1; tracks with
     * no MIME are skipped.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    private void copyAudio(int audioTrack, MediaMuxer muxer, int muxerTrack) {
        // A fresh extractor is needed because the main one has only video selected and has been
        // read to its end.
        MediaExtractor extractor = new MediaExtractor();
        try {
            source.applyToExtractor(extractor);
            extractor.selectTrack(audioTrack);
            MediaFormat format = extractor.getTrackFormat(audioTrack);
            // The buffer is sized by the track's maximum sample size, or 1 MiB (1 << 20 bytes)
            // when the format does not give one.
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // readSampleData returns -1 at the end, which ends the loop before anything is
            // written; samples are copied still compressed, with no decoding.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                // Sync samples are marked as key frames for the muxer.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTrack, buffer, info);
                extractor.advance();
            }
        } finally {
            extractor.release();
        }
    }

    private void copyInput() throws IOException {
        // Reads the source through its Uri with the app's content resolver; a null stream becomes
        // an IOException.
        InputStream in = VoiceStormApp.getInstance().getContentResolver().openInputStream(source.getUri());
        if (in == null) {
            throw new IOException("cannot open " + source);
        }
        // Both streams close on exit, and the output file is written in 64 KiB chunks.
        try (InputStream input = in; OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    /**
     * Used by the fallback path and by the finally block; any argument may be null.
     */
    private static void release(MediaCodec decoder, MediaCodec encoder, Surface surface) {
        for (MediaCodec codec : new MediaCodec[]{decoder, encoder}) {
            if (codec != null) {
                try {
                    // A configured but never started codec throws IllegalStateException on stop,
                    // which is ignored so that release still runs.
                    codec.stop();
                } catch (IllegalStateException ignored) {
                    // not started
                }
                codec.release();
            }
        }
        if (surface != null) {
            surface.release();
        }
    }
}
