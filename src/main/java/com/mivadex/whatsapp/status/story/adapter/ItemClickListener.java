package com.mivadex.whatsapp.status.story.adapter;

import android.view.View;

/**
 * Taps and long presses on a list item, by adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);

    boolean onItemLongClick(View view, int position);
}
