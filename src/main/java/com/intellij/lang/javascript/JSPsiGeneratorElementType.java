/*
 * JS element type that also implements PsiGenerator; construct returns null for every node, so
 * this type builds no PSI element itself.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.types.PsiGenerator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class JSPsiGeneratorElementType extends JSElementType implements PsiGenerator<JSElement> {

  public JSPsiGeneratorElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }

  @Override
  public JSElement construct(@NotNull ASTNode node) {
    return null;
  }
}
