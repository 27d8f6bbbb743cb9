/* Stand-in for a missing string-hiding library class: it decodes nothing and leaves its input as it is. */
package com.crypto.cipher;

public final class BlockCipher {
    private BlockCipher() {
    }

    public static void process(char[] block, int[] key, boolean encrypt) {
    }

    public static void processBlock(char[] block, int[] key, boolean encrypt) {
    }

    public static void decryptBlock(char[] block, int[] key, boolean encrypt) {
    }
}
