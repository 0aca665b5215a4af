/*
 * Delegates to Integer.compareTo, so smaller values sort first and equal values compare as zero.
 */
package com.quarilia.sanyatourism.service;

import java.util.Comparator;

/**
 * 定位精度从好（数值小）到差排序
 */
public class SortAccurary implements Comparator<Integer> {

    @Override
    public int compare(Integer a1, Integer a2) {
        return a1.compareTo(a2);
    }
}
