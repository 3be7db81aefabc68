package androidx.lifecycle;

import java.io.IOException;

/** Throw helpers; their callers return or throw after them only to satisfy the compiler. */
public final class e_2 {
    public static void n(Object value, String message) throws IOException {
        throw new IOException(message + value);
    }

    public static void k(String message) {
        throw new IllegalArgumentException(message);
    }
}
