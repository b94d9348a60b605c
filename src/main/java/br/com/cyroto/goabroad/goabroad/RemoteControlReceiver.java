/*
 * Turns media-button broadcasts into HardButtonEvent posts on the default EventBus so subscribers
 * elsewhere receive hardware button presses. Only key-down events pass their key code on, and a
 * broadcast without a KeyEvent posts code 0.
 */
package br.com.cyroto.goabroad.goabroad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import br.com.cyroto.goabroad.goabroad.model.HardButtonEvent;

import org.greenrobot.eventbus.EventBus;

public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        Log.i("RemoteControl", intentAction.toString() + " happended");

        // Any other action is logged and ignored, so no event is posted for it.
        if(!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            Log.i("RemoteControl", "no media button information");
            return;
        }

        KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if(keyEvent != null) {
            // One press sends a key-down and a key-up; only the key-down is handed on.
            if(keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            int keyCode = keyEvent.getKeyCode();
            Log.i("RemoteControl", "no keypress");
            EventBus.getDefault().post(new HardButtonEvent(keyCode));
        } else {
            // With no KeyEvent extra, 0 is posted, which equals KeyEvent.KEYCODE_UNKNOWN.
            EventBus.getDefault().post(new HardButtonEvent(0));
        }
    }
}
