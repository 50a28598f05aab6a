package com.ixtaza.android.helper;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Wraps a TextToSpeech engine. speak does nothing until onInit has set a supported language.
 */
public class TextToSpeechWorker implements TextToSpeech.OnInitListener{

    private boolean ready = false;

    private TextToSpeech mTextToSpeech;

    private Locale mTargetLocale;

    private OnTTSInitListener mOnTTSInitListener = null;

    public TextToSpeechWorker(Context context, String languageCode, OnTTSInitListener listener) {
        // The engine calls onInit asynchronously, so the locale and listener are assigned before
        // that callback can use them.
        mTextToSpeech = new TextToSpeech(context, this);
        mTargetLocale = new Locale(languageCode);
        mOnTTSInitListener = listener;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            // Set preferred language to target locale
            int result = mTextToSpeech.setLanguage(mTargetLocale);

            /*
             If the result is LANG_MISSING_DATA or LANG_NOT_SUPPORTED,
             the language is not available, or does not have the correct data files.
             */

            if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // The listener must be non-null. It receives false for a missing or unsupported
                // language, and also when the engine itself fails to initialize.
                mOnTTSInitListener.onFinishInit(false);

            } else {
                // ready has to be true before speak, which otherwise ignores the call.
                ready = true;
                // Speak an empty string
                speak("");

                // Tell the listener that the worker is ready
                mOnTTSInitListener.onFinishInit(true);
            }
        } else {
            ready = false;
            mOnTTSInitListener.onFinishInit(false);
        }
    }

    /**
     * Set the TTS language
     *
     * @param targetLanguageCode The language to translate to
     * @return false if the target language is not supported
     */
    public boolean setLanguage(String targetLanguageCode) {
        mTargetLocale = new Locale(targetLanguageCode);

        // Set preferred language to target locale
        int result = mTextToSpeech.setLanguage(mTargetLocale);

        /*
         If the result is LANG_MISSING_DATA or LANG_NOT_SUPPORTED,
         the language is not available, or does not have the correct data files.
         */

        if (!(result == TextToSpeech.LANG_MISSING_DATA ||
                result == TextToSpeech.LANG_NOT_SUPPORTED)) {
            // An unsupported language leaves ready unchanged, so a previously ready worker stays
            // ready.
            ready = true;
            // Speak an empty string
            speak("");
        }

        // The result is a fresh availability check, separate from the setLanguage result above.
        return mTextToSpeech.isLanguageAvailable(mTargetLocale) != TextToSpeech.LANG_NOT_SUPPORTED;
    }

    /**
     * Check if target language is available in TTS
     *
     * @param targetLanguageCode Language code in the form e.g. "en" for English
     * @return true if targetLanguage is available in TTS
     */
    public boolean isLanguageAvailable(String targetLanguageCode) {
        return (mTextToSpeech.isLanguageAvailable(new Locale(targetLanguageCode)) !=
                TextToSpeech.LANG_NOT_SUPPORTED);
    }

    /**
     * Call the TTS to speak a given string
     * @param stringToSpeak The text to be spoken
     */
    public void speak(String stringToSpeak) {
        // QUEUE_FLUSH drops any utterance still queued or playing.
        if (ready) mTextToSpeech.speak(stringToSpeak, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Stop and shut down the TTS
     */
    public void destroy() {
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
        }
    }

    /**
     * Interface for notifying entity about the success of initializing TTS.
     */
    public interface OnTTSInitListener<T> {

        /**
         * Called when initializing TTS is finished
         * @param result true if TTS was initialized without errors
         */
        void onFinishInit(boolean result);
    }
}
