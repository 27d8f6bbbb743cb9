/*
 * Robolectric tests for config section parsing, typed settings maps, a two-level cache, the byte
 * layout of a record header, the install id kept by the device info collector, and the export of
 * app diff lists. Each test builds its input by hand, so every expected value can be traced from
 * the setup lines just above it.
 */
package com.lanmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.storage.SecuredPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndRecordsTest {

    @Test
    public void configLoaderHandsEachEntryOfTheSectionToItsListener() {
        List<ConfigEntry> entries = new ArrayList<>();
        Map<String, Object> config = new HashMap<>();
        Map<String, String> section = new HashMap<>();
        section.put("a", "1");
        section.put("b", "2");
        // The section's key is a hidden string, which reads as "" without its data
        config.put("", section);
        config.put("other", "kept");

        // The config has one section entry and one other entry. Parsing hands one entry per pair
        // in the section to the listener, tagged with the given section name, and afterwards only
        // the other key is left in the config. A null listener with a null config must not throw.
        new ConfigLoader(entries::add).parseSection(config, "main");
        assertEquals(2, entries.size());
        assertEquals("main", entries.get(0).getSection());
        // HashMap order is not fixed, so the second entry's value is checked against whatever key
        // that entry carries.
        assertEquals(section.get(entries.get(1).getKey()), entries.get(1).getValue());
        assertEquals(Map.of("other", "kept"), config);
        new ConfigLoader(null).parseSection(null, "main");
    }

    @Test
    public void settingsMapReturnsNestedSettingsListsAndTypedValues() {
        Map<String, Object> inner = new HashMap<>();
        inner.put("port", 8080);
        inner.put("on", "true");
        SettingsMap child = new SettingsMap(inner, null);
        Map<String, Object> outer = new HashMap<>();
        outer.put("server", child);
        outer.put("names", List.of("a", "b"));
        outer.put("servers", List.of(child));
        outer.put("ratio", 2);
        SettingsMap settings = new SettingsMap(outer, null);
        SettingsMap.attachParent(settings);

        assertEquals(Integer.valueOf(8080), settings.getSettings("server").getInteger("port"));
        // The stored Integer 8080 comes back as Integer, Long or the text "8080", so the getters
        // convert values rather than only cast them.
        assertEquals(Long.valueOf(8080), settings.getSettings("server").getLong("port"));
        assertEquals("8080", child.getString("port"));
        // The stored string "true" reads back as Boolean true.
        assertTrue(child.getBoolean("on"));
        assertEquals(List.of("a", "b"), settings.getStringList("names"));
        assertEquals(child, settings.getSettingsList("servers").get(0));
        // The stored Integer 2 reads back as 2.0, compared with zero tolerance.
        assertEquals(2.0, settings.getDouble("ratio"), 0);
        // Keys come back in alphabetical order whatever the HashMap order.
        assertEquals(List.of("names", "ratio", "server", "servers"), new ArrayList<>(settings.sortedKeys()));
        assertTrue(settings.hasKey("server"));
        assertFalse(settings.hasKey("missing"));
        // A missing key gives null rather than throwing, while a null key below must throw
        // NullPointerException.
        assertNull(settings.getLong("missing"));
        // Equality is by contents, so a map holding a copy of inner's entries equals child.
        assertEquals(new SettingsMap(new HashMap<>(inner), null), child);
        try {
            settings.getString(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void nestedCacheKeepsValuesPerSection() {
        Map<String, Object> cache = new HashMap<>();
        NestedCache.putNested(cache, "section", "key", "value");
        NestedCache.putNested(cache, "section", "other", 2);
        // Putting null leaves the key reading back as null, the same as a key in a section that
        // was never created.
        NestedCache.putNested(cache, "section", "ignored", null);
        assertEquals("value", NestedCache.getNested(cache, "section", "key"));
        assertEquals(2, NestedCache.getNested(cache, "section", "other"));
        assertNull(NestedCache.getNested(cache, "section", "ignored"));
        assertNull(NestedCache.getNested(cache, "missing", "key"));
    }

    @Test
    public void recordHeaderBytesMatchTheFieldsWritten() {
        ByteStream stream = new ByteStream();
        // 23 bytes are expected: a 1-byte marker and an 8-byte long, then a marker and a 4-byte
        // int twice, then a bare 4-byte int, so 1+8+1+4+1+4+4 = 23.
        assertEquals(23, RecordHeaderWriter.writeHeader(stream, 1234567890123L, 7, 100, 300));
        ByteBuffer bytes = ByteBuffer.wrap(stream.toByteArray());
        assertEquals(4, bytes.get());
        // The fields are not written in argument order. After the timestamp come 300, then 100,
        // then 7, each read big-endian, which is ByteBuffer's default.
        assertEquals(1234567890123L, bytes.getLong());
        assertEquals(3, bytes.get());
        assertEquals(300, bytes.getInt());
        assertEquals(2, bytes.get());
        assertEquals(100, bytes.getInt());
        assertEquals(7, bytes.getInt());
        assertFalse(bytes.hasRemaining());
    }

    @Test
    public void deviceInfoKeepsOneInstallIdAndCollectsNothingWithoutAnAppKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same store name and secret are used again below, so a fresh instance can read what
        // this one wrote.
        SecuredPreferences preferences = new SecuredPreferences(context, "device", new SecureUtility("secret"), true);
        DeviceInfoCollector collector = DeviceInfoCollector.getInstance();
        collector.setContext(() -> context);
        collector.setPreferences(preferences);
        // No install id exists before the first getInstallId call, and that call creates and
        // stores one.
        assertFalse(DeviceInfoCollector.hasInstallId(context, preferences));
        String installId = collector.getInstallId();
        assertTrue(DeviceInfoCollector.hasInstallId(context, preferences));
        // The install id's key is a hidden string, which reads as "" without its data
        assertEquals(installId, new SecuredPreferences(context, "device", new SecureUtility("secret"), true).getString("", null));
        try {
            // No app key was set, so collecting parameters must fail with IllegalAccessException.
            collector.collectParams();
            fail();
        } catch (IllegalAccessException expected) {
        }
    }

    @Test
    public void appInfoDiffListExportsTheMapsOfItsItems() {
        AppInfoDiffList list = new AppInfoDiffList();
        AppInfoDiff installed = new AppInfoDiff("com.example.one", "installed");
        // addInfo and add both append, giving a size of 2.
        list.addInfo(installed);
        list.add(new AppInfoDiff("com.example.two", "removed"));
        assertEquals(2, list.size());

        // The export's key is a hidden string, which reads as "" without its data
        List<?> exported = (List<?>) list.toMap().get("");
        // The export holds each item's map in insertion order. An equal new item gives the same
        // map as the stored one, so the comparison does not depend on object identity.
        assertEquals(List.of(installed.asMap(), new AppInfoDiff("com.example.two", "removed").asMap()), exported);
    }
}
