/*
 * No-op JSX support. It accepts every element and resolves a tag only to itself. It reports no
 * libraries, no call targets, no namespace information, and any for child types.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.javascript.config.JSXNamespaceInfo
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.ResolveResult
import com.intellij.psi.xml.XmlTag

class JSXEmptyImplementation : JSXImplementation {
  /**
   * It matches every element, so when getImplementation reaches it, no implementation listed after
   * it can be chosen.
   */
  override fun isApplicable(psiElement: PsiElement): Boolean {
    return true
  }

  override fun getContext(localOrImported: PsiElement): PsiElement {
    return localOrImported
  }

  override fun getLibraries(): Set<VirtualFile> {
    return setOf()
  }

  override fun resolveCall(result: JSCallExpression): Collection<PsiElement> {
    return setOf()
  }

  override fun resolveComponent(context: XmlTag): JSXComponent {
    return JSXEmptyComponent(context)
  }

  override fun getJsxChildInstance(scopeElement: PsiElement, name: String): JSType {
    return JSAnyType.get(scopeElement)
  }

  /**
   * Both namespace parts are null, and isNamespaceImportRequired returns false to match.
   */
  override fun calcNamespaceInfo(context: PsiElement): JSXNamespaceInfo {
    return JSXNamespaceInfo(null, null)
  }

  /**
   * The result holds exactly one entry, the tag itself.
   */
  override fun resolveTagOrComponent(context: XmlTag): Array<ResolveResult> {
    return arrayOf(PsiElementResolveResult(context))
  }

  override fun isNamespaceImportRequired(context: PsiElement): Boolean {
    return false
  }
}
