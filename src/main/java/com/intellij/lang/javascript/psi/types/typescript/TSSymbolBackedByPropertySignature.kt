/*
 * Presents a record property signature as a TypeScript symbol, reading each value live from the
 * signature: its name, its optional flag, its source elements as declarations, and its type
 * converted to a TypeScript type. The type is null when the property has none. Proxy implicit
 * elements count as transient.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.javascript.typeEngine.toTSType
import com.intellij.javascript.types.TSSymbol
import com.intellij.javascript.types.TSType
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElement
import com.intellij.psi.PsiElement

internal class TSSymbolBackedByPropertySignature(
  private val propertySignature: JSRecordType.PropertySignature,
) : TSSymbol {
  override val escapedName: String get() = propertySignature.memberName

  override val isOptional: Boolean get() = propertySignature.isOptional

  override val isTransient: Boolean get() = propertySignature is TypeScriptProxyImplicitElement

  override fun findPsiDeclarations(): List<PsiElement> = propertySignature.memberSource.allSourceElements

  override val type: TSType? get() = propertySignature.jsType?.toTSType()
}
