/*
 * Holds the list of type parameters for a declaration and makes them visible during name
 * resolution. getTypeParameters collects the type parameter children in order from the stub or the
 * tree, and processDeclarations feeds each one to the resolve processor.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterListStub;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptTypeParameterListImpl extends JSStubElementImpl<TypeScriptTypeParameterListStub> implements TypeScriptTypeParameterList {
  public TypeScriptTypeParameterListImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-JS visitors are sent straight to visitElement rather than through the inherited accept.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptTypeParameterList(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  public TypeScriptTypeParameterListImpl(TypeScriptTypeParameterListStub stub, IElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public boolean processDeclarations(@NotNull final PsiScopeProcessor processor,
                                     @NotNull final ResolveState state,
                                     final PsiElement lastParent,
                                     @NotNull final PsiElement place) {
    // Each parameter is offered regardless of lastParent or place, so a reference anywhere in the
    // list's scope sees every one of them.
    TypeScriptTypeParameter[] typeParameters = getTypeParameters();
    for (TypeScriptTypeParameter parameter : typeParameters) {
      // A false result from the processor means it wants to stop, so false is passed back at once
      // to end the caller's scope walk.
      if (!processor.execute(parameter, state)) return false;
    }

    return true;
  }

  @NotNull
  @Override
  public TypeScriptTypeParameter[] getTypeParameters() {
    // Returns an empty array when there are no parameters; the factory supplies the correctly
    // typed array.
    return getStubOrPsiChildren(TypeScriptElementTypes.TYPE_PARAMETER, TypeScriptTypeParameter.ARRAY_FACTORY);
  }
}
