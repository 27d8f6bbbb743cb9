package com.lanmelix;

/**
 * Base of the writers of records to a {@link ByteStream}.
 */
abstract class BaseWriter {
}
