package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSQualifiedNamedElementBaseImpl;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `type Name<T> = Type;`.
 */
public class TypeScriptTypeAliasImpl extends JSQualifiedNamedElementBaseImpl<JSQualifiedStub<TypeScriptTypeAlias>> implements TypeScriptTypeAlias {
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
    ASTNode keyword = getNode().findChildByType(JSTokenTypes.TYPE_KEYWORD);
    for (ASTNode node = keyword != null ? keyword.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getElementType() == JSTokenTypes.IDENTIFIER) return node;
    }
    return null;
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    ASTNode node = findNameIdentifier();
    return node != null ? node.getPsi() : null;
  }

  @Override
  public @Nullable String getName() {
    ASTNode name = findNameIdentifier();
    return name != null ? name.getText() : null;
  }

  @Override
  public PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
    ASTNode name = findNameIdentifier();
    if (name != null) name.getTreeParent().replaceChild(name, JSChangeUtil.createPropertyNameWithContext(newName, name));
    return this;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    return JSPsiImplUtils.calculateNamespace(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    return false;
  }

  @Override
  public @Nullable String getQualifiedName() {
    String name = getName();
    if (name == null) return null;
    JSQualifiedName namespace = getNamespace();
    return namespace != null ? namespace.getQualifiedName() + "." + name : name;
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    return JSElementBase.ClassOrInterface.NONE;
  }

  @Override
  public @NotNull JSContext getJSContext() {
    return JSContext.STATIC;
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    JSAttributeList attributeList = getAttributeList();
    return attributeList != null ? attributeList.getAccessType() : JSAttributeList.AccessType.PUBLIC;
  }

  @Override
  public @Nullable JSAttributeList getAttributeList() {
    return JSUtils.getAttributeList(this);
  }

  @Override
  public @Nullable TypeScriptTypeParameterList getTypeParameterList() {
    return getStubOrPsiChild(TypeScriptElementTypes.TYPE_PARAMETER_LIST);
  }

  /**
   * The type after `=`.
   */
  @Override
  public @Nullable TypeScriptType getTypeDeclaration() {
    ASTNode eq = getNode().findChildByType(JSTokenTypes.EQ);
    for (ASTNode node = eq != null ? eq.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof TypeScriptType type) return type;
    }
    return null;
  }

  @Override
  public @Nullable JSType getParsedTypeDeclaration() {
    TypeScriptType type = getTypeDeclaration();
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
    if (lastParent == null) return processor.execute(this, state);
    TypeScriptTypeParameterList typeParameters = getTypeParameterList();
    return typeParameters == null || typeParameters == lastParent || typeParameters.processDeclarations(processor, state, lastParent, place);
  }
}
