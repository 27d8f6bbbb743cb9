/*
 * Static helpers over java.io.File for copying, deleting, sizing, listing, reading and writing
 * files, mostly addressed by a directory and a name joined with new File(dir, name). Several
 * methods turn failures into a fallback value (false, 0 or null), while copyFile lets its
 * exceptions propagate. Both writeToFileWithStatus overloads first call ensureDirectory, then
 * write and report success as a boolean. Loading the class constructs one Logger.
 */
package com.lanmelix.core.io;

import com.lanmelix.core.log.Logger;

import lombok.SneakyThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.TreeSet;

public class FilesHelper {
    /**
     * Starts empty, so decodeText can only copy a zero-length slice from it.
     */
    private static char[] encodedChars = new char[0];

    static {
        // Runs once when the class loads; the created instance is not kept.
        new Logger();
    }

    // Rebuilds a string from a slice of encodedChars: optional bit-flag unfolding, rotation, reversal and offset.
    @SneakyThrows
    private static String decodeText(int[] params, String input, boolean reverse) {
        // Every call in this class passes an empty params array, so those calls return here before
        // reading params or the input's bytes.
        if (params.length == 0) return "";
        int position = 0;
        byte[] flags = null;
        if (input != null) {
            flags = input.getBytes("");
        }
        int offset = params[0];
        int length = params[1];
        int delta = params[2];
        int shift = params[3];
        char[] encodedSegment = new char[length];
        // Requires offset + length to lie within encodedChars, or arraycopy throws.
        System.arraycopy(encodedChars, offset, encodedSegment, 0, length);
        char[] decodedArray = new char[length];
        if (flags != null) {
            char previous = 0;
            for (position = 0; position < length; position++) {
                if (flags[position] == 1) {
                    // Each output char is twice the encoded char, plus the flag bit, minus the
                    // previous output char; for example encoded 5, flag 1 and previous 3 give 10 +
                    // 1 - 3 = 8.
                    decodedArray[position] = (char)((encodedSegment[position] << 1) + 1 - previous);
                } else {
                    decodedArray[position] = (char)((encodedSegment[position] << 1) - previous);
                }
                previous = decodedArray[position];
            }
        } else {
            decodedArray = encodedSegment.clone();
        }
        if (shift > 0) {
            char[] tempArray = new char[length];
            System.arraycopy(decodedArray, 0, tempArray, 0, length);
            // Rotates left by shift, which must not exceed length: "abcde" with shift 2 becomes
            // "cdeab".
            System.arraycopy(tempArray, 0, decodedArray, length - shift, shift);
            System.arraycopy(tempArray, shift, decodedArray, 0, length - shift);
        }
        if (reverse) {
            char[] tempArray = new char[length];
            for (position = 0; position < length; position++) {
                tempArray[position] = decodedArray[length - position - 1];
            }
            decodedArray = tempArray;
        }
        // Applied after unfolding, rotation and reversal; char subtraction wraps modulo 65536.
        if (delta > 0) {
            for (position = 0; position < length; position++) {
                decodedArray[position] -= delta;
            }
        }
        return new String(decodedArray);
    }

    public static void copyFile(File source, File destination) 
        throws FileNotFoundException, IOException{
        // Try-with-resources closes both streams even when a read or write throws; the destination
        // is created or truncated on open.
        try (InputStream inputStream = new FileInputStream(source);
             OutputStream outputStream = new FileOutputStream(destination)) {
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        }
    }

    public static boolean deleteFile(String directoryPath, String fileName) {
        boolean success = false;
        try {
            File file = new File(directoryPath, fileName);
            // File.delete returns false for a missing file, so false covers both absent and
            // undeletable files.
            success = file.delete();
        } catch (Exception exception) {
            return success;
        }
        return success;
    }

    public static boolean exists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static long getFileSize(String directoryPath, String fileName) {
        long size = 0;
        try {
            File file = new File(directoryPath, fileName);
            // File.length gives 0 for a missing file, so 0 means missing, empty or failed.
            size = file.length();
        } catch (Exception exception) {
            return size;
        }
        return size;
    }

    public static TreeSet<String> getSortedDirectoryContents(String directoryPath) {
        File directory = null;
        File[] containedFiles = null;
        TreeSet<String> sortedFileNames = null;
        try {
            directory = new File(directoryPath);
            // listFiles returns null when the path is not a readable directory; the loop then
            // throws, and the catch turns that into a null result. Names are plain file names,
            // sorted in String natural order.
            containedFiles = directory.listFiles();
            sortedFileNames = new TreeSet<>();
            for (File file : containedFiles) {
                sortedFileNames.add(file.getName());
            }
        } catch (Exception exception) {
            return null;
        }
        return sortedFileNames;
    }

    public static long lastModified(String directoryPath, String fileName) {
        File file = new File(directoryPath, fileName);
        // File.lastModified returns 0 when the file does not exist or on an I/O error.
        return file.lastModified();
    }

    private static boolean ensureDirectory(String directoryPath) {
        boolean created = false;
        File directory;
        try {
            directory = new File(directoryPath);
            // Counts an existing path as success; mkdir creates only the last path element, so a
            // missing parent gives false.
            if (directory.exists()) {
                created = true;
            } else {
                created = directory.mkdir();
            }
        } catch (Exception exception) {
            created = false;
        }
        return created;
    }

    public static String readFromFile(String directoryPath, String fileName) {
        File file = new File(directoryPath, fileName);
        // Sized from the length before opening; a missing file makes FileInputStream throw
        // FileNotFoundException, caught below as an IOException, yielding null. Bytes are decoded
        // with the platform default charset.
        byte[] buffer = new byte[(int)file.length()];
        try (InputStream inputStream = new FileInputStream(file)) {
            inputStream.read(buffer);
            return new String(buffer);
        } catch (IOException exception) {
            return null;
        }
    }

    public static boolean writeToFileWithStatus(String directoryPath, String fileName, String content) {
        boolean success = false;
        // Its result is ignored: if the directory is still missing, opening the stream throws
        // FileNotFoundException and success stays false.
        ensureDirectory(directoryPath);
        File file = new File(directoryPath, fileName);
        PrintStream printStream = null;
        try {
            // FileOutputStream truncates an existing file; print encodes with the default charset.
            printStream = new PrintStream(new FileOutputStream(file));
            printStream.print(content);
            // PrintStream keeps write errors to itself until asked
            success = !printStream.checkError();
        } catch (FileNotFoundException exception) {
            // Returns "" at once because params is empty, so success stays false.
            decodeText(new int[]{},
                    "",
                    false).intern();
        } finally {
            // Closes the stream whether or not writing succeeded.
            if (printStream != null) {
                printStream.close();
            }
        }
        return success;
    }

    public static boolean writeToFileWithStatus(String directoryPath, String fileName, byte[] data) {
        boolean success = false;
        ensureDirectory(directoryPath);
        File file = new File(directoryPath, fileName);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
            // Set only after write returns; a later failure in close leaves it true.
            success = true;
        } catch (FileNotFoundException exception) {
            decodeText(new int[]{},
                    "",
                    false).intern();
        } catch (IOException exception) {
            decodeText(new int[]{},
                    "",
                    true).intern();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException exception) {
                    decodeText(new int[]{},
                            "",
                            true).intern();
                }
            }
        }
        return success;
    }
}
