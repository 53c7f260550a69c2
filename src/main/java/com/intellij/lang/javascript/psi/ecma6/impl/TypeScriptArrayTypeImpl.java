/*
 * Computes the array type of an element type node: visitors see it as a TypeScript type, and
 * calculateType wraps the computed element type in an array type that shares one type source.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * `Type[]`.
 */
public class TypeScriptArrayTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptArrayType>> implements TypeScriptArrayType {
  public TypeScriptArrayTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS visitors get the TypeScript type callback; any other visitor gets the generic element
    // callback.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptType(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @NotNull JSType calculateType() {
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(this, true);
    TypeScriptType elementTypeElement = TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
    JSType elementType = elementTypeElement != null ? elementTypeElement.calculateType() : null;
    // If no element type node or type is found, the element type falls back to any, giving an
    // array of any, so calculateType never returns null.
    return new com.intellij.lang.javascript.psi.types.JSArrayTypeImpl(elementType != null ? elementType : JSAnyType.get(source), source);
  }
}
