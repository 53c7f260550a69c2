package com.intellij.lang.javascript.index

import com.intellij.psi.PsiElement

/**
 * Takes the elements of a package found by [JSPackageIndexSupport]; false stops the search.
 */
fun interface PackageElementsProcessor {
  /**
   * True asks for the next element; the search ends at the first false.
   */
  fun process(element: PsiElement): Boolean
}
