/*
 * Element type for TypeScript type alias nodes, built on JSElementType directly rather than on the
 * type-element base. Its PSI type is therefore TypeScriptTypeAlias, not a JSTypeDeclaration, and
 * construct wraps each node in a TypeScriptTypeAliasImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeAliasImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeAliasElementType extends JSElementType<TypeScriptTypeAlias> {

  public TypeScriptTypeAliasElementType() {
    super("TYPESCRIPT_TYPE_ALIAS");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeAliasImpl(node);
  }

}
