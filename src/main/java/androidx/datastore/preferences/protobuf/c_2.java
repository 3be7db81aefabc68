package androidx.datastore.preferences.protobuf;

/** Message helper: a number between two pieces of text. */
public final class c_2 {
    public static String k(int n, String before, String after) {
        return before + n + after;
    }
}
