package com.intellij.lang.javascript.evaluation

import com.intellij.javascript.JSBuiltInTypeEngineEvaluation
import org.jetbrains.annotations.ApiStatus

/**
 * Type engine context that contains the information
 * about the JavaScript type evaluation settings. Used for tracking changes
 * relevant to the type engine.
 */
@ApiStatus.Internal
sealed interface JSTypeEngineContext

/**
 * Returns the built-in singleton when forced; otherwise wraps the current evaluation config, which
 * may be null.
 */
@ApiStatus.Internal
fun getCurrentJSTypeEngineContext(): JSTypeEngineContext = if (JSBuiltInTypeEngineEvaluation.isBuiltInTypeEngineForced()) {
  JSBuiltInTypeEngineContext
}
else {
  JSServicePoweredTypeEngineContext(JSTypeEvaluationLocationProvider.typeEvaluationConfig)
}
