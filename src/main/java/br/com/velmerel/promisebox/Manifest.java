/*
 * Holds one nested constant: the package's custom permission name string.
 */
package br.com.velmerel.promisebox;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.velmerel.promisebox.permission.C2D_MESSAGE";
    }
}
