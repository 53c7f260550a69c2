/*
 * Aligns object and destructuring properties on the colon or on the value, in the mode the
 * subclass supplies. It also gives the opening brace of an object literal and the opening bracket
 * of an array literal the subclass's parent-literal alignment. One current property alignment is
 * shared across properties and replaced when a property is preceded by more than one line break,
 * so groups separated by a blank line align on their own. Children must be queried in document
 * order, and the subclass must create the first alignment before any query.
 */
package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.types.JSDestructuringPropertyElementType;
import com.intellij.lang.javascript.types.JSPropertyElementType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public abstract class JSAbstractPropertyAlignmentFactory implements ASTNodeBasedAlignmentFactory {
  private Alignment myCurrPropertyAlignment;

  /**
   * Alignment returned for the opening brace of an object literal or the opening bracket of an
   * array literal; it may be null.
   */
  protected abstract Alignment getParentLiteralAlignment();

  protected abstract int getAlignObjectProperties();

  @Override
  public Alignment getAlignment(@NotNull ASTNode child) {
    // 0: properties are not aligned
    if (getAlignObjectProperties() == 0) return null;

    IElementType childType = child.getElementType();
    ASTNode parent = child.getTreeParent();
    if (parent != null) {
      if (parent.getElementType() instanceof JSPropertyElementType ||
          parent.getElementType() == JSElementTypes.PROPERTY ||
          parent.getElementType() == JSElementTypes.DESTRUCTURING_PROPERTY
        ) {
        // Checked for every child, but shouldRestartAlignment returns false unless the child
        // starts at the property's own offset, so a new group begins at most once per property.
        if (shouldRestartAlignment(parent, child)) {
          createPropertyAlignment();
        }
        // 2: align on the colon
        if (getAlignObjectProperties() == 2 && childType == JSTokenTypes.COLON) {
          return myCurrPropertyAlignment;
        }
        // 1: align on the value
        if (getAlignObjectProperties() == 1 && 
            child == parent.getLastChildNode() && child != parent.getFirstChildNode()) {
          return myCurrPropertyAlignment;
        }
      }
      parent = child.getTreeParent();
      IElementType parentType = parent != null ? parent.getElementType() : null;
      if (parentType == JSElementTypes.OBJECT_LITERAL_EXPRESSION && childType == JSTokenTypes.LBRACE ||
          parentType == JSElementTypes.ARRAY_LITERAL_EXPRESSION && childType == JSTokenTypes.LBRACKET) {
        return getParentLiteralAlignment();
      }
    }
    return null;
  }

  protected void createPropertyAlignment() {
    myCurrPropertyAlignment = Alignment.createAlignment(true);
  }

  private static boolean isProperty(@NotNull ASTNode node) {
    IElementType type = node.getElementType();
    return type instanceof JSPropertyElementType || type instanceof JSDestructuringPropertyElementType;
  }

  private static boolean shouldRestartAlignment(@NotNull ASTNode property, @NotNull ASTNode child) {
    if (property.getTextRange().getStartOffset() != child.getTextRange().getStartOffset()) return false;

    if (!isProperty(property)) Logger.getInstance(JSAbstractPropertyAlignmentFactory.class).error("Not a property: " + property.getElementType());

    // The count carries over from the property's leading comments and whitespace into the
    // whitespace before it. For "\n\n" between two properties it reaches 2 and restarts the group.
    // A single "\n" reaches only 1, and the walk stops with false at the previous property.
    int lineBreaks = 0;

    for (ASTNode curr = property.getFirstChildNode(); curr != null && JSElementTypes.COMMENTS_AND_WHITESPACES.contains(curr.getElementType()); curr = curr.getTreeNext()) {
      lineBreaks += StringUtil.getLineBreakCount(curr.getText());
      if (lineBreaks > 1) return true;
    }

    for (ASTNode curr = property.getTreePrev(); curr != null; curr = curr.getTreePrev()) {
      if (isProperty(curr)) return false;

      if (curr.getPsi() instanceof PsiWhiteSpace) {
        lineBreaks += StringUtil.getLineBreakCount(curr.getText());
        if (lineBreaks > 1) return true;
      }
    }
    return false;
  }
}
