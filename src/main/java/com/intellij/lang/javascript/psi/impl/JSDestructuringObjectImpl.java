/*
 * Lists the properties of an object pattern by keeping its direct property children in source
 * order. JS visitors are sent to the object-pattern callback. Each call rescans the children and
 * builds a new array, so nothing is cached.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The object pattern `{a, b: c, ...rest}`.
 */
public final class JSDestructuringObjectImpl extends JSStubElementImpl<JSStubElement<JSDestructuringObject>> implements JSDestructuringObject {
  public JSDestructuringObjectImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSDestructuringObject(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public JSDestructuringProperty @NotNull [] getProperties() {
    List<JSDestructuringProperty> properties = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // The type check drops commas, braces and whitespace. For `{a, b: c, ...rest}` this gives
      // three properties, because a rest entry is a property node with a `...` token.
      if (child instanceof JSDestructuringProperty property) properties.add(property);
    }
    // An empty pattern `{}` yields an empty array, never null.
    return properties.toArray(new JSDestructuringProperty[0]);
  }
}
