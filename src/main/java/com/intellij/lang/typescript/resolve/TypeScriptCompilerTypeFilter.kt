/*
 * Extension point through which plugins can reject a compiler-provided type for a given element.
 * Implementations are registered under EP_NAME.
 */
package com.intellij.lang.typescript.resolve

import com.intellij.javascript.types.TSType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

import kotlin.jvm.JvmField

interface TypeScriptCompilerTypeFilter {
  fun isAcceptableType(type: TSType, element: PsiElement): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<TypeScriptCompilerTypeFilter> = ExtensionPointName.create("JavaScript.typeScriptCompilerTypeFilter")
  }
}
