/*
 * Callback that receives a clicked view and its position.
 */
package br.com.cyroto.goabroad.goabroad.interfaces;

import android.view.View;

public interface RecyclerViewOnClickListenerHack {
    void onClickListener(View view, int position);
}
