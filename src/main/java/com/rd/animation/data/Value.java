package com.rd.animation.data;

/**
 * A value an indicator animation produces for one frame.
 */
public interface Value {
}
