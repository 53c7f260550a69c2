/*
 * Declares an application service that hands out untyped objects for module-reference tracking:
 * three per scope element and one per project. getInstance asserts backend mode before looking up
 * whatever implementation is registered for the interface.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.idea.AppModeAssertions
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

interface JSModuleReferenceContributorSupport {
  fun getModuleNameIndexModificationTracker(scopeElement: PsiElement): Any
  fun getProjectRootDependency(project: Project): Any
  fun getSideEffectImportIndexModificationTracker(scopeElement: PsiElement): Any
  fun getES6ImportDeclarationPartIndexModificationTracker(scopeElement: PsiElement): Any
  companion object {
    @JvmStatic
    fun getInstance(): JSModuleReferenceContributorSupport {
      AppModeAssertions.assertBackend(true)
      return service<JSModuleReferenceContributorSupport>()
    }
  }
}
