/*
 * Intercepts primary expressions that begin with class, @ or import before the base parser sees
 * them. Decorators and class bodies are delegated to the statement parser, so declarations and
 * expressions share one grammar. Every other token goes to the base parsePrimaryExpression.
 */
package com.intellij.lang.ecmascript6.parsing

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.parsing.ExpressionParser

/**
 * Adds class expressions, decorated class expressions, dynamic `import(...)` and `import.meta`.
 */
open class ES6ExpressionParser<T : ES6Parser>(parser: T) : ExpressionParser<T>(parser) {

  override fun parsePrimaryExpression(): Boolean {
    val tokenType = builder.tokenType
    if (tokenType === JSTokenTypes.CLASS_KEYWORD || tokenType === JSTokenTypes.AT) {
      val marker = builder.mark()
      // The attribute list is opened even when there are no decorators, so a class expression
      // always has one as its first child.
      val attributes = builder.mark()
      while (builder.tokenType === JSTokenTypes.AT) {
        parser.statementParser.parseDecorator()
      }
      attributes.done(JSElementTypes.ATTRIBUTE_LIST)
      // For decorators with no class after them, such as `@a 1`, the error is reported and the
      // outer marker is dropped while the finished attribute list stays. The method still returns
      // true because tokens were consumed.
      if (builder.tokenType !== JSTokenTypes.CLASS_KEYWORD) {
        parser.error("javascript.parser.message.expected.class")
        marker.drop()
        return true
      }
      parser.statementParser.parseClass(marker, true, true)
      return true
    }
    if (tokenType === JSTokenTypes.IMPORT_KEYWORD) {
      val marker = builder.mark()
      builder.advanceLexer()
      // For `import.meta`, any identifier name after the dot is accepted, and a missing one is
      // reported but still yields a META_PROPERTY node.
      if (builder.tokenType === JSTokenTypes.DOT) {
        builder.advanceLexer()
        if (parser.isIdentifierName(builder.tokenType)) parser.advanceAsIdentifier() else parser.error("javascript.parser.message.expected.name")
        marker.done(JSElementTypes.META_PROPERTY)
        return true
      }
      // For `import(...)`, a missing parenthesis is reported, yet the node is still finished as
      // IMPORT_CALL.
      if (builder.tokenType === JSTokenTypes.LPAR) {
        parseArgumentList()
      }
      else {
        parser.error("javascript.parser.message.expected.lparen")
      }
      marker.done(JSElementTypes.IMPORT_CALL)
      return true
    }
    return super.parsePrimaryExpression()
  }
}
