/*
 * Delivers throwables to a single registered ICaughtExceptionHandler on a dedicated background
 * HandlerThread. setCaughtExceptionHandler starts that thread once, and the thread's
 * onLooperPrepared then builds messageHandler on its looper with messageCallback. handleException
 * wraps a throwable in a Message and posts it, but drops it when no handler is registered or
 * messageHandler is not yet built. messageCallback then calls whichever handler is current on the
 * background thread. The thread name comes from decodeString reading encodedBytes.
 */
package com.lanmelix.core.Exceptions;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class CaughtExceptionManager
{
    /**
     * Created and started at most once. Later setter calls replace only exceptionHandler.
     */
    private static HandlerThread handlerThread;
    /**
     * volatile because onLooperPrepared writes it on the background thread while handleException
     * reads it on the caller's thread.
     */
    private static volatile Handler messageHandler;
    /**
     * Each setter call replaces it. The callback uses the value current when a message is handled,
     * not when it was posted.
     */
    private static ICaughtExceptionHandler exceptionHandler;
    private static int dispatchSlot = 0;
    private static int dispatchCursor = 1;
    private static int offsetA = 105;
    private static int offsetB = 335719472;
    private static int offsetC = 1552610822;
    private static byte[] encodedBytes = new byte[]{(byte) -63, (byte) 21, (byte) -22, (byte) -27, (byte) 28, (byte) 2, (byte) 34, (byte) -72, (byte) 27, (byte) -17, (byte) 30, (byte) -32, (byte) 27, (byte) 15, (byte) 62, (byte) -92, (byte) -23, (byte) 16, (byte) -29, (byte) 18, (byte) 29, (byte) 20, (byte) -3, (byte) 37, (byte) 51, (byte) -70, (byte) 26, (byte) 23, (byte) -28, (byte) 2, (byte) 8, (byte) 53, (byte) -69, (byte) 17, (byte) 21, (byte) -29, (byte) 9, (byte) 35, (byte) -83, (byte) -27, (byte) 21, (byte) 58, (byte) -96, (byte) 102, (byte) 98, (byte) -108, (byte) 126, (byte) -111, (byte) -110, (byte) 98, (byte) 77};

    /**
     * data is first shifted by offsetA. Only when the sum is -1 is the char count read from
     * encodedBytes instead. In the branch that adds offsetB, that count is the byte at offset +
     * offsetB plus offsetA. For both calls here, offset + offsetB is -335719472 + 335719472 = 0
     * and -335719430 + 335719472 = 42.
     */
    private static String decodeString(int offset, byte mask, short RADIX, int expression, int data)
    {
        StringBuilder convertedVal = new StringBuilder();
        data += offsetA;
        String converted;
        boolean convert = (data == -1 ? true : false);
        if(convert)
        {
            int slot = dispatchCursor + 113;
            dispatchSlot = slot % 128;
            if(slot%2!=0){}

            byte[] bytes = encodedBytes;
            switch ((bytes != null? '\0' : '\001'))
            {
                case '\001' :
                    data = (short) (((short[]) null)[offset + offsetB] + offsetA);
                    break;
                case '\0' :
                    int innerSlot = dispatchCursor + 9;
                    dispatchSlot = innerSlot % 128;
                    if(innerSlot%2!=0)
                        data = (byte) (encodedBytes[offsetB * offset] >>> offsetA);
                    else
                    {
                        data = (byte) (encodedBytes[offset + offsetB] + offsetA);
                    }
                    break;
            }
        }
        if (data > 0)
        {
            // The walk starts at the far end of the run and moves down. With offset + offsetB = 0
            // and the count read from the table, index starts at data - 1.
            int index = (convert ? 1 : 0) + (offset + data - 2 + offsetB);
            // The first char comes from offsetC + expression alone. Each later char adds a
            // transformed byte to the char before it, so the text is built as a running sum.
            char temp = (char)(offsetC + expression);
            convertedVal.append(temp);
            // Emits data - 1 more chars after the first one. When data is zero or negative, the
            // string stays empty.
            for ( int counter = 1; counter < data ; counter++ )
            {
                int slot = dispatchCursor + 17;
                dispatchSlot = slot % 128;
                if(slot%2!=0){}
                int nextIndex;
                switch (encodedBytes != null ? 'A'  : 'Q')
                {
                    case 'A' :
                        int innerSlot = dispatchCursor + 95;
                        dispatchSlot = innerSlot % 128;
                        if(innerSlot%2!=0)
                        {
                            nextIndex = index + 44;
                            temp -= (byte) (encodedBytes[index] >> RADIX) & mask;
                        }
                        else
                        {
                            nextIndex = index - 1;
                            temp = (char) (((byte) (encodedBytes[index] + RADIX) ^ mask) + temp);
                        }
                        break;
                    default :
                        nextIndex = index - 1;
                        temp = (char) (((short) (((short[]) null)[index] + RADIX) ^ mask) + temp);
                        break;
                }
                convertedVal.append(temp);
                int endSlot = dispatchSlot + 81;
                dispatchCursor = endSlot % 128;
                if(endSlot%2==0){}
                index = nextIndex;
            }
        }
        converted  = convertedVal.toString();
        return converted;
    }

    static {
        int slot = dispatchSlot + 65;
        dispatchCursor = slot % 128;
        if(slot%2==0){}
    }

    /**
     * Runs on the background looper. A message counts as handled only when it carries an object,
     * which is cast to Throwable.
     */
    private static Handler.Callback messageCallback = new Handler.Callback()
    {
        @Override
        public final boolean handleMessage(Message msg)
        {
            boolean handled = false;
            if (msg.obj != null)
            {
                handled = true;
                exceptionHandler.handleException((Throwable) msg.obj);
            }
            return handled;
        }
    };

    public synchronized static void setCaughtExceptionHandler(ICaughtExceptionHandler caughtExceptionHandler)
    {
        int slot = dispatchSlot + 65;
        dispatchCursor = slot % 128;
        if(slot%2==0){}
        if (handlerThread == null) {
            // The Handler needs this thread's Looper, which exists only once the thread runs, so
            // it is built in onLooperPrepared rather than here.
            handlerThread = new HandlerThread(decodeString(-335719472, (byte) 22, (short) 0, -1552610755, -106).intern())
            {
                @Override
                protected final void onLooperPrepared()
                {
                    super.onLooperPrepared();
                    messageHandler = new Handler(handlerThread.getLooper(), messageCallback);
                }
            };
            // start returns before the looper is prepared, so messageHandler can still be null
            // right afterwards, and throwables reported in that window are dropped.
            handlerThread.start();
        }

        // The new handler also receives messages that were already queued but not yet handled.
        exceptionHandler = caughtExceptionHandler;
        int endSlot = dispatchSlot + 71;
        dispatchCursor = endSlot % 128;
        switch (endSlot % 2 == 0 ? 'A' : 'a')
        {
            case 'a':
                break;
            case 'A':
                ((CaughtExceptionManager) null).superHashCode();
        }
    }

    /**
     * Synchronized on the class, as the setter is, so registration and posting do not interleave.
     */
    public synchronized static void handleException(Throwable exception)
    {
        int slot = dispatchSlot + 43;
        dispatchCursor = slot % 128;
        if(slot%2==0){}
            switch (exceptionHandler != null? 'V' : '7'){
                case '7':
                    break;
                default:
                    // Without a prepared handler there is nowhere to post, so the throwable is
                    // discarded silently.
                    switch (messageHandler != null?(char) 02:(char) 0){
                        case '\0':
                            break;
                        default:
                            try {
                                // obtain takes a Message from the shared pool rather than
                                // allocating one.
                                Message message = Message.obtain();
                                message.obj = exception;
                                messageHandler.sendMessage(message);
                            } catch (Throwable e) {
                                // The message text is decoded but not logged
                                decodeString(-335719430, (byte) 97, (short) 0, -1552610755, -106).intern();
                                // A failure to post is swallowed, and break leaves the switch
                                // without further work.
                                break;
                            }
                            int endSlot = dispatchSlot + 47;
                            dispatchCursor = endSlot % 128;
                            if(endSlot%2==0){}
                            break;
                    }

                    break;
            }
    }

    // Invoked on a null reference, so reaching it raises a NullPointerException
    private int superHashCode()
    {
        return super.hashCode();
    }

}
