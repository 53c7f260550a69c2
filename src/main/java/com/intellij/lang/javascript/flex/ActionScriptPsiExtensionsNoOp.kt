/*
 * Implements ActionScriptPsiExtensions with every method returning null, whatever its arguments:
 * no namespace class, no import problem, no duplicate-check or members-to-implement processor, and
 * no namespace id or reference. Because the class is internal, code outside its module can reach
 * it only through the interface type.
 */
package com.intellij.lang.javascript.flex

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.psi.resolve.JSSinkResolveProcessor
import com.intellij.lang.javascript.psi.resolve.ResultSink
import com.intellij.psi.PsiElement

internal class ActionScriptPsiExtensionsNoOp : ActionScriptPsiExtensions {

  override fun findClassFromNamespace(qname: String, context: PsiElement): PsiElement? = null

  /**
   * Reports no missing import even when element, importElement or place is null, since no argument
   * is read.
   */
  override fun checkActionScriptQualifiedNameHasNecessaryImport(element: PsiElement?, importElement: JSElement?, placeTopParent: PsiElement?, place: PsiElement?, name: String)
    : Pair<JSElement, JSResolveResult.ProblemKind>? = null

  override fun newDuplicateCheckProcessor(name: String, place: PsiElement, scope: PsiElement?, decl: PsiElement): JSSinkResolveProcessor? = null

  override fun newCollectMembersToImplementProcessor(sink: ResultSink): JSSinkResolveProcessor? = null

  override fun calcNamespaceId(attributeList: JSAttributeList, namespace: String, element: PsiElement): String? = null

  override fun calcNamespaceReference(element: JSElement): String? = null

}
