/*
 * Routes several unrelated callback roles through one class, choosing behaviour by which
 * constructor set `kind` and the untyped `delegate`. Each method casts `delegate` to the type it
 * needs, so an instance must only receive calls that match its constructor. The roles are: merging
 * byte strings on a stack into a depth-balanced rope; removing, timestamping or expiring stored
 * hits after dispatch results; wrapping another Retrofit converter's result in an `Optional`; and
 * releasing a latch or forwarding to a cancel listener when a task finishes.
 */
package app.hits;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.android.gms.tagmanager.zzbb;
import com.google.android.gms.tagmanager.zzbx;
import com.google.android.gms.tagmanager.zzdi;
import com.google.android.gms.tagmanager.zzfw;
import com.google.android.gms.tagmanager.zzm;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;

import kotlin.reflect.jvm.internal.impl.protobuf.ByteString;
import kotlin.reflect.jvm.internal.impl.protobuf.RopeByteString;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import config.Config;

public final class HitHandler implements zzfw, zzm.zza,
        OnSuccessListener,
        OnFailureListener, OnCanceledListener,
        Converter {
    /**
     * Selects the role; `onSuccess` reads it directly, and 6 there means forward to a cancel
     * listener instead of counting down a latch.
     */
    public int kind;
    /**
     * Holds the role's collaborator, whose runtime type must match whatever cast the called method
     * performs.
     */
    public Object delegate;

    /**
     * Latch role: a count of one lets a single task outcome release any waiter.
     */
    public HitHandler() {
        kind = 7;
        delegate = new CountDownLatch(1);
    }

    /**
     * Kind 9 starts an empty prefix stack for `appendRope`, kind 8 leaves `delegate` null, and
     * every other kind gets a `Config`.
     */
    public HitHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 8:
                break;
            case 9:
                delegate = new Stack<ByteString>();
                break;
            default:
                delegate = new Config(13, 0);
                break;
        }
    }

    // Pushes a string onto the stack of prefixes, merging ropes so the tree stays balanced by depth
    public final void appendRope(ByteString byteString) {
        if (byteString.isBalanced()) {
            int[] minLengthByDepth = RopeByteString.minLengthByDepth;
            // A miss returns -(insertion point)-1; the two steps below turn it into insertion
            // point minus one, e.g. a size between the entries at 4 and 5 gives -6, then 4, the
            // last entry not above the size.
            int depthBin = Arrays.binarySearch(minLengthByDepth, byteString.size());
            if (depthBin < 0) {
                depthBin += 1;
                depthBin = -depthBin - 1;
            }
            // Upper bound of this string's bin; `depthBin + 1` must stay inside the table.
            int binEnd = minLengthByDepth[(depthBin + 1)];
            // A smaller prefix on top must be merged first so sizes keep growing toward the bottom
            // of the stack.
            if (!((Stack) delegate).isEmpty() && ((ByteString) ((Stack) delegate).peek()).size() < binEnd) {
                int binStart = minLengthByDepth[depthBin];
                ByteString newTree = (ByteString) ((Stack) delegate).pop();
                // Earlier, smaller prefixes go on the left so concatenation order is preserved.
                while (!((Stack) delegate).isEmpty() && ((ByteString) ((Stack) delegate).peek()).size() < binStart) {
                    newTree = new RopeByteString((ByteString) ((Stack) delegate).pop(), newTree);
                }
                RopeByteString rope = new RopeByteString(newTree, byteString);
                // Keeps absorbing entries below while they are still smaller than the grown rope's
                // own bin bound.
                while (!((Stack) delegate).isEmpty()) {
                    int[] lengths = RopeByteString.minLengthByDepth;
                    int ropeBin = Arrays.binarySearch(lengths, rope.totalLength);
                    if (ropeBin < 0) {
                        ropeBin += 1;
                        ropeBin = -ropeBin - 1;
                    }
                    int ropeBinEnd = lengths[(ropeBin + 1)];
                    if (((ByteString) ((Stack) delegate).peek()).size() >= ropeBinEnd) {
                        break;
                    }
                    rope = new RopeByteString((ByteString) ((Stack) delegate).pop(), rope);
                }
                ((Stack) delegate).push(rope);
                return;
            }
            ((Stack) delegate).push(byteString);
            return;
        }
        // An unbalanced rope is split and its halves appended left first, keeping byte order.
        if ((byteString instanceof RopeByteString)) {
            RopeByteString rope = (RopeByteString) byteString;
            appendRope(rope.left);
            appendRope(rope.right);
            return;
        }
        // Any other unbalanced type cannot be split, so it is rejected.
        String className = String.valueOf(byteString.getClass());
        throw new IllegalArgumentException(new StringBuilder(className.length() + 49)
                .append("Has a new type of ByteString been created? Found ").append(className).toString());
    }

    @Override
    public final zzbx zzgx() {
        // Requires a `Context` delegate.
        return zzbb.zzg((Context) delegate);
    }

    /**
     * Deletes the hit from the `HitStore` delegate by its id.
     */
    @Override
    public final void zza(Hit hit) {
        ((HitStore) delegate).deleteHits(new String[]{String.valueOf(hit.hitId)});
    }

    @Override
    public final void zzb(Hit hit) {
        ((HitStore) delegate).deleteHits(new String[]{String.valueOf(hit.hitId)});
        // Deletion happens before logging, so the hit is gone even if logging fails.
        zzdi.zzab(new StringBuilder(57).append("Permanent failure dispatching hitId: ").append(hit.hitId).toString());
    }

    @Override
    public final void zzc(Hit hit) {
        // Zero means no failure has yet been stamped for this hit.
        long firstSendTime = hit.firstSendTime;
        long hitId = hit.hitId;
        if (firstSendTime == 0L) {
            HitStore hitStore = (HitStore) delegate;
            long now = hitStore.clock.currentTimeMillis();
            SQLiteDatabase database = hitStore.openDatabase("Error opening database for getNumStoredHits.");
            // With no database the stamp is silently skipped and the hit kept.
            if (database != null) {
                ContentValues values = new ContentValues();
                values.put("hit_first_send_time", now);
                try {
                    database.update("gtm_hits", values, "hit_id=?", new String[]{String.valueOf(hitId)});
                } catch (SQLiteException e) {
                    zzdi.zzac(new StringBuilder(69).append("Error setting HIT_FIRST_DISPATCH_TIME for hitId: ")
                            .append(hitId).toString());
                    // A hit whose stamp cannot be written is deleted rather than retried without
                    // an expiry time.
                    hitStore.deleteHits(new String[]{String.valueOf(hitId)});
                }
            }
            return;
        }
        // Give up on hits that have been failing for more than four hours
        firstSendTime += 14400000L;
        // E.g. first sent at 1,000 ms, the hit survives failures until the clock passes
        // 14,401,000.
        if (firstSendTime < ((HitStore) delegate).clock.currentTimeMillis()) {
            HitStore hitStore = (HitStore) delegate;
            hitStore.deleteHits(new String[]{String.valueOf(hitId)});
            zzdi.zzab(new StringBuilder(47).append("Giving up on failed hitId: ").append(hitId).toString());
        }
    }

    @Override
    public final Object convert(Object value) throws IOException {
        ResponseBody body = (ResponseBody) value;
        // Requires a `Converter` delegate; a null conversion becomes an empty `Optional`.
        return Optional.ofNullable(((Converter) delegate).convert(body));
    }

    @Override
    public final void onSuccess(Object result) {

        switch (kind) {
            default:
                ((CountDownLatch) delegate).countDown();
                break;
            case 6:
                ((OnTokenCanceledListener) delegate).onCanceled();
                break;
        }
    }

    @Override
    public final void onFailure(Exception exception) { ((CountDownLatch) delegate).countDown(); }

    @Override
    public final void onCanceled() { ((CountDownLatch) delegate).countDown(); }

    public HitHandler(Config config) {
        this.kind = 0;
        // Kind 0 with `convert` casts this delegate to `Converter`.
        this.delegate = new ConfigConverter(config);
    }

    /**
     * The caller must pair a `kind` and delegate that the later calls will cast correctly.
     */
    public HitHandler(final Object delegate, final int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    public HitHandler(OnTokenCanceledListener delegate) {
        this.kind = 6;
        this.delegate = delegate;
    }

    public HitHandler(Object o) {
        // The argument is ignored; this yields the empty-stack role used by `appendRope`.
        this(9);
    }
}
