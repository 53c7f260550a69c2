/*
 * Lists the type arguments of a type or call by collecting its type declaration children.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The type arguments `<A, B>` of a type or a call.
 */
public class TypeScriptTypeArgumentListImpl extends JSStubElementImpl<JSStubElement<TypeScriptTypeArgumentList>> implements TypeScriptTypeArgumentList {
  public TypeScriptTypeArgumentListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public JSTypeDeclaration @NotNull [] getTypeArguments() {
    List<JSTypeDeclaration> arguments = new ArrayList<>();
    // Every direct child that is a type declaration is taken, in source order; other children are
    // skipped.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSTypeDeclaration argument) arguments.add(argument);
    }
    // For an empty list, toArray returns the shared EMPTY_ARRAY passed in, since a zero-length
    // array already fits zero elements.
    return arguments.toArray(JSTypeDeclaration.EMPTY_ARRAY);
  }
}
