package com.drarolix.mijnlieff;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Consists of the package name plus ".permission.C2D_MESSAGE"; it changes with the package
         * name.
         */
        public static final String C2D_MESSAGE = "com.drarolix.mijnlieff.permission.C2D_MESSAGE";
    }
}
