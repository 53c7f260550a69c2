/*
 * Helpers that unwrap a symbol declaration to its explicit PSI element and pass other elements
 * through unchanged. They also check whether that element is a field whose computed name is an
 * unqualified reference, such as [key] but not [Symbol.iterator].
 */
@file:JvmName("TSSymbolDeclarationKt")

package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner
import com.intellij.psi.PsiElement

internal fun getTSSymbolExplicitElement(element: PsiElement): PsiElement {
  return if (element is TSSymbolDeclaration) {
    element.explicitElement
  }
  else {
    element
  }
}

internal fun TSSymbolDeclaration.isForComputedProperty(): Boolean {
  val explicitElement = this.explicitElement as? JSField ?: return false
  if (explicitElement !is JSComputedPropertyNameOwner) return false
  val expression = explicitElement.computedPropertyName?.expression as? JSReferenceExpression ?: return false
  return expression.qualifier == null
}
