/* Stand-in for a missing string-hiding library class: it decodes nothing and leaves its input as it is. */
package com.cipher.util;

public final class BlockCipher {
    private BlockCipher() {
    }

    public static void transform(char[] block, int[] key, boolean encrypt) {
    }
}
