/*
 * Factory that returns a new lazily parsed block statement element type for each call, carrying
 * the dialect and the async and generator flags.
 */
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.psi.tree.IElementType

class JSBlockStatementElementTypeFactoryImpl : JSBlockStatementElementTypeFactory {
  override fun create(language: JSLanguageDialect, isAsyncContext: Boolean, isGeneratorContext: Boolean): IElementType {
    return JSBlockStatementLazyElementType(language, isAsyncContext, isGeneratorContext)
  }
}
