/* Stand-in for a missing string-hiding library class: it decodes nothing and leaves its input as it is. */
package com.crypto.cipher;

public final class StringCipher {
    private StringCipher() {
    }

    public static char[] decode(long key, char[] chars) {
        return chars != null ? chars : new char[0];
    }
}
