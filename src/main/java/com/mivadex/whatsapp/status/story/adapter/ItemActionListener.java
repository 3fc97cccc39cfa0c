package com.mivadex.whatsapp.status.story.adapter;

import android.view.View;

/**
 * The action controls of a post row, by adapter position.
 */
public interface ItemActionListener {
    void onLikeClick(View view, int position);

    void onReportClick(View view, int position);

    void onShareClick(View view, int position);

    void onDeleteClick(View view, int position);
}
