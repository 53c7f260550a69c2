/*
 * Element type for typeof type nodes, under the debug name TYPEOF_TYPE, in the type-element
 * family.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeofTypeImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeofTypeElementType extends TypeScriptTypeElementType<TypeScriptTypeofType> {

  public TypeScriptTypeofTypeElementType() {
    super("TYPEOF_TYPE");
  }

  /**
   * The return type is narrowed to TypeScriptTypeofTypeImpl, so callers holding this class get the
   * implementation type without a cast.
   */
  @Nullable
  @Override
  public TypeScriptTypeofTypeImpl construct(@NotNull ASTNode node) {
    return new TypeScriptTypeofTypeImpl(node);
  }

}
