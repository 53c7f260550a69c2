package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.types.JSEmbeddedContentElementType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Script embedded in another file or in markup, such as the body of a script tag or an expression
 * between braces.
 */
public class JSEmbeddedContentImpl extends JSStubElementImpl<JSStubElement<JSEmbeddedContent>> implements JSEmbeddedContent {
  public JSEmbeddedContentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull IElementType getIElementType() {
    // Read from the AST node, not from a stub.
    return getNode().getElementType();
  }

  /**
   * The dialect that parses content of the given type: the one the type is bound to, else the
   * default language level.
   */
  public static @NotNull JSLanguageDialect getLanguageForParser(@NotNull IElementType type) {
    // Any other element type, or a type with no forced dialect, is parsed at the default language
    // level.
    JSLanguageDialect forced = type instanceof JSEmbeddedContentElementType contentType ? contentType.getForcedLanguage() : null;
    return forced != null ? forced : JSLanguageLevel.DEFAULT.getDialect();
  }
}
