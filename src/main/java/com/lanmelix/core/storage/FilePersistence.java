package com.lanmelix.core.storage;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.io.IFile;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.ISerialize;
import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * {@link IPersistence} implementation for file-based object persistence.
 *
 * <p>
 * Uses {@link ISerialize} to convert objects to byte arrays. This class handles all file I/O operations including saving,
 * reading, and deleting.
 * </p>
 *
 * @param <T> the type of object to persist
 */
class FilePersistence<T> implements IPersistence<T> {

    private IFile file;
    private ISerialize<T> serializer;

    FilePersistence(IFile file, ISerialize<T> serializer) {
        this.file = file;
        this.serializer = serializer;
    }

    @Override
    public void delete() {
        if (file.exists()) {
            try {
                // the message and the path are evaluated but not used
                decodeString(1723398524, (byte) 86, (short) 55, 332087238, -27).intern();
                file.filePath();
                file.deleteFile();
            } catch (IOException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(1723398548, (byte) 67, (short) 73, 332087238, -23).intern();
                file.filePath();
            }
        }
    }

    @Override
    public long lastSavedTimestamp() {
        return file.lastModified();
    }

    @Override
    public T read() throws FileNotFoundException, SerializeException {
        // the message and the path are evaluated but not used
        decodeString(1723398460, (byte) -38, (short) 101, 332087252, -41).intern();
        file.filePath();
        if (file.exists()) {
            byte[] data = file.readBytes();
            if (data == null) {
                decodeString(1723398470, (byte) -101, (short) -107, 332087252, -26).intern();
                file.filePath();
                return null;
            }
            return serializer.fromBytes(data);
        } else {
            throw new FileNotFoundException(
                    decodeString(1723398495, (byte) 0, (short) -19, 332087252, -22).intern() + file.filePath());
        }
    }

    @Override
    public void save(T object) throws NullPointerException, SerializeException, IOException {
        // the message and the path are evaluated but not used
        decodeString(1723398429, (byte) 5, (short) -38, 332087253, -41).intern();
        file.filePath();
        if (object == null) {
            throw new NullPointerException(decodeString(1723398439, (byte) -55, (short) -34, 332087237, -30).intern());
        }
        byte[] data = serializer.toBytes(object);
        if (data != null) {
            file.save(data, 0, data.length);
        }
    }

    private static int decodeOffset = 52;
    private static int decodeBase = -1723398409;
    private static int decodeKey = -332087138;
    private static byte[] encodedBytes = {};

    static {
        new Logger();
    }

    private static String decodeString(int index, byte key, short offset, int start, int lengthBias) {
        StringBuilder builder = new StringBuilder();
        int length = lengthBias + decodeOffset;
        // a length of -1 means the real length is read from the table
        boolean storedLength = length == -1;
        if (storedLength) {
            if (encodedBytes != null) {
                length = (byte) (encodedBytes[decodeBase + index] + decodeOffset);
            } else {
                length = (short) (((short[]) null)[decodeBase + index] + decodeOffset);
            }
        }
        if (length > 0 && encodedBytes.length > 0) {
            int position = decodeBase + (index + length - 2) + (storedLength ? 1 : 0);
            char j = (char) (decodeKey + start);
            builder.append(j);
            for (int k = 1; k < length; k++) {
                if (encodedBytes != null) {
                    j = (char) (((byte) (encodedBytes[position] + offset) ^ key) + j);
                } else {
                    j = (char) (((short) (((short[]) null)[position] + offset) ^ key) + j);
                }
                position--;
                builder.append(j);
            }
        }
        return builder.toString();
    }

}
