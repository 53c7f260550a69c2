/*
 * Models a throw statement built from an element type. The thrown value is the first expression
 * child, and visitors get visitJSThrowStatement. The static isFunctionExit walk is shared with
 * return statements to tell whether a statement leaves an enclosing function.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSStaticBlock;
import com.intellij.lang.javascript.psi.JSThrowStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSThrowStatementImpl extends JSStatementImpl implements JSThrowStatement {
  public JSThrowStatementImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    return findChildByClass(JSExpression.class);
  }

  @Override
  public boolean isValidFunctionExit() {
    return isFunctionExit(this);
  }

  /**
   * A throw leaves a function only when a function encloses it before a class, static block or
   * file does.
   */
  public static boolean isFunctionExit(@NotNull PsiElement element) {
    // Walks ancestors nearest first. In `class C { static { throw e; } }` the static block is met
    // before any function, so the answer is false. A throw inside a function nested in the class
    // returns true as soon as that function is reached.
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof JSFunction) return true;
      if (parent instanceof JSClass || parent instanceof JSStaticBlock || parent instanceof PsiFile) return false;
    }
    return false;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSThrowStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
