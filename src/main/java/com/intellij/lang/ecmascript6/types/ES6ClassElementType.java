/*
 * Element type for ES6 class nodes: construct wraps each AST node in a new ES6ClassImpl, and the
 * caller chooses the debug name.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.impl.ES6ClassImpl;
import com.intellij.lang.javascript.types.JSClassElementTypeBase;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class ES6ClassElementType extends JSClassElementTypeBase<ES6Class> {
  public ES6ClassElementType(String debugName) {
    super(debugName);
  }

  /**
   * The class is not final, so subclasses such as the class expression type can override this to
   * build another PSI class.
   */
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ClassImpl(node);
  }
}
