/*
 * Literal boolean type node whose value is read from its own source text.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptBooleanLiteralType;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Literal type `true` or `false`.
 */
public final class TypeScriptBooleanLiteralTypeImpl extends TypeScriptLiteralTypeBase implements TypeScriptBooleanLiteralType {
  public TypeScriptBooleanLiteralTypeImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull JSType calculateType() {
    // Only text equal to true after trimming gives the true literal; false, or any other text,
    // gives the false literal.
    return new JSBooleanLiteralTypeImpl("true".equals(getText().trim()), false, JSTypeSourceFactory.createTypeSource(this, true));
  }
}
