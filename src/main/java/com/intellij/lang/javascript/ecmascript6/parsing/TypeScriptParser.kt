/*
 * Binds the TypeScript expression, statement, function and type sub-parsers to the ES6 parser;
 * each is built lazily on first use, after construction has finished, and the one-argument
 * constructor picks the TypeScript dialect.
 */
package com.intellij.lang.javascript.ecmascript6.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.ecmascript6.parsing.ES6Parser
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JavaScriptSupportLoader

/**
 * TypeScript, and with the TSX dialect TypeScript with JSX elements.
 */
open class TypeScriptParser(dialect: JSLanguageDialect, builder: PsiBuilder) : ES6Parser(dialect, builder) {
  constructor(builder: PsiBuilder) : this(JavaScriptSupportLoader.TYPESCRIPT, builder)

  override val expressionParser: TypeScriptExpressionParser by lazy { TypeScriptExpressionParser(this) }
  override val statementParser: TypeScriptStatementParser by lazy { TypeScriptStatementParser(this) }
  override val functionParser: TypeScriptFunctionParser by lazy { TypeScriptFunctionParser(this) }
  override val typeParser: TypeScriptPsiTypeParser<*> by lazy { TypeScriptPsiTypeParser(this) }
}
