/*
 * Kotlin base for types that hold user data: asJSType always returns the instance, and symbol and
 * property lookups default to null until overridden.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.javascript.types.TSSymbol
import com.intellij.lang.javascript.psi.JSType
import com.intellij.openapi.util.UserDataHolderBase

abstract class JSTypeBaseImplKt : UserDataHolderBase(), JSType {
  final override fun asJSType(): JSType = this

  open val symbol: TSSymbol? get() = null

  open fun getProperty(name: String): TSSymbol? = null
}
