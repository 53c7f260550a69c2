package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.psi.tree.IElementType

/**
 * Makes the element type of a block statement of the given dialect and function context.
 */
interface JSBlockStatementElementTypeFactory {
  /**
   * The flags tell whether the block sits in an async or generator function. Each combination may
   * give a different type.
   */
  fun create(language: JSLanguageDialect, isAsyncContext: Boolean, isGeneratorContext: Boolean): IElementType
}
