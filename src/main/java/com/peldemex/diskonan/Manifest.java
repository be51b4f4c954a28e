/*
 * Holds one custom permission name as a string constant nested under permission.
 */
package com.peldemex.diskonan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.peldemex.diskonan.permission.C2D_MESSAGE";
    }
}
