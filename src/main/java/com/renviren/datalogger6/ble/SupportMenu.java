/*
 * Menu constants that split an int into a category in the high 16 bits and a user part in the low
 * 16 bits.
 */
package com.renviren.datalogger6.ble;

import android.view.Menu;

public interface SupportMenu extends Menu
{
    /**
     * For example, 0x00030005 gives category (v & CATEGORY_MASK) >>> 16 = 3 and user v & USER_MASK
     * = 5.
     */
    public static final int CATEGORY_MASK = 0xffff0000;
    public static final int USER_MASK = 0x0000ffff;
    public static final int USER_SHIFT = 0;
    public static final int CATEGORY_SHIFT = 16;
}
