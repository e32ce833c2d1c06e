package kotlin.reflect.jvm.internal.impl.protobuf;

/**
 * Stand-in for kotlin-reflect's shaded protobuf ByteString (package-private there): an immutable
 * run of bytes, either a plain piece or a rope of two.
 */
public abstract class ByteString {
    protected ByteString() {
    }

    /** The number of bytes. */
    public abstract int size();

    /** A plain piece is always balanced; a rope says whether it is shallow enough for its size. */
    public boolean isBalanced() {
        return true;
    }
}
