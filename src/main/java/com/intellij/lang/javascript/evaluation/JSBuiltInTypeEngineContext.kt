/*
 * Context used when the built-in type engine is forced.
 */
package com.intellij.lang.javascript.evaluation

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal object JSBuiltInTypeEngineContext : JSTypeEngineContext
