package com.lanmelix.com.evernote.android.job;

/**
 * Thrown when the {@link JobManager} cannot be created.
 */
public class JobManagerCreateException extends Exception {

    public JobManagerCreateException(String message) {
        super(message);
    }
}
