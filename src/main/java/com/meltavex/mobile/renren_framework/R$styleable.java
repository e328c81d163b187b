/*
 * Exposes four public int arrays of identifiers: Mlv_single with 1 entry set at declaration, and
 * Mlv_large with 21, Mlv with 5 and Mlv_small with 3 set in the static initializer. That
 * initializer runs once, when the class is first initialized.
 */
package com.meltavex.mobile.renren_framework;

public final class R$styleable {
        public static final int[] Mlv_single = {
        	2130771968
        };
        public static final int[] Mlv_large;
        public static final int[] Mlv;
        public static final int[] Mlv_small;

        static {
            int[] attrs = {16843017, 16843264, 16843781};
            Mlv_large = new int[]{
                2130771972, 2130771973, 2130771974, 2130771975,
                2130771976, 2130771977, 2130771978, 2130771979,
                2130771980, 2130771981, 2130771982, 2130771983,
                2130771984, 2130771985, 2130771986, 2130771987,
                2130771988, 2130771989, 2130771990, 2130771991,
                2130771992
            };
            Mlv = new int[]{
                16843037, 2130771993, 2130771994, 2130771995,
                2130771996
            };
            Mlv_small = new int[]{
                2130771969, 2130771970, 2130771971
            };
        }
}
