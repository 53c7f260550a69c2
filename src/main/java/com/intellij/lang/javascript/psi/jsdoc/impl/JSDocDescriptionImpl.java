/*
 * A doc-comment description node. Its plain text is rebuilt by walking its child tokens, and its
 * rendered text comes from a caller-supplied processor.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocDescription;
import com.intellij.lang.javascript.psi.jsdoc.JSDocDescriptionProcessor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The free text of a doc comment or of one of its tags.
 */
public final class JSDocDescriptionImpl extends JSElementImpl implements JSDocDescription {
  public JSDocDescriptionImpl(IElementType elementType) {
    super(elementType);
  }

  /**
   * The text with the comment's leading asterisks left out.
   */
  @Override
  public String getTextWithoutLeadingAsterisks() {
    StringBuilder result = new StringBuilder();
    // Walks only the direct children, in order. Whitespace goes through the asterisk-aware helper,
    // leading-asterisk tokens are dropped, and every other token is copied verbatim.
    for (ASTNode cur = getFirstChildNode(); cur != null; cur = cur.getTreeNext()) {
      IElementType elementType = cur.getElementType();
      if (elementType == JSDocTokenTypes.DOC_WHITESPACE) {
        result.append(JSDocumentationUtils.getWhitespaceTextAsterisksAware(cur));
      }
      else if (elementType != JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK) {
        result.append(cur.getText());
      }
    }
    // Trimming removes whitespace left at either end, such as the space that followed a dropped
    // asterisk on the first line.
    return result.toString().trim();
  }

  /**
   * The text as the processor renders it.
   */
  public @Nullable String getDescriptionText(@NotNull JSDocDescriptionProcessor processor) {
    // Formatting is entirely up to the processor, which may return null.
    return processor.process(this);
  }
}
