package com.intellij.lang.javascript.ecmascript6.types

/**
 * Only FULL reports isFull as true; the other strictness levels use the false default.
 */
internal enum class OverloadStrictness {
  NO_RESOLVE,
  UNIQUE,

  /**
     * Checks that parameters and return type are assignable
     */
  FULL {
    override val isFull: Boolean get() = true
  },

  /**
     * Checks that parameters and return type are assignable, but ignores this return type in call expressions
     */
  NO_INFERRED_RETURN_TYPE_CHECK;
  open val isFull: Boolean get() = false
}
