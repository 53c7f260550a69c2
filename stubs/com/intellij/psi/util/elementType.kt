// Stand-in for the host platform: the element type of a PSI element's node, for Kotlin callers.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

val PsiElement?.elementType: IElementType?
  get() = PsiUtilCore.getElementType(this)
