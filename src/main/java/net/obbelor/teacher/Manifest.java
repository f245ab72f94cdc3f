/*
 * Declares the app's custom permission names as string constants for use in code.
 */
package net.obbelor.teacher;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "net.obbelor.teacher.permission.JPUSH_MESSAGE";

        public static final java.lang.String MIPUSH_RECEIVE = "net.obbelor.teacher.permission.MIPUSH_RECEIVE";
    }
}
