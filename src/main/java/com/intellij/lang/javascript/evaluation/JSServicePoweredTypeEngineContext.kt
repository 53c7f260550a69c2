/*
 * Context for service-powered evaluation; as a data class, it equals another with an equal
 * tsConfig.
 */
package com.intellij.lang.javascript.evaluation

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal data class JSServicePoweredTypeEngineContext(
  val tsConfig: TypeScriptConfig?,
) : JSTypeEngineContext
