/*
 * Picks random elements and builds index permutations from one generator seeded from the clock.
 */
package com.zallerex.littlereader.help_classes;

import java.util.List;
import java.util.Random;

public class RandomHelper {
    private final Random _generator = new Random((System.nanoTime() * 17) / 397);

    /**
     * Returns null for an empty array; otherwise returns an element at a uniformly chosen index.
     */
    public <T> T getItem(T[] array) {
        if (array.length == 0)
            return null;
        return array[_generator.nextInt(array.length)];
    }

    public <T> T getItem(List<T> array) {
        if (array.size() == 0)
            return null;
        return array.get(_generator.nextInt(array.size()));
    }

    public Random getGenerator() {
        return _generator;
    }

    /**
     * Forward Fisher–Yates shuffle: position i swaps with a random index in [i, length-1], so with
     * length 3, step 0 picks from 0..2 and step 2 can only swap with itself. One value is drawn
     * and thrown away first.
     */
    public void shuffleArray(int[] array) {
        int index;
        int length = array.length;
        _generator.nextInt();
        for (int i = 0; i < length; i++) {
            index = _generator.nextInt(length - i) + i;
            swap(array, i, index);
        }
    }

    public int[] getIndexer(int count) {
        int[] indexer = new int[count];
        for (int i = 0; i < count; i++)
            indexer[i] = i;
        return indexer;
    }

    /**
     * Gives a random permutation of 0..count-1; getIndexer gives the same values in order.
     */
    public int[] getRandomIndexer(int count) {
        int[] indexer = new int[count];
        for (int i = 0; i < count; i++)
            indexer[i] = i;
        shuffleArray(indexer);
        return indexer;
    }

    private static void swap(int[] arr, int i, int j) {
        int temp = arr[i];
        arr[i] = arr[j];
        arr[j] = temp;
    }
}
