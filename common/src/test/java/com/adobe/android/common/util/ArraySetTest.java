/*
 * Tests IntArraySet and LongArraySet as sorted sets without duplicates: building from an array or
 * adding items drops repeats and keeps ascending order. It also checks that an IntArraySet clone
 * changes independently of the original under add, remove and clear.
 */
package com.adobe.android.common.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ArraySetTest {

    @Test
    public void intArraySetKeepsSortedUniqueItemsAndClonesIndependently() {
        // The input holds 5 twice, so four values become three items.
        IntArraySet set = IntArraySet.newIntArraySet(new int[]{5, 1, 3, 5});
        assertEquals(3, set.size());
        assertArrayEquals(new int[]{1, 3, 5}, set.getAllItems());

        IntArraySet copy = set.clone();
        copy.add(9);
        set.remove(3);

        assertFalse(set.contains(3));
        // 9 was added only to the copy, so the original must not contain it.
        assertFalse(set.contains(9));
        assertArrayEquals(new int[]{1, 3, 5, 9}, copy.getAllItems());

        set.clear();
        assertTrue(set.isEmpty());
        // Clearing the original must leave the copy's four items in place.
        assertEquals(4, copy.size());
    }

    @Test
    public void longArraySetKeepsSortedUniqueItems() {
        LongArraySet set = LongArraySet.newLongArraySetWithCapacity(2);
        set.add(9L);
        set.add(2L);
        // Adding 9 a second time leaves the size at 2.
        set.add(9L);
        assertEquals(2, set.size());
        assertArrayEquals(new long[]{2L, 9L}, set.getAllItems());

        set.remove(9L);
        assertFalse(set.contains(9L));
        assertTrue(set.contains(2L));
        set.clear();
        assertTrue(set.isEmpty());
    }
}
