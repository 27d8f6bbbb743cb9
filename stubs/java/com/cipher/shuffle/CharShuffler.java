/* Stand-in for a missing string-hiding library class: the plain grid positions of PlayfairGrid, it decodes nothing. */
package com.cipher.shuffle;

import com.cipher.grid.PlayfairGrid;

public final class CharShuffler {
    private CharShuffler() {
    }

    public static int rowOf(char c, char size) {
        return PlayfairGrid.rowOf(c, size);
    }

    public static int columnOf(char c, char size) {
        return PlayfairGrid.columnOf(c, size);
    }

    public static int next(int index, char size) {
        return PlayfairGrid.nextIndex(index, size);
    }

    public static int cellIndex(int row, int column, char size) {
        return PlayfairGrid.cellIndex(row, column, size);
    }
}
