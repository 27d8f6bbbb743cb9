package com.lanmelix.core.async;

/**
 * Lets one thread wait until another notifies it.
 */
public interface ISynchronized {

    void doNotify();

    void doWait();

    void doWait(long timeout);
}
