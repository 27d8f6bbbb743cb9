/*
 * Installs itself, on construction, as the default handler for uncaught exceptions in every
 * thread, and keeps the handler it replaced. When a thread dies, it scans the throwable's stack
 * frames for any frame whose text contains one of the filter strings. A match sends the exception
 * to the listener. Anything else, or a handler built without filters or a listener, goes to the
 * previous handler. A private decoder rebuilds strings from a static byte table.
 */
package com.lanmelix.core.Exceptions;

import com.lanmelix.core.log.Logger;

import java.util.Iterator;
import java.util.Set;

public class SelectiveExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Fixed terms in decodeString: byteOffset is added to lengthSeed, indexOffset to offset to get
     * a table index, and charOffset to charSeed to get the first character.
     */
    private static final int byteOffset = 68;
    private static final int indexOffset = -848593123;
    private static final int charOffset = -1309948669;
    private static final byte[] encodedBytes = new byte[]{-28, 18, 102, 21, 91, 18, 102, -43, -79, 21, 92, -7, 104, 14, 14, -55, -98, 14, -45, 96, 18, 92,
            14, -89, 100, 11, 90, 9, 24, 15, 120, 32, 62, 17, 14, 95, -7, 99, 90, 102, 1, 12, 51, 2, 49, 56, 47, 24,
            32, 114, -58, 6, 50, 10, 53, 3, 58, 6, 117, -56, 10, 1, 97, -58, 6, 50, 4, 10, 30, 113, -65, 12, 51, 2,
            49, 56, 47, 24, 32, 114, -37, 58, 10, 1, 50, 46, 58, 110, 0, 58, 4, 46, -57, 12, 51, 2, 49, 56, 47, 24,
            64, -34, 57, 46, -1, 33, 11, 2, 6};

    static {
        // Runs once when the class is initialized; the Logger instance is not kept.
        new Logger();
    }

    private Listener listener;
    private Set<String> filters;

    private Thread.UncaughtExceptionHandler previousHandler;

    public interface Listener {
        void traceUncaughtException(Thread thread, Throwable throwable);
    }

    public SelectiveExceptionHandler(Listener listener, Set<String> filters) {
        this.filters = filters;
        this.listener = listener;
        // The old default must be read before this handler replaces it, or previousHandler would
        // point to this handler and delegation would loop back into itself.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if ((this.filters != null) && (this.listener != null)) {
            boolean matched = false;
            try {
                StackTraceElement[] stackTrace = throwable.getStackTrace();
                // For each frame, any filter is tested as a substring of the frame's text. For
                // example, the filter "com.example" matches the frame
                // "com.example.Foo.bar(Foo.java:10)". The first hit ends both loops.
                for (int i = 0; i < stackTrace.length; i++) {
                    String frame = stackTrace[i].toString();
                    Iterator<String> iterator = this.filters.iterator();
                    while (iterator.hasNext()) {
                        String filter = iterator.next();
                        if (frame == null) continue;
                        if (frame.contains(filter)) {
                            matched = true;
                            break;
                        }
                    }
                    if (matched) break;
                }
            } catch (Throwable t) {
                // An exception during the scan, such as the NullPointerException that
                // String.contains throws for a null filter, leaves matched as it was, so the
                // exception usually falls to the previous handler.
                decodeString(848593163, (byte) 16, (short) -29, 1309948786, -69).intern();
            }
            if (matched) {
                this.listener.traceUncaughtException(thread, throwable);
            }
            else if (this.previousHandler != null) {
                this.previousHandler.uncaughtException(thread, throwable);
            }
        }
        else if (this.previousHandler != null) {
            this.previousHandler.uncaughtException(thread, throwable);
        } else {
            // With no previous handler, this method reports the throwable nowhere.
            decodeString(848593123, (byte) -44, (short) -57, 1309948786, -69).intern();
        }
    }

    // Rebuilds a string from the encoded table: each character is the previous one plus a masked table byte.
    private static String decodeString(int offset, byte xorMask, short addend, int charSeed, int lengthSeed) {
        StringBuilder builder = new StringBuilder();
        int length = lengthSeed + byteOffset;
        int lengthFromTable = 0;
        // A total of -1 means the length is stored in the table byte at the base index, offset +
        // indexOffset. For example, 848593123 + indexOffset gives index 0, and -69 + byteOffset
        // gives -1.
        if (length == -1) {
            // the length is stored in the table itself
            lengthFromTable = 1;
            length = (byte) (encodedBytes[indexOffset + offset] + byteOffset);
        }
        if (length > 0) {
            // Walks backward from the end of the segment. With base index b and a stored length L,
            // it reads b+L-1 down to b+1 and never reads the length byte at b.
            int position = offset + length - 2 + indexOffset + lengthFromTable;
            char c = (char) (charOffset + charSeed);
            builder.append(c);
            for (int i = 1; i < length; i++) {
                // Each byte has addend added, is cut back to a byte and XORed with the mask, then
                // added to the previous character, so each character depends on the one before it.
                c = (char) (((byte) (encodedBytes[position] + addend) ^ xorMask) + c);
                builder.append(c);
                position--;
            }
        }
        return builder.toString();
    }
}
