/*
 * Runs tasks one at a time on a dedicated background HandlerThread. The constructor builds the
 * thread, and start() launches it and moves the queue from CREATED to STARTING. Once the looper
 * exists, onLooperReady creates the Handler, sends every buffered task and marks the queue READY.
 * postDelayedTask then sends tasks straight to the Handler, and handlerCallback executes each one
 * on that thread while updating its Status. Posting before start() throws, and after quit() posts
 * are ignored; the instance monitor and taskLock guard the shared state and pending list.
 */
package com.lanmelix.core.async;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.crypto.cipher.BlockCipher;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.IContext;
import com.lanmelix.core.util.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AsyncTaskQueue<T extends Task>
{
	/**
	 * Values are Android thread priorities passed to the HandlerThread constructor; a lower number
	 * means a higher priority, so FOREGROUND outranks BACKGROUND.
	 */
	public static final int PRIORITY_FOREGROUND = Process.THREAD_PRIORITY_FOREGROUND;
	public static final int PRIORITY_DEFAULT = Process.THREAD_PRIORITY_DEFAULT;
	public static final int PRIORITY_BACKGROUND = Process.THREAD_PRIORITY_BACKGROUND;
	
	private static long stringKey = 5299405519315661135L;
	private static char[] encodedStrings = new char[]{};
	
	static final ILogger logger;
	static
	{
        logger = new Logger();
	}
	
	private final Object taskLock=new Object();
	private final List<T> pendingTasks=new ArrayList<T>();
	
	private Handler handler;
	private final HandlerThread handlerThread;
	/**
	 * Volatile so that stopTasks and other unsynchronized readers see a QUIT written by quit() on
	 * another thread.
	 */
	private volatile QueueState state;
	private ICallback<Boolean> finishCallback;
	private IContext context;
	
	public AsyncTaskQueue(String name)
	{
		this(name, null, PRIORITY_DEFAULT);
	}
	
	public AsyncTaskQueue(String name, IContext context)
	{
		this(name, context, PRIORITY_DEFAULT);
	}
	
	public AsyncTaskQueue(String name, IContext context, int priority) throws NullPointerException
	{
		if(name==null) throw new NullPointerException(decryptString(0, 51, '\u78a7').intern());
		this.context = context;
		// onLooperPrepared runs on the new thread before its message loop starts, so onLooperReady
		// and every task run on this thread. Any failure there goes to CaughtExceptionManager
		// instead of killing the thread.
		handlerThread = new HandlerThread(name, priority) {
            @Override
            protected final void onLooperPrepared()
            {
                try {
                    super.onLooperPrepared();
                    onLooperReady();
                }
                catch(Throwable e)
                {
                    CaughtExceptionManager.handleException(e);
                }
            }
        };
		state=QueueState.CREATED;
	}
	
	/**
	 * Runs on the handler thread for every message. A message with no task returns false, which
	 * makes Handler fall back to its own handleMessage, a no-op here. Status is set to
	 * FinishedSuccessfully before onFinished so the callback sees the final status.
	 */
	private final Handler.Callback handlerCallback=new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
	        if (msg.obj != null) {
	            Task task = (Task) msg.obj;
	            try {
	                task.setTaskStatus(Status.Running);
	                Object result = task.execute();
	                task.setTaskStatus(Status.FinishedSuccessfully);
	                task.onFinished(result);
	                decodeChunks(new int[]{}, 21).intern();
	                String.format(decodeChunks(new int[]{}, 30).intern(),
	                        task.getToken(),
	                        task.getWaitTime(),
	                        task.getRunTime()
	                );
	                return true;
	            } catch (Throwable e) {
	                String logString = String.format(decodeChunks(new int[]{}, 30).intern(),
	                        task.getToken(),
	                        task.getWaitTime(),
	                        task.getRunTime()
	                );
	                CaughtExceptionManager.handleException(new Exception(logString, e));
	                decodeChunks(new int[]{}, 17).intern();
	                e.getMessage();
	                task.onError(e);
	                task.setTaskStatus(Status.FinishedWithError);
	                return false;
	            }
	        }
	        decodeChunks(new int[]{}, 30).intern();
	        return false;
		}
	};

    private static int rotationIndex = 0;
    private static int rotationState = 1;
    private static int[] keyTable = new int[]{};

    /**
     * Packs each pair of ints into four chars, with the high then low 16 bits of each, and runs
     * them through BlockCipher.process with a fresh copy of keyTable. The result is cut to at most
     * length chars. The parity of the shared rotation counter picks the buffer size and start
     * offset.
     */
    private static String decodeChunks(int[] encoded, int length) {
        int i = rotationIndex + 105;
        rotationState = i % 128;
        char[] output;
        int offset;
        char[] buffer;
        int inputLength;
        int[] tableCopy;
        switch (i % 2 == 0 ? 0 : 1) {
            case 1:
                buffer = new char[4];
                inputLength = encoded.length << 1;
                output = new char[inputLength];
                tableCopy = (int[]) keyTable.clone();
                offset = 0;
                break;
            default:
                buffer = new char[2];
                inputLength = encoded.length << 0;
                output = new char[inputLength];
                tableCopy = (int[]) keyTable.clone();
                offset = 1;
                break;
        }
        while (true) {
            switch (offset < encoded.length ? 1 : 0) {
                case 1:
                    int j = rotationState + 117;
                    rotationIndex = j % 128;
                    buffer[0] = (char) (encoded[offset] >> 16);
                    buffer[1] = (char) encoded[offset];
                    buffer[2] = (char) (encoded[offset + 1] >> 16);
                    buffer[3] = (char) encoded[offset + 1];
                    BlockCipher.process(buffer, tableCopy, false);
                    output[offset << 1] = buffer[0];
                    output[(offset << 1) + 1] = buffer[1];
                    output[(offset << 1) + 2] = buffer[2];
                    output[(offset << 1) + 3] = buffer[3];
                    offset += 2;
                    continue;
                default:
                    return new String(output, 0, Math.min(length, output.length));
            }
        }
    }
	
	// Decodes one entry of the encoded string table
	private static String decryptString(int offset, int length, char key)
	{
		// Clamping keeps offset+i inside encodedStrings, and a negative result becomes zero. Each
		// char is XORed with i*stringKey and key, so the same offset and key always give the same
		// text.
		length = Math.max(0, Math.min(length, encodedStrings.length - offset));
		char[] chars=new char[length];
		for(int i=0; i<length; i++)
		{
			chars[i]=(char) (encodedStrings[offset+i] ^ i*stringKey ^ key);
		}
		return new String(chars);
	}
	
	/**
	 * Holds the instance monitor, and start() holds it too, so this cannot run before start() has
	 * written STARTING and READY is never overwritten. Buffered tasks are sent without their
	 * original delay. For example, a task posted with delay 5000 while STARTING runs as soon as it
	 * is flushed.
	 */
	private synchronized void onLooperReady()
	{
		handler=new Handler(handlerThread.getLooper(), handlerCallback);
		synchronized(taskLock)
		{
			for(T task : pendingTasks)
			{
                try {
                    decryptString(155, 44, '\u2745').intern();
                    String.valueOf(task.getToken());
                    task.setContext(context);
                    handler.sendMessage(Message.obtain(null, task.getToken(), task));
                }
                catch(Throwable e)
                {
                    CaughtExceptionManager.handleException(e);
                }
			}
			pendingTasks.clear();
			// A quit() that arrived before the looper was ready leaves QUIT in place instead of
			// reopening the queue.
			if(state!=QueueState.QUIT) state=QueueState.READY;
		}
		// Called on the handler thread with true after the flush, and only when start() was given
		// a callback.
		if(finishCallback!=null) finishCallback.onFinished(true);
	}

	/**
	 * Only tasks in Initialize or FinishedSuccessfully are accepted, so a finished task can be
	 * reposted. For example, a task in Initialize is set to Pending and sent with what equal to
	 * its token while READY, or buffered while STARTING. A Running or Pending task throws
	 * IllegalStateException naming its status.
	 */
	public synchronized void postDelayedTask(T task, long delay) throws NullPointerException, IllegalStateException
	{
		if(state==QueueState.QUIT)
		{
			decryptString(199, 48, '\0').intern();
			return;
		}
		else if(state==QueueState.CREATED)
		{
			throw new IllegalStateException(decryptString(247, 54, '\0').intern());
		}

		if(task==null)
			throw new NullPointerException(decryptString(456, 18, '\0').intern());
		Status status=task.getTaskStatus();
		switch(status)
		{
            case Initialize:
			case FinishedSuccessfully:
			{
                decryptString(474, 44, '\u0612').intern();
                String.valueOf(task.getToken());

				task.setTaskStatus(Status.Pending);
				synchronized(taskLock)
				{
					// The check is made under taskLock so that it agrees with onLooperReady, which
					// flushes pendingTasks and sets READY under the same lock.
					if(state==QueueState.READY)
					{
						decryptString(301, 40, '\0').intern();
						String.valueOf(task.getToken());
                        task.setContext(context);
                        handler.sendMessageDelayed(Message.obtain(null,task.getToken(),task),delay);
					}
					else
					{
						decryptString(341, 73, '\ub4d8').intern();
						String.valueOf(task.getToken());
						pendingTasks.add(task);
					}
				}
				break;
			}
			default:
				throw new IllegalStateException(decryptString(518, 34, '\u9115').intern()+task.getTaskStatus());
		}
	}

	public synchronized void postTask(T task) throws NullPointerException, IllegalStateException
	{
		postDelayedTask(task, 0);
	}
	
	public synchronized void quit() throws IllegalStateException
	{
		// QUIT is written first so that a later onLooperReady keeps it. Without a handler, the
		// looper never existed, so the method stops the thread and throws.
		if(state!=QueueState.QUIT)
		{
			state=QueueState.QUIT;
			if(handler==null)
			{
				// The thread's looper is quit as soon as it exists
				handlerThread.quit();
				throw new IllegalStateException(decryptString(93, 41, '\0').intern());
			}
			// Queued messages are dropped before the looper quits, so no pending task runs
			// afterwards; a task already executing is not interrupted.
			handler.removeCallbacksAndMessages(null);
			handler.getLooper().quit();
			handler=null;
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
			{
				decryptString(134, 21, '\u12b0').intern();
				String.valueOf(Build.VERSION.SDK_INT);
				handlerThread.quitSafely();
			}
			else 
			{
				decryptString(134, 21, '\u12b0').intern();
				String.valueOf(Build.VERSION.SDK_INT);
				handlerThread.quit();
			}
		}
	}
	
	/**
	 * Not synchronized on the instance, so it can clear tasks while another thread posts. Only
	 * buffered and queued tasks are removed; task status is left as Pending.
	 */
	public void removeAllTasks()
	{
		synchronized(taskLock)
		{
			pendingTasks.clear();
		}
		if(handler!=null) handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Only the first call from CREATED has any effect, and later calls return without touching the
	 * callback. The callback is stored before the thread starts so that onLooperReady sees it.
	 */
	public synchronized void start(ICallback<Boolean> startExitCallback)
	{
		if(state != QueueState.CREATED) {
            decryptString(51, 42, '\u6ea4').intern();
            state.toString();
            return;
        }
		finishCallback=startExitCallback;
		handlerThread.start();
		state = QueueState.STARTING;
	}
	
	public void stopTasks(int taskToken)
	{
		if(state!=QueueState.QUIT)
		{
			synchronized(taskLock)
			{
				// Tasks posted before the looper is ready wait in pendingTasks
				for(Iterator<T> iterator=pendingTasks.iterator(); iterator.hasNext();)
				{
					if(iterator.next().getToken()==taskToken) iterator.remove();
				}
			}
			// Task messages carry the token as their "what" code
			if(handler!=null) handler.removeMessages(taskToken);
		}
		else
		{
			decryptString(414, 42, '\u7d3e').intern();
		}
	}
	
}
