/*
 * Maps indicator items to pixel coordinates and back, and turns pager scroll progress into a
 * target item and a clamped offset. getCoordinate picks the X or Y helper by orientation. Both use
 * getItemOffset along the main axis and a radius-based value across it, then add the view's left
 * or top padding. getPosition reverses this for a touch point. getProgress may also change the
 * indicator's selected position.
 */
package com.rd.utils;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Indicator;
import com.rd.draw.data.Orientation;

public class CoordinatesUtils {

    /**
     * Each item takes radius + stroke/2 on each side of its centre, plus padding between items.
     * For example, radius 6, stroke 2 and padding 8 give centres 7, 29 and 51. A position outside
     * 0..count-1 gets the end of the whole run, plus one diameter for DROP.
     */
    public static int getItemOffset(@NonNull Indicator indicator, int position) {
        int count = indicator.getCount();
        int radius = indicator.getRadius();
        int stroke = indicator.getStroke();
        int padding = indicator.getPadding();

        int paddingBetween = padding;
        int paddingWithSize = radius + (stroke / 2);

        int offset = 0;
        for (int i = 0; i < count; i++) {
            offset = offset + paddingWithSize;
            if (position == i) {
                return offset;
            }
            offset += paddingWithSize + paddingBetween;
        }

        if (indicator.getAnimationType() == AnimationType.DROP) {
            offset += (radius * 2);
        }
        return offset;
    }

    public static int getCoordinate(@Nullable Indicator indicator, int position) {
        if (indicator != null) {
            if (indicator.getOrientation() == Orientation.HORIZONTAL) {
                return getXCoordinate(indicator, position);
            } else {
                return getYCoordinate(indicator, position);
            }
        }
        return 0;
    }

    /**
     * For vertical layouts x and y are swapped so the loop always walks the main axis. Each slot
     * spans a diameter plus stroke/2. The first slot is widened by padding/2 and later slots by
     * the full padding. The cross coordinate must lie within 0..height (width when vertical).
     * Returns -1 for a null indicator or a point outside every slot.
     */
    public static int getPosition(@Nullable Indicator indicator, float x, float y) {
        if (indicator != null) {
            if (indicator.getOrientation() != Orientation.HORIZONTAL) {
                float temp = x;
                x = y;
                y = temp;
            }

            int count = indicator.getCount();
            int radius = indicator.getRadius();
            int padding = indicator.getPadding();
            int stroke = indicator.getStroke();

            int height = indicator.getOrientation() == Orientation.HORIZONTAL ?
                    indicator.getHeight() :
                    indicator.getWidth();

            int paddingBetween = padding;
            int paddingWithSize = (radius * 2) + (stroke / 2);

            float start = 0;
            for (int i = 0; i < count; i++) {
                float end;

                if (i > 0) {
                    end = start + paddingBetween + paddingWithSize;
                } else {
                    end = start + (padding / 2) + paddingWithSize;
                }

                boolean xInError = !(x >= start && x <= end);
                boolean yInError = !(y >= 0 && y <= height);
                if (xInError || yInError) {
                    start = end;
                } else {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * In RTL the page index is mirrored, then clamped to 0..count-1. The selection moves to that
     * position when scrolling forward or more than one step back. If the position equals the
     * selection and the offset is nonzero, the result points at the next item (previous in RTL)
     * with the offset kept. Otherwise the offset becomes 1 - offset. For example, with selected 2
     * and offset 0.3, position 2 gives (3, 0.3) and position 1 gives (1, 0.7).
     */
    public static Pair<Integer, Float> getProgress(
            @NonNull Indicator indicator,
            int position,
            float positionOffset,
            boolean isRtl) {

        int selectedPosition = indicator.getSelectedPosition();
        int count = indicator.getCount();

        if (isRtl) {
            position = count - 1 - position;
        }

        // 将position限制在有效范围内
        if (position < 0) {
            position = 0;
        } else if (position > count - 1) {
            position = count - 1;
        }

        boolean forward = position > selectedPosition;
        boolean backward = isRtl ?
                position - 1 < selectedPosition :
                position + 1 < selectedPosition;

        if (forward || backward) {
            selectedPosition = position;
            indicator.setSelectedPosition(selectedPosition);
        }

        boolean isLeftRelative = selectedPosition == position;
        boolean isReverseRelative =  positionOffset != 0;

        if(!isLeftRelative || !isReverseRelative){
            positionOffset = 1 - positionOffset;
        }else{
            // RTL时取前一个位置，否则取后一个位置
            position = isRtl ? position - 1 : position + 1;
        }

        if (positionOffset > 1) {
            positionOffset = 1;
        } else if (positionOffset < 0) {
            positionOffset = 0;
        }

        return new Pair<>(position,positionOffset);
    }

    public static int getXCoordinate(@Nullable Indicator indicator, int position) {
        int x;
        if (indicator != null) {
            if (indicator.getOrientation() == Orientation.HORIZONTAL) {
                x = getItemOffset(indicator, position);
            } else {
                x = indicator.getRadius();
                // Across the main axis the centre sits one radius in, or three radii for DROP.
                if (indicator.getAnimationType() == AnimationType.DROP) {
                    x *= 3;
                }
            }
            x += indicator.getPaddingLeft();
            return x;
        }
        return 0;
    }

    public static int getYCoordinate(@Nullable Indicator indicator, int position) {
        int y;
        if (indicator != null) {
            if (indicator.getOrientation() == Orientation.HORIZONTAL) {
                y = indicator.getRadius();
                if (indicator.getAnimationType() == AnimationType.DROP) {
                    y *= 3;
                }
            } else {
                y = getItemOffset(indicator, position);
            }
            y += indicator.getPaddingTop();
            return y;
        }
        return 0;
    }
}
