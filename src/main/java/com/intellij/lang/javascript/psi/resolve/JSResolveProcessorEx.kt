/*
 * Declares the extra switches and queries a resolve processor offers while scopes are walked. They
 * cover whether hierarchy, statics, members, packages and ActionScript implicits are processed,
 * type and local-resolve modes, the place being resolved, visited-class checks and values used for
 * imports. Only the contract is declared here; every behavior comes from implementers.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor
import com.intellij.psi.PsiElement

interface JSResolveProcessorEx : JSResolveProcessor {
  var isToProcessHierarchy: Boolean
  fun needPackages(): Boolean
  val isEncounteredDynamicClasses: Boolean
  fun setWalkingUpTree(b: Boolean): Boolean
  fun setToSkipClassDeclarationsOnce(b: Boolean)
  var isProcessStatics: Boolean
  fun configureClassScope(where: JSClass?)
  fun skipTopLevelItems(): Boolean
  fun lookingForUseNamespaces(): Boolean
  fun setAllowUnqualifiedStaticsFromInstance(allowedUnqualifiedStaticsFromInstance: Boolean)
  fun setTypeName(typeName: String?)
  fun needTopLevelClassName(name: String?): Boolean
  val processingOptions: ResolveProcessor.ProcessingOptions
  fun getPlace(): PsiElement?
  var isToProcessActionScriptImplicits: Boolean
  var isLocalResolve: Boolean
  val isForceImportsForPlace: Boolean
  val isToSkipClassDeclarationOnce: Boolean
  fun checkVisited(cls: JSClass): Boolean
  val qualifiedNameToImport: String?
  fun needsAllVariants(): Boolean
  var isToProcessMembers: Boolean
  var isTypeContext: Boolean
}
