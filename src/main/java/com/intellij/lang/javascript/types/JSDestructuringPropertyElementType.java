/*
 * Ties DESTRUCTURING_PROPERTY nodes to JSDestructuringPropertyImpl and keeps their symbols out of
 * indexing.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDestructuringPropertyElementType extends JSElementType<JSDestructuringProperty> {

  public JSDestructuringPropertyElementType() {
    super("DESTRUCTURING_PROPERTY");
  }

  @Override
  @Nullable
  public JSDestructuringProperty construct(@NotNull final ASTNode node) {
    // Returns a new, non-null wrapper typed as JSDestructuringProperty so callers need no cast.
    return new JSDestructuringPropertyImpl(node);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull JSDestructuringProperty psi) {
    return false;
  }
}
