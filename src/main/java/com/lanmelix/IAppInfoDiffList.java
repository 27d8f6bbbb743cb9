/*
 * Mirrors the List calls over AppInfoDiff elements, but several take or return Object rather than
 * AppInfoDiff, so an implementation, not the compiler, decides what happens when an element of
 * another type is passed.
 */
package com.lanmelix;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * A list of application changes, with the calls of a {@link List}.
 */
interface IAppInfoDiffList extends Iterable<AppInfoDiff> {

    void add(int index, Object element);

    boolean add(Object object);

    boolean addAll(int index, Collection<? extends AppInfoDiff> c);

    boolean addAll(Collection<? extends AppInfoDiff> c);

    void clear();

    boolean contains(Object object);

    boolean containsAll(Collection<?> c);

    /**
     * Returns Object, so callers cast the result to AppInfoDiff themselves.
     */
    Object get(int index);

    int indexOf(Object object);

    boolean isEmpty();

    int lastIndexOf(Object object);

    ListIterator<AppInfoDiff> listIterator();

    ListIterator<AppInfoDiff> listIterator(int location);

    Object remove(int index);

    boolean remove(Object object);

    boolean removeAll(Collection<?> c);

    boolean retainAll(Collection<?> c);

    Object set(int index, Object object);

    int size();

    List<AppInfoDiff> subList(int start, int end);

    Object[] toArray();

    <T> T[] toArray(T[] array);
}
