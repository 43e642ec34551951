package com.calreza.recorder.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.Arrays;

/**
 * Records PCM from the microphone with {@link AudioRecord} on a thread of its own, one recording
 * at a time, and hands it frame by frame to a {@link Listener} until {@link #stop()}.
 */
public class RecorderUtil {
    private static AudioRecord sRecord;
    private static Thread sThread;

    /**
     * False if a recording is running, RECORD_AUDIO is not granted, AudioRecord can't record with
     * the builder's settings, or the listener's onStart declines.
     */
    public static synchronized boolean start(Context context, AudioRecordBuilder builder, Listener listener) {
        if (sRecord != null
                || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int minBufferSize = AudioRecord.getMinBufferSize(builder.sampleRateInHz, builder.channelConfig, builder.audioFormat);
        int bufferSize = Math.max(minBufferSize, listener.frameSize);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, builder.sampleRateInHz,
                    builder.channelConfig, builder.audioFormat, bufferSize);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return false;
        }
        record.startRecording();
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING || !listener.onStart()) {
            record.release();
            return false;
        }
        byte[] buffer = new byte[listener.frameSize > 0 ? listener.frameSize : bufferSize];
        sRecord = record;
        sThread = new Thread(() -> read(record, buffer, listener), "RecorderUtil");
        sThread.start();
        return true;
    }

    /** Ends the recording, if any; no frame is handed on once it returns. */
    public static void stop() {
        Thread thread;
        synchronized (RecorderUtil.class) {
            if (sRecord == null) return;
            sRecord.stop();
            sRecord = null;
            thread = sThread;
            sThread = null;
        }
        if (thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void read(AudioRecord record, byte[] buffer, Listener listener) {
        try {
            while (true) {
                int size = record.read(buffer, 0, buffer.length);
                synchronized (RecorderUtil.class) {
                    if (sRecord != record) break;
                }
                if (size < 0) throw new IOException("AudioRecord read error " + size);
                if (size > 0) listener.onDataRead(Arrays.copyOf(buffer, size), size);
            }
        } catch (Throwable t) {
            synchronized (RecorderUtil.class) {
                if (sRecord == record) {
                    record.stop();
                    sRecord = null;
                    sThread = null;
                }
            }
            listener.onError(t);
        } finally {
            record.release();
        }
    }

    /** The AudioRecord settings: 16 kHz stereo 16-bit PCM unless set otherwise. */
    public static class AudioRecordBuilder {
        private int sampleRateInHz = 16000;
        private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        public AudioRecordBuilder setSampleRateInHz(int sampleRateInHz) {
            this.sampleRateInHz = sampleRateInHz;
            return this;
        }

        public AudioRecordBuilder setChannelConfig(int channelConfig) {
            this.channelConfig = channelConfig;
            return this;
        }

        public AudioRecordBuilder setAudioFormat(int audioFormat) {
            this.audioFormat = audioFormat;
            return this;
        }
    }

    public static abstract class Listener {
        /** Bytes a frame; 0 or less means AudioRecord's minimum buffer. */
        private final int frameSize;

        public Listener(int frameSize) {
            this.frameSize = frameSize;
        }

        /** Called once recording has begun; false ends it and makes start answer false. */
        protected boolean onStart() {
            return true;
        }

        protected abstract void onDataRead(byte[] buffer, int size) throws IOException;

        /** The recording has ended on this error. */
        protected void onError(Throwable t) {
        }
    }
}
