/*
 * Runs one deferred interface step chosen by kind: scrolling a chat screen to its bottom, or
 * asking for the recording permission through the recorder's activity.
 */
package app.account;

import android.view.View;
import android.widget.ScrollView;

import com.melvato.granny.ChatActivity;

/** Scrolls a chat to its end (kinds 0 and 1) or asks for the microphone permission (any other kind). */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // target must be a ChatActivity for kinds 0 and 1 and a MicrophoneRecorder for any other
        // kind, or the cast fails.
        switch (kind) {
            case 0:
                {
                    ScrollView scroll = ((ChatActivity) target).scroll;
                    scroll.fullScroll(View.FOCUS_DOWN);
                    return;
                }
            case 1:
                {
                    ScrollView scroll = ((ChatActivity) target).scroll;
                    scroll.fullScroll(View.FOCUS_DOWN);
                    return;
                }
            // Request code 43 lets the activity recognise the answer in its permission result
            // callback.
            default:
                ((MicrophoneRecorder) target).activity.requestPermissions(
                        new String[]{"android.permission.RECORD_AUDIO"}, 43);
                return;
        }
    }
}
