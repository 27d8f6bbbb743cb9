package com.lanmelix.com.evernote.android.job.gcm;

import com.cipher.shuffle.CharShuffler;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.lanmelix.com.evernote.android.job.Job;
import com.lanmelix.com.evernote.android.job.JobManager;
import com.lanmelix.com.evernote.android.job.JobManagerCreateException;
import com.lanmelix.com.evernote.android.job.JobProxy;
import com.lanmelix.com.evernote.android.job.JobRequest;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

public class PlatformGcmService extends GcmTaskService {

    // Counters that only drive the control-flow noise branches.
    private static int stepCounter = 0;
    private static int branchCounter = 1;
    private static char[] alphabet = new char[]{};
    private static char gridSize = '\u0003';
    private static final ILogger logger = new Logger(decode("", 10, (byte) 117).intern());

    static {
        int step = stepCounter + 111;
        branchCounter = step % 128;
    }

    // Decodes an obfuscated string: equal pairs and an odd trailing char are shifted back
    // by the offset, other pairs are substituted through the alphabet grid.
    private static String decode(String encoded, int length, byte delta) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] table = alphabet;
        char key = gridSize;
        length = Math.min(length, chars.length);
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (chars[length] - delta);
            int i4 = branchCounter + 91;
            stepCounter = i4 % 128;
            if (i4 % 2 != 0) {
                ((PlatformGcmService) null).superHashCode();
            }
        }
        if (length > 1) {
            int i28 = stepCounter + 103;
            branchCounter = i28 % 128;
            for (int i = 0; i < length; i += 2) {
                int i7 = stepCounter + 35;
                branchCounter = i7 % 128;
                char first;
                char second;
                if (i7 % 2 == 0) {
                    first = chars[i];
                    second = chars[i << 0];
                    if (first == second) {
                        result[i] = (char) (first - delta);
                        result[i + 1] = (char) (second - delta);
                        continue;
                    }
                } else {
                    first = chars[i];
                    second = chars[i + 1];
                    if (first == second) {
                        result[i] = (char) (first - delta);
                        result[i + 1] = (char) (second - delta);
                        continue;
                    }
                }
                int firstColumn = CharShuffler.columnOf(first, key);
                int firstRow = CharShuffler.rowOf(first, key);
                int secondColumn = CharShuffler.columnOf(second, key);
                int secondRow = CharShuffler.rowOf(second, key);
                if (firstRow == secondRow) {
                    int nextFirst = CharShuffler.next(firstColumn, key);
                    int nextSecond = CharShuffler.next(secondColumn, key);
                    int firstIndex = CharShuffler.cellIndex(nextFirst, firstRow, key);
                    int secondIndex = CharShuffler.cellIndex(nextSecond, secondRow, key);
                    result[i] = table[firstIndex];
                    result[i + 1] = table[secondIndex];
                } else if (firstColumn == secondColumn) {
                    int nextFirst = CharShuffler.next(firstRow, key);
                    int nextSecond = CharShuffler.next(secondRow, key);
                    int firstIndex = CharShuffler.cellIndex(firstColumn, nextFirst, key);
                    int secondIndex = CharShuffler.cellIndex(secondColumn, nextSecond, key);
                    result[i] = table[firstIndex];
                    result[i + 1] = table[secondIndex];
                } else {
                    int firstIndex = CharShuffler.cellIndex(firstColumn, secondRow, key);
                    int secondIndex = CharShuffler.cellIndex(secondColumn, firstRow, key);
                    result[i] = table[firstIndex];
                    result[i + 1] = table[secondIndex];
                }
            }
        }
        return new String(result);
    }

    @Override
    public void onInitializeTasks() {
        int i2 = stepCounter + 5;
        branchCounter = i2 % 128;
        if (i2 % 2 == 0) {
            super.onInitializeTasks();
            try {
                JobManager.create(getApplicationContext());
                int i4 = 97 / 0;
            } catch (JobManagerCreateException e) {
                // job manager unavailable, nothing to initialize
                return;
            }
        } else {
            super.onInitializeTasks();
            try {
                JobManager.create(getApplicationContext());
            } catch (JobManagerCreateException e) {
                // job manager unavailable, nothing to initialize
                return;
            }
        }
        int i5 = branchCounter + 41;
        stepCounter = i5 % 128;
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        JobProxy.Common common = new JobProxy.Common(this, logger, Integer.parseInt(taskParams.getTag()));
        JobRequest pendingRequest = common.getPendingRequest(true, true);
        if (pendingRequest == null) {
            return 2;
        }
        if (!Job.Result.SUCCESS.equals(common.executeJobRequest(pendingRequest))) {
            int i2 = branchCounter + 107;
            stepCounter = i2 % 128;
            return 2;
        }
        int i4 = branchCounter + 59;
        stepCounter = i4 % 128;
        return 0;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
