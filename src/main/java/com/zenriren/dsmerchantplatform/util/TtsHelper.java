package com.zenriren.dsmerchantplatform.util;

import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizer;

/**
 * 语音播报
 */
public class TtsHelper {

    private SpeechSynthesizer synthesizer;

    // speaker: 发音人, 引擎只有一种声音
    public void init(Context context, int speaker) {
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(context);
    }

    public SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }
}
