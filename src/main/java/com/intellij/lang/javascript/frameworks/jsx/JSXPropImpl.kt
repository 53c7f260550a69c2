/*
 * Read-only JSXProp holding exactly the four values passed to its constructor.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.javascript.psi.JSType
import com.intellij.psi.PsiElement

class JSXPropImpl(
  override val name: String,
  override val isOptional: Boolean,
  override val jsType: JSType?,
  override val sourceElement: PsiElement?,
) : JSXProp
