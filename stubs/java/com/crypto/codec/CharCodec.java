/* Stand-in for a missing string-hiding library class: it decodes nothing and leaves its input as it is. */
package com.crypto.codec;

public final class CharCodec {
    private CharCodec() {
    }

    public static void decodeBlock(char[] block, char key1, char key2, char key3, char key4) {
    }
}
