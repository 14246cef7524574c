/*
 * Gives every RecyclerView item the same offsets from a padding Rect, with an extra top offset for
 * the item at adapter position 0.
 */
package com.vivo.accessibility.lib.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

/**
 * Description: 列表item 偏移
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public Rect padding;
    /**
     * Added to padding.top for the first item only. The one-argument constructor passes -1, so a
     * padding.top of 16 gives the first item a top offset of 15.
     */
    public int firstItemTopExtra;

    public DividerItemDecoration(Rect padding) {
        this(padding, -1);
    }

    public DividerItemDecoration(Rect padding, int firstItemTopExtra) {
        this.padding = padding;
        this.firstItemTopExtra = firstItemTopExtra;
    }

    @Override
    public void getItemOffsets(@NonNull @NotNull Rect outRect, @NonNull @NotNull View view, @NonNull @NotNull RecyclerView parent, @NonNull @NotNull RecyclerView.State state) {
        // A view with no adapter position, for which this returns NO_POSITION, gets the normal
        // padding.
        int adapterPosition = parent.getChildAdapterPosition(view);
        if (adapterPosition == 0) {
            outRect.set(padding.left, padding.top + firstItemTopExtra, padding.right, padding.bottom);
        } else {
            outRect.set(padding.left, padding.top, padding.right, padding.bottom);
        }
    }

}
