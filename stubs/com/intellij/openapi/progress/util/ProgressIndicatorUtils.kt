// Stand-in for the host platform: runs a computation with a time limit; when the limit passes, the thread is
// interrupted, so the computation's next cancellation check stops it.
package com.intellij.openapi.progress.util

import com.intellij.openapi.progress.ProcessCanceledException
import java.util.Timer
import kotlin.concurrent.schedule

object ProgressIndicatorUtils {
  /** The result, or null when the time ran out first. */
  @JvmStatic
  fun <T> withTimeout(timeoutMs: Long, block: () -> T?): T? {
    val thread = Thread.currentThread()
    val timer = Timer(true)
    timer.schedule(timeoutMs) { thread.interrupt() }
    try {
      return block()
    }
    catch (e: ProcessCanceledException) {
      return null
    }
    finally {
      timer.cancel()
      Thread.interrupted()
    }
  }
}
