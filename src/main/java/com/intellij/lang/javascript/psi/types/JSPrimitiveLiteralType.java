/*
 * Type of a primitive literal value; by default it widens to a named type built from
 * getPrimitiveTypeText, sharing this type's source and context.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

public interface JSPrimitiveLiteralType<TValue> extends JSType, JSLiteralType {
  @NotNull
  TValue getLiteral();

  @NotNull
  JSTypeContext getTypeContext();

  @NotNull
  @Override
  default JSType asPrimitiveType() {
    return JSNamedTypeFactory.createType(getPrimitiveTypeText(), getSource(), getTypeContext());
  }

  @NotNull
  String getPrimitiveTypeText();

  default @NotNull String getValueAsString() {
    // Default uses the primitive type text, not the literal value.
    return getPrimitiveTypeText();
  }
}
