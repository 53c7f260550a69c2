/*
 * Computes the type of a string literal type from the literal's inner text.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Literal type written as a string, `"text"`.
 */
public final class TypeScriptStringLiteralTypeImpl extends TypeScriptLiteralTypeBase implements TypeScriptStringLiteralType {
  public TypeScriptStringLiteralTypeImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull JSType calculateType() {
    String literal = getInnerText();
    // When getInnerText yields null the result falls back to the any type; otherwise the text
    // becomes a string literal type whose source is this element.
    return literal != null ? new JSStringLiteralTypeImpl(literal, false, JSTypeSourceFactory.createTypeSource(this, true)) : JSAnyType.get(this);
  }
}
