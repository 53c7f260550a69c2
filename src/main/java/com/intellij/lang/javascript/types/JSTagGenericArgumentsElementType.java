/*
 * Embedded-expression element type for generic arguments written inside XML tags, registered as
 * XML_JS_GENERIC_ARG_SCRIPT.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.parsing.JavaScriptParser;

import org.jetbrains.annotations.NotNull;

public final class JSTagGenericArgumentsElementType extends JSEmbeddedExpressionElementTypeBase {
  public JSTagGenericArgumentsElementType() {
    super("XML_JS_GENERIC_ARG_SCRIPT");
  }

  /**
   * The chameleon's content is parsed as one type through the expression parser's embedded-type
   * mode, and the chameleon argument itself is not read.
   */
  @Override
  protected void doParseWithJSParser(final @NotNull ASTNode chameleon, final JavaScriptParser parser) {
    parser.getExpressionParser().parseTypeInEmbeddedTypeContext();
  }
}
