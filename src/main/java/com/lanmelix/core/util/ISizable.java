package com.lanmelix.core.util;

/**
 * A value that tells its size to a cache.
 */
public interface ISizable {

    int sizeOf();
}
