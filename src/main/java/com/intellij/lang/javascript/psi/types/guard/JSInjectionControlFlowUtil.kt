/*
 * Marks a JSFile with a Unit user-data flag and tests for it. Any other PsiElement, and any file
 * not marked, reports false.
 */
@file:JvmName("JSInjectionControlFlowUtil")

package com.intellij.lang.javascript.psi.types.guard

import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement

private val CFG_AWARE_INJECTED_FILE: Key<Unit> = Key.create("CFG_AWARE_INJECTED_FILE")

fun JSFile.markAsCfgAwareInjectedFile() {
  putUserData(CFG_AWARE_INJECTED_FILE, Unit)
}

fun PsiElement.isCfgAwareInjectedFile(): Boolean {
  return this is JSFile && getUserData(CFG_AWARE_INJECTED_FILE) == Unit
}
