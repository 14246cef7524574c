/*
 * The layout axis of the indicator: horizontal or vertical.
 */
package com.rd.draw.data;

public enum Orientation {HORIZONTAL, VERTICAL}
