/*
 * Keeps three thread-safe counters in an application-wide service. Callers bump them through the
 * increment methods, and readers fetch them with an optional reset. On disposal, the received and
 * cached counts are read with reset and, if any response arrived, logged through
 * printEvaluationStatistics.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger

import java.util.concurrent.atomic.AtomicInteger

@Service(Service.Level.APP)
internal class JSEvaluationStatisticsCollector : Disposable {
  private val responsesReceived = AtomicInteger()
  private val responsesGotFromCache = AtomicInteger()
  private val evaluatedTypeCount = AtomicInteger()

  /**
   * Read fresh on every access because it is a getter; true in unit-test mode or internal mode.
   */
  object State {
    val isEnabled: Boolean
      get() = ApplicationManager.getApplication().isUnitTestMode || ApplicationManager.getApplication().isInternal
  }

  fun responseReceived() {
    responsesReceived.incrementAndGet()
  }

  fun responseGotFromCache() {
    responsesGotFromCache.incrementAndGet()
  }

  fun typeEvaluated() {
    evaluatedTypeCount.incrementAndGet()
  }

  fun getEvaluatedTypeCount(): Int {
    return evaluatedTypeCount.get()
  }

  /**
   * With reset, getAndSet returns the count and zeroes it in one atomic step, so an increment
   * can't slip in between the read and the reset; e.g. 5 returns 5 and leaves 0.
   */
  fun getResponseReceivedCount(reset: Boolean = false): Int {
    return if (reset) responsesReceived.getAndSet(0) else responsesReceived.get()
  }

  fun getResponseGotFromCacheCount(reset: Boolean = false): Int {
    return if (reset) responsesGotFromCache.getAndSet(0) else responsesGotFromCache.get()
  }

  override fun dispose() {
    val responseReceivedCount = getResponseReceivedCount(true)
    // With zero responses nothing is logged, and the cached counter is not read or reset.
    if (responseReceivedCount > 0) {
      val builder = StringBuilder()
      printEvaluationStatistics(responseReceivedCount, getResponseGotFromCacheCount(true), builder)
      Logger.getInstance(JSEvaluationStatisticsCollector::class.java).info(builder.toString())
    }
  }
}
