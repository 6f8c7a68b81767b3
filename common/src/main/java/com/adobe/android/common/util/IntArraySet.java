/*
 * Keeps a set of distinct ints as the keys of a SparseArrayCompat, whose values are placeholders
 * that no method reads. Lookups go by key, and since the keys stay sorted, getAllItems returns the
 * items in ascending order.
 */
package com.adobe.android.common.util;

import android.support.v4.util.SparseArrayCompat;

public class IntArraySet implements Cloneable {
    private SparseArrayCompat<IntArraySet> backingMap;

    public IntArraySet(){
        this(new SparseArrayCompat<IntArraySet>());
    }

    /**
     * Duplicates collapse because add overwrites an existing key: {3, 1, 3} gives size 2 and
     * getAllItems returns [1, 3].
     */
    private IntArraySet(int[] items){
        this(new SparseArrayCompat<IntArraySet>(items.length));

        for (int i=0; i<items.length; i++){
            add(items[i]);
        }
    }

    private IntArraySet(int capacity){
        this(new SparseArrayCompat<IntArraySet>(capacity));
    }

    private IntArraySet(SparseArrayCompat<IntArraySet> backingMap){
        this.backingMap = backingMap;
    }

    public static IntArraySet newIntArraySetWithCapacity(int capacity){
        return new IntArraySet(capacity);
    }

    public static IntArraySet newIntArraySet(int[] elements){
        return new IntArraySet(elements);
    }

    public void add(int item){
        backingMap.put(item, this);
    }

    public void clear(){
        backingMap.clear();
    }

    public boolean contains(int item){
        // indexOfKey returns a negative number when the key is absent, so any index of 0 or more
        // means the item is present.
        return (backingMap.indexOfKey(item) >= 0);
    }

    public boolean isEmpty(){
        return (backingMap.size() == 0);
    }

    public void remove(int item){
        backingMap.remove(item);
    }

    public int size(){
        return backingMap.size();
    }

    public int[] getAllItems(){
        final int size = backingMap.size();
        int[] ret = new int[size];
        for (int i = 0; i < size; i++){
            ret[i] = backingMap.keyAt(i);
        }

        return ret;
    }

    public IntArraySet clone(){
        IntArraySet clone = null;

        try {
            clone = (IntArraySet)super.clone();
            // super.clone shares the map, so the map is cloned too; the copy's placeholder values
            // still point at the original set, which does not affect any result because they are
            // never read.
            clone.backingMap = this.backingMap.clone();
        } catch (CloneNotSupportedException e) {
            // just catch the exception, instead of handling it
        }

        return clone;
    }
}
