/*
 * Ties DESTRUCTURING_SHORTHANDED_PROPERTY nodes to JSDestructuringShorthandedPropertyImpl and,
 * like the plain property type, keeps their symbols out of indexing.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringShorthandedPropertyImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDestructuringShorthandedPropertyElementType extends JSElementType<JSDestructuringShorthandedProperty> {
  public JSDestructuringShorthandedPropertyElementType() {
    super("DESTRUCTURING_SHORTHANDED_PROPERTY");
  }

  @Override
  @Nullable
  public JSDestructuringProperty construct(@NotNull final ASTNode node) {
    return new JSDestructuringShorthandedPropertyImpl(node);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull JSDestructuringShorthandedProperty psi) {
    return false;
  }
}
