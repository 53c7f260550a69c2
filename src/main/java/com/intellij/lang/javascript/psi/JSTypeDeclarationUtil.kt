/*
 * Extension properties on type declarations for their presentable text and for detecting the any
 * type.
 */
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType
import com.intellij.psi.util.elementType

val JSTypeDeclaration.presentableTypeText: String
  get() = calculateType().getTypeText(JSType.TypeTextFormat.PRESENTABLE)


val JSTypeDeclaration.isAny: Boolean
  get() {
    // Only single types whose first child is the any keyword qualify, so other declaration kinds,
    // such as unions, give false.
    return this is TypeScriptSingleType && this.getFirstChild()?.elementType == JSTokenTypes.ANY_KEYWORD
  }
