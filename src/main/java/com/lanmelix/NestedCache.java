/*
 * Keeps values in a two-level map in which a section name leads to an inner map of keys to values.
 * getNested reads a value through both levels, and putNested creates the inner map for a section
 * the first time it is used. Both methods work on a map the caller passes in and own, not on state
 * kept here. decodeString rebuilds text from a static byte table with the help of three static
 * constants, and putNested uses it to build a message.
 */
package com.lanmelix;

import com.lanmelix.core.log.Logger;

import java.util.HashMap;
import java.util.Map;

final class NestedCache {
   private static int branchCounter = 0;

   /**
    * The byte table that decodeString reads from; it is indexed with tableBase added to or XORed
    * with the index argument.
    */
   private static byte[] encodedTable = new byte[]{};
   private static int branchParity = 1;

   /**
    * Returns null when the cache or key is null, when the section is absent, or when the key is
    * absent from that section, so a stored null and a missing key look the same.
    */
   @SuppressWarnings({"rawtypes", "unchecked"})
static Object getNested(Map cache, String section, Object key) {
      int step = branchCounter + 113;
      branchParity = step % 128;
      if (step % 2 == 0) {
          int trap = 88 / 0;
      }
      // Each level is checked with containsKey before get, so a missing section never reaches the
      // cast; a section holding something other than a Map raises ClassCastException.
      if (cache != null && key != null && cache.containsKey(section) && ((Map)cache.get(section)).containsKey(key)) {
          return ((Map)cache.get(section)).get(key);
      }
      step = branchCounter + 85;
      branchParity = step % 128;
      if (step % 2 == 0) {}
      return null;
   }

   /**
    * Stores value under key inside the section, creating the section's inner map on first use.
    */
   @SuppressWarnings({"rawtypes", "unchecked"})
static void putNested(Map cache, String section, Object key, Object value) {
      int step = branchCounter + 101;
      branchParity = step % 128;
      if (step % 2 == 0) {}
      // A null cache, key or value makes the call a silent no-op, so a null value is never stored.
      if (cache == null || key == null || value == null) return;
      // the message is built but never used
      new StringBuilder().append(decodeString(-101, (byte) 47, -1368863731, 1554238138, (short) 0).intern()).append(key)
              .append(decodeString(-113, (byte) -95, -1368863715, 1554238105, (short) 0).intern()).append(value);
      Map sectionMap;
      // A new HashMap is made only when the section is absent; otherwise the existing inner map is
      // changed in place.
      if (!cache.containsKey(section)) sectionMap = new HashMap();
      else {
          sectionMap = (Map)cache.get(section);
          step = branchParity + 101;
          branchCounter = step % 128;
          if (step % 2 != 0) {
              ((NestedCache) null).hashCode();
          }
      }
      sectionMap.put(key,value);
      // Putting the section back is needed only for a newly made inner map; for an existing one it
      // stores the same reference again.
      cache.put(section,sectionMap);
   }

static {
      // Creates a Logger when the class is first initialized and keeps no reference to it.
      new Logger();
      int step = branchCounter + 123;
      branchParity = step % 128;
      if (step % 2 == 0) {
          ((NestedCache) null).hashCode();
      }
   }

   /**
    * Shared constants for decodeString: tableBase shifts table indexes, charBase shifts the first
    * char, and charOffset adjusts the length.
    */
   private static int tableBase = 1368863731;
   private static int charBase = -1554238073;
   private static int charOffset = 118;

   // Rebuilds a string from the encoded table: each char is derived from the previous one
private static String decodeString(int lengthKey, byte mask, int index, int firstChar, short shift) {
      int extra = 0;
      StringBuilder sb = new StringBuilder();
      // A length of exactly -1 after adding charOffset means the real length must be read from the
      // table instead.
      int length = lengthKey + charOffset;
      boolean fromTable = length == -1;
      if (fromTable) {
          int step = branchCounter + 95;
          branchParity = step % 128;
          if (step % 2 == 0) {}
          if (encodedTable != null) {
              int step2 = branchParity + 85;
              branchCounter = step2 % 128;
              if (step2 % 2 != 0) {
                  // Counter parity picks the lookup: the table index is either XORed with or added
                  // to tableBase, and charOffset is subtracted or added to match.
                  length = (byte)(encodedTable[tableBase ^ index] - charOffset);
              } else {
                  length = (byte)(encodedTable[tableBase + index] + charOffset);
              }
          } else {
              short value = (short)(((short[]) null)[tableBase + index] + charOffset);
              int step2 = branchParity + 31;
              branchCounter = step2 % 128;
              if (step2 % 2 != 0) {
                  int trap = ((Object[]) null).length;
              }
              length = value;
          }
      }
      // Builds nothing unless the length is positive and the table holds bytes, so otherwise the
      // result is the empty string.
      if (length > 0 && encodedTable.length > 0) {
          int step = branchCounter + 65;
          branchParity = step % 128;
          if (step % 2 == 0) {}
          // The cursor starts near the end of the string's span in the table, and when the length
          // came from the table it moves one further to skip that length byte.
          int offset = index + length - 2;
          int position = tableBase + offset;
          if (fromTable) {
              int step2 = branchParity + 87;
              branchCounter = step2 % 128;
              if (step2 % 2 != 0) {}
              int step3 = branchParity + 77;
              branchCounter = step3 % 128;
              if (step3 % 2 != 0) {}
              extra = 1;
          }
          int cursor = extra + position;
          // Only the first char comes from firstChar; every later char is computed from the char
          // before it.
          char c = (char)(charBase + firstChar);
          sb.append(c);
          // Runs length - 1 times, so the result has exactly length chars, counting the first one.
          for (int x = 1; x < length; ++x) {
              int next;
              if (encodedTable != null) {
                  int step2 = branchParity + 69;
                  branchCounter = step2 % 128;
                  if (step2 % 2 != 0) {
                      next = cursor + 66;
                      c = (char)((byte)(encodedTable[cursor] % shift) - mask & c);
                  } else {
                      next = cursor - 1;
                      c = (char)(((byte)(encodedTable[cursor] + shift) ^ mask) + c);
                  }
              } else {
                  next = cursor - 1;
                  c = (char)(((short)(((short[]) null)[cursor] + shift) ^ mask) + c);
                  int step2 = branchCounter + 85;
                  branchParity = step2 % 128;
                  if (step2 % 2 == 0) {}
              }
              sb.append(c);
              cursor = next;
          }
      }
      return sb.toString();
   }
}
