/*
 * Converts server AppInfoRemote records into AppInfo values that hold the package name and public
 * key. The list form first reorders the entries so that arbiter entries come first, then converts
 * each entry in that order.
 */
package com.vk.push.core.network.utils;

import com.vk.push.common.AppInfo;
import com.vk.push.core.network.data.model.AppInfoRemote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import collections.ArrayUtils;
import collections.CollectionSizeUtils;
import collections.IterableUtils;

import comparisons.ComparisonUtils;

public final class MapperKt {
    public static final AppInfo toAppInfo(AppInfoRemote remote) {
        return new AppInfo(remote.getPackageName(), remote.getPubKey());
    }

    public static final List<AppInfo> getSortedAppInfoListByArbiter(List<AppInfoRemote> list) {
        // Arbiter entries are placed first
        Comparator comparator = new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                // Comparing the negated flags puts arbiters first: false sorts before true, so an
                // arbiter (negated to false) precedes a non-arbiter (negated to true).
                return ComparisonUtils.compareValues(!((AppInfoRemote) first).isArbiter(), !((AppInfoRemote) second).isArbiter());
            }
        };
        List sorted;
        if (list instanceof Collection) {
            Collection collection = (Collection) list;
            if (collection.size() > 1) {
                // Sorting a copied array leaves the caller's list unchanged. Arrays.sort on
                // objects is stable, so each group keeps its relative order; for example, [A,
                // B(arbiter), C, D(arbiter)] becomes [B, D, A, C].
                Object[] array = collection.toArray(new Object[0]);
                if (array.length > 1) {
                    Arrays.sort(array, comparator);
                }
                sorted = ArrayUtils.asList(array);
            } else {
                // A list with zero or one element needs no sorting and is copied as it is.
                sorted = IterableUtils.toList(list);
            }
        } else {
            ArrayList mutableList;
            if (list instanceof Collection) {
                mutableList = new ArrayList((Collection) list);
            } else {
                mutableList = new ArrayList();
                IterableUtils.toCollection(list, mutableList);
            }
            if (mutableList.size() > 1) {
                Collections.sort(mutableList, comparator);
            }
            sorted = mutableList;
        }
        // The destination list is presized to the size of the sorted list.
        ArrayList<AppInfo> destination = new ArrayList<>(CollectionSizeUtils.sizeOrDefault(sorted));
        for (Object item : sorted) {
            AppInfoRemote it = (AppInfoRemote) item;
            destination.add(toAppInfo(it));
        }
        return destination;
    }
}
