package com.daldavel.DaldaVelAndroid;

public final class Manifest {
    /**
     * Required permission to access to Google Cloud Messaging feature
     */
    public final static class permission {
        /**
         * Same string as com.daldavel.hub.Manifest.permission.C2D_MESSAGE; change both together.
         */
        public static final String C2D_MESSAGE =
                "com.daldavel.zombierunaway.up.freefull.google.global.android.common.permission.C2D_MESSAGE";
    }
}
