/*
 * Holds a JSON payload and its target URL together with a retry count, a creation timestamp and an
 * absolute expiry time. isValid combines the expiry with the count measured against maxRetries, so
 * each increaseNumberOfRetries call moves the item closer to being invalid.
 */
package com.lanmelix.core.io;

import com.lanmelix.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class JsonRequestItem implements IRestrictedFolderItem {
    private int numberOfRetries;
    private long timestamp;
    /**
     * Absolute epoch-millisecond deadline, compared directly with System.currentTimeMillis rather
     * than treated as a duration.
     */
    private long expiryTime;
    private int maxRetries;
    private String url;
    private String jsonData;

    static {
        new Logger();
    }
    
    public JsonRequestItem(final String url, final String jsonData, final long expiryTime) {
        this(url, jsonData, System.currentTimeMillis(), expiryTime);
    }
    
    public JsonRequestItem(final String url, final String jsonData, final long creationTimeStamp, final long expiryTime) {
        // Sets the retry limit to five, so the item turns invalid after its fifth
        // increaseNumberOfRetries call, when the count of 5 is no longer below the limit of 5.
        this(url, jsonData, creationTimeStamp, expiryTime, 5);
    }
    
    public JsonRequestItem(final String url, final String jsonData, final long creationTimestamp, final long expiryTime, final int maxRetries) {
        this.url = url;
        this.jsonData = jsonData;
        this.numberOfRetries = 0;
        this.timestamp = creationTimestamp;
        this.expiryTime = expiryTime;
        this.maxRetries = maxRetries;
    }
    
    /**
     * Java serialization hooks that only apply the default field handling.
     */
    private void readObject(final ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        objectInputStream.defaultReadObject();
    }

    private void writeObject(final ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.defaultWriteObject();
    }
    
    public String getUrl() {
        return this.url;
    }
    
    public String getJsonData() {
        return this.jsonData;
    }
    
    public int getNumberOfRetries() {
        return this.numberOfRetries;
    }
    
    public int increaseNumberOfRetries() {
        // Pre-increment, so the first call returns 1, the new count.
        return ++this.numberOfRetries;
    }
    
    @Override
    public long getItemTimestamp() {
        return this.timestamp;
    }
    
    @Override
    public boolean isValid() {
        // The comparison is strict, so the item already counts as expired at the exact expiry
        // millisecond.
        final boolean notExpired = this.expiryTime > System.currentTimeMillis();
        // A non-positive retry limit means the item may be retried without limit
        final boolean retriesLeft = this.maxRetries <= 0 || this.maxRetries > this.numberOfRetries;
        return notExpired && retriesLeft;
    }
}
