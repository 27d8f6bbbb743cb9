/*
 * Stores and loads the content of one file path through an ISecureUtility built from a
 * caller-supplied key: the save methods encrypt before writing, and the read methods load the
 * whole file and then decrypt it. Each call builds a fresh File from the stored path, so no stream
 * stays open between calls. Read failures go to CaughtExceptionManager and yield null, while the
 * save methods report FileNotFoundException there and then rethrow it. Loading the class also
 * creates a Logger through the static block.
 */
package com.lanmelix.core.io;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.Exceptions.SecureUtilityException;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.ISecureUtility;
import com.lanmelix.core.security.SecureUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Arrays;

public class SecuredFile implements IFile {

    private static final long STRING_KEY = 2487865945273071936L;
    private static final char[] ENCODED_STRINGS = {};

    /**
     * Fixed at construction; every method resolves it anew, so the file may appear or vanish
     * between calls.
     */
    private final String path;
    /**
     * Built once from the constructor key and shared by all reads and writes, so data must be read
     * back with the same key it was saved with.
     */
    private ISecureUtility cipher;

    static {
        new Logger();
    }

    public SecuredFile(String filePath, String key) throws NullPointerException {
        // Rejecting a null path here means every later new File(path) has a non-null argument.
        if(filePath == null)
            throw new NullPointerException(decodeString(0, 43, '\uc7e8').intern());
        this.path = filePath;
        cipher = new SecureUtility(key);
    }

    // Rebuilds an encoded string literal from the shared character table.
    private static String decodeString(int offset, int length, char mask) {
        // Clamps the request to what the table holds from offset onward, and never below zero;
        // e.g. a table of 10 chars with offset 8 and length 5 gives min(5, 2) = 2 chars.
        length = Math.max(0, Math.min(length, ENCODED_STRINGS.length - offset));
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // The char is widened to long, XORed with i times the key and with the mask, and the
            // cast keeps only the low 16 bits.
            chars[i] = (char) (ENCODED_STRINGS[offset + i] ^ i * STRING_KEY ^ mask);
        }
        return new String(chars);
    }

    @Override
    public void deleteFile() throws IOException {
        File file = new File(path);
        if(!file.exists()) {
            // A missing file is reported as an IOException instead of being passed to delete.
            throw new IOException(decodeString(429, 14, '\0').intern());
        }
        file.delete();
    }

    @Override
    public boolean exists() {
        File file = new File(path);
        return file.exists();
    }

    @Override
    public String filePath() {
        return path;
    }

    @Override
    public long lastModified() {
        try {
            File file = new File(path);
            long result =  file.lastModified();
            return result;
        } catch (Exception e) {
            // Besides this path, File.lastModified itself returns 0 when the file does not exist,
            // so callers get 0 in both cases.
            CaughtExceptionManager.handleException(e);
        }
        return 0;
    }

    @Override
    public String read() throws SecureUtilityException {
        File file = new File(path);
        // at least one slot, otherwise reading an empty file never reaches end of stream
        char[] buffer = new char[Math.max(1, (int) file.length())];
        InputStream inputStream = null;
        Reader reader = null;
        try {
            inputStream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringWriter writer = new StringWriter();
            int n;
            // Text is collected in full before decryption because the cipher works on the whole
            // string, not on chunks.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            reader.close();
            inputStream.close();
            // SecureUtilityException from decrypt is not caught here and reaches the caller; only
            // IOException leads to a null result.
            String result = cipher.decrypt(writer.toString());
            return result;
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
        }
        return null;
    }

    @Override
    public byte[] readBytes() throws FileNotFoundException {
        File file = new File(path);
        InputStream inputStream = null;
        int fileSize = (int) file.length();
        byte[] byteArray = new byte[fileSize];
        byte[] chunk = new byte[fileSize];
        // Opened outside the try, so FileNotFoundException goes straight to the caller rather than
        // to the exception manager.
        inputStream = new FileInputStream(file);
        int bytesRead;
        int bytesLeft = fileSize;
        try {
            // A single read may return fewer bytes than asked; the loop reads the rest into chunk
            // and copies it at fileSize - bytesLeft, e.g. 100 bytes with 60 first read puts the
            // next read at index 60.
            bytesRead = inputStream.read(byteArray, 0, fileSize);
            bytesLeft -= bytesRead;
            while(bytesRead > 0) {
                if(bytesLeft > 0) {
                    bytesRead = inputStream.read(chunk, 0, bytesLeft);
                    System.arraycopy(chunk, 0, byteArray, fileSize - bytesLeft, bytesRead);
                    bytesLeft -= bytesRead;
                } else
                    break;
            }
            inputStream.close();
            // Cleared so the finally block does not close the stream a second time.
            inputStream = null;
            byte[] result = cipher.decrypt(byteArray);
            return result;
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
        }
        return null;
    }

    @Override
    public void save(String data) throws FileNotFoundException {
        File file = new File(path);
        PrintStream printer = null;
        try {
            // FileOutputStream truncates any existing file, so each save replaces the previous
            // content.
            printer = new PrintStream(new FileOutputStream(file));
            printer.print(cipher.encrypt(data));
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
            throw e;
        } finally {
            if(printer != null)
                printer.close();
        }
    }

    @Override
    public void save(byte[] data, int offset, int count) throws IOException {
        File file = new File(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Only data[offset, offset + count) is encrypted; e.g. offset 2 and count 5 take bytes
            // 2 to 6, and the encrypted length is written in full since it may differ from count.
            byte[] encrypted = cipher.encrypt(Arrays.copyOfRange(data, offset, offset + count));
            out.write(encrypted, 0, encrypted.length);
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
            throw e;
        } finally {
            // An IOException from this close is not caught and reaches the caller, as the method
            // declares.
            if(out != null)
                out.close();
        }
    }
}
