package com.lanmelix;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Big-endian bytes written in records. A record starts with its field count; a numbered field
 * is its number in one byte and then its int value.
 */
final class ByteStream {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private int recordStart;

    void beginRecord(int fieldCount) {
        recordStart = bytes.size();
        write(() -> out.writeByte(fieldCount));
    }

    void writeLong(long value) {
        write(() -> out.writeLong(value));
    }

    void writeInt(int value) {
        write(() -> out.writeInt(value));
    }

    void writeField(int number, int value) {
        write(() -> {
            out.writeByte(number);
            out.writeInt(value);
        });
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

    private interface Write {
        void run() throws IOException;
    }

    private static void write(Write write) {
        try {
            write.run();
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw
            throw new IllegalStateException(e);
        }
    }
}
