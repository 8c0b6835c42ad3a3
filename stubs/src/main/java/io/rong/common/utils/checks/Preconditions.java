// Stand-in for the IM library's argument checks.
package io.rong.common.utils.checks;

public class Preconditions {
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
