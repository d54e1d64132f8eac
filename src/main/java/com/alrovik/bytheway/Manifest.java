package com.alrovik.bytheway;

public final class Manifest {
    public final static class permission {
        /**
         * This permission name is built from the package name com.alrovik.bytheway.
         */
        public static final java.lang.String JPUSH_MESSAGE="com.alrovik.bytheway.permission.JPUSH_MESSAGE";
    }
}
