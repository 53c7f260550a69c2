/*
 * Element type for union and intersection type nodes. It uses the debug name
 * UNION_OR_INTERSECTION_TYPE, so a single element type serves both kinds. construct wraps each
 * node in TypeScriptUnionOrIntersectionTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptUnionOrIntersectionTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptUnionOrIntersectionTypeElementType extends TypeScriptTypeElementType<TypeScriptUnionOrIntersectionType> {

  public TypeScriptUnionOrIntersectionTypeElementType() {
    super("UNION_OR_INTERSECTION_TYPE");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptUnionOrIntersectionTypeImpl(node);
  }

}
