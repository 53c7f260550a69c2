/*
 * Describes a compiler-side object type that resolves as a JS type, carrying its base type, type
 * arguments and declaring PSI elements.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSResolvableType
import com.intellij.psi.PsiElement

internal interface TypeScriptCompilerObjectType : TypeScriptCompilerType, JSResolvableType {
  val baseType: JSType?
  val typeArguments: List<JSType>
  val declarations: Collection<PsiElement>
}
