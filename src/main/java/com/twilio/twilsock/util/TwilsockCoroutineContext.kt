/*
 * Builds a coroutine dispatcher backed by a single named thread that raises its own priority
 * before running the executor's work.
 */
package com.twilio.twilsock.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

internal fun newTwilsockCoroutineContext(name: String): CoroutineDispatcher {
    val pool = Executors.newSingleThreadScheduledExecutor {
        val executor = Thread({
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE)
            // runs the executor's task with raised thread priority
            it.run()
        }, name)

        // As a daemon thread, it does not keep the process alive by itself.
        executor.isDaemon = true
        return@newSingleThreadScheduledExecutor executor
    }
    return pool.asCoroutineDispatcher()
}
