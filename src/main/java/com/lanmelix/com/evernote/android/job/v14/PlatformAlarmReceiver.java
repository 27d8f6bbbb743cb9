package com.lanmelix.com.evernote.android.job.v14;

import android.content.Context;
import android.content.Intent;

import com.cipher.stream.KeySchedule;
import com.lanmelix.com.evernote.android.job.util.support.WakefulBroadcastReceiver;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

public class PlatformAlarmReceiver extends WakefulBroadcastReceiver {
    private static int recentCode = 0;
    private static int codeSeed = 1;
    private static char xorKey = 43925;
    static final String EXTRA_JOB_ID = "";

    private static final ILogger logger
            = new Logger(decryptString("", -481259179, '\u0000', "", "").intern());

    static {
        recentCode = (codeSeed + 17) % 128;
        if (recentCode % 2 != 0) {
            int quotient = 98 / 0;
        }
    }

    static Intent createIntent(Context context, int jobId) {
        Intent targetIntent = new Intent(context, PlatformAlarmReceiver.class)
                .putExtra(decryptString("", 0, '\u0000', "", "").intern(), jobId);
        recentCode = (codeSeed + 75) % 128;
        if (recentCode % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return targetIntent;
    }

    // Decodes an obfuscated string with a rolling key derived from sequence and randomString
    private static String decryptString(String data, int offset, char keyNumber, String randomString, String sequence) {
        recentCode = (codeSeed + 59) % 128;
        if (recentCode % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        // handle sequence
        char[] sequenceArray;
        if (sequence != null) {
            recentCode = (codeSeed + 51) % 128;
            if (recentCode % 2 != 0) {
                sequenceArray = sequence.toCharArray();
                int length = ((Object[]) null).length;
            } else {
                sequenceArray = sequence.toCharArray();
            }
        } else {
            sequenceArray = null;
        }
        // handle randomString
        char[] randomStringChars;
        if (randomString != null) {
            codeSeed = (recentCode + 103) % 128;
            if (codeSeed % 2 == 0) {
                randomStringChars = randomString.toCharArray();
                ((PlatformAlarmReceiver) null).superHashCode();
            } else {
                randomStringChars = randomString.toCharArray();
            }
        } else {
            randomStringChars = null;
        }
        // handle data
        char[] dataChars = (data != null) ? data.toCharArray() : null;
        if (dataChars.length == 0) return "";
        char[] keyNumberArr = sequenceArray.clone();
        char[] randomStringArr = randomStringChars.clone();
        keyNumberArr[0] = (char) (keyNumberArr[0] ^ keyNumber);
        randomStringArr[2] = (char) (randomStringArr[2] + offset);
        int dataLength = dataChars.length;
        char[] result = new char[dataLength];
        for (int index = 0; index < dataLength; ++index) {
            KeySchedule.advance(keyNumberArr, randomStringArr, index);
            result[index] = (char) (dataChars[index] ^ keyNumberArr[(index + 3) % 4] ^ xorKey);
        }
        return new String(result);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        codeSeed = (recentCode + 87) % 128;
        if (codeSeed % 2 == 0) {
            ((PlatformAlarmReceiver) null).superHashCode();
        }
        if (intent != null) {
            if (intent.hasExtra(decryptString("", 0, '\u0000', "", "").intern())) {
                Intent targetIntent = PlatformAlarmService.createIntent(context,
                        intent.getIntExtra(decryptString("", 0, '\u0000', "", "").intern(), -1));
                startWakefulService(context, targetIntent);
                recentCode = (codeSeed + 121) % 128;
                if (recentCode % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
                return;
            }
        }
        codeSeed = (recentCode + 121) % 128;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
