/* Stand-in for a missing string-hiding library class: plain grid positions only, it decodes nothing. */
package com.cipher.grid;

public final class PlayfairGrid {
    private PlayfairGrid() {
    }

    public static int rowOf(char c, char size) {
        return c / size % size;
    }

    public static int columnOf(char c, char size) {
        return c % size;
    }

    public static int nextIndex(int index, char size) {
        return (index + 1) % size;
    }

    public static int cellIndex(int row, int column, char size) {
        return row * size + column;
    }
}
