/*
 * Keeps a deprecated alias to the TypeScript variable element type.
 */
package com.intellij.lang.typescript

import com.intellij.lang.javascript.psi.JSElementType
import com.intellij.lang.javascript.psi.JSVariable

import kotlin.ReplaceWith
import kotlin.jvm.JvmField

interface TypeScriptStubElementTypes {
  companion object InternalTypeScriptStubElementTypesCompanion {
    @JvmField
    @Deprecated(
      message = "Moved to TypeScriptElementTypes",
      replaceWith = ReplaceWith("TypeScriptElementTypes.TYPESCRIPT_VARIABLE"))
    /**
     * Holds the same object as TypeScriptElementTypes.TYPESCRIPT_VARIABLE, so code using the old
     * name gets an identical element type.
     */
    val TYPESCRIPT_VARIABLE: JSElementType<JSVariable> = TypeScriptElementTypes.TYPESCRIPT_VARIABLE
  }
}
