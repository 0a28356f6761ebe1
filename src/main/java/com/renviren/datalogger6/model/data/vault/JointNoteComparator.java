/*
 * Sorts joint notes by create value in ascending natural order, with null create values placed
 * before all non-null ones and two nulls comparing equal.
 */
package com.renviren.datalogger6.model.data.vault;

import java.util.Comparator;

public class JointNoteComparator implements Comparator<JointNote> {
    @Override
    public int compare(final JointNote jointNote1, final JointNote jointNote2) {
        if (jointNote1.getCreate() == null && jointNote2.getCreate() == null) {
            return 0;
        } else if (jointNote1.getCreate() == null && jointNote2.getCreate() != null) {
            return -1;
        } else if (jointNote1.getCreate() != null && jointNote2.getCreate() == null) {
            return 1;
        } else {
            // Unlike the coordinate comparator, the operands are not swapped.
            return jointNote1.getCreate().compareTo(jointNote2.getCreate());
        }
    }
}
