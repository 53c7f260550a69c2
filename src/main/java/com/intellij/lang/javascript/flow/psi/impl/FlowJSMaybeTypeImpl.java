/*
 * PSI element for a Flow maybe type, which the type system sees as a union. accept sends JS
 * visitors to visitTypeScriptType, so code that visits TypeScript types handles this element too.
 * Other visitors get the generic visitElement.
 */
package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * The Flow maybe type `?Type`: the type, null or undefined.
 */
public class FlowJSMaybeTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptType>> implements TypeScriptType {
  public FlowJSMaybeTypeImpl(@NotNull ASTNode node) {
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
    // Example: ?string yields string | null | undefined, built from the inner type element. If
    // there is no inner element, or it yields no type, the result is any.
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(this, true);
    TypeScriptType inner = TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
    JSType type = inner != null ? inner.calculateType() : null;
    if (type == null) return JSAnyType.get(source);
    return JSCompositeTypeFactory.createUnionType(source, type, JSNamedTypeFactory.createNullType(source), JSNamedTypeFactory.createUndefinedType(source));
  }
}
