package com.intellij.javascript.typeEngine

/**
 * What a type asked from the TypeScript service is for.
 */
enum class JSServicePoweredTypeEngineUsageContext {
  DEFAULT,
  /**
   * Passed where the type asked for is the one the expression's context expects.
   */
  CONTEXTUAL_TYPES,
}
