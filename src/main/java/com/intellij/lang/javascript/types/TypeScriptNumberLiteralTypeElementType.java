/*
 * Creates PSI for number literal type nodes by wrapping each node in a new
 * TypeScriptNumberLiteralTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNumberLiteralType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptNumberLiteralTypeImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptNumberLiteralTypeElementType extends TypeScriptTypeElementType<TypeScriptNumberLiteralType> {
  public TypeScriptNumberLiteralTypeElementType() {
    super("NUMBER_LITERAL_TYPE");
  }

  /**
   * The return type is narrowed to TypeScriptNumberLiteralType, so callers get the specific
   * interface without a cast; the result is never null.
   */
  @Override
  public @Nullable TypeScriptNumberLiteralType construct(@NotNull ASTNode node) {
    return new TypeScriptNumberLiteralTypeImpl(node);
  }
}
