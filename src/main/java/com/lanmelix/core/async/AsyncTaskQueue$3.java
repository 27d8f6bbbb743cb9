package com.lanmelix.core.async;

import android.os.Handler;
import android.os.Message;

import com.crypto.cipher.BlockCipher;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.util.Status;

final class AsyncTaskQueue$3 implements Handler.Callback
{
    private static int rotationIndex = 0;
    private static int rotationState = 1;
    private static int[] keyTable = new int[]{};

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
                    return new String(output, 0, length);
            }
        }
    }

    private AsyncTaskQueue queue;

	AsyncTaskQueue$3(AsyncTaskQueue queue)
	{
		this.queue = queue;
	}
	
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
}
