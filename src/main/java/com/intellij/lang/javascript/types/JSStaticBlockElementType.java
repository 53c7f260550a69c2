/*
 * Element type for class static blocks: under the debug name STATIC_BLOCK it wraps each AST node
 * of this type in a JSStaticBlockImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSStaticBlock;
import com.intellij.lang.javascript.psi.impl.JSStaticBlockImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSStaticBlockElementType extends JSElementType<JSStaticBlock> {
  public JSStaticBlockElementType() {
    super("STATIC_BLOCK");
  }

  /**
   * Each call builds a new wrapper around the given node and never returns null.
   */
  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new JSStaticBlockImpl(node);
  }
}
