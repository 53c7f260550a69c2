/*
 * Computes the type of a type operator from its inner type element. Only `keyof` changes it,
 * turning it into a key-of type; without that keyword the inner type passes through.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSKeyofType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * `keyof Type`, `readonly Type` and `unique symbol`.
 */
public class TypeScriptTypeOperatorTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptTypeOperator>> implements TypeScriptTypeOperator {
  public TypeScriptTypeOperatorTypeImpl(@NotNull ASTNode node) {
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

  @Override
  public @NotNull JSType calculateType() {
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(this, true);
    // The inner type is looked up through the shared stub-or-PSI helper. A missing inner type, or
    // one whose type is null, gives the any type.
    TypeScriptType inner = TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
    JSType type = inner != null ? inner.calculateType() : null;
    if (type == null) return JSAnyType.get(source);
    // The `keyof` keyword is looked for only among direct child tokens: `keyof Foo` yields a
    // key-of type over Foo, while `readonly string[]` returns the string array type unchanged.
    if (getNode().findChildByType(JSTokenTypes.KEYOF_KEYWORD) != null) return new JSKeyofType(type, source);
    return type;
  }
}
