@file:JvmName("JSSymbolPsiContext")
package com.intellij.javascript

import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.model.Symbol
import com.intellij.psi.PsiElement

/**
 * The JavaScript element the symbol stands for, or null when it is no element of a JavaScript dialect.
 */
fun Symbol.jsPsiContext(): PsiElement? =
  (this as? PsiElement)?.takeIf { it.isValid && it.language is JSLanguageDialect }
