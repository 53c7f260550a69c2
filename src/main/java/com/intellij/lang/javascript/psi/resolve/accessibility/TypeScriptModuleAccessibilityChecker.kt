/*
 * Decides whether a variable, function, class, enum, type alias or nested namespace reached by a
 * resolve is a namespace member that is not exported and is being used from outside that
 * namespace. checkImpl is a chain of early exits that each return null, meaning no problem. Only
 * when every exit is passed does it report JS_NEED_TO_BE_EXPORTED.
 */
package com.intellij.lang.javascript.psi.resolve.accessibility

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * Reports declarations of a namespace that are not exported when they are reached from outside it, as `N.x` for
 * `namespace N { const x = 1 }`. In ambient namespaces every declaration counts as exported.
 */
object TypeScriptModuleAccessibilityChecker : JSAccessibilityChecker() {
  /**
   * Applies to every resolve, in value and type contexts alike, and ignores the handler and
   * processor, either of which may be null.
   */
  override fun isAvailable(handler: AccessibilityProcessingHandler?, resolveProcessor: SinkResolveProcessor<*>?): Boolean = true

  override fun getSuitableClasses(): Array<Class<out JSElement>> = arrayOf(
    JSVariable::class.java, JSFunction::class.java, JSClass::class.java, TypeScriptEnum::class.java,
    TypeScriptTypeAlias::class.java, TypeScriptModule::class.java)

  override fun checkImpl(place: PsiElement?, element: PsiElement): JSResolveResult.ProblemKind? {
    // With no place of use there is nothing to compare the namespace against, so nothing is
    // reported.
    if (place == null) return null
    // The owning namespace must be the declaration's context or the context of that context; a
    // declaration nested any deeper is not checked.
    val module = element.context?.let { if (it is TypeScriptModule) it else it.context as? TypeScriptModule } ?: return null
    if (TypeScriptPsiUtil.isAmbientModule(module) || TypeScriptPsiUtil.hasImplicitExportForDeclarations(module)) return null
    // A declaration that is not a JSPsiElementBase counts as not exported here, so it goes on to
    // the place test.
    if ((element as? JSPsiElementBase)?.isExported == true) return null
    // Because strict is false, a place that is the namespace itself counts as inside, like any
    // place nested in it.
    if (PsiTreeUtil.isContextAncestor(module, place, false)) return null
    return JSResolveResult.ProblemKind.JS_NEED_TO_BE_EXPORTED
  }
}
