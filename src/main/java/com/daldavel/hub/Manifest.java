package com.daldavel.hub;

public final class Manifest {
    /**
     * Required permission to access to Google Cloud Messaging feature
     */
    public final static class permission {
        /**
         * Duplicates the DaldaVelAndroid Manifest value, so edits must keep both equal.
         */
        public static final String C2D_MESSAGE = 
                "com.daldavel.zombierunaway.up.freefull.google.global.android.common.permission.C2D_MESSAGE";
    }
}
