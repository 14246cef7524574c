package com.rd.animation.type;

/**
 * Indicator animation kinds, in the order of the piv_animationType attribute values 0..9.
 */
public enum AnimationType {NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN}
