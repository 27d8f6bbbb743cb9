/*
 * Wraps a caller-supplied Map as a typed, read-only view of settings, turning stored values into
 * Boolean, Double, Long, Integer, String, list or nested-settings results on request. Nested
 * SettingsMap values can be linked back to the map that holds them through a weak parent reference
 * set by attachParent. Equality compares contents deeply, walking into arrays and nested maps, and
 * serialization writes and restores only the backing map. Every accessor also advances the shared
 * static counters cycleHead and cycleTail.
 */
package com.lanmelix;

import com.lanmelix.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Only the shown accessors read values; the class itself offers no way to put or remove entries.
 */
final class SettingsMap implements KeyValueStore, Serializable {

	/**
	 * Holds the caller's own map object, so changes the caller makes to it later show up in every
	 * getter.
	 */
	private Map values;
	/**
	 * Held weakly so a child entry does not keep its parent alive; it stays null when no parent
	 * was given or when the object came from deserialization.
	 */
	private WeakReference<KeyValueStore> parent;

	/**
	 * A null map is rejected at once, so every other method can use values without a null check; a
	 * null parent simply leaves the parent link unset.
	 */
	SettingsMap(Map map, KeyValueStore parent) {
		if (map == null) {
			throw new NullPointerException(decryptString(0, 27, (char) 41570).intern());
		}
		values = map;
		if (parent != null) {
			this.parent = new WeakReference<>(parent);
		}
	}

	/**
	 * Looks only one level deep, at the direct values of set, and fills in the parent only for
	 * children that have none, so an existing link is never replaced.
	 */
	protected static void attachParent (SettingsMap set) {
		if (set != null) {
			Iterator<?> i = set.values.values().iterator();
			Object obj;
			SettingsMap map;
			while (i.hasNext()) {
				obj = i.next();
				if (obj instanceof SettingsMap) {
					map = (SettingsMap) obj;
					if (map.parent == null) {
						map.parent = new WeakReference<>(set);
					}
				}
			}
		}
	}

	private static char[] decodeTable = new char[]{};
	private static long decodeKey = 5124099263333727944L;

	// Decodes a string from the table by XOR with the key and the mix character.
	private static String decryptString(int offset, int length, char mix) {
		// Clips the requested length so the loop never reads past the end of decodeTable, and a
		// negative result becomes zero.
		length = Math.max(0, Math.min(length, decodeTable.length - offset));
		char[] arr = new char[length];
		for (int i = 0; i < length; i++) {
			arr[i] = (char) (decodeTable[offset + i] ^ (i * decodeKey) ^ mix);
		}
		return new String(arr);
	}

	// Call counters; their parity guards branches that are never taken.
	private static int cycleHead;
	private static int cycleTail;

	static {
		cycleHead = 0;
		cycleTail = 1;
		new Logger();
		int val = (cycleTail + 39) % 128;
		cycleHead = val;
	}

	/**
	 * Both null counts as equal and only one null as unequal; after that, sizes must match and
	 * every key of map1 must map to an equal value in map2.
	 */
	private boolean mapsEqual(Map<?, ?> map1, Map<?, ?> map2) {
		if (map1 == null) {
			if (map2 == null) {
				int val = (cycleHead + 11) % 128;
				cycleTail = val;
				return true;
			}
			return false;
		}

		int val3 = (cycleTail + 89) % 128;
		cycleHead = val3;
		int val4 = val3 % 2;
		if (val4 != 0) {
			int x = 68 / 0;
		}
		if (map2 == null) {
			return false;
		}

		int length = map1.size();
		if (length != map2.size()) {
			return false;
		}

		// A ClassCastException or NullPointerException thrown by get, containsKey or valuesEqual,
		// for example when mine is null but theirs is not, makes the maps count as unequal instead
		// of being passed on.
		try {
			Iterator<?> i = map1.keySet().iterator();
			while (i.hasNext()) {
				int val5 = (cycleHead + 21) % 128;
				cycleTail = val5;
				Object key = i.next();
				Object mine = map1.get(key);
				Object theirs = map2.get(key);
				// Example: {a=null} against {b=null} has equal sizes, but for key a the value mine
				// is null and map2.containsKey(a) is false, so the result is false.
				if (theirs == null) {
					int val7 = (cycleTail + 7) % 128;
					cycleHead = val7;
					// a key that both maps hold with a null value is equal
					if (mine != null || !map2.containsKey(key)) {
						return false;
					}
				} else if (!valuesEqual(mine, theirs)) {
					return false;
				}
			}
		} catch (ClassCastException | NullPointerException e) {
			return false;
		}

		int val9 = (cycleHead + 29) % 128;
		cycleTail = val9;
		return true;
	}

	/**
	 * Replaces default deserialization and restores only values, which leaves parent null until
	 * attachParent is called on the enclosing map.
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		int p1 = (cycleTail + 31) % 128;
		cycleHead = p1;
		values = (Map<?, ?>) s.readObject();
		int p2 = (cycleTail + 25) % 128;
		cycleHead = p2;
	}

	/**
	 * Writes only the backing map, never the weak parent reference.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		int val = (cycleHead + 65) % 128;
		cycleTail = val;
		switch (val % 2 == 0 ? '#' : (char) 17) {
			default:
				s.writeObject(values);
				break;
			case '#':
				s.writeObject(values);

				int x = 26 / 0;
				break;
		}
	}

	/**
	 * Returns null for a missing key, and any value that is neither a String nor a Boolean fails
	 * the final cast with ClassCastException.
	 */
	@Override
	public final Boolean getBoolean(String key) throws NullPointerException {
		decryptString(116, 38, (char) 61305).intern();
		if (key == null) {
			throw new NullPointerException(decryptString(27, 18, (char) 0).intern());
		}

		Object obj = values.get(key);

		// Text counts as a boolean only if Boolean.valueOf reads it as true or it equals the
		// second decoded literal ignoring case; any other text throws ClassCastException.
		if ((obj instanceof String)) {
			int v = (cycleHead + 95) % 128;
			cycleTail = v;
			String str = (String) obj;
			Boolean parsed = Boolean.valueOf(str);
			if (parsed || str.equalsIgnoreCase(decryptString(154, 5, (char) 0).intern())) {
				return parsed;
			}
			throw new ClassCastException();
		}

		if (obj instanceof Boolean) {
			int s = (cycleHead + 71) % 128;
			cycleTail = s;
			if (s % 2 == 0) {
				Boolean v = (Boolean) obj;
				int p = 20 / 0;
				return v;
			}
		}

		return (Boolean) obj;
	}

	@Override
	public final Double getDouble(String key) throws NullPointerException {
		int val = (cycleTail + 77) % 128;
		cycleHead = val;
		decryptString(194, 37, (char) 0).intern();
		if (key == null) {
			throw new NullPointerException(decryptString(27, 18, (char) 0).intern());
		}

		// Any stored value that is not a Number throws ClassCastException here.
		Number num = (Number) values.get(key);

		if (num == null) {
			return null;
		}
		if (num instanceof Double) {
			int val2 = (cycleHead + 21) % 128;
			cycleTail = val2;
			return (Double) num;
		}
		// Other number types are widened, so Integer 3 becomes 3.0.
		return num.doubleValue();
	}

	@Override
	public final Long getLong(String key)
		throws NullPointerException {
		decryptString(159, 35, (char) 24806).intern();
		if (key == null) {
			throw new NullPointerException(decryptString(27, 18, (char) 0).intern());
		}
		Number num = (Number) values.get(key);

		if (num == null) {
			int val = (cycleHead + 17) % 128;
			cycleTail = val;
			if (val % 2 == 0) {
				int p = 6 / 0;
			}
			return null;
		}

		if (num instanceof Long) {
			int index = (cycleTail + 35) % 128;
			cycleHead = index;
			return (Long) num;
		}

		// Other number types are narrowed by longValue, so Double 2.9 becomes 2.
		return num.longValue();
	}

	@Override
	public final String getString(String key) throws NullPointerException {
		decryptString(45, 37, (char) 0).intern();
		if (key == null) {
			throw new NullPointerException(decryptString(27, 18, (char) 0).intern());
		}

		Object obj = values.get(key);

		if (obj == null) {
			int index = (cycleTail + 55) % 128;
			cycleHead = index;
			return null;
		}

		if (obj instanceof String) {
			int s = (cycleTail + 47) % 128;
			cycleHead = s;
			String str = (String) obj;
			if ((s % 2 != 0)) {
				int s2 = 89 / 0;
			}
			return str;
		}

		// Non-string values are rendered with String.valueOf, so Integer 5 becomes "5".
		return String.valueOf(obj);
	}

	@Override
	public final Integer getInteger(String key) throws NullPointerException {
		int val = (cycleHead + 97) % 128;
		cycleTail = val;
		switch (val % 2 == 0 ? 'U' : 'I') {
			default:
				decryptString(82, 34, (char) 43060).intern();

				int x = 64 / 0;
				break;

			case 'I':
				decryptString(82, 34, (char) 43060).intern();
				break;
		}
		if (key == null) {
			throw new NullPointerException(decryptString(27, 18, (char) 0).intern());
		}

		Number num = (Number) values.get(key);

		if (num == null) {
			int v = (cycleHead + 91) % 128;
			cycleTail = v;

			return null;
		}

		// intValue keeps only the low 32 bits, so Long 4294967297 becomes 1.
		return num instanceof Integer ? (Integer) num : Integer.valueOf(num.intValue());
	}

	@Override
	public final List<String> getStringList(String key) throws NullPointerException {
		int val = (cycleTail + 83) % 128;
		cycleHead = val;
		decryptString(280, 42, (char) 55414).intern();
		if (val % 2 != 0) {
			int x = 50 / 0;
		}
		if (key == null) {
			throw new NullPointerException(decryptString(27, 18, (char) 0).intern());
		}

		// The cast checks only that the value is a List, not its element type, so a wrong element
		// type shows up later as a ClassCastException when an element is read.
		List<String> list = (List<String>) values.get(key);
		int val2 = (cycleTail + 45) % 128;
		cycleHead = val2;
		return list;
	}

	@Override
	public final List<KeyValueStore> getSettingsList(String key)
		throws NullPointerException {
		int val = (cycleTail + 45) % 128;
		cycleHead = val;
		decryptString(231, 49, (char) 0).intern();
		if (val % 2 != 0) {
			int x = 51 / 0;
		}
		if (key == null) {
			throw new NullPointerException(decryptString(27, 18, (char) 0).intern());
		}

		List<KeyValueStore> list = (List<KeyValueStore>) values.get(key);
		int val2 = (cycleTail + 19) % 128;
		cycleHead = val2;
		return list;
	}

	@Override
	public final SortedSet<String> sortedKeys() {
		// A new sorted copy of the keys in natural String order, which later changes to values do
		// not affect.
		TreeSet<String> set = new TreeSet<String>(values.keySet());
		int val = (cycleTail + 81) % 128;
		cycleHead = val;
		return set;
	}

	@Override
	public final Set<String> keys() {
		int val = (cycleTail + 67) % 128;
		cycleHead = val;
		// Unlike sortedKeys, this is the backing map's own key-set view and not a copy.
		Set<String> listed =
		(Set<String>) values.keySet();
		if (val % 2 != 0) {
			int s2 = 37 / 0;
		}
		int s = (cycleHead + 61) % 128;
		cycleTail = s;
		return listed;
	}

	@Override
	public final boolean hasKey(String key) {
		// A key that is present but mapped to null reports false, the same as an absent key.
		if (!values.containsKey(key)) {
			int x2 = (cycleHead + 93) % 128;
			cycleTail = x2;

			return false;
		}
		if (values.get(key) != null) {
			int x = (cycleTail + 45) % 128;
			cycleHead = x;
			return true;
		}
		return false;
	}

	@Override
	public final KeyValueStore getSettings(String key)
		throws NullPointerException {
		int x = (cycleTail + 17) % 128;
		cycleHead = x;
		decryptString(322, 48, (char) 30215).intern();
		if (x % 2 != 0) {
			int x3 = 47 / 0;
		}
		if (key == null) {
			throw new NullPointerException(decryptString(27, 18, (char) 0).intern());
		}

		KeyValueStore settings = (KeyValueStore) values.get(key);
		int x5 = (cycleTail + 71) % 128;
		cycleHead = x5;
		return settings;
	}

	@Override
	public final boolean equals(Object obj) {
		int x = (cycleHead + 37) % 128;
		cycleTail = x;
		if (x % 2 == 0) {
			int y = 74 / 0;
		}
		if (obj == this) {
			return true;
		}

		// Only another SettingsMap can be equal; its backing map is compared through mapsEqual.
		if (!(obj instanceof SettingsMap)) {
			return false;
		}

		boolean equal = mapsEqual(values, ((SettingsMap) obj).values);
		int x2 = (cycleHead + 75) % 128;
		cycleTail = x2;
		return equal;
	}

	private boolean valuesEqual(Object mine, Object theirs) {
		// Two arrays match when their lengths are equal and each pair of elements matches through
		// a recursive call, so nested arrays such as int[][] are compared element by element.
		if (mine.getClass().isArray() && theirs != null && theirs.getClass().isArray()) {
			boolean equal = true;

			if (mine != null || theirs != null) {
				if (mine == null || theirs == null) {
					equal = false;
				} else {
					int len = Array.getLength(mine);

					if (len != Array.getLength(theirs)) {
						equal = false;
					} else {
						for (int n = 0; n < len; n++) {
							Object mineItem = Array.get(mine, n);
							Object theirItem = Array.get(theirs, n);

							// A null element on this side ends the comparison as unequal, even
							// when the other element is also null.
							if (mineItem == null || !valuesEqual(mineItem, theirItem)) {
								equal = false;
								break;
							}
						}
					}
				}
			}

			if (equal) {
				int s2 = (cycleTail + 119) % 128;
				cycleHead = s2;
				if ((s2 % 2 != 0)) {
					int x = 75 / 0;
				}
			}
			return equal;
		}

		// Nested maps are compared with the same rules as the top level.
		if (mine instanceof Map && theirs instanceof Map) {
			return mapsEqual((Map<?, ?>) mine, (Map<?, ?>) theirs);
		}

		return mine.equals(theirs);
	}

	@Override
	public final int hashCode()
	{
		if (values == null) {
			int val = (cycleTail + 39) % 128;
			cycleHead = val;
			return 0;
		}
		int val = (cycleHead + 57) % 128;
		cycleTail = val;
		// Delegates to the backing map's hash code.
		return values.hashCode();
	}
}
