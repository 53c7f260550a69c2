/*
 * Default hooks for compiler types: the target is the type itself, and no JSType conversion is
 * offered.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.lang.javascript.psi.JSType

internal interface TypeScriptCompilerType : JSType {
  fun getTargetOrSelf(): JSType {
    return this
  }

  fun asJSType(keepAlias: Boolean): JSType? {
    return null
  }
}
