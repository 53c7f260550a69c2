/*
 * Gives every child of a binary expression one shared alignment when
 * ALIGN_MULTILINE_BINARY_OPERATION is set. Callers obtain instances through getInstance, passing
 * the factory used for the enclosing expression. Nested binaries with the same operator sign keep
 * one alignment, while a different sign starts a new one.
 */
package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSBinaryOperatorAlignmentFactory implements ASTNodeBasedAlignmentFactory {
  private final IElementType myOperatorType;
  private final CommonCodeStyleSettings myJSCommonSettings;
  private final Alignment myAlignment;

  public static @Nullable JSBinaryOperatorAlignmentFactory getInstance(@NotNull ASTNode binaryExpression,
                                                                       @Nullable ASTNodeBasedAlignmentFactory currentFactory,
                                                                       @NotNull CommonCodeStyleSettings jsCommonSettings) {
    IElementType binaryOperatorType = getBinaryOperatorType(binaryExpression);

    // For `a + b + c` the inner `a + b` has the same sign as the outer expression, so the outer
    // factory is returned. In `a + b * c` the `b * c` node gets a fresh factory. Non-binary nodes
    // yield a null type, which matches another null.
    if (currentFactory instanceof JSBinaryOperatorAlignmentFactory) {
      IElementType currentType = ((JSBinaryOperatorAlignmentFactory)currentFactory).myOperatorType;
      if (currentType == binaryOperatorType) {
        return ((JSBinaryOperatorAlignmentFactory)currentFactory);
      }
    }

    return new JSBinaryOperatorAlignmentFactory(binaryExpression, jsCommonSettings);
  }

  private JSBinaryOperatorAlignmentFactory(@NotNull ASTNode binaryExpression, @NotNull CommonCodeStyleSettings jsCommonSettings) {
    myAlignment = Alignment.createAlignment();
    myOperatorType = getBinaryOperatorType(binaryExpression);
    myJSCommonSettings = jsCommonSettings;
  }

  @Override
  public Alignment getAlignment(@NotNull ASTNode child) {
    if (myJSCommonSettings.ALIGN_MULTILINE_BINARY_OPERATION) {
      ASTNode parent = child.getTreeParent();
      if (parent != null && parent.getElementType() == JSElementTypes.BINARY_EXPRESSION) {
        return myAlignment;
      }
    }
    return null;
  }

  /**
   * Null when the node's PSI is not a JSBinaryExpression.
   */
  private static @Nullable IElementType getBinaryOperatorType(ASTNode node) {
    if (node.getPsi() instanceof JSBinaryExpression) {
      return ((JSBinaryExpression)node.getPsi()).getOperationSign();
    }
    return null;
  }
}
