/*
 * Holds the constant naming this package's C2D_MESSAGE permission.
 */
package com.quarilia.sanyatourism;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.quarilia.sanyatourism.permission.C2D_MESSAGE";
    }
}
