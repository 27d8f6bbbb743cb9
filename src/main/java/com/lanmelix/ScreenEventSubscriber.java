/*
 * Forwards screen state events to one ICallback. The constructor fills a map from each of the
 * three screen event types (ScreenOn, ScreenOff, ScreenOnUser) to a SuccessCallback<Intent>. When
 * one of these finishes, it passes its own event type to the stored callback, but only if that
 * callback is non-null. registerScreenEvents statically registers the three types with the
 * EventRegistry singleton under decoded names, and dispatchCallbacks subscribes each map entry
 * with that registry. An IllegalAccessException from the registry is handed to
 * CaughtExceptionManager instead of propagating, and the members share static counters that are
 * advanced mod 128 as they run.
 */
package com.lanmelix;

import android.content.Intent;

import com.crypto.cipher.BlockCipher;
import com.crypto.cipher.StringCipher;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.async.SuccessCallback;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.GenericEventType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ScreenEventSubscriber {
    private static int sequenceCounter = 0;
    private static int sequenceIndex = 1;
    private static long xorKey = -1869627516930236165L;
    /**
     * A single Logger shared by all instances and all listeners, returned by getLogger.
     */
    private static final ILogger logger = new Logger();
    /**
     * The one target shared by all three listeners; if it is null, the listeners forward nothing.
     */
    private final ICallback<GenericEventType> callback;
    /**
     * Filled once in the constructor with one listener per screen event type; being a HashMap, it
     * gives dispatchCallbacks no fixed subscription order.
     */
    private Map<GenericEventType, SuccessCallback<Intent>> callbackMap;

    static {
        int i = sequenceCounter + 73;
        sequenceIndex = i % 128;
    }

    ScreenEventSubscriber(final ICallback<GenericEventType> callback) {
        this.callback = callback;
        this.callbackMap = new HashMap<>();

        // The type and the callback are copied into final locals so the anonymous listener can
        // capture them; each listener reports the type it was built for and reads nothing from the
        // Intent.
        final GenericEventType screenOnType = GenericEventType.ScreenOn;
        final ICallback<GenericEventType> screenOnCallback = this.callback;
        callbackMap.put(GenericEventType.ScreenOn, new SuccessCallback<Intent>() {
            private static int sequenceCounter = 0;
            private static int sequenceIndex = 1;
            private static int[] xorTable = {};

            // Decrypts the ints in pairs, four 16-bit chars per block: each int gives its high
            // half and then its low half, BlockCipher.decryptBlock rewrites the four chars in
            // place using a clone of xorTable, and they are stored from output index 2*chunkLen
            // onward. chars must have an even length because each step reads chunkLen + 1. For
            // example, 4 ints give an 8-char output, and a len of 49 returns all 8.
            private static String decodeChars(int[] chars, int len) {
                int i = sequenceCounter + 65;
                sequenceIndex = i % 128;
                char[] buffer;
                char[] output;
                int[] chunk;
                int chunkLen;
                if (i % 2 == 0) {
                    buffer = new char[4]; // Buffer for this chunk
                    output = new char[chars.length | 1]; // Output buffer
                    // Cloning keeps xorTable itself unchanged if decryptBlock alters the key array
                    // it is given.
                    chunk = xorTable.clone(); // Copy of the key
                    chunkLen = 1;
                } else {
                    buffer = new char[4]; // Buffer for this chunk
                    output = new char[chars.length << 1]; // Output buffer
                    chunk = xorTable.clone(); // Copy of the key
                    chunkLen = 0;
                }
                while (chunkLen < chars.length) {
                    int i1 = sequenceCounter + 73;
                    sequenceIndex = i1 % 128;
                    buffer[0] = (char) (chars[chunkLen] >> 16); // Copy next two integers into buffer
                    buffer[1] = (char) (chars[chunkLen]);
                    buffer[2] = (char) (chars[chunkLen + 1] >> 16);
                    buffer[3] = (char) (chars[chunkLen + 1]);
                    BlockCipher.decryptBlock(buffer, chunk, false); // Decrypt the block in place
                    output[(chunkLen << 1)] = buffer[0]; // Add them to output
                    output[(chunkLen << 1) + 1] = buffer[1];
                    output[(chunkLen << 1) + 2] = buffer[2];
                    output[(chunkLen << 1) + 3] = buffer[3];
                    chunkLen += 2;
                }
                // Math.min stops the requested len from reaching past the decoded chars.
                return new String(output, 0, Math.min(len, output.length));
            }

            @Override
            public final void onFinished(final Intent intent) {
                int i = sequenceIndex + 67;
                sequenceCounter = i % 128;
                // break dispatch skips the forwarding and jumps to the counter update that ends
                // the method.
                dispatch: {
                    if (i % 2 == 0) {
                        if (screenOnCallback == null) {
                            break dispatch;
                        }
                    } else {
                        ICallback<GenericEventType> target = screenOnCallback;
                        int length = ((Object[]) null).length;
                        if (target == null) {
                            break dispatch;
                        }
                    }
                    int i1 = sequenceIndex + 79;
                    sequenceCounter = i1 % 128;
                    if (i1 % 2 != 0) {
                        ScreenEventSubscriber.getLogger();
                        decodeChars(new int[]{}, 49).intern();
                        (new Object[0])[0] = screenOnType.toString();
                        // Passes the captured ScreenOn type to the shared callback after the
                        // logger lookup and the decode.
                        screenOnCallback.onFinished(screenOnType);
                    } else {
                        ScreenEventSubscriber.getLogger();
                        decodeChars(new int[]{}, 49).intern();
                        (new Object[1])[0] = screenOnType.toString();
                        screenOnCallback.onFinished(screenOnType);
                    }
                    // The counters are advanced again after forwarding, so later parity tests see
                    // new values.
                    int i2 = sequenceIndex + 121;
                    sequenceCounter = i2 % 128;
                }
                int i3 = sequenceCounter + 99;
                sequenceIndex = i3 % 128;
            }
        });
        final GenericEventType screenOffType = GenericEventType.ScreenOff;
        final ICallback<GenericEventType> screenOffCallback = this.callback;
        // Has the same shape as the ScreenOn listener, but it captures and reports ScreenOff.
        callbackMap.put(GenericEventType.ScreenOff, new SuccessCallback<Intent>() {
            private static int sequenceCounter = 0;
            private static int sequenceIndex = 1;
            private static int[] xorTable = {};

            private static String decodeChars(int[] chars, int len) {
                int i = sequenceCounter + 65;
                sequenceIndex = i % 128;
                char[] buffer;
                char[] output;
                int[] chunk;
                int chunkLen;
                if (i % 2 == 0) {
                    buffer = new char[4]; // Buffer for this chunk
                    output = new char[chars.length | 1]; // Output buffer
                    chunk = xorTable.clone(); // Copy of the key
                    chunkLen = 1;
                } else {
                    buffer = new char[4]; // Buffer for this chunk
                    output = new char[chars.length << 1]; // Output buffer
                    chunk = xorTable.clone(); // Copy of the key
                    chunkLen = 0;
                }
                while (chunkLen < chars.length) {
                    int i1 = sequenceCounter + 73;
                    sequenceIndex = i1 % 128;
                    buffer[0] = (char) (chars[chunkLen] >> 16); // Copy next two integers into buffer
                    buffer[1] = (char) (chars[chunkLen]);
                    buffer[2] = (char) (chars[chunkLen + 1] >> 16);
                    buffer[3] = (char) (chars[chunkLen + 1]);
                    BlockCipher.decryptBlock(buffer, chunk, false); // Decrypt the block in place
                    output[(chunkLen << 1)] = buffer[0]; // Add them to output
                    output[(chunkLen << 1) + 1] = buffer[1];
                    output[(chunkLen << 1) + 2] = buffer[2];
                    output[(chunkLen << 1) + 3] = buffer[3];
                    chunkLen += 2;
                }
                return new String(output, 0, Math.min(len, output.length));
            }

            @Override
            public final void onFinished(final Intent intent) {
                int i = sequenceIndex + 67;
                sequenceCounter = i % 128;
                dispatch: {
                    if (i % 2 == 0) {
                        if (screenOffCallback == null) {
                            break dispatch;
                        }
                    } else {
                        ICallback<GenericEventType> target = screenOffCallback;
                        int length = ((Object[]) null).length;
                        if (target == null) {
                            break dispatch;
                        }
                    }
                    int i1 = sequenceIndex + 79;
                    sequenceCounter = i1 % 128;
                    if (i1 % 2 != 0) {
                        ScreenEventSubscriber.getLogger();
                        decodeChars(new int[]{}, 49).intern();
                        (new Object[0])[0] = screenOffType.toString();
                        // Passes the captured ScreenOff type, never the Intent, to the shared
                        // callback.
                        screenOffCallback.onFinished(screenOffType);
                    } else {
                        ScreenEventSubscriber.getLogger();
                        decodeChars(new int[]{}, 49).intern();
                        (new Object[1])[0] = screenOffType.toString();
                        screenOffCallback.onFinished(screenOffType);
                    }
                    int i2 = sequenceIndex + 121;
                    sequenceCounter = i2 % 128;
                }
                int i3 = sequenceCounter + 99;
                sequenceIndex = i3 % 128;
            }
        });
        final GenericEventType screenOnUserType = GenericEventType.ScreenOnUser;
        final ICallback<GenericEventType> screenOnUserCallback = this.callback;
        // Has the same shape as the ScreenOn listener, but it captures and reports ScreenOnUser.
        callbackMap.put(GenericEventType.ScreenOnUser, new SuccessCallback<Intent>() {
            private static int sequenceCounter = 0;
            private static int sequenceIndex = 1;
            private static int[] xorTable = {};

            private static String decodeChars(int[] chars, int len) {
                int i = sequenceCounter + 65;
                sequenceIndex = i % 128;
                char[] buffer;
                char[] output;
                int[] chunk;
                int chunkLen;
                if (i % 2 == 0) {
                    buffer = new char[4]; // Buffer for this chunk
                    output = new char[chars.length | 1]; // Output buffer
                    chunk = xorTable.clone(); // Copy of the key
                    chunkLen = 1;
                } else {
                    buffer = new char[4]; // Buffer for this chunk
                    output = new char[chars.length << 1]; // Output buffer
                    chunk = xorTable.clone(); // Copy of the key
                    chunkLen = 0;
                }
                while (chunkLen < chars.length) {
                    int i1 = sequenceCounter + 73;
                    sequenceIndex = i1 % 128;
                    buffer[0] = (char) (chars[chunkLen] >> 16); // Copy next two integers into buffer
                    buffer[1] = (char) (chars[chunkLen]);
                    buffer[2] = (char) (chars[chunkLen + 1] >> 16);
                    buffer[3] = (char) (chars[chunkLen + 1]);
                    BlockCipher.decryptBlock(buffer, chunk, false); // Decrypt the block in place
                    output[(chunkLen << 1)] = buffer[0]; // Add them to output
                    output[(chunkLen << 1) + 1] = buffer[1];
                    output[(chunkLen << 1) + 2] = buffer[2];
                    output[(chunkLen << 1) + 3] = buffer[3];
                    chunkLen += 2;
                }
                return new String(output, 0, Math.min(len, output.length));
            }

            @Override
            public final void onFinished(final Intent intent) {
                int i = sequenceIndex + 67;
                sequenceCounter = i % 128;
                dispatch: {
                    if (i % 2 == 0) {
                        if (screenOnUserCallback == null) {
                            break dispatch;
                        }
                    } else {
                        ICallback<GenericEventType> target = screenOnUserCallback;
                        int length = ((Object[]) null).length;
                        if (target == null) {
                            break dispatch;
                        }
                    }
                    int i1 = sequenceIndex + 79;
                    sequenceCounter = i1 % 128;
                    if (i1 % 2 != 0) {
                        ScreenEventSubscriber.getLogger();
                        decodeChars(new int[]{}, 49).intern();
                        (new Object[0])[0] = screenOnUserType.toString();
                        // Passes the captured ScreenOnUser type to the shared callback.
                        screenOnUserCallback.onFinished(screenOnUserType);
                    } else {
                        ScreenEventSubscriber.getLogger();
                        decodeChars(new int[]{}, 49).intern();
                        (new Object[1])[0] = screenOnUserType.toString();
                        screenOnUserCallback.onFinished(screenOnUserType);
                    }
                    int i2 = sequenceIndex + 121;
                    sequenceCounter = i2 % 128;
                }
                int i3 = sequenceCounter + 99;
                sequenceIndex = i3 % 128;
            }
        });
    }

    /**
     * Returns the static Logger created when the class loads; every listener calls this before it
     * forwards an event.
     */
    static ILogger getLogger() {
        int i = sequenceIndex + 113;
        sequenceCounter = i % 128;
        ILogger logger;
        if (i % 2 != 0) {
            logger = ScreenEventSubscriber.logger;
            int i1 = 92 / 0;
        } else {
            logger = ScreenEventSubscriber.logger;
        }
        return logger;
    }

    /**
     * Registers ScreenOff, ScreenOn and ScreenOnUser with EventRegistry, in that order, each under
     * a decoded name. If any registration throws IllegalAccessException, the remaining
     * registrations are skipped, the exception goes to CaughtExceptionManager, and the method
     * returns before the final counter update.
     */
    static void registerScreenEvents() {
        int i = sequenceCounter + 63;
        sequenceIndex = i % 128;
        try {
            decodeText("").intern();
            EventRegistry.getInstance()
                    .registerEvent(GenericEventType.ScreenOff, decodeText("").intern());
            EventRegistry.getInstance()
                    .registerEvent(GenericEventType.ScreenOn, decodeText("").intern());
            EventRegistry.getInstance()
                    .registerEvent(GenericEventType.ScreenOnUser, decodeText("").intern());
        } catch (final IllegalAccessException illegalAccessException) {
            CaughtExceptionManager.handleException(illegalAccessException);
            decodeText("").intern();
            return;
        }
        int i1 = sequenceIndex + 87;
        sequenceCounter = i1 % 128;
        if (i1 % 2 != 0) {
            int i2 = 62 / 0;
        }
    }

    /**
     * Decodes with StringCipher under xorKey and then uses the first four chars as a key: each
     * later char i is XORed with text[i % 4] and with (i - 4) * xorKey truncated to 16 bits. The
     * loop starts at 4, so the key chars are read but never changed, and they are dropped from the
     * result. For example, 10 decoded chars give a 6-char string.
     */
    private static String decodeText(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] text = StringCipher.decode(xorKey, chars);
        int counter = sequenceIndex + 15;
        sequenceCounter = counter % 128;
        // The first four chars act as the key for the rest
        for (int i = 4; i < text.length; i++) {
            text[i] = (char) (text[i] ^ text[i % 4] ^ ((i - 4) * xorKey));
            int step = sequenceIndex + 61;
            sequenceCounter = step % 128;
            if (step % 2 != 0) {
                int quotient = 73 / 0;
            }
        }
        // A text shorter than four chars has no payload, so the method returns an empty string
        // instead of building a String with a negative count.
        return text.length < 4 ? "" : new String(text, 4, text.length - 4);
    }

    /**
     * Subscribes each map entry with EventRegistry, passing the entry's type, a decoded name and
     * its listener. An IllegalAccessException ends the loop, keeps the subscriptions made so far,
     * and is passed to CaughtExceptionManager.
     */
    final void dispatchCallbacks() {
        int i = sequenceIndex + 21;
        sequenceCounter = i % 128;
        int i1 = i % 2;
        try {
            Iterator<Map.Entry<GenericEventType, SuccessCallback<Intent>>> iterator;
            if (i1 != 0) {
                decodeText("").intern();
                iterator = this.callbackMap.entrySet().iterator();
                ((ScreenEventSubscriber) null).superHashCode();
            } else {
                decodeText("").intern();
                iterator = this.callbackMap.entrySet().iterator();
            }
            while (iterator.hasNext()) {
                Map.Entry<GenericEventType, SuccessCallback<Intent>> entry = iterator.next();
                EventRegistry.getInstance().subscribe(entry.getKey(),
                        decodeText("").intern(), entry.getValue());
                // The counters are advanced once per subscribed entry.
                int i2 = sequenceIndex + 71;
                sequenceCounter = i2 % 128;
            }
        } catch (final IllegalAccessException illegalAccessException) {
            CaughtExceptionManager.handleException(illegalAccessException);
            decodeText("").intern();
        }
    }

    /**
     * Returns the identity-based hash from Object for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
