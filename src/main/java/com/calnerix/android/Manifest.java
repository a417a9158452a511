package com.calnerix.android;

public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name, scoped under the com.calnerix.android package prefix.
         */
        public static final String JPUSH_MESSAGE="com.calnerix.android.permission.JPUSH_MESSAGE";
    }
}
