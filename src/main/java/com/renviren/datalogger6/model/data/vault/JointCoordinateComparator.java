/*
 * Sorts joint coordinates by create value in descending natural order, with any entry whose create
 * value is null placed after all non-null ones and two nulls comparing equal.
 */
package com.renviren.datalogger6.model.data.vault;

import java.util.Comparator;

public class JointCoordinateComparator implements Comparator<JointCoordinate> {
    @Override
    public int compare(final JointCoordinate jointCoordinate1, final JointCoordinate jointCoordinate2) {
        if (jointCoordinate2.getCreate() == null && jointCoordinate1.getCreate() == null) {
            return 0;
        } else if (jointCoordinate2.getCreate() == null && jointCoordinate1.getCreate() != null) {
            return -1;
        } else if (jointCoordinate2.getCreate() != null && jointCoordinate1.getCreate() == null) {
            return 1;
        } else {
            // Swapped operands give the descending order.
            return jointCoordinate2.getCreate().compareTo(jointCoordinate1.getCreate());
        }
    }
}
