/*
 * Keeps JSON requests in a size-limited folder on device storage and sends them one at a time
 * while a sync is running. start() starts the network manager, sets the running flag and calls
 * processPending, which asks the listener whether work is pending before processQueue reads the
 * head item and sendRequest posts it. Each request's callback removes the sent item on success and
 * calls processPending again, so the queue drains as a chain of responses rather than as a loop.
 * The running flag is shared by start, stop and processPending; stop, which a local broadcast can
 * also trigger, clears it so the chain ends at the next processPending. The listener is held
 * weakly, and when it is gone the error and completion paths call stop instead of reporting.
 */
package com.lanmelix;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.io.BaseRestrictedFolder;
import com.lanmelix.core.io.IRestrictedFolder;
import com.lanmelix.core.io.JsonRequestItem;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.messaging.LocalMessageReceiver;
import com.lanmelix.core.messaging.LocalMessagesManager;
import com.lanmelix.core.network.BaseNetworkError;
import com.lanmelix.core.network.INetworkManager;
import com.lanmelix.core.network.IRequest;
import com.lanmelix.core.network.NetworkCallback;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.util.SerializeException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

import org.json.JSONObject;

final class OfflineRequestSync {
    static final ILogger logger;
    /**
     * Package-private because the callbacks built in createCallback remove finished items from it
     * by key.
     */
    final IRestrictedFolder<JsonRequestItem> requestQueue;
    private final Context appContext;
    private final INetworkManager networkManager;
    /**
     * Multiplier and table that decodeString combines by XOR; nothing else in the class reads
     * them.
     */
    private static long keyMultiplier;
    private static char[] keyTable;
    static {
        logger = new Logger();
        keyMultiplier = 8971758326074332657L;
        keyTable = new char[]{  };
    }

    /**
     * Held weakly so this class does not keep the listener alive; a null get() is treated as a
     * signal to stop rather than as an error.
     */
    WeakReference<SyncListener> listenerRef;
    private LocalMessageReceiver messageReceiver;
    /**
     * The receiver is created first but registered last, after running, requestQueue and
     * networkManager are assigned, because stop() reads running and a broadcast arriving earlier
     * would find it null.
     */
    OfflineRequestSync(final String uniqueId, final Context context, INetworkManager networkManager, SyncListener listener) throws IOException {
        // A local broadcast stops the sync
        messageReceiver = new LocalMessageReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                stop();
            }
        };
        decodeString(0, 10, (char) 0).intern();
        listenerRef = new WeakReference<>(listener);
        running = new AtomicBoolean(false);
        appContext = context;
        // The folder name is the MD5 of uniqueId, so each id gets its own queue directory; 10 *
        // 1024 * 1024 = 10,485,760 is passed as its limit.
        requestQueue = new BaseRestrictedFolder<>(new File(StorageUtils.getStoragePath(context), SecureUtility.md5(uniqueId)), 10 * 1024 * 1024);
        this.networkManager = networkManager;
        LocalMessagesManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter(decodeString(10, 36, (char) 0).intern()));
    }

    /**
     * itemId is the tag that sendRequest passes, the queued item's timestamp as a string, and
     * onFinished removes the item under that key.
     */
    private NetworkCallback<JSONObject> createCallback(final String itemId) {
        decodeString(0, 10, (char) 0).intern();

        decodeString(474, 46, (char) 0).intern();
        return new NetworkCallback<JSONObject>() {
            // Read as a square grid of gridSize rows and columns, with cells addressed through
            // cellIndex.
            private final char[] decodeTable = new char[]{  };

            @Override
            public final void onError(BaseNetworkError networkError) {
                decodeCipherText("", 10, (byte) 106).intern();
                decodeCipherText("", 48, (byte) 118).intern();
                (new Object[1])[0] = networkError.toString();
                // A failure does not remove the item, so a later start() resends the same head
                // item.
                SyncListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onSyncFailed();
                } else {
                    stop();
                }
            }

            @Override
            public final void onFinished(JSONObject jsonObject) {
                decodeCipherText("", 10, (byte) 106).intern();

                decodeCipherText("", 48, (byte) 42).intern();
                try {
                    // The sent item is dropped and the next one is processed
                    requestQueue.remove(itemId);
                    // Removal must come before processPending, or peek() would return the item
                    // just sent and post it again.
                    processPending();
                } catch (Throwable t) {
                    decodeCipherText("", 10, (byte) 106).intern();
                    decodeCipherText("", 35, (byte) 37).intern();
                    SyncListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onSyncFailed();
                    } else {
                        stop();
                    }
                }
            }

            @Override
            public final void onHeaders(Map<String, String> map) {
            }

            // Decodes a string pair by pair over a 6x6 substitution grid
            private String decodeCipherText(String source, int length, byte shift) {
                char[] chars = source != null ? source.toCharArray() : null;

                char[] table = decodeTable;
                char gridSize = 6;

                // Clamps to the source length, so asking for 48 characters of a 10-character
                // source decodes only 10.
                length = Math.min(length, chars.length);
                char[] result = new char[length];
                // An odd trailing character is decoded on its own
                if (length % 2 != 0) {
                    length = length - 1;
                    // For length 5, index 4 is shifted alone here and pairs (0,1) and (2,3) go
                    // through the grid loop below.
                    result[length] = (char) (chars[length] - shift);
                }

                if (length > 1) {
                    for (int i = 0; i < length; i += 2) {
                        final char first = chars[i];
                        final char second = chars[i + 1];

                        // Identical pairs have no distinct cells to compare, so both characters
                        // are just shifted down by shift.
                        if (first == second) {
                            result[i] = (char) (first - shift);
                            result[i + 1] = (char) (second - shift);
                            continue;
                        }

                        final int firstRow = com.cipher.grid.PlayfairGrid.rowOf(first, gridSize);
                        final int firstColumn = com.cipher.grid.PlayfairGrid.columnOf(first, gridSize);
                        final int secondRow = com.cipher.grid.PlayfairGrid.rowOf(second, gridSize);
                        final int secondColumn = com.cipher.grid.PlayfairGrid.columnOf(second, gridSize);

                        // Same column: each character is replaced by the cell one row further
                        // along, with nextIndex handling the wrap at the grid edge.
                        if (firstColumn == secondColumn) {
                            final int nextFirstRow = com.cipher.grid.PlayfairGrid.nextIndex(firstRow, gridSize);
                            final int nextSecondRow = com.cipher.grid.PlayfairGrid.nextIndex(secondRow, gridSize);

                            final int firstIndex = com.cipher.grid.PlayfairGrid.cellIndex(nextFirstRow, firstColumn, gridSize);
                            final int secondIndex = com.cipher.grid.PlayfairGrid.cellIndex(nextSecondRow, secondColumn, gridSize);
                            result[i] = table[firstIndex];
                            result[i + 1] = table[secondIndex];
                        } else if (firstRow == secondRow) {
                            final int nextFirstColumn = com.cipher.grid.PlayfairGrid.nextIndex(firstColumn, gridSize);
                            final int nextSecondColumn = com.cipher.grid.PlayfairGrid.nextIndex(secondColumn, gridSize);

                            final int firstIndex = com.cipher.grid.PlayfairGrid.cellIndex(firstRow, nextFirstColumn, gridSize);
                            final int secondIndex = com.cipher.grid.PlayfairGrid.cellIndex(secondRow, nextSecondColumn, gridSize);
                            result[i] = table[firstIndex];
                            result[i + 1] = table[secondIndex];
                        } else {
                            final int firstIndex = com.cipher.grid.PlayfairGrid.cellIndex(firstRow, secondColumn, gridSize);
                            final int secondIndex = com.cipher.grid.PlayfairGrid.cellIndex(secondRow, firstColumn, gridSize);
                            result[i] = table[firstIndex];
                            result[i + 1] = table[secondIndex];
                        }
                    }
                }
                return new String(result);
            }
        };
    }

    /**
     * Reports completion only when peek() finds the queue empty; otherwise exactly one request is
     * sent and the next step waits for its callback.
     */
    private void processQueue() throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        decodeString(0, 10, (char) 0).intern();

        decodeString(232, 29, (char) 25615).intern();

        JsonRequestItem item = null;
        boolean empty = false;
        // Unreadable items are removed until a valid one is found or the queue is empty
        while (item == null && !empty) {
            try {
                item = requestQueue.peek();
                // A null peek result is the only way the loop ends without an item.
                empty = (item == null);
            } catch (SerializeException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(261, 76, (char) 0).intern();
                requestQueue.remove();
            } catch (NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(261, 76, (char) 0).intern();
                requestQueue.remove();
            }
        }
        if (item != null) {
            decodeString(337, 37, (char) 0).intern();
            // The item's timestamp becomes the callback tag and so the key later used to remove
            // it.
            sendRequest(item, String.valueOf(item.getItemTimestamp()));
        } else {
            decodeString(374, 57, (char) 30722).intern();
            SyncListener listener = listenerRef.get();
            if (listener != null) {
                listener.setSyncing(false);
                listener.onSyncCompleted();
            } else {
                stop();
            }
        }
    }

    // Decodes a string from the key table
    private static String decodeString(int offset, int length, char mask) {
        // Math.max keeps the length at zero when offset is past the end of the table, and Math.min
        // stops reads beyond it.
        length = Math.max(0, Math.min(length, keyTable.length - offset));
        char[] result = new char[length];
        int i = 0;
        while (i < length) {
            // The (char) cast keeps only the low 16 bits of the long XOR; for i = 0 the multiplier
            // term is zero, so the first character is keyTable[offset] ^ mask.
            result[i] = (char)(keyTable[offset + i] ^ (i * keyMultiplier) ^ mask);
            i++;
        }
        return new String(result);
    }

    /**
     * Shared by start, stop and processPending; it is what lets a stop() end the response-driven
     * chain.
     */
    private AtomicBoolean running;
    private void sendRequest(JsonRequestItem item, String tag) throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        decodeString(0, 10, (char) 0).intern();

        decodeString(431, 22, (char) 58062).intern();

        String jsonData = item.getJsonData();
        // The request is a secure POST to the stored URL with the stored JSON body, and its
        // outcome arrives through the callback built for this tag.
        IRequest request = RequestFactory.createSecurePostRequest(item.getUrl(), jsonData, createCallback(tag));
        networkManager.addToRequestQueue(request, decodeString(453, 21, (char) 0).intern());
    }

    /**
     * Called from start() and from each successful response, so it is the single gate that decides
     * whether the chain continues.
     */
    final void processPending() throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        if (!running.get()) {
            decodeString(0, 10, (char) 0).intern();

            decodeString(183, 49, (char) 8285).intern();
            return;
        }
        // Without a listener the queue is always processed
        boolean pendingAction = true;
        SyncListener listener = listenerRef.get();
        if (listener != null) {
            pendingAction = listener.hasPending();
        }
        if (pendingAction) {
            decodeString(0, 10, (char) 0).intern();

            decodeString(146, 37, (char) 0).intern();
            processQueue();
        } else {
            decodeString(0, 10, (char) 0).intern();

            decodeString(91, 55, (char) 0).intern();
            // listener cannot be null here, since pendingAction is false only when a listener
            // answered hasPending().
            listener.setSyncing(false);
        }
    }

    final void start() throws BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        decodeString(0, 10, (char) 0).intern();

        decodeString(46, 10, (char) 0).intern();
        // A second start() while running does not restart the network manager and only triggers
        // another processPending.
        if (running.get()) {
            decodeString(0, 10, (char) 0).intern();

            decodeString(56, 26, (char) 0).intern();
            processPending();
        } else {
            networkManager.start(appContext);
            // The flag must be set before processPending, which returns at once while running is
            // false.
            running.set(true);
            processPending();
        }
    }

    final void stop() {
        decodeString(0, 10, (char) 0).intern();

        decodeString(82, 9, (char) 18329).intern();

        // Makes stop() idempotent, so the broadcast receiver and the callbacks can all call it
        // without stopping the network manager twice.
        if (!this.running.get()) {
            return;
        }
        running.set(false);
        networkManager.stop();
        SyncListener listener = listenerRef.get();
        if (listener != null) {
            listener.setSyncing(false);
        }
    }

    /**
     * Implemented by the owner of the sync; setSyncing is only ever called with false in this
     * class, on completion, on no pending work and on stop.
     */
    interface SyncListener {
        void setSyncing(boolean syncing);
        boolean hasPending();
        void onSyncCompleted();
        void onSyncFailed();
    }
}
