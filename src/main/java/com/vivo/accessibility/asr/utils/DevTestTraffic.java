/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.vivo.accessibility.asr.utils;

class DevTestTraffic {
}
