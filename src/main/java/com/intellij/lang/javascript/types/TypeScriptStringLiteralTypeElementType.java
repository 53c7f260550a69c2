/*
 * Creates PSI for string literal type nodes, each wrapped in a new
 * TypeScriptStringLiteralTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptStringLiteralTypeImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptStringLiteralTypeElementType extends TypeScriptTypeElementType<TypeScriptStringLiteralType> {
  public TypeScriptStringLiteralTypeElementType() {
    super("STRING_LITERAL_TYPE");
  }

  /**
   * Narrowing the return type to TypeScriptStringLiteralType lets callers skip a cast; a non-null
   * object is returned every time.
   */
  @Override
  public @Nullable TypeScriptStringLiteralType construct(@NotNull ASTNode node) {
    return new TypeScriptStringLiteralTypeImpl(node);
  }
}
