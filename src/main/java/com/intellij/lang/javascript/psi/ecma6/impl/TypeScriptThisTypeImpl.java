/*
 * Computes the type of `this` written as a type, tying it to the nearest enclosing class by its
 * qualified name.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * `this` as a type: the type of the enclosing class.
 */
public class TypeScriptThisTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptThisType>> implements TypeScriptThisType {
  public TypeScriptThisTypeImpl(@NotNull ASTNode node) {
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
    // The nearest enclosing class along the context chain, or null when the type is outside any
    // class.
    JSClass owner = PsiTreeUtil.getContextOfType(this, JSClass.class);
    // the class by its name: its record holds this type again
    String name = owner != null ? owner.getQualifiedName() : null;
    // With no class or no qualified name, the this type gets a null inner type instead of failing.
    // Otherwise it wraps a named type built from the class name, so a class named `a.Foo` gives
    // the named type `a.Foo`.
    return new TypeScriptGenericThisTypeImpl(source, name != null ? JSNamedTypeFactory.createType(name, source, JSContext.INSTANCE) : null);
  }
}
