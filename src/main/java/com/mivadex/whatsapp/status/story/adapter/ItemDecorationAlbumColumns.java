package com.mivadex.whatsapp.status.story.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps of spacingPx between the cells of a grid with the given number of columns: each
 * column gives up the same width, and every row after the first is pushed down by one gap.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private final int spacingPx;
    private final int columns;

    public ItemDecorationAlbumColumns(int spacingPx, int columns) {
        this.spacingPx = spacingPx;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % columns;
        outRect.left = column * spacingPx / columns;
        outRect.right = spacingPx - (column + 1) * spacingPx / columns;
        if (position >= columns) {
            outRect.top = spacingPx;
        }
    }
}
