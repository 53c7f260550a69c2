package com.intellij.lang.ecmascript6.parsing

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.parsing.FunctionParser

open class ES6FunctionParser<T : ES6Parser>(parser: T) : FunctionParser<T>(parser) {
  /** Decorators of a parameter, as in `foo(@Inject @Optional bar) {}`, and the modifiers [isParameterModifier] takes. */
  override fun parseParameterModifiers() {
    // No list is made when nothing precedes the name, so a plain parameter gets no empty attribute
    // list.
    if (builder.tokenType !== JSTokenTypes.AT && !isParameterModifier()) return
    val attributes = builder.mark()
    // Decorators and modifiers may come in any order, until a token is neither.
    while (true) {
      if (builder.tokenType === JSTokenTypes.AT) {
        parser.statementParser.parseDecorator()
      }
      else if (isParameterModifier()) {
        builder.advanceLexer()
      }
      else {
        break
      }
    }
    attributes.done(JSElementTypes.ATTRIBUTE_LIST)
  }

  /** A modifier before a parameter's name; JavaScript has none. */
  protected open fun isParameterModifier(): Boolean = false
}
