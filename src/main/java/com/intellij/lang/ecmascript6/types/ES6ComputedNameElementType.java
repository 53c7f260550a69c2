/*
 * Element type named COMPUTED_NAME whose construct wraps each AST node in a new
 * ES6ComputedNameImpl; the debug name is fixed, so callers make it with no arguments.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.impl.ES6ComputedNameImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6ComputedNameElementType extends JSElementType<ES6ComputedName> {
  public ES6ComputedNameElementType() {
    super("COMPUTED_NAME");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ComputedNameImpl(node);
  }
}
