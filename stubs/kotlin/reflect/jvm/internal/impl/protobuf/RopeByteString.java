package kotlin.reflect.jvm.internal.impl.protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for kotlin-reflect's shaded protobuf RopeByteString (package-private there, with
 * these fields private): the concatenation of a left and a right ByteString, as a tree.
 */
public final class RopeByteString extends ByteString {
    /**
     * The minimum size of a balanced rope by tree depth: the Fibonacci numbers from 1, 2, ending in
     * Integer.MAX_VALUE so that every size has an entry above it.
     */
    public static final int[] minLengthByDepth;

    static {
        List<Integer> lengths = new ArrayList<>();
        for (int x = 1, y = 2; x > 0; y = x + y, x = y - x) {
            lengths.add(x);
        }
        lengths.add(Integer.MAX_VALUE);
        minLengthByDepth = new int[lengths.size()];
        for (int i = 0; i < minLengthByDepth.length; i++) {
            minLengthByDepth[i] = lengths.get(i);
        }
    }

    /** The size: the left's plus the right's. */
    public final int totalLength;
    public final ByteString left;
    public final ByteString right;
    private final int depth;

    /**
     * Public here and never rebalances; in protobuf this constructor is private and ropes come
     * from concatenate, which rebalances a tree that would be too deep.
     */
    public RopeByteString(ByteString left, ByteString right) {
        this.left = left;
        this.right = right;
        totalLength = left.size() + right.size();
        depth = Math.max(depthOf(left), depthOf(right)) + 1;
    }

    private static int depthOf(ByteString piece) {
        return piece instanceof RopeByteString ? ((RopeByteString) piece).depth : 0;
    }

    @Override
    public int size() {
        return totalLength;
    }

    @Override
    public boolean isBalanced() {
        return depth < minLengthByDepth.length && totalLength >= minLengthByDepth[depth];
    }
}
