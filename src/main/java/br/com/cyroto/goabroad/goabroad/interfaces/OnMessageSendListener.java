package br.com.cyroto.goabroad.goabroad.interfaces;

/**
 * Gets the mail endpoint's result code: 1 sent, 2 incomplete data, 0 error.
 */
public interface OnMessageSendListener {
    void onMessageSended(int result);
}
