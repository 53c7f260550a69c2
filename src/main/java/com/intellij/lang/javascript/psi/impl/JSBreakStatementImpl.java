/*
 * A tree element for a break statement that also holds the jump-target search in findJumpTarget,
 * whose isBreak flag decides whether a switch can be a target. The search reads an optional label
 * identifier from the statement. It then climbs parents until it meets a matching labeled
 * statement or, without a label, the nearest loop or switch.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBreakStatement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSBreakStatementImpl extends JSStatementImpl implements JSBreakStatement {
  public JSBreakStatementImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSStatement getStatementToBreak() {
    // true lets an enclosing switch count as a target.
    return findJumpTarget(this, true);
  }

  /**
   * The statement a break or continue leaves: the labeled statement of its label, else the
   * nearest loop, or for a break also the nearest switch. The search stops at functions.
   */
  static @Nullable JSStatement findJumpTarget(@NotNull JSStatementImpl jump, boolean isBreak) {
    // The first identifier child is taken as the label; with none, the jump is unlabeled.
    ASTNode labelNode = jump.getNode().findChildByType(JSTokenTypes.IDENTIFIER);
    String label = labelNode != null ? labelNode.getText() : null;
    for (PsiElement parent = jump.getParent(); parent != null; parent = parent.getParent()) {
      // The climb stops at a function, class or file boundary: `while (x) { function f() { break;
      // } }` gives null, because the loop lies outside the function.
      if (parent instanceof JSFunction || parent instanceof JSClass || parent instanceof JSFile) return null;
      if (label != null) {
        // With a label, loops and switches in between are passed over; only the labeled statement
        // whose label matches is returned.
        if (parent instanceof JSLabeledStatementImpl && label.equals(((JSLabeledStatementImpl)parent).getLabel())) {
          return (JSStatement)parent;
        }
      }
      else if (parent instanceof JSLoopStatement || isBreak && parent instanceof JSSwitchStatement) {
        // Without a label, the nearest loop wins, and a switch counts only when isBreak is true,
        // so with false a switch inside a loop is passed over and the loop is returned.
        return (JSStatement)parent;
      }
    }
    return null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSBreakStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
