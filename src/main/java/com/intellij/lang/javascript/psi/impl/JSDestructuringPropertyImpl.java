/*
 * Finds the key and the target of a `key: pattern` entry by scanning its direct child nodes.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `key: pattern` in an object pattern, also `...rest`.
 */
public final class JSDestructuringPropertyImpl extends JSDestructuringPropertyBase {
  public JSDestructuringPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable PsiElement getNameIdentifierForPropertyOrNestedElement() {
    ASTNode colon = getNode().findChildByType(JSTokenTypes.COLON);
    // Only nodes before the colon are searched, so a name-like token in the value is never taken
    // for the key. Without a colon the whole child list is searched, because a null colon never
    // matches.
    for (ASTNode node = getNode().getFirstChildNode(); node != null && node != colon; node = node.getTreeNext()) {
      if (JSKeywordSets.PROPERTY_NAMES.contains(node.getElementType())) return node.getPsi();
    }
    return null;
  }

  @Override
  public @Nullable JSInitializerOwner getDestructuringElement() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // The first initializer-owner child is the target, such as `c` in `b: c`.
      if (child instanceof JSInitializerOwner element) return element;
    }
    return null;
  }
}
