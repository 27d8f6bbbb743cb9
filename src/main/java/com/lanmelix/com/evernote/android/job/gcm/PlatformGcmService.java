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
    private static String decode(String s, int i2, byte b2) {
        char[] cArr = s != null ? s.toCharArray() : null;
        char[] cArr2 = alphabet;
        char c2 = gridSize;
        i2 = Math.min(i2, cArr.length);
        char[] cArr3 = new char[i2];
        if (i2 % 2 != 0) {
            i2--;
            cArr3[i2] = (char) (cArr[i2] - b2);
            int i4 = branchCounter + 91;
            stepCounter = i4 % 128;
            if (i4 % 2 != 0) {
                ((PlatformGcmService) null).superHashCode();
            }
        }
        int i5 = 1;
        if (i2 <= 1) {
            i5 = 0;
        }
        if (i5 != 0) {
            int i28 = stepCounter + 103;
            branchCounter = i28 % 128;
            for (int i6 = 0; i6 < i2; i6 += 2) {
                int i7 = stepCounter + 35;
                branchCounter = i7 % 128;
                char c4;
                char c5;
                if (i7 % 2 == 0) {
                    c4 = cArr[i6];
                    c5 = cArr[i6 << 0];
                    if (c4 == c5) {
                        cArr3[i6] = (char) (c4 - b2);
                        cArr3[i6 + 1] = (char) (c5 - b2);
                        continue;
                    }
                } else {
                    c4 = cArr[i6];
                    c5 = cArr[i6 + 1];
                    if (c4 == c5) {
                        cArr3[i6] = (char) (c4 - b2);
                        cArr3[i6 + 1] = (char) (c5 - b2);
                        continue;
                    }
                }
                int i8 = CharShuffler.columnOf(c4, c2);
                int i9 = CharShuffler.rowOf(c4, c2);
                int i10 = CharShuffler.columnOf(c5, c2);
                int i11 = CharShuffler.rowOf(c5, c2);
                if (i9 == i11) {
                    int next1 = CharShuffler.next(i8, c2);
                    int next2 = CharShuffler.next(i10, c2);
                    int i12 = CharShuffler.cellIndex(next1, i9, c2);
                    int i13 = CharShuffler.cellIndex(next2, i11, c2);
                    cArr3[i6] = cArr2[i12];
                    cArr3[i6 + 1] = cArr2[i13];
                } else if (i8 == i10) {
                    int next1 = CharShuffler.next(i9, c2);
                    int next2 = CharShuffler.next(i11, c2);
                    int i14 = CharShuffler.cellIndex(i8, next1, c2);
                    int i15 = CharShuffler.cellIndex(i10, next2, c2);
                    cArr3[i6] = cArr2[i14];
                    cArr3[i6 + 1] = cArr2[i15];
                } else {
                    int i16 = CharShuffler.cellIndex(i8, i11, c2);
                    int i17 = CharShuffler.cellIndex(i10, i9, c2);
                    cArr3[i6] = cArr2[i16];
                    cArr3[i6 + 1] = cArr2[i17];
                }
            }
        }
        return new String(cArr3);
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
            } catch (JobManagerCreateException e2) {
                // job manager unavailable, nothing to initialize
                return;
            }
        } else {
            super.onInitializeTasks();
            try {
                JobManager.create(getApplicationContext());
            } catch (JobManagerCreateException e3) {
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
        boolean equals = Job.Result.SUCCESS.equals(common.executeJobRequest(pendingRequest));
        if (!equals) {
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
