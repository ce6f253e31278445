/*
 * Shuts an executor down and blocks the caller until every submitted task has ended.
 */
package concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

object ExecutorHelper {
    /** Shuts the executor down and waits for its tasks to finish. */
    fun closeExecutor(executor: ExecutorService) {
        executor.shutdown()
        // awaitTermination returns false after each day-long timeout, so the loop waits with no
        // limit; an interrupt throws out of it.
        while (!executor.awaitTermination(1, TimeUnit.DAYS)) {
            // keep waiting
        }
    }
}
