// Stand-in for Baidu TTS's com.baidu.tts.client.SpeechSynthesizer: speaks through the platform's TextToSpeech.
package com.baidu.tts.client;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeechSynthesizer {
    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();
    private final List<String> queued = new ArrayList<>();
    private TextToSpeech engine;
    private Context appContext;
    private boolean ready;
    private int generation;
    private int utterances;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        if (engine != null && appContext == context.getApplicationContext()) {
            return;
        }
        release(); // an engine of an earlier application (a host running several app lives in one JVM) is dropped
        appContext = context.getApplicationContext();
        final int current = ++generation;
        engine = new TextToSpeech(context.getApplicationContext(), status -> onInit(current, status));
    }

    public int speak(String text) {
        if (TextUtils.isEmpty(text) || engine == null) {
            return -1;
        }
        if (ready) {
            engine.speak(text, TextToSpeech.QUEUE_ADD, null, "utterance" + ++utterances);
        } else {
            queued.add(text);
        }
        return 0;
    }

    public void release() {
        if (engine != null) {
            engine.shutdown();
            engine = null;
        }
        ready = false;
        queued.clear();
    }

    private void onInit(int forGeneration, int status) {
        if (forGeneration != generation) {
            return;
        }
        if (status == TextToSpeech.SUCCESS && engine != null) {
            engine.setLanguage(Locale.CHINA);
            ready = true;
            for (String text : queued) {
                engine.speak(text, TextToSpeech.QUEUE_ADD, null, "utterance" + ++utterances);
            }
        }
        queued.clear();
    }
}
