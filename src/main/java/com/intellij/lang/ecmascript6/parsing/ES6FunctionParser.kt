package com.intellij.lang.ecmascript6.parsing

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.parsing.FunctionParser

open class ES6FunctionParser<T : ES6Parser>(parser: T) : FunctionParser<T>(parser) {
  /** Decorators of a parameter, as in `foo(@Inject @Optional bar) {}`. */
  override fun parseParameterModifiers() {
    if (builder.tokenType !== JSTokenTypes.AT) return
    val attributes = builder.mark()
    while (builder.tokenType === JSTokenTypes.AT) parser.statementParser.parseDecorator()
    attributes.done(JSElementTypes.ATTRIBUTE_LIST)
  }
}
