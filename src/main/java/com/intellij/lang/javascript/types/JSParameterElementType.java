/*
 * Element type for formal parameters, named FORMAL_PARAMETER by default, whose construct wraps
 * each node in a new JSParameterImpl and which keeps parameters out of the symbol index.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.impl.JSParameterImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class JSParameterElementType extends JSElementType<JSParameter> {
  public JSParameterElementType() {
    this("FORMAL_PARAMETER");
  }

  /**
   * Public, so a caller may register the same behaviour under another name.
   */
  public JSParameterElementType(String name) {
    super(name);
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSParameterImpl(node);
  }

  /**
   * The result is false for every parameter, whatever its content, unless a subclass overrides
   * this.
   */
  @Override
  public boolean shouldIndexSymbol(@NotNull JSParameter psi) {
    // do not index parameters
    return false;
  }
}
