/*
 * Builds PSI for this type nodes, wrapping each node in a new TypeScriptThisTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptThisTypeImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptThisTypeElementType extends TypeScriptTypeElementType<TypeScriptThisType> {
  public TypeScriptThisTypeElementType() {
    super("THIS_TYPE");
  }

  /**
   * The narrowed return type exposes TypeScriptThisType directly, and the result is never null.
   */
  @Override
  public @Nullable TypeScriptThisType construct(@NotNull ASTNode node) {
    return new TypeScriptThisTypeImpl(node);
  }
}
