/*
 * Keeps a static cache of SD card joint details that is shared by every caller. addAll merges
 * entries, skipping any whose file name is already present, then sorts the list so the highest id
 * comes first. The newest and oldest accessors read the two ends of the list, and clear empties
 * the list and the map together.
 */
package com.renviren.datalogger6.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdcardJointContent {

    /**
     * An array of items to be displayed
     */
    public static List<SdcardJointDetail> ITEMS = new ArrayList<>();

    /**
     * A map of items by file name.
     */
    public static final Map<String, SdcardJointDetail> ITEM_MAP = new HashMap<>();

    /**
     * Sorting runs once after the whole batch; among entries with the same file name, only the
     * first one seen is kept.
     */
    public static void addAll(List<SdcardJointDetail> sdcardJoints) {
        for (SdcardJointDetail sdcardJoint : sdcardJoints) {
            addItem(sdcardJoint);
        }
        Collections.sort(ITEMS, new SortByIdDescending());
    }

    private static void addItem(SdcardJointDetail item) {
        if (!ITEM_MAP.containsKey(item.getFileName())) {
            ITEMS.add(item);
            ITEM_MAP.put(item.getFileName(), item);
        }
    }

    public static SdcardJointDetail getNewestItem() {
        try {
            return ITEMS.get(0); // Newest item sorted to the top (hence descending comparison operator)
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * On an empty list the index is -1, and the resulting exception is caught so null is returned.
     */
    public static SdcardJointDetail getOldestItem() {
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

    static class SortByIdDescending implements Comparator<SdcardJointDetail> {
        @Override
        public int compare(SdcardJointDetail sdcardJoint1, SdcardJointDetail sdcardJoint2) {
            // Example: ids 7 and 3 give 3 - 7 = -4, so 7 sorts first.
            return sdcardJoint2.getId() - sdcardJoint1.getId();
        }
    }
}
