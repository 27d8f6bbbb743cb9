/*
 * Wraps an ArrayList of AppInfoDiff in a List-style type that can also be exported as a map and
 * serialized. Each List method forwards straight to the backing list; the Object-typed ones cast
 * their argument to AppInfoDiff, so other element types raise ClassCastException. Nearly every
 * method also rewrites two static counters shared by every instance. Serialization writes and
 * reads only the backing list. toMap turns each element into its own map through asMap and returns
 * them as one list under a single key.
 */
package com.lanmelix;

import com.crypto.codec.CharCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

final class AppInfoDiffList implements IAppInfoDiffList, Exportable<String, Map<String, Object>>, Serializable  {

	/**
	 * Static, so every instance shares these two counters and Java serialization never writes
	 * them.
	 */
	private static int branchCounter = 0;
	private static int branchParity = 1;

/**
 * Holds every element; all list operations and the export read and change this one list, which
 * readObject replaces as a whole.
 */
private ArrayList<AppInfoDiff> items;

/**
 * Runs the text through CharCodec two chars at a time with the four static round keys and returns
 * the decoded block read as a length-prefixed string.
 */
private static String decodeText(String text) {
                int step = branchCounter + 113;
                branchParity = step % 128;
                if (step % 2 == 0) { int trap = 99 / 0; }
        
          		char[] chars = null; if (text != null) { int step2 = branchParity + 79; branchCounter = step2 % 128;
                        chars = text.toCharArray(); if (step2 % 2 != 0) { ((AppInfoDiffList) null).hashCode(); } }
      
                		// The decoded chars land at the same positions they came from, so output
                		// is exactly as long as the input.
                		char[] output = new char[chars.length];
                		char[] input = new char[2];
                		
                        // Reads chars i and i + 1 on each pass, so the input must hold an even
                        // number of chars.
                        for (int i = 0; i < chars.length; i += 2) {
                                input[0] = chars[i];
                                input[1] = chars[i + 1];
                                
                                // The same two-char buffer is refilled on each pass and decoded in
                                // place, so its contents are copied out right after the call.
                                CharCodec.decodeBlock(input,
                                                roundKey1,
                                                roundKey2,
                                                roundKey3,
                                                roundKey4);
                                
                                output[i] = input[0];
                                output[i + 1] = input[1];
                        }
                        
                        // The first decoded char gives the length of the result, which starts at
                        // index 1; for example, if output[0] is 5, the result is output[1] through
                        // output[5].
                        return output.length == 0 ? "" : new String(output, 1, output[0]);
                }
	
/**
 * Starts every new list empty.
 */
AppInfoDiffList() {
		items = new ArrayList<AppInfoDiff>();
	}
	
	/**
	 * The four round keys are static fields, so decodeText can use them although they are declared
	 * below it.
	 */
	private static char roundKey4 = '\u5bf8';
	
	private static char roundKey3 = '\u539b';
	
	private static char roundKey2 = '\ua441';
	
	private static char roundKey1 = '\u8495';
	
/**
 * Called by Java serialization; it writes only the backing list.
 */
private void writeObject(ObjectOutputStream oos)
			throws IOException {
branchCounter = (branchParity + 49) % 128;
		oos.writeObject(items);
		if (branchCounter % 2 != 0) {
			int trap = ((Object[]) null).length;
		}
		branchCounter = (branchParity + 105) % 128; if (branchCounter % 2 != 0) {
		}
	}

	/**
	 * Called by Java serialization; it replaces items with the list that was read, and the cast is
	 * unchecked, so a wrong element type shows up only later, when an element is used.
	 */
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
branchParity = (branchCounter + 63) % 128;
if (branchParity % 2 == 0) {
		}
		items = (ArrayList<AppInfoDiff>) ois.readObject();
branchCounter = (branchParity + 15) % 128;
if (branchCounter % 2 != 0) {
		}
	}

	/**
	 * The cast means any element that is not an AppInfoDiff raises ClassCastException before the
	 * list changes.
	 */
	@Override
	public final void add(int index, Object element) {
branchCounter = (branchParity + 65) % 128;
if (branchCounter % 2 != 0) {
		}

		items.add(index, (AppInfoDiff) element);

		branchParity = (branchCounter + 43) % 128;
		if (branchParity % 2 == 0) {
		}
	}

	@Override
	public final boolean add(Object object) {
branchParity = (branchCounter + 39) % 128;
		boolean result = items.add((AppInfoDiff) object);
		if (branchParity % 2 == 0) {
			int trap = ((Object[]) null).length;
		}
		branchCounter = (branchParity + 27) % 128; if (branchCounter % 2 != 0) { int trap = 11 / 0x0;
		}
		return result;
	}

	/**
	 * Inserts the whole collection at index and shifts the later elements right, following
	 * ArrayList rules for bounds.
	 */
	@Override
	public final boolean addAll(int index, Collection<? extends AppInfoDiff> c) {
	branchCounter = (branchParity + 39) % 128;
		boolean result = items.addAll(index, c);
		if (branchCounter % 2 != 0) {
			int trap = ((Object[]) null).length;
		}
		return result;
	}

	@Override
	public final boolean addAll(Collection<? extends AppInfoDiff> c) {
		branchCounter = (branchParity + 99) % 128;
		boolean result = items.addAll(c);
		if (branchCounter % 2 != 0) {
			((AppInfoDiffList) null).hashCode();
		}
		branchCounter = (branchParity + 93) % 128; if (branchCounter % 2 != 0) {
		}
		return result;
	}

	@Override
	public final void clear() {
	branchCounter = (branchParity + 71) % 128;
		items.clear();
		if (branchCounter % 2 != 0) {
			int trap = ((Object[]) null).length;
		}
		branchCounter = (branchParity + 65) % 128; if (branchCounter % 2 != 0) {
		}

	}

	@Override
	public final boolean contains(Object object) {
	branchCounter = (branchParity + 95) % 128;
		boolean result = items.contains(object);
		if (branchCounter % 2 != 0) {
			((AppInfoDiffList) null).hashCode();
		}
		return result;
	}

	@Override
	public final boolean containsAll(Collection<?> c) {
branchCounter = (branchParity + 101) % 128;
		boolean result = items.containsAll(c);
		if (branchCounter % 2 != 0) {
			((AppInfoDiffList) null).hashCode();
		}
		branchParity = (branchCounter + 89) % 128;
		if (branchParity % 2 == 0) {
			int trap = 9 / 0;
		}
		return result;
	}

	/**
	 * Two instances are equal when their backing lists hold equal elements in the same order; any
	 * other argument falls back to Object identity, which yields false.
	 */
	@Override
	public final boolean equals(Object object) {
		boolean result;
		if (object instanceof AppInfoDiffList) {
			branchParity = (branchCounter + 5) % 128;
			if (branchParity % 2 == 0) {
			}
			result = items.equals(((AppInfoDiffList) object).items);
		} else {
			result = super.equals(object);
			branchCounter = (branchParity + 115) % 128;
			if (branchCounter % 2 != 0) {
			}
		}
		return result;
	}

	@Override
	public final Object get(int index) {
branchCounter = (branchParity + 113) % 128;
if (branchCounter % 2 != 0) {
		}
		AppInfoDiff result = items.get(index);
		branchParity = (branchCounter + 81) % 128;
	if (branchParity % 2 == 0) {
		int trap = 5 / 0x0;

		}
		return result;
	}

	/**
	 * Always returns 0, so equal lists share a hash code, but every instance lands in the same
	 * hash bucket.
	 */
	@Override
	public final int hashCode() {
branchCounter = (branchParity + 27) % 128;
		if (branchCounter % 2 != 0) {
		}
		branchCounter = (branchParity + 53) % 128;
	if (branchCounter % 2 != 0) {
		}
		return 0;
	}

	@Override
	public final int indexOf(Object object) {
		branchCounter = (branchParity + 47) % 128;
		if (branchCounter % 2 != 0) {
		}
		int result = items.indexOf(object);
		branchParity = (branchCounter + 109) % 128;
		if (branchParity % 2 == 0) {
		}
		return result;
	}

	@Override
	public final boolean isEmpty() {
	branchCounter = (branchParity + 53) % 128;
		if (branchCounter % 2 != 0) {
		}
		boolean result = items.isEmpty();
		branchParity = (branchCounter + 91) % 128;
	if (branchParity % 2 == 0) {
			((AppInfoDiffList) null).hashCode();
		}
		return result;
	}

	/**
	 * Returns the backing list's own iterator, so removing through it changes this list.
	 */
	@Override
	public final Iterator<AppInfoDiff> iterator() {
branchParity = (branchCounter + 95) % 128;
		if (branchParity % 2 == 0) {
		}
		Iterator<AppInfoDiff> result = items.iterator();
		branchCounter = (branchParity + 59) % 128;
	if (branchCounter % 2 != 0) {
			int trap = 29 / 0;
		}
		return result;
	}

	@Override
	public final int lastIndexOf(Object object) {
	branchParity = (branchCounter + 21) % 128;
		int result = items.lastIndexOf(object);
		if (branchParity % 2 == 0) {
			int trap = ((Object[]) null).length;
		}
		branchCounter = (branchParity + 97) % 128; if (branchCounter % 2 != 0) {
		}
		return result;
	}

	@Override
	public final ListIterator<AppInfoDiff> listIterator() {
branchParity = (branchCounter + 73) % 128;
		if (branchParity % 2 == 0) {
		}
		branchCounter = (branchParity + 43) % 128;
	if (branchCounter % 2 != 0) {
		}
		return items.listIterator();
	}

	/**
	 * The position may range from 0 to size(), and ArrayList rejects values outside that range.
	 */
	@Override
	public final ListIterator<AppInfoDiff> listIterator(int location) {
branchCounter = (branchParity + 31) % 128;
		ListIterator<AppInfoDiff> result = items.listIterator(location);
		if (branchCounter % 2 != 0) {
			int trap = ((Object[]) null).length;
		}
		return result;
	}

	/**
	 * Removal by position; the overload below that takes an Object removes the first equal element
	 * instead.
	 */
	@Override
	public final Object remove(int index) {
		branchParity = (branchCounter + 95) % 128;
		AppInfoDiff result = items.remove(index);
	if (branchParity % 2 == 0) {
			int trap = 43 / 0;
		}

		return result;
	}

	@Override
	public final boolean remove(Object object) {
	branchCounter = (branchParity + 23) % 128;
		if (branchCounter % 2 != 0) {
		}
		boolean result = items.remove(object);
		branchParity = (branchCounter + 41) % 128;
		if (branchParity % 2 == 0) { int c = 29 / (89 - 89);
		}
		return result;
	}

	@Override
	public final boolean removeAll(Collection<?> c) {
	branchParity = (branchCounter + 121) % 128;
		boolean result = items.removeAll(c);
		if (branchParity % 2 == 0) {
			((AppInfoDiffList) null).hashCode();
		}
		branchParity = (branchCounter + 65) % 128; if (branchParity % 2 == 0) {
		}
		return result;
	}

	@Override
	public final boolean retainAll(Collection<?> c) {
	branchParity = (branchCounter + 55) % 128;
		boolean result = items.retainAll(c);
		if (branchParity % 2 == 0) {
			int trap = ((Object[]) null).length;
		}
		return result;
	}

	/**
	 * Casts the new element and returns the one it replaced at that position.
	 */
	@Override
	public final Object set(int index, Object object) {
	branchParity = (branchCounter + 53) % 128;
		if (branchParity % 2 == 0) {
		}
		AppInfoDiff result = items.set(index, (AppInfoDiff) object);
		branchParity = (branchCounter + 35) % 128;
		if (branchParity % 2 == 0) {
		}
		return result;
	}

	@Override
	public final int size() {
	branchParity = (branchCounter + 99) % 128;
		int result = items.size();
		if (branchParity % 2 == 0) {
			int trap = ((Object[]) null).length;
		}
		return result;
	}

	/**
	 * The returned list is a view over the backing list, so changes through it show up here.
	 */
	@Override
	public final List<AppInfoDiff> subList(int start, int end) {
		branchParity = (branchCounter + 71) % 128;
		List<AppInfoDiff> result = items.subList(start, end);
		if (branchParity % 2 == 0) {
			((AppInfoDiffList) null).hashCode();
		}
		branchParity = (branchCounter + 27) % 128;
		if (branchParity % 2 == 0) {
		}
		return result;
	}

	@Override
	public final Object[] toArray() {
	branchCounter = (branchParity + 65) % 128;
		Object[] result = items.toArray();
		if (branchCounter % 2 != 0) {
			((AppInfoDiffList) null).hashCode();
		}
		return result;
	}

	/**
	 * As with ArrayList, the given array is filled and returned when it is large enough; otherwise
	 * a new array of the same component type is returned.
	 */
	@Override
	public final <T> T[] toArray(T[] array) {
		branchParity = (branchCounter + 89) % 128;
		T[] result = items.toArray(array);
		if (branchParity % 2 == 0) {
			((AppInfoDiffList) null).hashCode();
		}
		return result;
	}

	/**
	 * A typed add that needs no cast, because the parameter is already an AppInfoDiff.
	 */
	public final boolean addInfo(AppInfoDiff diff) {
		branchCounter = (branchParity + 17) % 128;
		boolean result = items.add(diff); if (branchCounter % 2 != 0) { int trap = 8 / 0x0;
		}
		return result;
	}

	/**
	 * Builds a list of maps with one entry per element, in list order, and wraps it in a new
	 * HashMap holding a single entry.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public final Map<String, Map<String, Object>> toMap() {

		// Sized up front from size(), so the list does not grow while it is filled.
		ArrayList maps = new ArrayList(
				size());

		Iterator<AppInfoDiff> iterator = iterator();
		branchParity = (branchCounter + 117) % 128;
		if (branchParity % 2 == 0) {
		}
		while (iterator.hasNext()) {
			branchParity = (branchCounter + 7) % 128;
			if (branchParity % 2 == 0) {
			}
			// Each element turns itself into a map; the resulting list is raw, so the maps are
			// stored untyped.
			maps.add(iterator.next().asMap());
		}


		Map map = new HashMap();
		// The one key comes from decodeText, and interning it hands every call the same String
		// instance.
		map.put(decodeText("").intern(), maps);
		return map;
	}

}
