/*
 * Element type for the default part of a type parameter, under the debug name
 * TYPE_PARAMETER_DEFAULT. It extends JSElementType directly, and construct always wraps the node
 * in a new TypeScriptTypeParameterDefaultImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterDefault;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterDefaultImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeParameterDefaultElementType extends JSElementType<TypeScriptTypeParameterDefault> {

  public TypeScriptTypeParameterDefaultElementType() {
    super("TYPE_PARAMETER_DEFAULT");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeParameterDefaultImpl(node);
  }

}
