/* Stand-in for a missing string-hiding library class: it decodes nothing and leaves its input as it is. */
package com.cipher.stream;

public final class KeySchedule {
    private KeySchedule() {
    }

    public static void advance(char[] key, char[] state, int index) {
    }
}
