package com.vivo.speechsdk.core.vivospeech.net.websocket;

import okio.Buffer;

/**
 * WebSocket Protocol Utils
 */
public final class WebSocketProtocol {

    public WebSocketProtocol() {
        throw new AssertionError("No instances.");
    }

    /**
     * Returns null for a usable code, otherwise the error text. 1005 is reserved, 3000 is accepted
     * and 5000 is out of range.
     */
    public static String validateCloseCode(int code) {
        if (code < 1000 || code >= 5000) {
            return "Code must be in range [1000,5000): " + code;
        }
        if ((code >= 1004 && code <= 1006)
            || (code >= 1012 && code <= 2999)) {
            return "Code " + code + " is reserved and may not be used.";
        }
        return null;
    }

    /**
     * Applies bit mask on data in {@link okio.Buffer.UnsafeCursor}.
     * Given mask, the data will be xor in place.
     *
     * @param cursor UnsafeCursor reference to apply mask.
     * @param mask bit mask to apply on.
     */
    public static void applyMask(
        Buffer.UnsafeCursor cursor, byte[] mask) {
        final int maskItems = mask.length;
        int i = 0;
        do {
            byte[] data = cursor.data;
            final int dataItems = cursor.end;
            // i carries over between cursor segments, so the mask keeps its phase across
            // boundaries. A 4-byte mask indexes 0,1,2,3,0,1… throughout.
            for (int d = cursor.start; d < dataItems; i = i % maskItems + 1, d++) {
                data[d] = (byte) ((data[d] ^ mask[i % maskItems]));
            }
        } while (cursor.next() != -1);
    }
}
