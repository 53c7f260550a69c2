/*
 * Runs a block under a time limit only on the dispatch thread, through
 * ProgressIndicatorUtils.withTimeout, except in headless or unit-test runs. Off the dispatch
 * thread, and in those runs, the block runs directly.
 */
@file:JvmName("JSAsyncUtils")

package com.intellij.lang.javascript.psi.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.util.ProgressIndicatorUtils

fun <T> runWithTimeout(timeoutMs: Long, block: () -> T?): T? = if (ApplicationManager.getApplication().isHeadlessEnvironment ||
                                                                   ApplicationManager.getApplication().isUnitTestMode) {
  // under tests we have to execute the code without the cancellation logic
  block()
} else {
  ProgressIndicatorUtils.withTimeout(timeoutMs, block)
}

fun <T> runWithTimeoutOrAsync(timeoutMs: Long, block: () -> T?): T? = if (ApplicationManager.getApplication().isDispatchThread) {
  runWithTimeout(timeoutMs, block)
} else {
  block()
}
