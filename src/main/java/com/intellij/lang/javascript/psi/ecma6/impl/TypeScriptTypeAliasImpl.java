/*
 * Represents a type alias statement. It finds its name after the `type` keyword, its type
 * parameters and the type after `=`, and computes the aliased type on demand. During resolve it
 * decides what the alias exposes, depending on whether the lookup comes from inside or outside.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `type Name<T> = Type;`.
 */
public class TypeScriptTypeAliasImpl extends TypeScriptNamedStatementImpl<JSQualifiedStub<TypeScriptTypeAlias>> implements TypeScriptTypeAlias {
  public TypeScriptTypeAliasImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // The name is the identifier following the `type` keyword; null when none is found.
    return findIdentifierAfter(JSTokenTypes.TYPE_KEYWORD);
  }

  @Override
  public @Nullable TypeScriptTypeParameterList getTypeParameterList() {
    // Read through the stub when one exists, so resolve can reach the parameters without the
    // syntax tree.
    return getStubOrPsiChild(TypeScriptElementTypes.TYPE_PARAMETER_LIST);
  }

  /**
   * The type after `=`.
   */
  @Override
  public @Nullable TypeScriptType getTypeDeclaration() {
    ASTNode eq = getNode().findChildByType(JSTokenTypes.EQ);
    // Scanning starts after `=`, so a type inside the parameter list, such as a constraint, is
    // never taken. With no `=` the loop does not run and the result is null.
    for (ASTNode node = eq != null ? eq.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof TypeScriptType type) return type;
    }
    return null;
  }

  @Override
  public @Nullable JSType getParsedTypeDeclaration() {
    TypeScriptType type = getTypeDeclaration();
    // Null when the alias has no type after `=`, so callers must handle a missing aliased type.
    return type != null ? type.calculateType() : null;
  }

  /**
   * From inside, the type parameters are visible; from outside, the alias is.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // A null lastParent means the walk reached this statement from outside its subtree, so only
    // the alias itself is offered. The processor's false result stops the walk.
    if (lastParent == null) return processor.execute(this, state);
    TypeScriptTypeParameterList typeParameters = getTypeParameterList();
    // From inside, with no parameter list there is nothing to add. When the walk comes up from the
    // list itself it is not asked again; otherwise the list offers its parameters to the
    // processor.
    return typeParameters == null || typeParameters == lastParent || typeParameters.processDeclarations(processor, state, lastParent, place);
  }
}
