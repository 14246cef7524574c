/*
 * The right-to-left handling choice for the indicator: on, off or automatic.
 */
package com.rd.draw.data;

public enum RtlMode {On, Off, Auto}
