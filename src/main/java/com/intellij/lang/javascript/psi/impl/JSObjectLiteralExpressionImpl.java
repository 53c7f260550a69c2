/*
 * Models an object literal as an element with a namespace. Its properties are read from its direct
 * children in source order. It is public, uses the instance context and is never a class. Its
 * namespace is taken from the variable, property or assignment target it initializes when there is
 * one. It declares its properties to a name lookup only when the literal itself is passed as
 * lastParent.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `{a: 1, b, ...rest, m() {}}`.
 */
public class JSObjectLiteralExpressionImpl extends JSStubElementImpl<JSStubElement<JSObjectLiteralExpression>> implements JSObjectLiteralExpression {
  public JSObjectLiteralExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSObjectLiteralExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  public JSProperty @NotNull [] getProperties() {
    List<JSProperty> properties = new ArrayList<>();
    // Only direct children are collected, so properties of nested literals are not included.
    // Spreads are skipped here but kept by getPropertiesIncludingSpreads.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSProperty property) properties.add(property);
    }
    return properties.toArray(JSProperty.EMPTY_ARRAY);
  }

  @Override
  public @NotNull JSElement @NotNull [] getPropertiesIncludingSpreads() {
    List<JSElement> properties = new ArrayList<>();
    // Properties and spreads stay interleaved in source order, so `{...a, b: 1}` yields the spread
    // first and then b.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSProperty || child instanceof JSSpreadExpression) properties.add((JSElement)child);
    }
    return properties.toArray(JSElement.EMPTY_ARRAY);
  }

  @Override
  public @Nullable JSProperty findProperty(@NotNull String name) {
    // A linear scan in which the first of several same-named properties wins. Properties without a
    // name never match.
    for (JSProperty property : getProperties()) {
      if (name.equals(property.getName())) return property;
    }
    return null;
  }

  @Override
  public @Nullable JSProperty getFirstProperty() {
    // The same element as the first entry of getProperties, found without building the array.
    return findChildByClass(JSProperty.class);
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    return JSElementBase.ClassOrInterface.NONE;
  }

  @Override
  public @Nullable String getQualifiedName() {
    return null;
  }

  /**
   * The namespace of the element the literal initializes, else a namespace of its own.
   */
  @Override
  public @NotNull JSNamespace getJSNamespace() {
    // Without an initialized element, as for a literal passed straight as an argument, a namespace
    // is built for the literal itself.
    JSNamespace namespace = JSPsiImplUtils.getJSNamespaceFromInitializedElement(this);
    return namespace != null ? namespace : JSNamedTypeFactory.buildJSNamespace(this);
  }

  /**
   * As the scope of a qualified name (`ns.run`), the literal declares its properties.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // A walk up from inside the literal passes a child as lastParent and is ignored here, so its
    // properties are not visible as bare names within it.
    if (lastParent != this) return true;
    for (JSProperty property : getProperties()) {
      // Stops and reports false as soon as the processor asks to stop.
      if (!processor.execute(property, state)) return false;
    }
    return true;
  }

  @Override
  public @NotNull JSContext getJSContext() {
    return JSContext.INSTANCE;
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    return JSAttributeList.AccessType.PUBLIC;
  }
}
