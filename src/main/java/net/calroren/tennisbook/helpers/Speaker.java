/*
 * Speaks one fixed string in US English with the platform text-to-speech engine. The caller calls
 * initTtts, the engine later calls onInit, and only a SUCCESS status sets the language and speaks
 * the text. destroy shuts the engine down. Errors are logged in debug mode and sent to
 * Analytics.sendCrashReport.
 */
package net.calroren.tennisbook.helpers;

import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;

/**
 * Class for text to speech in oder to speak users about important features
 */
public class Speaker implements TextToSpeech.OnInitListener{

    private TextToSpeech tts;
    /**
     * Kept from construction because the text is spoken only later, when onInit runs.
     */
    private String speech = "";

    /**
     * Constructor
     * @param speech
     */
    public Speaker(String speech) {
        this.speech = speech;
    }

    /**
     * Method for starting speaker
     */
    public void initTtts(){
        // Each call replaces tts with a new engine; destroy shuts down only the latest one.
        tts = new TextToSpeech(App.getAppContext(), this);
    }

    /**
     * Method for initializing speaker
     * @param status
     */
    @Override
    public void onInit(int status) {

        try {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(Locale.US);
                speakWords(speech);
            } else if (status == TextToSpeech.ERROR)
                if (Constants.DEBUG_MODE) Log.i("Speech failed","Sorry! Text To Speech failed...");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e("speech", "onInit: ", e);
            Analytics.sendCrashReport(e);
        }

    }

    /**
     * Method for speaking words
     * @param speech
     */
    private void speakWords(String speech) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_FLUSH drops anything already queued. From API 21 the overload takes a
                // Bundle and an utterance id; the older overload takes a parameter map.
                tts.speak(speech, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e("speech", "speakWords: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Method for destrying speaker
     */
    public void destroy(){
        try {
            if (tts != null){
                // Does nothing if initTtts was never called.
                tts.shutdown();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e("speaker", "destroy: ", e);
            Analytics.sendCrashReport(e);
        }
    }
}
