/*
 * Appends both counts to the caller's builder as two labelled, newline-terminated lines; it
 * neither clears nor returns the builder.
 */
@file:JvmName("JSEvaluationStatisticsCollectorKt")

package com.intellij.lang.javascript.psi.resolve

internal fun printEvaluationStatistics(responseReceivedCount: Int, responseGotFromCacheCount: Int, builder: StringBuilder) {
  builder.append("Responses from service: ${responseReceivedCount}").append('\n')
  builder.append("Results taken from response caches: ${responseGotFromCacheCount}").append('\n')
}
