/*
 * Turns a function type node into a JSFunctionTypeImpl by reading its parameter list and the type
 * after `=>`. calculateType walks each parameter, computes its declared type and records optional
 * and rest flags. The return type comes from getReturnTypeElement, which scans siblings after the
 * arrow. A missing return type becomes any, while a parameter without a type annotation keeps a
 * null type.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function type `(a: A, b?: B) => R`, also a constructor type `new (a: A) => R`.
 */
public class TypeScriptFunctionTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptFunctionType>> implements TypeScriptFunctionType {
  public TypeScriptFunctionTypeImpl(@NotNull ASTNode node) {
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

  /**
   * The type after the arrow.
   */
  private @Nullable TypeScriptType getReturnTypeElement() {
    // Without an `=>` child the loop starts at null and the method returns null, which
    // calculateType maps to any.
    ASTNode arrow = getNode().findChildByType(JSTokenTypes.EQGT);
    for (ASTNode node = arrow != null ? arrow.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      // Whitespace, comments and other non-type nodes after the arrow are skipped; the first
      // TypeScriptType sibling wins.
      if (node.getPsi() instanceof TypeScriptType type) return type;
    }
    return null;
  }

  @Override
  public @NotNull JSType calculateType() {
    // One type source, created from this element, is shared by the resulting function type and by
    // the any fallback.
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(this, true);
    List<JSParameterTypeDecorator> parameters = new ArrayList<>();
    JSParameterList list = findChildByClass(JSParameterList.class);
    if (list != null) {
      for (JSParameterListElement element : list.getParameters()) {
        // Elements that are not JSParameter have no type element here and are counted as not
        // optional.
        PsiElement typeElement = element instanceof JSParameter parameter ? parameter.getTypeElement() : null;
        // A missing type element, or one that is not a TypeScriptType, gives a null type.
        JSType type = typeElement instanceof TypeScriptType declared ? declared.calculateType() : null;
        boolean optional = element instanceof JSParameter parameter && parameter.isOptional();
        // The fourth argument is simply whether a type was found, so the parameter of `(a) => R`
        // becomes (null, false, false, false).
        parameters.add(new JSParameterTypeDecoratorImpl(type, optional, element.isRest(), type != null));
      }
    }
    TypeScriptType returnTypeElement = getReturnTypeElement();
    // With no return type element after the arrow, the return type falls back to any from the
    // shared source.
    JSType returnType = returnTypeElement != null ? returnTypeElement.calculateType() : JSAnyType.get(source);
    return new JSFunctionTypeImpl(source, parameters, returnType);
  }
}
