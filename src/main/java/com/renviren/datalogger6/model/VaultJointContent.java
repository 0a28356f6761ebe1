/*
 * Keeps a static cache of vault joint details, shared by every caller and keyed and sorted by id.
 * addAll skips any item whose id is already cached and then sorts the list so the highest id comes
 * first. The newest and oldest accessors read the two ends of the list and return null when it is
 * empty.
 */
package com.renviren.datalogger6.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VaultJointContent {

    /**
     * An array of items to be displayed
     */
    public static List<VaultJointDetail> ITEMS = new ArrayList<>();

    /**
     * A map of items by ID.
     */
    public static final Map<Integer, VaultJointDetail> ITEM_MAP = new HashMap<>();

    public static void addAll(List<VaultJointDetail> vaultJoints) {
        for (VaultJointDetail vaultJoint : vaultJoints) {
            addItem(vaultJoint);
        }
        Collections.sort(ITEMS, new SortByIdDescending());
    }

    /**
     * The first item seen with a given id wins; later ones with the same id are dropped, not
     * merged.
     */
    private static void addItem(VaultJointDetail item) {
        if (!ITEM_MAP.containsKey(item.getId())) {
            ITEMS.add(item);
            ITEM_MAP.put(item.getId(), item);
        }
    }

    public static VaultJointDetail getNewestItem() {
        try {
            return ITEMS.get(0); // Newest item sorted to the top (hence descending comparison operator)
        } catch (Exception e) {
            return null;
        }
    }

    public static VaultJointDetail getOldestItem() {
        try {
            return ITEMS.get(ITEMS.size()-1);
        } catch (Exception e) {
            return null;
        }
    }

    public static void clear() {
        ITEMS.clear();
        ITEM_MAP.clear();
    }

    static class SortByIdDescending implements Comparator<VaultJointDetail> {
        @Override
        public int compare(VaultJointDetail vaultJoint1, VaultJointDetail vaultJoint2) {
            // Example: ids 12 and 40 give 40 - 12 = 28, putting 40 ahead.
            return vaultJoint2.getId() - vaultJoint1.getId();
        }
    }
}
