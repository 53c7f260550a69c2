/*
 * Gives the from clauses of import statements one shared alignment when ALIGN_IMPORTS is on. The
 * alignment lives in a field that is replaced whenever a from clause's statement starts a new
 * group. Clauses queried in document order therefore share one alignment until such a break, and
 * any other child gets null.
 */
package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class ES6ImportAlignmentFactory implements ASTNodeBasedAlignmentFactory {
  private final JSCodeStyleSettings myJSCodeStyleSettings;
  private Alignment myAlignment;

  public ES6ImportAlignmentFactory(JSCodeStyleSettings jsCodeStyleSettings) {
    myJSCodeStyleSettings = jsCodeStyleSettings;
    resetAlignment();
  }

  @Override
  public Alignment getAlignment(@NotNull ASTNode child) {
    IElementType childType = child.getElementType();
    if (myJSCodeStyleSettings.ALIGN_IMPORTS && childType == JSElementTypes.FROM_CLAUSE) {
      // A new group starts when JSVarStatementAlignmentFactory.getPreviousSiblingIfClose returns
      // null for the enclosing statement.
      if (shouldRestartAlignment(child.getTreeParent())) {
        resetAlignment();
      }
      return myAlignment;
    }
    return null;
  }

  private static boolean shouldRestartAlignment(@NotNull ASTNode statement) {
    return JSVarStatementAlignmentFactory.getPreviousSiblingIfClose(statement) == null;
  }

  private void resetAlignment() {
    myAlignment = Alignment.createAlignment(true);
  }
}
