/*
 * Element type for type parameter lists under the debug name TYPE_PARAMETER_LIST. It is final and
 * extends JSElementType directly. construct wraps every node it receives in a new
 * TypeScriptTypeParameterListImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterListImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeParameterListElementType extends JSElementType<TypeScriptTypeParameterList> {

  public TypeScriptTypeParameterListElementType() {
    super("TYPE_PARAMETER_LIST");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeParameterListImpl(node);
  }

}
