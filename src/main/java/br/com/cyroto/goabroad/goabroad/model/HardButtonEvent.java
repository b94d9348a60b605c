package br.com.cyroto.goabroad.goabroad.model;

/**
 * A headset or media button press, posted on EventBus by RemoteControlReceiver.
 */
public class HardButtonEvent {

    private int keycode;

    public HardButtonEvent(int keycode) {
        this.keycode = keycode;
    }

    public int getKeycode() {
        return keycode;
    }
}
