/*
 * Wraps a PSI declaration and its TypeScript symbol as a local implicit element named after the
 * symbol, with the declaration as provider. Optional status comes from the symbol. Const status
 * comes from the provider and is false when the provider is not a const status owner.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.javascript.types.TSSymbol
import com.intellij.lang.javascript.psi.JSConstStatusOwner
import com.intellij.lang.javascript.psi.JSOptionalOwner
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.psi.PsiElement

internal class TSSymbolDeclaration(
  declaration: PsiElement,
  val tsSymbol: TSSymbol,
  jsType: JSType?
) : JSLocalImplicitElementImpl(tsSymbol.escapedName, jsType, declaration, null), JSImplicitElement, JSOptionalOwner, JSConstStatusOwner {
  val explicitElement: PsiElement
    get() = myProvider

  override fun isOptional(): Boolean {
    return tsSymbol.isOptional
  }

  override fun isConst(): Boolean {
    return myProvider is JSConstStatusOwner && myProvider.isConst
  }

  override fun getJSType(): JSType? {
    return super.getJSType()
  }
}
