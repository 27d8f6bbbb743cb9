package com.lanmelix.core.io;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.storage.IPersistence;
import com.lanmelix.core.storage.SecuredFilePersistence;
import com.lanmelix.core.util.SerializeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a folder with a size restriction.
 *
 * When the capacity is reached, the oldest item is automatically removed in order to make managing the folder size
 * automatic. In order to ease the access to files in the folder, a naming convention is enforced:
 * - Unique identifiers for the files are constituted of the system time of creation of the file (or the epoch of the item)
 *
 * @param <T> The type of object being stored.
 */
public class BaseRestrictedFolder<T extends IRestrictedFolderItem> implements IRestrictedFolder<T> {

    public static final long CAPACITY_100B = 100;
    public static final long CAPACITY_1KB = 1024;
    public static final long CAPACITY_10KB = CAPACITY_1KB * 10;
    public static final long CAPACITY_100KB = CAPACITY_10KB * 10;
    public static final long CAPACITY_1MB = CAPACITY_1KB * 1024;
    public static final long CAPACITY_10MB = CAPACITY_1MB * 10;
    public static final long CAPACITY_100MB = CAPACITY_10MB * 10;
    public static final long CAPACITY_1GB = CAPACITY_1MB * 1024;
    private static long stringKey = 8004948215268433108L;
    private static char[] encodedStrings = new char[]{};
    protected static final ILogger logger = new Logger();
    private final Object lock = new Object();
    private final File folder;
    private final long capacity;
    private long currentSize;

    /**
     * Creates a new instance.
     *
     * @param folderPath The path of the destination folder.
     * @param capacity   The maximum capacity to use for the folder. Minimum amount is 100B, maximum is 1gb.
     */
    public BaseRestrictedFolder(String folderPath, long capacity) throws IOException {
        this(new File(folderPath), capacity);
    }

    /**
     * Creates a new instance.
     *
     * @param folder   The destination folder.
     * @param capacity The maximum capacity to use for the folder. Minimum amount is 100B, maximum is 1gb.
     * @throws IOException If the folder cannot be created or accessed.
     */
    public BaseRestrictedFolder(File folder, long capacity) throws IOException {
        super();
        this.capacity = Math.min(Math.max(capacity, CAPACITY_100B), CAPACITY_1GB);
        this.folder = folder;

        if (!this.folder.exists()) {
            // Cannot create the folder
            if (!this.folder.mkdirs()) {
                throw new IOException(decode(96, 61, '\0').intern());
            }
        } else if (!this.folder.isDirectory()) {
            throw new IllegalArgumentException(decode(157, 37, '\uedc2').intern());
        }

        currentSize = computeSize(this.folder);
    }

    /**
     * Compute the size of a folder in bytes.
     *
     * @param folder The folder to look through.
     * @return The size of the folder as a long.
     */
    private static long computeSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                }
            }
        }

        return size;
    }

    @Override
    public boolean contains(String key) {
        return new File(folder, key).exists();
    }

    @Override
    public boolean contains(T value) {
        return contains(String.valueOf(value.getItemTimestamp()));
    }

    @Override
    public String getOldestKey() {
        File oldestFile = findOldestFile();
        if (oldestFile != null) {
            return oldestFile.getName();
        } else {
            return null;
        }
    }

    /**
     * Finds the oldest file.
     *
     * @return The oldest file, or null if the folder is empty.
     */
    private File findOldestFile() {
        List<File> files = listItemFiles();
        if (files.size() != 0) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.valueOf(o1.getName()).compareTo(Long.valueOf(o2.getName()));
                }
            });
            return files.get(0);
        } else {
            return null;
        }
    }

    @Override
    public String getOldestValidKey() throws SerializeException {
        synchronized (lock) {
            File oldestFile = findOldestFile();
            T oldestValue = readItem(oldestFile, false);

            while (oldestFile != null && oldestValue != null && !oldestValue.isValid()) {
                readItem(oldestFile, true);
                oldestFile = findOldestFile();
                oldestValue = readItem(oldestFile, false);
            }

            return oldestFile == null ? null : oldestFile.getName();
        }
    }

    /**
     * @return A set of valid keys.
     */
    @Override
    public Set<String> validKeysSet() {
        synchronized (lock) {
            List<File> files = listItemFiles();
            Set<String> keys = new HashSet<>();
            for (File file : files) {
                if (file.isFile()) {
                    try {
                        T value = readPersistedItem(file);
                        if (value != null && !value.isValid()) {
                            currentSize -= file.length();
                            file.delete();
                        } else {
                            keys.add(file.getName());
                        }
                    } catch (SerializeException e) {
                        e.printStackTrace();
                        keys.add(file.getName());
                    } catch (NullPointerException e) {
                        // No item could be read from the file: its key is not valid
                    }
                }
            }

            return keys;
        }
    }

    /**
     * @return A set of every key in the folder. A key is the string representation of the timestamp of the item.
     */
    @Override
    public Set<String> keysSet() {
        List<File> files = listItemFiles();
        Set<String> keys = new HashSet<>();
        for (File file : files) {
            if (file.isFile()) {
                keys.add(file.getName());
            }
        }

        return keys;
    }

    /**
     * Returns the content of one of the files present in the folder. To get files, call
     * {@link BaseRestrictedFolder#keysSet()} or {@link BaseRestrictedFolder#validKeysSet()} or
     * {@link BaseRestrictedFolder#getOldestKey} or {@link BaseRestrictedFolder#getOldestValidKey()}.
     *
     * @param key The key to access into the folder.
     * @return The content of the file.
     * @throws SerializeException If the file cannot be read or is corrupted.
     */
    @Override
    public T peek(String key) throws SerializeException {
        synchronized (lock) {
            File file = new File(folder, key);
            return readItem(file, false);
        }
    }

    /**
     * Returns the oldest and valid item in the folder.
     *
     * @return The oldest valid item in the folder, can be null.
     * @throws SerializeException If an item cannot be deserialised.
     */
    @Override
    public T peek() throws SerializeException {
        String key = getOldestKey();
        if (key != null) {
            T value = peek(key);
            while (value != null && !value.isValid()) {
                deleteByName(key);
                key = getOldestKey();
                value = key != null ? peek(key) : null;
            }

            return value;
        } else {
            return null;
        }
    }

    /**
     * Adds an item to the folder.
     *
     * @param item The item to add to the folder.
     */

    @Override
    public String put(T item) {
        synchronized (lock) {
            if (!item.isValid()) {
                return null;
            } else {
                String newName = String.valueOf(item.getItemTimestamp());
                File file = new File(folder, newName);

                if (file.exists()) {
                    currentSize -= file.length();
                }

                if (!saveWithEviction(item, file)) {
                    // The file that is still there keeps its place in the size
                    currentSize += file.length();
                    return null;
                } else {
                    return newName;
                }
            }
        }
    }

    /**
     * @param item         The item to save in the folder.
     * @param replacedFile The file in which the item will be put.
     * @return True if the file exists after saving, false if the item could not be saved.
     */
    private boolean saveWithEviction(T item, File replacedFile) {
        if (!item.isValid()) {
            return false;
        }

        IPersistence<T> persistence = getPersistence(replacedFile.getAbsolutePath());
        // Inserting a new file
        try {
            persistence.save(item);

            currentSize += replacedFile.length();

            if (currentSize > capacity) {
                // Get files in the folder. Folder must be sorted from oldest to newest.
                File[] array = folder.listFiles();
                if (array != null && array.length != 0) {
                    List<File> files = new ArrayList<>(Arrays.asList(array));
                    Collections.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File l, File r) {
                            long before = Long.valueOf(l.getName());
                            long after = Long.valueOf(r.getName());

                            return Long.valueOf(before).compareTo(after);
                        }
                    });

                    // Remove more than one file if needed
                    for (int i = 0; currentSize > capacity; i++) {
                        File toRemove = files.get(i);
                        long removedSize = toRemove.length();
                        if (toRemove.delete()) {
                            currentSize -= removedSize;
                        }

                        if (i + 1 > files.size() - 1) {
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
            return false;
        } catch (SerializeException e) {
            CaughtExceptionManager.handleException(e);
            return false;
        }

        return replacedFile.exists();
    }

    @Override
    public T remove() {
        String oldKey = getOldestKey();
        T toReturn = null;
        if (oldKey != null) {
            toReturn = remove(oldKey);

            // Remove invalid elements also
            while (toReturn != null && !toReturn.isValid()) {
                oldKey = getOldestKey();
                toReturn = oldKey == null ? null : remove(oldKey);
            }
        }
        return toReturn;
    }

    @Override
    public T remove(String key) {
        synchronized (lock) {
            File file = new File(folder, key);
            T toReturn = null;
            try {
                toReturn = readItem(file, true);
            } catch (SerializeException e) {
                deleteByName(key);
            } catch (NullPointerException e) {
                deleteByName(key);
            }
            return toReturn;
        }
    }

    @Override
    public T remove(T item) {
        return remove(String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public String replace(T newValue) throws FileNotFoundException, SerializeException {
        return replace(newValue, String.valueOf(newValue.getItemTimestamp()));
    }

    /**
     * @return The key of the newly inserted value, null if the item could not be inserted.
     */
    @Override
    public String replace(T newValue, String key) throws FileNotFoundException, SerializeException {
        synchronized (lock) {
            File file = new File(folder, key);

            if (!file.exists()) {
                throw new FileNotFoundException();
            } else {
                currentSize -= file.length();
                if (!saveWithEviction(newValue, file)) {
                    // remove takes the file's length off the size again
                    currentSize += file.length();
                    remove(key);
                    key = null;
                }
                return key;
            }
        }
    }

    @Override
    public void silentRemove(T item) {
        silentRemove(String.valueOf(item.getItemTimestamp()));
    }

    @Override
    public void silentRemove() {
        String oldestKey = getOldestKey();
        if (oldestKey != null) {
            silentRemove(oldestKey);
        }
    }

    /**
     * Silently remove the element associated with this key from the folder.
     *
     * @param key The key associated with the element to remove.
     */
    @Override
    public void silentRemove(String key) {
        deleteByName(key);
    }

    /**
     * Lists the files of the folder.
     *
     * @return A list of every file, empty if there is none.
     */
    private List<File> listItemFiles() {
        File[] array = folder.listFiles();
        List<File> toIterate;

        if (array == null || array.length == 0) {
            toIterate = new ArrayList<>();
        } else {
            toIterate = new ArrayList<>(Arrays.asList(array));
        }

        return toIterate;
    }

    /**
     * Reads the item stored in a file. If {@code just_read} is true, the file is deleted after being read.
     */
    private T readItem(File file, boolean just_read) throws SerializeException {
        T value = file == null ? null : readPersistedItem(file);

        if (value != null) {
            if (just_read) {
                currentSize -= file.length();
                file.delete();
            }
        }

        return value;
    }

    /**
     * Deletes an item from the current folder.
     *
     * @param key the key to delete
     */
    private void deleteByName(String key) {
        synchronized (lock) {
            try {
                File file = new File(folder, key);
                long size = file.isFile() ? file.length() : 0;
                boolean deleted = file.delete();
                if (deleted) {
                    currentSize -= size;
                }
            } catch (Throwable e) {
                // The file is left as it is
            }
        }
    }

    /**
     * Reads the item persisted in a file.
     *
     * @throws SerializeException If the item cannot be deserialised.
     * @throws NullPointerException If no item could be read from the file.
     */
    private T readPersistedItem(File file) throws SerializeException {
        IPersistence<T> persistence = getPersistence(file.getAbsolutePath());
        T value = null;

        try {
            value = persistence.read();
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
        }

        if (value == null) {
            throw new NullPointerException(decode(1184, 33, '\u3984').intern() + file.getAbsolutePath());
        }

        return value;
    }

    /**
     * Creates the persistence used to store an item in a file of the folder.
     *
     * @param filePath The absolute path of the file.
     * @return The persistence for that file.
     */
    protected IPersistence<T> getPersistence(String filePath) {
        return new SecuredFilePersistence<>(filePath, decode(974, 43, '\ue9cc').intern());
    }

    /**
     * Decodes a string stored in {@link #encodedStrings}.
     */
    private static String decode(int offset, int length, char key) {
        length = Math.max(0, Math.min(length, encodedStrings.length - offset));
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedStrings[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }
}
