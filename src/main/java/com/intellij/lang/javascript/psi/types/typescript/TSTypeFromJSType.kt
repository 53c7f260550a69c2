/*
 * Base for TSType views over a JSType. The symbol wraps the same JSType, asJSType returns it
 * unchanged, and property lookup goes through the type's record form.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.javascript.types.TSSymbol
import com.intellij.javascript.types.TSType
import com.intellij.lang.javascript.psi.JSType

abstract class TSTypeFromJSType<T : JSType>(
  val jsType: T,
) : TSType {

  override fun getSymbol(): TSSymbol? {
    return TSSymbolFromJSType(jsType)
  }

  override fun asJSType(): JSType {
    return jsType
  }

  override fun getProperty(name: String): TSSymbol? {
    return jsType.asRecordType().findPropertySignature(name)?.let { TSSymbolBackedByPropertySignature(it) }
  }
}
