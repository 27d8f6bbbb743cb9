/*
 * Turns a private monitor into a wait/notify signal. doWait blocks until doNotify wakes one waiter
 * or, in the timed form, until the timeout passes. A notify is not remembered: one sent while no
 * thread waits is lost, and Object.wait may wake spuriously, so callers must check their own
 * condition. An interrupt ends the wait normally instead of throwing.
 */
package com.lanmelix.core.async;

import com.crypto.cipher.BlockCipher;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;

public class SynchronizeSemaphore implements ISynchronized {
    /**
     * A private lock object, so outside code cannot synchronize on it or notify it.
     */
    private final Object lock = new Object();

    @Override
    public void doNotify() {
        synchronized (this.lock) {
            // notify wakes only one waiting thread, chosen arbitrarily.
            this.lock.notify();
        }
    }

    @Override
    public void doWait() {
        synchronized (this.lock) {
            try {
                this.lock.wait();
            }
            catch (InterruptedException e) {
                // The interrupt is passed on and not rethrown. Throwing it has cleared the thread's
                // interrupt status, which is set again for the caller.
                Thread.currentThread().interrupt();
                // The exception is reported and the method then returns as if woken, so the caller
                // can tell an interrupt apart only by checking the interrupt flag.
                CaughtExceptionManager.handleException(e);
                decodeIntArray(new int[]{-451619271, 1660989678, 1198862072, -1991819681, 1664120211, 813746321, 204481145, -175527725, 600488138, -564633047, 1025322536, -440425653}, 23).intern();
                (new Object[1])[0] = e.getMessage();
            }
        }
    }

    @Override
    public void doWait(long timeout) {
        synchronized (this.lock) {
            try {
                // The timeout is in milliseconds; 0 waits without limit, and a negative value
                // throws IllegalArgumentException, which is not caught here.
                this.lock.wait(timeout);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                CaughtExceptionManager.handleException(e);
                decodeIntArray(new int[]{-451619271, 1660989678, -1705399821, -1155355294, 1663872598, 1459553727, 314279565, -372051730, 1880497503, 1932638825, -1056350219, 499666309, 1197978659, 1727708647}, 28).intern();
                (new Object[1])[0] = e.getMessage();
            }
        }
    }

    // Decrypts pairs of ints as four-character blocks and keeps the first `length` characters.
    private static String decodeIntArray(int[] encoded, int length) {
        char[] block = new char[4];
        // Each int holds two 16-bit characters, high half first. For example, 12 ints give 24
        // characters, of which the call with length 23 keeps 23.
        char[] result = new char[encoded.length << 1];
        // Each call works on its own copy of the key table, so the shared table keeps its values
        // between calls.
        int[] key = keyTable.clone();
        int j = 0;
        // Reads ints in pairs, so an odd-length array would index past its end.
        while (j < encoded.length) {
            block[0] = ((char) (encoded[j] >> 16));
            block[1] = ((char) encoded[j]);
            block[2] = ((char) (encoded[(j + 1)] >> 16));
            block[3] = ((char) encoded[(j + 1)]);

            BlockCipher.processBlock(block, key, false);

            result[(j << 1)] = block[0];
            result[((j << 1) + 1)] = block[1];
            result[((j << 1) + 2)] = block[2];
            result[((j << 1) + 3)] = block[3];

            j += 2;
        }
        // length must not exceed twice the array length.
        return new String(result, 0, length);
    }

    private static int[] keyTable = {-1910886992, -158752951, 1834789776, 788796264, 1406668770, -355490760, -147783653, -1773599971, 560384397, -1873991553, -526438104, 1701089934, 773761121, 780380031, -503037608, -2145465152, -802495363, -1235851386};

    static {
        new Logger();
    }
}
