package com.lanmelix;

import java.io.ByteArrayOutputStream;

/**
 * Big-endian bytes written in records. A record starts with its field count; a numbered field
 * is its number in one byte and then its int value.
 */
final class ByteStream {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private int recordStart;

    void beginRecord(int fieldCount) {
        recordStart = bytes.size();
        write(fieldCount, 1);
    }

    void writeLong(long value) {
        write(value, 8);
    }

    void writeInt(int value) {
        write(value, 4);
    }

    void writeField(int number, int value) {
        write(number, 1);
        write(value, 4);
    }

    /**
     * @return The size of the record in bytes.
     */
    int endRecord() {
        return bytes.size() - recordStart;
    }

    byte[] toByteArray() {
        return bytes.toByteArray();
    }

    private void write(long value, int size) {
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            bytes.write((int) (value >>> shift));
        }
    }
}
