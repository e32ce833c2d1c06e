/*
 * Lets a Job be cancelled through a plain () -> Unit function.
 */
package androidx.room

import kotlinx.coroutines.Job

/**
 * Cancels job on each call; cancelling an already cancelled job changes nothing.
 */
class CancelJob(@JvmField val job: Job): () -> Unit {
    override fun invoke() {
        job.cancel()
    }
}
