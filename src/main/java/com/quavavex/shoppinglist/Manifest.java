/*
 * Holds the app's C2D_MESSAGE permission name as one string constant.
 */
package com.quavavex.shoppinglist;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quavavex.shoppinglist.permission.C2D_MESSAGE";
    }
}
