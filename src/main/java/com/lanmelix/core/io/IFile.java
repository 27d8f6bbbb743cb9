package com.lanmelix.core.io;

import com.lanmelix.core.Exceptions.SecureUtilityException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A file on disk that is read and written as a whole.
 */
public interface IFile {

    void deleteFile() throws IOException;

    boolean exists();

    String filePath();

    long lastModified();

    String read() throws SecureUtilityException;

    byte[] readBytes() throws FileNotFoundException;

    void save(String data) throws FileNotFoundException;

    void save(byte[] data, int offset, int count) throws IOException;
}
