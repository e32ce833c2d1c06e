package androidx.room

import kotlinx.coroutines.Job

/**
 * Cancels job d on each call; cancelling an already cancelled job changes nothing.
 */
class z0_2(@JvmField val d: Job): () -> Unit {
    override fun invoke() {
        d.cancel()
    }
}
