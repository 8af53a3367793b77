package com.amazon.geo.client.maps.routing;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.geo.client.maps.util.LocaleOverride;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is a wrapper for
 * {@link android.speech.tts.TextToSpeech TextToSpeech}.
 * <p>
 * Only {@link #init(String, boolean)} is expected to take a long time, since
 * the engine reports back through onInit; everything else should be
 * relatively fast.
 */
public class TextToSpeechHandler extends UtteranceProgressListener implements
        TextToSpeech.OnInitListener, AudioManager.OnAudioFocusChangeListener {

    private static final boolean DEBUG = true;
    private static final String TAG = MapsLog
            .getTag(TextToSpeechHandler.class);

    /**
     * Shared by every instance and by both speak() and playSound(), so each utterance id is unique
     * in the process. Ids are the counter's decimal value, e.g. "0", "1", "2".
     */
    private static AtomicInteger sNextUtteranceId = new AtomicInteger();

    /**
     * TTS State Uninitialized, Used before
     * {@link #init(String, boolean)} is called the first time.
     */
    public static final int STATE_UNINITIALIZED = 0;

    /**
     * TTS State Initializing, Be aware that speak() and playSound() can be
     * called during this state. speak() requests are batched to be spoken
     * once initialization is completed, playSound() requests are ignored.
     */
    public static final int STATE_INITIALIZING = 1;

    /**
     * TTS State Ready, Tts engine is done initializing and ready to accept
     * requests.
     */
    public static final int STATE_READY = 2;

    /**
     * TTS State Error. {@link #finish()} resets the state to
     * {@link #STATE_UNINITIALIZED}
     */
    public static final int STATE_ERROR = 3;

    private boolean mIvonaInstalled;

    private final Context mContext;

    /**
     * TextToSpeech Parameters, copied for every speak or earcon request.
     */
    private final HashMap<String, String> mParams = new HashMap<String, String>();

    /**
     * TTS State
     */
    private int mTtsState = STATE_UNINITIALIZED;

    /**
     * Locale that this tts can speak. Set Only after onInit is completed.
     */
    private Locale mLocale;

    /**
     * TTS engine. Warning: throughout the lifetime of this class, this object
     * can be instantiated many times. (reset whenever
     * {@link #init(String, boolean)} is called)
     */
    private TextToSpeech mTextToSpeech;

    private final UIRegistrar<UtteranceProgressListener> mListeners = new UIRegistrar<UtteranceProgressListener>();
    /**
     * Contains all speech texts that are added while in the initializing
     * state. this backlog is checked at the end of onInit and all the items in
     * the backlog are spoken (using QUEUE_ADD)
     */
    private final List<Speech> mPreInitBacklog = new ArrayList<Speech>();

    private boolean mMuted;
    /**
     * Focus duration hint passed to requestAudioFocus in onStart. setAudioDucking switches it
     * between the transient and may-duck variants.
     */
    private int mDurationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
    /**
     * Keeps track of the current speech item. This is helpful in cases where we
     * loose and then gain audio focus. In which case the speak request needs to
     * be reissued.
     */
    private Speech mCurrentSpeech = null;

    /**
     * If {@link #finish()} is called after speaking, then set this flag to true,
     * which tells {@link #onDone(String)} to finish TTS normally after this utterance is done.
     */
    private boolean mNeedsFinish;

    /**
     * Only the application context is kept, so the handler never holds on to an Activity.
     */
    public TextToSpeechHandler(Context context) {
        mContext = context.getApplicationContext();
        mNeedsFinish = false;
    }

    /**
     * Initialize the tts engine, must be called before TTS can be used. The
     * engine reports back through onInit.
     *
     * @param packageName the package to use for TTS. If null, then this business logic layer
     *        does not care what TTS is used.
     */
    public void init(String packageName, boolean ivonaInstalled) {
        // Runs only from STATE_UNINITIALIZED. Calls while initializing, ready or in error are
        // ignored, so after an error finish() must run before init can try again.
        if (mTtsState == STATE_UNINITIALIZED) {
            MapsLog.debug(TAG, DEBUG,
                    "Beginning text to speech initialization");
            mTtsState = STATE_INITIALIZING;
            mIvonaInstalled = ivonaInstalled;
            if (packageName != null) {
                mTextToSpeech = new TextToSpeech(mContext, this, packageName);
            } else {
                mTextToSpeech = new TextToSpeech(mContext, this);
            }
        }
    }

    /**
     * Call this method after all TTS utilization is done. Frees up all memory
     * that this TTS takes.
     */
    public void finish() {
        // isSpeaking() is false unless the state is READY, so in any other state the engine is
        // shut down at once.
        if (isSpeaking()) {
            // Delay finish until this is done speaking
            mNeedsFinish = true;
        } else {
            finishAfterDone();
        }
    }

    /**
     * Shuts down and resets the TTS engine.
     */
    private void finishAfterDone() {
        if (mTextToSpeech != null) {
            // The field is not cleared here; the next init() replaces it.
            mTextToSpeech.shutdown();
        }
        mTtsState = STATE_UNINITIALIZED;
    }

    public static void setTTSAudioStream(Activity activity) {
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public static void releaseTTSAudioStream(Activity activity) {
        activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    public void addListener(UtteranceProgressListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // LocaleOverride picks the locale and is handed the device default.
            Locale defaultLocale = Required.from(mContext,
                    LocaleOverride.class).getLocale(Locale.getDefault());

            int result = mTextToSpeech.setLanguage(defaultLocale);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // Language data is missing or Language is not supported, default to use English.
                mTextToSpeech.setLanguage(Locale.US);
            }

            // Read back from the engine because it may settle on a different locale than
            // requested, e.g. after the US fallback.
            mLocale = mTextToSpeech.getLanguage(); // use whatever TTS is
            // capable with
            mTtsState = STATE_READY;
            mTextToSpeech.setOnUtteranceProgressListener(this);

            /* Process all the items in pre-init backlog. */
            if (!mPreInitBacklog.isEmpty() && !mMuted) {
                for (Speech text : mPreInitBacklog) {
                    speak(text, TextToSpeech.QUEUE_ADD);
                }
            }
            mPreInitBacklog.clear();
        } else {
            MapsLog.warn(TAG, DEBUG, "TTS engine failed to initialize");

            // With the engine dropped and the state ERROR, speak() returns "" and playSound()
            // returns false until finish() and init() are called again.
            mTextToSpeech = null;
            mTtsState = STATE_ERROR;
        }
        MapsLog.debug(TAG, DEBUG, "Finishing text to speech initialization");
    }

    public String speak(String text) {
        return speak(new Speech(text), TextToSpeech.QUEUE_ADD);
    }

    /**
     * Flush mode drops whatever the engine has queued. Only the INITIALIZING backlog is cleared;
     * in STATE_UNINITIALIZED earlier items stay ahead of this one.
     */
    public String speakUrgent(String text) {
        // clear preInitBacklog since this is urgent
        if (mTtsState == STATE_INITIALIZING) {
            mPreInitBacklog.clear();
        }
        return speak(new Speech(text), TextToSpeech.QUEUE_FLUSH);
    }

    /**
     * Speaks the given speech, or keeps it in the backlog while TTS is not yet
     * initialized.
     *
     * @param speech the speech to speak.
     * @param queueMode the TextToSpeech queue mode.
     * @return an utterance Id, or "" if nothing was spoken or queued
     */
    private String speak(Speech speech, int queueMode) {
        // Stays "" when muted, in error, or when the engine rejects the request.
        String utteranceId = "";
        if (!mMuted) {
            switch (mTtsState) {
            case STATE_ERROR:
                // Nothing to do
            break;
            case STATE_UNINITIALIZED:
            // Items are kept until onInit succeeds. The id is returned at once, even though
            // nothing has been spoken yet.
            case STATE_INITIALIZING:
                /*
                 * Have not finished initializing so preserve this speech text.
                 */
                mPreInitBacklog.add(speech);
                utteranceId = speech.mUtteranceId;
            break;
            case STATE_READY:
                // Copy every time because we need to add the id of the speak
                // request.
                HashMap<String, String> params = new HashMap<String, String>(
                        mParams);
                // Lets the onStart, onDone and onError callbacks be matched to the id returned to
                // the caller.
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, speech.mUtteranceId);

                // Set even if the engine then rejects the request, so a later focus gain still
                // replays this speech.
                mCurrentSpeech = speech;
                int status = mTextToSpeech.speak(speech.mText, queueMode,
                        params);

                if (status == TextToSpeech.SUCCESS) {
                    MapsLog.debug(TAG, DEBUG, "Speaking: " + speech.mText);
                    utteranceId = speech.mUtteranceId;
                } else {
                    MapsLog.warn(TAG, DEBUG, "Speech \"" + speech.mText
                            + "\" could not be spoken.");
                }
            break;
            default:
            break;
            }
        }
        return utteranceId;
    }

    /**
     * Checks synchronously whether the engine is speaking. It should be used
     * sparingly, and not to update UI periodically (ex: to check if button is
     * clickable)
     */
    public boolean isSpeaking() {
        // The READY check also keeps a null engine from being touched in any other state.
        return (mTtsState == STATE_READY) && mTextToSpeech.isSpeaking();
    }

    /**
     * Stops the current speech and all other speeches queued up. While
     * initializing, clears the backlog instead.
     * 
     * @return whether the speech was successfully stopped. Note that this does
     *         not guarantee that the current speech is really stopped.
     */
    public boolean stop() {
        boolean success = true;
        // While initializing with an empty backlog, this falls to the next branch, which returns
        // false because the state is not READY.
        if (mTtsState == STATE_INITIALIZING && !mPreInitBacklog.isEmpty()) {
            mPreInitBacklog.clear();
        } else if (mTtsState != STATE_READY
                || mTextToSpeech.stop() != TextToSpeech.SUCCESS) {
            success = false;
        }
        return success;
    }

    /**
     * Retrieve The Locale that this instance of TextToSpeech can speak in.
     *
     * @return The current locale. Can be NULL if TTS is not yet done
     *         initializing.
     */
    public Locale getLocale() {
        // Null until the first successful onInit. finish() does not reset it.
        return mLocale;
    }

    /**
     * @return the ivona flag passed to {@link #init(String, boolean)}.
     */
    public boolean isIvona() {
        return mIvonaInstalled;
    }

    /**
     * @return an Integer, set to TTS State
     */
    public int getState() {
        return mTtsState;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        MapsLog.debug(TAG, DEBUG, "onAudioFocuschange focusChange = "
                + focusChange);
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            if (mCurrentSpeech != null) {
                // The current speech is queued again and plays from its beginning.
                speak(mCurrentSpeech, TextToSpeech.QUEUE_ADD);
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            // Stops the engine, then queues the current speech again, so it restarts from the
            // beginning.
            mTextToSpeech.stop();
            if (mCurrentSpeech != null) {
                speak(mCurrentSpeech, TextToSpeech.QUEUE_ADD);
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            // mCurrentSpeech is kept, so a later AUDIOFOCUS_GAIN replays it.
            mTextToSpeech.stop();
            break;
        default:
            break;
        }
    }

    /* Begin UtteranceProgressListener methods. */
    @Override
    public void onDone(String utteranceId) {
        // Focus is held only while an utterance plays; onStart requests it again for the next one.
        AudioManager audioManager = Optional.from(mContext,
                AudioManager.class);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }

        for (UtteranceProgressListener l : mListeners) {
            l.onDone(utteranceId);
        }
        mCurrentSpeech = null;
        // Deferred shutdown requested by finish() while speech was playing.
        if (mNeedsFinish) {
            mNeedsFinish = false;
            finishAfterDone();
        }
    }

    @Override
    public void onStart(String utteranceId) {
        AudioManager audioManager = Optional.from(mContext,
                AudioManager.class);

        if (audioManager != null) {
            // A refused request is only logged; the utterance still plays.
            int result = audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_NOTIFICATION, mDurationHint);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                MapsLog.warn(TAG, DEBUG, "request for audio focus was not granted");
            }
        }

        for (UtteranceProgressListener l : mListeners) {
            l.onStart(utteranceId);
        }
    }

    @Override
    public void onError(String utteranceId) {
        AudioManager audioManager = Optional.from(mContext,
                AudioManager.class);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }

        for (UtteranceProgressListener l : mListeners) {
            l.onError(utteranceId);
        }
        mCurrentSpeech = null;
    }

    /* End UtteranceProgressListener methods. */

    public void setAudioDucking(boolean duckingOn) {
        if (duckingOn) {
            // May-duck lets other apps keep playing at a lower volume instead of pausing.
            mDurationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
        } else {
            mDurationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
        }
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
        // Muting while READY also stops current speech. While initializing, the backlog is kept
        // and then dropped in onInit if still muted.
        if (mMuted && mTtsState == STATE_READY) {
            mTextToSpeech.stop();
        }
    }

    public boolean isMuted() {
        return mMuted;
    }

    /**
     *
     * @param name
     * @param packageName
     * @param id
     * @return true if sound is ready to be played, false otherwise.
     */
    public boolean addSound(String name, String packageName, int id) {
        boolean result = false;

        if (mTtsState == STATE_READY) {
            // Earcons can only be registered once READY. init() creates a new engine, so they must
            // be added again after each initialization.
            result = mTextToSpeech.addEarcon(name, packageName, id) == TextToSpeech.SUCCESS;
        }

        return result;
    }

    /**
     *
     * @param earcon
     * @return true on success, false if the sound is not ready to be played
     */
    public boolean playSound(String earcon) {
        boolean result = false;
        if (mTtsState == STATE_READY) {
            // Drawn from the same counter as Speech ids, so earcon and speech ids never clash.
            String utteranceId = String.valueOf(sNextUtteranceId.getAndIncrement());

            HashMap<String, String> params = new HashMap<String, String>(mParams);
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

            result = mTextToSpeech.playEarcon(earcon, TextToSpeech.QUEUE_ADD,
                    params) == TextToSpeech.SUCCESS;
        }
        return result;
    }

    private static class Speech {
        public final String mText;
        public final String mUtteranceId;

        public Speech(String text) {
            // Gets the next id from the shared counter.
            this(text, "" + sNextUtteranceId.getAndIncrement());
        }

        public Speech(String text, String utteranceId) {
            mText = text;
            mUtteranceId = utteranceId;
        }

        @Override
        public String toString() {
            return mUtteranceId + ": " + mText;
        }
    }

}
