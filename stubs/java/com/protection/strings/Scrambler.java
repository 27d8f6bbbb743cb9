/* Stand-in for a missing string-hiding library class: it decodes nothing and leaves its input as it is. */
package com.protection.strings;

public final class Scrambler {
    private Scrambler() {
    }

    public static char[] transform(long key, char[] chars) {
        return chars != null ? chars : new char[0];
    }
}
