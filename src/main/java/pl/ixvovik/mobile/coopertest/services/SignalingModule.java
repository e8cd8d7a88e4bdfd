/*
 * Gives the run four alerts, each a different tone on the notification stream at maximum volume
 * plus a 500 ms vibration. Construct it once with a context and call release when done.
 */
package pl.ixvovik.mobile.coopertest.services;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

public class SignalingModule {

    private Vibrator vibrator;

    private ToneGenerator toneGenerator;

    public SignalingModule(Context context) {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void singleAlert() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        // The vibration length is in milliseconds; the tone's own length is set by the tone type.
        vibrator.vibrate(500);
    }

    public void tooSpeedAlert() {
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD);
        vibrator.vibrate(500);
    }

    public void runFinishedAlert() {
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE);
        vibrator.vibrate(500);
    }

    public void tooSlowAlert() {
        toneGenerator.startTone(ToneGenerator.TONE_SUP_PIP);
        vibrator.vibrate(500);
    }

    /** Frees the tone generator; the module plays nothing afterwards. */
    public void release() {
        toneGenerator.release();
    }
}
