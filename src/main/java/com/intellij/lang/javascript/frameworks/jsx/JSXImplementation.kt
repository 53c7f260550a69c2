/*
 * Picks a JSX framework implementation for a PSI context through the extension point. The
 * companion helpers route component, call, context, and library-scope queries to it. Each helper
 * first calls getImplementation on the element it is given, then delegates to the implementation
 * it returns. So different elements may be served by different implementations.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.javascript.config.JSXNamespaceInfo
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlTag
import kotlin.jvm.JvmStatic

interface JSXImplementation {
  fun isApplicable(psiElement: PsiElement): Boolean
  fun getContext(localOrImported: PsiElement): PsiElement
  fun getLibraries(): Set<VirtualFile>
  fun resolveCall(result: JSCallExpression): Collection<PsiElement>
  fun resolveComponent(context: XmlTag): JSXComponent
  fun resolveTagOrComponent(context: XmlTag): Array<ResolveResult>
  fun getJsxChildInstance(scopeElement: PsiElement, name: String): JSType

  fun calcNamespaceInfo(context: PsiElement): JSXNamespaceInfo

  fun isNamespaceImportRequired(context: PsiElement): Boolean

  companion object {
    val EP_NAME: ExtensionPointName<JSXImplementation> = ExtensionPointName.create("JavaScript.jsxImplementation")

    @JvmStatic
    fun getImplementation(context: PsiElement): JSXImplementation {
      // Scans registered extensions in order and takes the first whose isApplicable accepts the
      // context. The !! throws a NullPointerException if none does.
      return EP_NAME.findFirstSafe {
        it.isApplicable(context)
      }!!
    }

    @JvmStatic
    fun getComponent(context: XmlTag): JSXComponent {
      return getImplementation(context).resolveComponent(context)
    }

    @JvmStatic
    fun resolveCallExpression(call: JSCallExpression): Collection<PsiElement> {
      return getImplementation(call).resolveCall(call);
    }

    @JvmStatic
    fun getContextElement(localOrImported: PsiElement): PsiElement {
      return getImplementation(localOrImported).getContext(localOrImported)
    }

    fun resolveTagOrComponent(context: XmlTag): Array<ResolveResult> {
      return getImplementation(context).resolveTagOrComponent(context)
    }

    @JvmStatic
    fun createLibraryScope(context: PsiElement): GlobalSearchScope {
      // Builds a scope over just the chosen implementation's library files. An empty set, such as
      // the empty implementation returns, gives a scope with no files.
      return GlobalSearchScope.filesScope(context.project, getImplementation(context).getLibraries())
    }
  }
}
