package kotlin.reflect.jvm.internal.impl.protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for kotlin-reflect's shaded protobuf RopeByteString (package-private there, with
 * private fields): the concatenation of a left and a right ByteString, as a tree.
 */
public final class RopeByteString extends ByteString {
    /**
     * The minimum size of a balanced rope by tree depth: the Fibonacci numbers from 1, 2, ending in
     * Integer.MAX_VALUE so that every size has an entry above it.
     */
    public static final int[] g;

    static {
        List<Integer> lengths = new ArrayList<>();
        for (int x = 1, y = 2; x > 0; y = x + y, x = y - x) {
            lengths.add(x);
        }
        lengths.add(Integer.MAX_VALUE);
        g = new int[lengths.size()];
        for (int i = 0; i < g.length; i++) {
            g[i] = lengths.get(i);
        }
    }

    /** The size: the left's plus the right's. */
    public final int a;
    public final ByteString b;
    public final ByteString c;
    private final int depth;

    public RopeByteString(ByteString left, ByteString right) {
        b = left;
        c = right;
        a = left.size() + right.size();
        depth = Math.max(depthOf(left), depthOf(right)) + 1;
    }

    private static int depthOf(ByteString piece) {
        return piece instanceof RopeByteString ? ((RopeByteString) piece).depth : 0;
    }

    @Override
    public int size() {
        return a;
    }

    @Override
    public boolean isBalanced() {
        return depth < g.length && a >= g[depth];
    }
}
