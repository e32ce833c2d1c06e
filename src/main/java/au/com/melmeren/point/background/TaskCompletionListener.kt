package au.com.melmeren.point.background

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CompletableDeferred

/**
 * A [OnCompleteListener] that dispatches on [code]: 0 and 1 forward to the removal callbacks of
 * [PendingIntentLocationRequester] and [CallbackLocationRequester], any other code passes the
 * task's outcome to a [CompletableDeferred].
 */
internal class TaskCompletionListener(
    val target: Any,
    val code: Int
) : OnCompleteListener<Any?> {

    override fun onComplete(task: Task<Any?>) {
        when (code) {
            // These are unchecked casts: codes 0 and 1 require target to be a () -> Unit.
            0 -> PendingIntentLocationRequester.onRemoveComplete(target as () -> Unit, task)
            1 -> CallbackLocationRequester.onRemoveComplete(target as () -> Unit, task)
            else -> {
                val targetDeferred = target as CompletableDeferred<Any?>
                // The exception is checked before cancellation, and a failed task wins over a
                // cancelled one.
                val exception = task.exception
                if (exception == null) {
                    if (task.isCanceled) {
                        targetDeferred.cancel()
                    } else {
                        // task.result is read only once failure and cancellation are ruled out,
                        // because reading it on a failed task throws.
                        targetDeferred.complete(task.result)
                    }
                } else {
                    targetDeferred.completeExceptionally(exception)
                }
            }
        }
    }
}
