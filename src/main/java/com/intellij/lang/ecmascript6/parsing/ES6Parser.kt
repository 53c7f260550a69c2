package com.intellij.lang.ecmascript6.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.parsing.JavaScriptParser

/**
 * ECMAScript 2015 and later: modules, classes and decorators on top of the base parser.
 */
open class ES6Parser(dialect: JSLanguageDialect, builder: PsiBuilder) : JavaScriptParser(dialect, builder) {
  /**
   * Lazy, so each sub-parser, which takes this parser, is built only after construction.
   * Subclasses override these to add their own dialect's parsing.
   */
  override val expressionParser: ES6ExpressionParser<*> by lazy { ES6ExpressionParser(this) }
  override val statementParser: ES6StatementParser<*> by lazy { ES6StatementParser(this) }
  override val functionParser: ES6FunctionParser<*> by lazy { ES6FunctionParser(this) }
}
