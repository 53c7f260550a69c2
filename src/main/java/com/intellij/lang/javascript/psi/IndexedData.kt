/*
 * Bundles generic-id sets and flags, with defaults so that callers pass only the values that
 * differ.
 */
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.types.JSTypeGenericId

class IndexedData(
  val generics: Set<JSTypeGenericId> = emptySet(),
  val declaredGenerics: Set<JSTypeGenericId> = emptySet(),
  val unexpandedTypes: Boolean = false,
  val applyingGenerics: Boolean = false,
  val simpleNested: Boolean = true
)
