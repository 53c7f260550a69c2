/*
 * An expression that defines a qualified name and may own an initializer, exposing an inner
 * expression and a type, both nullable.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

import org.jetbrains.annotations.Nullable;

public interface JSDefinitionExpression extends JSExpression, JSQualifiedNamedElement, JSInitializerOwner {
  @Nullable JSExpression getExpression();

  @Nullable JSType getJSType();
}
