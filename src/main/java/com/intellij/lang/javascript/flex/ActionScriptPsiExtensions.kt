/*
 * Declares ActionScript-specific PSI hooks that shared JavaScript code calls: finding a class from
 * a namespace, checking that a qualified name has its import, building resolve processors for
 * duplicate checks and members to implement, and computing namespace ids and references. Callers
 * get the implementation through getInstance. Every method has a nullable return, so each call
 * site must handle null.
 */
package com.intellij.lang.javascript.flex

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.psi.resolve.JSSinkResolveProcessor
import com.intellij.lang.javascript.psi.resolve.ResultSink
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement
import com.intellij.util.application

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface ActionScriptPsiExtensions {
  fun findClassFromNamespace(qname: String, context: PsiElement): PsiElement?

  fun checkActionScriptQualifiedNameHasNecessaryImport(
    element: PsiElement?,
    importElement: JSElement?,
    placeTopParent: PsiElement?,
    place: PsiElement?,
    name: String,
  ): Pair<JSElement, JSResolveResult.ProblemKind>?

  fun newDuplicateCheckProcessor(
    name: String,
    place: PsiElement,
    scope: PsiElement?,
    decl: PsiElement,
  ): JSSinkResolveProcessor?

  fun newCollectMembersToImplementProcessor(sink: ResultSink): JSSinkResolveProcessor?

  fun calcNamespaceId(attributeList: JSAttributeList, namespace: String, element: PsiElement): String?
  fun calcNamespaceReference(element: JSElement): String?
  companion object {
    // @JvmStatic lets Java call ActionScriptPsiExtensions.getInstance() directly instead of going
    // through Companion. The implementation is fetched from the application service container on
    // each call.
    @JvmStatic
    fun getInstance(): ActionScriptPsiExtensions = application.service()
  }
}
