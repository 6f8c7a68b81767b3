/*
 * Works like IntArraySet but for long items, backed by a LongSparseArray whose keys are the items
 * and whose values are unread placeholders. Keys stay sorted, so getAllItems returns the items in
 * ascending order and contains is a key lookup.
 */
package com.adobe.android.common.util;

import android.support.v4.util.LongSparseArray;

public class LongArraySet implements Cloneable {
    private LongSparseArray<LongArraySet> backingMap;

    public LongArraySet(){
        this(new LongSparseArray<LongArraySet>());
    }

    private LongArraySet(int capacity){
        this(new LongSparseArray<LongArraySet>(capacity));
    }

    /**
     * Sized to the array length up front; duplicate values collapse, so {5, 5, 2} gives size 2 and
     * items [2, 5].
     */
    private LongArraySet(long[] items){
        this(new LongSparseArray<LongArraySet>(items.length));

        for (int i=0; i<items.length; i++){
            add(items[i]);
        }
    }

    private LongArraySet(LongSparseArray<LongArraySet> backingMap){
        this.backingMap = backingMap;
    }

    public static LongArraySet newLongArraySetWithCapacity(int capacity){
        return new LongArraySet(capacity);
    }

    public static LongArraySet newLongArraySet(long[] elements){
        return new LongArraySet(elements);
    }

    public void add(long item){
        // The set itself is stored only as a non-null value; re-adding an item overwrites it and
        // the size stays the same.
        backingMap.put(item, this);
    }

    public void clear(){
        backingMap.clear();
    }

    public boolean contains(long item){
        return (backingMap.indexOfKey(item) >= 0);
    }

    public boolean isEmpty(){
        return (backingMap.size() == 0);
    }

    public void remove(long item){
        backingMap.remove(item);
    }

    public int size(){
        return backingMap.size();
    }

    public long[] getAllItems(){
        final int size = backingMap.size();
        long[] ret = new long[size];
        for (int i = 0; i < size; i++){
            ret[i] = backingMap.keyAt(i);
        }

        return ret;
    }

}
