/*
 * Lists overload match outcomes in declaration order; the four constants up to
 * ASSIGNABLE_WITHOUT_PARAMETER_CHECK override isAssignable to true, and every later constant keeps
 * the default false.
 */
package com.intellij.lang.javascript.ecmascript6.types

internal enum class OverloadPriority {
  ASSIGNABLE_EXACT {
    override val isAssignable: Boolean get() = true
  },
  ASSIGNABLE {
    override val isAssignable: Boolean get() = true
  },
  ASSIGNABLE_WITHOUT_RETURN_TYPE_CHECK {
    override val isAssignable: Boolean get() = true
  },
  ASSIGNABLE_WITHOUT_PARAMETER_CHECK {
    override val isAssignable: Boolean get() = true
  },
  NOT_ASSIGNABLE_SAME_PARAMETERS_LENGTH,
  NOT_ASSIGNABLE_PARAMETERS,
  INCORRECT_GENERICS_LENGTH,
  INCORRECT_PARAMETERS_LENGTH,
  UNKNOWN;

  open val isAssignable: Boolean get() = false
}
