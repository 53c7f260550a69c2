/*
 * Fallback component for a tag: it has no props, its only element is the tag itself, and it is
 * always marked as a weak resolve.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag

internal class JSXEmptyComponent(context: XmlTag) : JSXComponent {
  override val props: JSXProps
    get() = JSXEmptyProps
  override val elements: Collection<PsiElement?> = setOf(context)
  override val isWeakResolve: Boolean
    get() = true
}
