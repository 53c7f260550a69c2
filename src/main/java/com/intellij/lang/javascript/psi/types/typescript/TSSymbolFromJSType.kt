/*
 * Presents a JSType as a TSSymbol. The name, declarations and type are computed from the wrapped
 * type on each access, and the symbol is never optional or transient.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.javascript.typeEngine.toTSType
import com.intellij.javascript.types.TSSymbol
import com.intellij.javascript.types.TSType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.psi.PsiElement

internal class TSSymbolFromJSType(private val jsType: JSType) : TSSymbol {
  override val escapedName: String
    get() = JSTypeUtils.getQualifiedNameMatchingType(jsType, false) ?: ""

  override val isOptional: Boolean get() = false

  override val isTransient: Boolean get() = false

  override fun findPsiDeclarations(): List<PsiElement> {
    // Gives at most one declaration, the type's source element, or none when it has no source
    // element.
    return jsType.sourceElement?.let { listOf(it) } ?: emptyList()
  }

  override val type: TSType?
    get() = jsType.toTSType()
}
