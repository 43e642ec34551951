/*
 * Exposes PCM audio capture to uni-app JavaScript. start turns a JSON parameter object into an
 * AudioRecordBuilder and hands it, with a listener, to RecorderUtil, which feeds each read chunk
 * back through one kept-alive callback. stop and module destruction both go through
 * RecorderUtil.stop, so recording is ended when the module is torn down.
 */
package com.calreza.recorder.android;

import android.media.AudioFormat;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.io.IOException;

/**
 * @description 录音
 */
public class RecorderModule extends UniDestroyableModule {

    @UniJSMethod(uiThread = false)
    public boolean start(JSONObject param, UniJSCallback jsCallback) {
        // Absent keys read as 0 or false, and each setting below is applied only when positive or
        // true, so otherwise the builder keeps its own defaults.
        int frameSize = param.getIntValue("frameSize");

        int sampleRate = param.getIntValue("sampleRate");
        boolean isSingleChannel = param.getBooleanValue("isSingleChannel");
        int encodingBit = param.getIntValue("encodingBit");

        RecorderUtil.AudioRecordBuilder builder = new RecorderUtil.AudioRecordBuilder();
        if (sampleRate > 0) {
            builder.setSampleRateInHz(sampleRate);
        }
        if (isSingleChannel) {
            builder.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
        }
        if (encodingBit > 0) {
            // Only 8 and 16 map to a PCM encoding; any other bit depth, say 24, leaves -1, and the
            // builder's format is left unchanged.
            int audioFormat = -1;
            switch (encodingBit) {
                case 8:
                    audioFormat = AudioFormat.ENCODING_PCM_8BIT;
                    break;
                case 16:
                    audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                    break;
            }
            if (audioFormat > 0) {
                builder.setAudioFormat(audioFormat);
            }
        }
        return RecorderUtil.start(mUniSDKInstance.getContext(), builder, new RecorderUtil.Listener(frameSize) {
            @Override
            protected boolean onStart() {
                return super.onStart();
            }

            @Override
            protected void onDataRead(byte[] buffer, int size) throws IOException {
                JSONObject result = new JSONObject();
                result.put("data", buffer);
                result.put("size", size);
                // Keep-alive lets the same JS callback receive every chunk; each payload holds the
                // buffer and the count of valid bytes in it.
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            protected void onError(Throwable t) {
                JSONObject result = new JSONObject();
                result.put("error", t.getMessage());
                // Errors go through plain invoke rather than the keep-alive variant, carrying only
                // the throwable's message.
                jsCallback.invoke(result);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void stop() {
        RecorderUtil.stop();
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getBuildTime() {
        JSONObject result = new JSONObject();
        result.put("buildTime", "20211201_163434");
        return result;
    }

    @Override
    public void destroy() {
        stop();
    }
}
