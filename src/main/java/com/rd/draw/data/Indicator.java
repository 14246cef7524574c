/*
 * Holds one page indicator's settings and selection state as public fields with plain accessors,
 * so a direct write and a setter change the same value. Setters store values as given, with no
 * range checks and no link between fields. Until set, ints are 0, flags are false, scaleFactor and
 * the durations are 0, and orientation, animationType and rtlMode are null.
 */
package com.rd.draw.data;

import com.rd.animation.type.AnimationType;

/**
 * Settings and selection state of one page indicator.
 */
public class Indicator {
    /**
     * The number of dots; radius, stroke and padding below are kept in whatever units callers
     * pass, unchanged.
     */
    public int count;
    public int radius;
    public int stroke;
    public int padding;
    /**
     * paddingLeft, paddingTop, width and height have getters but no setters in this class, so they
     * change only through their public fields.
     */
    public int paddingLeft;
    public int paddingTop;
    public int width;
    public int height;
    /**
     * These three positions are stored independently; nothing here keeps them within 0..count-1 or
     * in step with each other.
     */
    public int selectedPosition;
    public int selectingPosition;
    public int lastSelectedPosition;
    public int selectedColor;
    public int unselectedColor;
    public int viewPagerId;
    public float scaleFactor;
    public boolean autoVisibility;
    public boolean dynamicCount;
    public boolean interactiveAnimation;
    public boolean fadeOnIdle;
    public long animationDuration;
    public long idleDuration;
    /**
     * These enum fields stay null until their setters run, so readers must handle null.
     */
    public Orientation orientation;
    public AnimationType animationType;
    public RtlMode rtlMode;

    public int getCount() {
        return count;
    }

    /**
     * Stores count only; selectedPosition may then be at or past the new count.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getStroke() {
        return stroke;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSelectingPosition(int selectingPosition) {
        this.selectingPosition = selectingPosition;
    }

    public void setLastSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
    }

    public void setViewPagerId(int viewPagerId) {
        this.viewPagerId = viewPagerId;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setAutoVisibility(boolean autoVisibility) {
        this.autoVisibility = autoVisibility;
    }

    public void setDynamicCount(boolean dynamicCount) {
        this.dynamicCount = dynamicCount;
    }

    public void setInteractiveAnimation(boolean interactiveAnimation) {
        this.interactiveAnimation = interactiveAnimation;
    }

    public void setFadeOnIdle(boolean fadeOnIdle) {
        this.fadeOnIdle = fadeOnIdle;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setIdleDuration(long idleDuration) {
        this.idleDuration = idleDuration;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public void setRtlMode(RtlMode rtlMode) {
        this.rtlMode = rtlMode;
    }
}
