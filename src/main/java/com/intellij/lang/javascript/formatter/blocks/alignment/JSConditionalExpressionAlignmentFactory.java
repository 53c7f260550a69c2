/*
 * Aligns the parts of a ternary when ALIGN_MULTILINE_TERNARY_OPERATION is set. Children whose type
 * is in the supplied token set share one alignment, and the `?` and `:` tokens share a second one
 * created as a child of the first. All children queried through one instance share these two
 * alignments.
 */
package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class JSConditionalExpressionAlignmentFactory implements ASTNodeBasedAlignmentFactory {
  private final CommonCodeStyleSettings mySettings;

  private final TokenSet myPartsTokenSet;
  private final Alignment myAlignment1;
  private final Alignment myAlignment2;

  public JSConditionalExpressionAlignmentFactory(CommonCodeStyleSettings settings, TokenSet partsTokenSet) {
    mySettings = settings;
    myPartsTokenSet = partsTokenSet;

    myAlignment1 = Alignment.createAlignment();
    myAlignment2 = Alignment.createChildAlignment(myAlignment1);

  }

  @Override
  public Alignment getAlignment(@NotNull ASTNode child) {

    if (!mySettings.ALIGN_MULTILINE_TERNARY_OPERATION) return null;
    IElementType childElementType = child.getElementType();

    // The token-set test comes first, so a type that is both a part and an operator token gets the
    // part alignment.
    if (myPartsTokenSet.contains(childElementType)) {
      return myAlignment1;
    }
    else if (childElementType == JSTokenTypes.COLON || childElementType == JSTokenTypes.QUEST) {
      return myAlignment2;
    }
    return null;
  }

}
