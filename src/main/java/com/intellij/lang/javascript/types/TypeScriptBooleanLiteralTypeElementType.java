/*
 * Element type named "BOOLEAN_LITERAL_TYPE" that builds a TypeScriptBooleanLiteralTypeImpl per AST
 * node; construct declares the narrower TypeScriptBooleanLiteralType return, so callers get the
 * typed element without a cast.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptBooleanLiteralType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptBooleanLiteralTypeImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptBooleanLiteralTypeElementType extends TypeScriptTypeElementType<TypeScriptBooleanLiteralType> {
  public TypeScriptBooleanLiteralTypeElementType() {
    super("BOOLEAN_LITERAL_TYPE");
  }

  @Nullable
  @Override
  public TypeScriptBooleanLiteralType construct(@NotNull ASTNode node) {
    return new TypeScriptBooleanLiteralTypeImpl(node);
  }
}
