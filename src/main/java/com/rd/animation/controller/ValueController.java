package com.rd.animation.controller;

import androidx.annotation.Nullable;

import com.rd.animation.data.Value;

/**
 * Owner of the indicator animations; they report each new value through UpdateListener.
 */
public class ValueController {

    public interface UpdateListener {
        void onValueUpdated(@Nullable Value value);
    }
}
