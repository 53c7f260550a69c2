/*
 * Describes one component prop: its name, whether it is optional, its type if known, and the PSI
 * element declaring it.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.javascript.psi.JSType
import com.intellij.psi.PsiElement
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface JSXProp {
  val name: String
  val isOptional: Boolean
  val jsType: JSType?
  val sourceElement: PsiElement?;
}
