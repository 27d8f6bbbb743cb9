/*
 * Exercises the storage helpers under Robolectric, which supplies a real application Context and
 * SharedPreferences inside a plain JVM test. Each test writes through one helper and then reads
 * back through the same API. Where it can, it also checks the raw preferences or file bytes, so a
 * working round-trip and data kept out of plain view are checked separately. File tests work below
 * the TemporaryFolder rule's root, which JUnit creates fresh for each test and deletes afterwards.
 * The tests share only the context field and do not depend on running in any order.
 */
package com.lanmelix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmelix.core.io.BaseRestrictedFolder;
import com.lanmelix.core.io.FilesHelper;
import com.lanmelix.core.io.JsonRequestItem;
import com.lanmelix.core.io.SecuredFile;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.storage.SecuredPreferences;
import com.lanmelix.core.util.CompressionLibrary;
import com.lanmelix.core.util.ISizable;
import com.lanmelix.core.util.SecuredCache;
import com.lanmelix.core.util.SerializeException;
import com.lanmelix.core.util.SerializeUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void securedPreferencesReadBackInANewInstanceAndHideKeysAndValues() {
        // The fourth argument is passed as given. The test only relies on a second instance with
        // the same name and secret seeing what this one wrote.
        SecuredPreferences prefs = new SecuredPreferences(context, "secured", new SecureUtility("secret"), true);
        prefs.putString("name", "value");
        prefs.putInt("count", 3);
        prefs.putBoolean("flag", true);
        // 1L << 40 is 1,099,511,627,776, which is beyond int range, so this checks that longs keep
        // all 64 bits and are not stored as ints.
        prefs.putLong("big", 1L << 40);
        prefs.putDouble("ratio", 0.5);

        // A fresh instance is built so the values must come from the stored preferences file and
        // not from anything held in the first object.
        SecuredPreferences again = new SecuredPreferences(context, "secured", new SecureUtility("secret"), true);
        assertEquals("value", again.getString("name", null));
        assertEquals(Integer.valueOf(3), again.getInt("count", 0));
        assertTrue(again.getBoolean("flag", false));
        assertEquals(Long.valueOf(1L << 40), again.getLong("big", 0L));
        assertEquals(0.5, again.getDouble("ratio", 0.0), 0);
        assertEquals("fallback", again.getString("missing", "fallback"));

        // Reading the same file through the plain Android API shows what is actually stored:
        // neither the key "name" nor the value "value" may appear as written.
        SharedPreferences raw = context.getSharedPreferences("secured", Context.MODE_PRIVATE);
        assertFalse(raw.contains("name"));
        assertFalse(raw.getAll().containsValue("value"));

        again.removeValue("name");
        assertFalse(again.containsKey("name"));
        assertTrue(again.containsKey("count"));
        try {
            // A null value is expected to be rejected with NullPointerException, not stored or
            // treated as a removal.
            again.putString("name", null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void securedFileIsNotPlainOnDiskAndReadsBack() throws Exception {
        File file = new File(temp.getRoot(), "text");
        SecuredFile secured = new SecuredFile(file.getPath(), "key");
        secured.save("plain text");
        // The raw file bytes, decoded as UTF-8, must not contain the saved text.
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("plain text"));
        assertEquals("plain text", secured.read());
        // A second SecuredFile on the same path and key must decrypt the text, so reading depends
        // only on the file and the key.
        assertEquals("plain text", new SecuredFile(file.getPath(), "key").read());

        byte[] data = {1, 2, 3, 4, 5};
        secured.save(data, 0, data.length);
        assertFalse(Arrays.equals(data, Files.readAllBytes(file.toPath())));
        assertArrayEquals(data, secured.readBytes());
        // Offset 1 and length 3 select {2, 3, 4} from {1, 2, 3, 4, 5}, and the new save replaces
        // the earlier content completely.
        secured.save(data, 1, 3);
        assertArrayEquals(new byte[]{2, 3, 4}, secured.readBytes());

        secured.deleteFile();
        assertFalse(secured.exists());
    }

    @Test
    public void restrictedFolderKeepsItemsOldestFirstAndDropsTheOldestPastItsSize() throws Exception {
        File dir = new File(temp.getRoot(), "queue");
        // The folder is limited to CAPACITY_1KB bytes in total, counted across the files in dir.
        BaseRestrictedFolder<JsonRequestItem> folder = new BaseRestrictedFolder<>(dir, BaseRestrictedFolder.CAPACITY_1KB);
        long expiry = System.currentTimeMillis() + 60_000;
        // The key returned by put equals the item's third constructor argument, here 1000.
        assertEquals("1000", folder.put(new JsonRequestItem("http://127.0.0.1/a", "{\"n\":1}", 1000, expiry)));
        folder.put(new JsonRequestItem("http://127.0.0.1/b", "{\"n\":2}", 2000, expiry));
        // An item whose fourth argument (the expiry) is 0 is refused and put returns null, so the
        // folder still holds only the two earlier keys.
        assertNull(folder.put(new JsonRequestItem("http://127.0.0.1/c", "{}", 500, 0)));

        assertEquals(2, folder.keysSet().size());
        assertEquals("1000", folder.getOldestKey());
        assertEquals("{\"n\":1}", folder.peek().getJsonData());
        assertEquals("http://127.0.0.1/a", folder.remove().getUrl());
        assertEquals("http://127.0.0.1/b", folder.peek("2000").getUrl());

        // Adds items keyed 3000, 4000 and so on (i++ moves to the next key after each use) until
        // the size limit pushes "2000" out. Because "1000" was already removed, "3000" is then the
        // oldest key left.
        int i = 3;
        while (folder.contains("2000")) {
            assertEquals(i * 1000 + "", folder.put(new JsonRequestItem("http://127.0.0.1/" + i, "{}", i++ * 1000, expiry)));
        }
        long total = 0;
        for (File file : dir.listFiles()) {
            total += file.length();
        }
        assertTrue(total <= BaseRestrictedFolder.CAPACITY_1KB);
        assertEquals("3000", folder.getOldestKey());

        // A three-byte file named "1" is not a stored item, but its name is lower than every
        // existing key, so it becomes the oldest key.
        Files.write(new File(dir, "1").toPath(), new byte[]{1, 2, 3});
        assertEquals("1", folder.getOldestKey());
        // a file that holds no item is no valid key, and the others are still listed
        assertEquals(folder.keysSet().size() - 1, folder.validKeysSet().size());
        assertFalse(folder.validKeysSet().contains("1"));
        assertNull(folder.remove("1"));
        assertFalse(folder.contains("1"));
    }

    /**
     * Reports its size as the text length, which is the unit the cache below counts against its
     * limit.
     */
    static final class Sized implements ISizable, Serializable {
        final String text;

        Sized(String text) {
            this.text = text;
        }

        @Override
        public int sizeOf() {
            return text.length();
        }
    }

    @Test
    public void securedCacheReturnsCopiesAndEvictsBySize() {
        // The cache limit is 10 size units. Entries of 5 and 4 give a total of 9. Adding 3 would
        // make 12, so one entry must go. Reading "a" just before makes "b" the one evicted,
        // leaving 5 + 3 = 8, and removing "c" leaves 5.
        SecuredCache<Sized> cache = new SecuredCache<>(10, "secret");
        cache.put("a", new Sized("12345"));
        cache.put("b", new Sized("1234"));
        assertEquals("12345", cache.get("a").text);
        assertEquals(9, cache.size());

        cache.put("c", new Sized("123"));
        assertNull(cache.get("b"));
        assertEquals("123", cache.remove("c").text);
        assertEquals(5, cache.size());
        try {
            cache.put(null, new Sized("x"));
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void serializesAndCompressesAndRejectsCorruptBytes() throws Exception {
        SerializeUtility<String> serializer = new SerializeUtility<>();
        byte[] bytes = serializer.toBytes("some text");
        assertEquals("some text", serializer.fromBytes(bytes));
        try {
            // Three arbitrary bytes are not a serialized object, so fromBytes is expected to throw
            // SerializeException rather than return null.
            serializer.fromBytes(new byte[]{1, 2, 3});
            fail();
        } catch (SerializeException expected) {
        }

        byte[] deflated = CompressionLibrary.compress(bytes);
        assertArrayEquals(bytes, CompressionLibrary.decompressToByteArray(deflated));
        byte[] gzipped = CompressionLibrary.compressGzip(bytes);
        assertArrayEquals(bytes, CompressionLibrary.decompressGzipToByteArray(gzipped));
        // Deflate output is not in gzip format. Gzip decompression is expected to return null for
        // it rather than throw.
        assertNull(CompressionLibrary.decompressGzipToByteArray(deflated));
    }

    @Test
    public void filesHelperWritesReadsListsCopiesAndDeletes() throws Exception {
        String dir = new File(temp.getRoot(), "files").getPath();
        // The "files" directory is never created by the test, so the write is expected to succeed
        // without it existing beforehand.
        assertTrue(FilesHelper.writeToFileWithStatus(dir, "b", "text"));
        assertTrue(FilesHelper.writeToFileWithStatus(dir, "a", new byte[]{1, 2}));
        assertEquals("text", FilesHelper.readFromFile(dir, "b"));
        assertEquals(2, FilesHelper.getFileSize(dir, "a"));
        // "b" was written before "a", yet the listing is expected in name order.
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(FilesHelper.getSortedDirectoryContents(dir).toArray()));

        FilesHelper.copyFile(new File(dir, "b"), new File(dir, "c"));
        assertEquals("text", FilesHelper.readFromFile(dir, "c"));
        assertTrue(FilesHelper.deleteFile(dir, "c"));
        assertFalse(FilesHelper.exists(new File(dir, "c").getPath()));
        // Reading a deleted or missing file is expected to return null rather than throw.
        assertNull(FilesHelper.readFromFile(dir, "c"));
    }
}
