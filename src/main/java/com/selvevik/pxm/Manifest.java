/*
 * Declares the app's cloud-to-device messaging permission name as a constant.
 */
package com.selvevik.pxm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "messenger.pxm.permission.C2D_MESSAGE";
    }
}
