/*
 * Computes a union or intersection type from the types of its direct type children, choosing the
 * kind by whether an `&` token is present.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * `A | B` or `A & B`.
 */
public class TypeScriptUnionOrIntersectionTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptUnionOrIntersectionType>>
  implements TypeScriptUnionOrIntersectionType {
  public TypeScriptUnionOrIntersectionTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptType(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  private boolean isUnionType() {
    // Any direct `&` token makes it an intersection; anything else, including an element with no
    // operator at all, counts as a union.
    return getNode().findChildByType(com.intellij.lang.javascript.JSTokenTypes.AND) == null;
  }

  @Override
  public @NotNull JSType calculateType() {
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(this, true);
    List<JSType> types = new ArrayList<>();
    for (TypeScriptType type : getChildrenTypes()) {
      // Member types that compute to null are dropped, so the factory may get fewer members than
      // there are children.
      JSType jsType = type.calculateType();
      if (jsType != null) types.add(jsType);
    }
    // Example: `A & B` has an `&` child, so [A, B] goes to the intersection factory, while `A | B
    // | C` goes to the union factory with three members. The two factories take the source and the
    // list in opposite order.
    return isUnionType() ? JSCompositeTypeFactory.createUnionType(source, types) : JSCompositeTypeFactory.createIntersectionType(types, source);
  }

  private @NotNull List<TypeScriptType> getChildrenTypes() {
    List<TypeScriptType> types = new ArrayList<>();
    // Only direct children are collected, so a nested union or intersection child counts as one
    // member and computes its own type.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptType type) types.add(type);
    }
    return types;
  }
}
