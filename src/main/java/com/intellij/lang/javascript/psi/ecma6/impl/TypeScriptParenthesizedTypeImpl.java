/*
 * Computes the type of a parenthesized type from the type of its inner type element, read from the
 * stub or the PSI. Visitors treat it as an ordinary TypeScript type.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * `(Type)`: the type inside the parentheses.
 */
public class TypeScriptParenthesizedTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptParenthesizedType>> implements TypeScriptParenthesizedType {
  public TypeScriptParenthesizedTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Dispatches to the generic visitTypeScriptType, not to a parentheses-specific callback.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptType(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @NotNull JSType calculateType() {
    TypeScriptType inner = TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
    JSType type = inner != null ? inner.calculateType() : null;
    // A missing inner element, or an inner type that computes to null, falls back to any built
    // from this element's source, so the result is never null.
    return type != null ? type : JSAnyType.get(JSTypeSourceFactory.createTypeSource(this, true));
  }
}
