/*
 * Writes a record header of timestamp, uncompressed and compressed sizes as fields 3 and 2, and
 * record type, returning endRecord's result.
 */
package com.lanmelix;

final class RecordHeaderWriter extends BaseWriter{
    static int writeHeader(final ByteStream os, final long timestamp, 
        final int recordType, final int compressedSize, final int uncompressedSize)
    {
       
        os.beginRecord(4);
        os.writeLong(timestamp);
        os.writeField(3, uncompressedSize);
        os.writeField(2, compressedSize);
        os.writeInt(recordType);
        return os.endRecord();
    }
}
