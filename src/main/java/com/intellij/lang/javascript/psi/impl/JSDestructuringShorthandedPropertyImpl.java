/*
 * Derives everything for a shorthand entry from its variable child. The property's name identifier
 * is that variable's name identifier, so renaming the property rewrites the variable's name token
 * too.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The shorthand `{name}` or `{name = default}`: the property and the variable share the name.
 */
public final class JSDestructuringShorthandedPropertyImpl extends JSDestructuringPropertyBase implements JSDestructuringShorthandedProperty {
  public JSDestructuringShorthandedPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable PsiElement getNameIdentifierForPropertyOrNestedElement() {
    // Without a variable child the property has no name, and renaming does nothing.
    JSVariable variable = getDestructuringElement();
    return variable != null ? variable.getNameIdentifier() : null;
  }

  @Override
  public @Nullable JSVariable getDestructuringElement() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Takes the first variable child in source order, or null when there is none.
      if (child instanceof JSVariable variable) return variable;
    }
    return null;
  }
}
