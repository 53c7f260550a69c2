/*
 * Walks the direct children of an array pattern and hands out its parts in source order. Callers
 * can get the plain elements, the elements together with the rest element and empty expressions,
 * or the rest element alone. Each call rescans the children and builds a fresh array, so the
 * result follows the current tree.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSEmptyExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The array pattern `[a, , b = 1, ...rest]`.
 */
public final class JSDestructuringArrayImpl extends JSStubElementImpl<JSStubElement<JSDestructuringArray>> implements JSDestructuringArray {
  public JSDestructuringArrayImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSDestructuringArray(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * The elements before the rest element: variables, nested patterns and holes.
   */
  @Override
  public JSInitializerOwner @NotNull [] getElements() {
    List<JSInitializerOwner> elements = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Keeps only initializer-owner children, so commas, brackets and whitespace drop out.
      if (child instanceof JSInitializerOwner element) elements.add(element);
    }
    return elements.toArray(new JSInitializerOwner[0]);
  }

  @Override
  public JSElement @NotNull [] getElementsWithRest() {
    List<JSElement> elements = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Besides initializer owners, empty expressions and the rest element are also admitted, in
      // the order they appear.
      if (child instanceof JSInitializerOwner || child instanceof JSDestructuringArrayRestElement || child instanceof JSEmptyExpression) {
        elements.add((JSElement)child);
      }
    }
    // A pattern with no matching children gives the shared empty array.
    return elements.toArray(JSElement.EMPTY_ARRAY);
  }

  @Override
  public @Nullable JSDestructuringArrayRestElement getRestElement() {
    // Returns the first rest element child met, or null when the pattern has none.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSDestructuringArrayRestElement rest) return rest;
    }
    return null;
  }
}
