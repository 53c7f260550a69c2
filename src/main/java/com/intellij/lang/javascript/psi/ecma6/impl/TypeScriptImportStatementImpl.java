package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSQualifiedNamedElementBaseImpl;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `import name = require("module")` or `import name = a.b.c`.
 */
public class TypeScriptImportStatementImpl extends JSQualifiedNamedElementBaseImpl<JSQualifiedStub<TypeScriptImportStatement>> implements TypeScriptImportStatement {
  public TypeScriptImportStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptImportStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    ASTNode keyword = getNode().findChildByType(JSTokenTypes.IMPORT_KEYWORD);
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
  public @Nullable TypeScriptExternalModuleReference getExternalModuleReference() {
    return findChildByClass(TypeScriptExternalModuleReference.class);
  }

  @Override
  public @Nullable TypeScriptEntityName getInternalModuleReference() {
    return findChildByClass(TypeScriptEntityName.class);
  }

  @Override
  public @NotNull Collection<PsiElement> findReferencedElements() {
    TypeScriptExternalModuleReference external = getExternalModuleReference();
    if (external != null) return external.multiResolve();
    TypeScriptEntityName internal = getInternalModuleReference();
    List<PsiElement> result = new ArrayList<>();
    if (internal != null) {
      for (ResolveResult resolveResult : internal.multiResolve(false)) {
        if (resolveResult.getElement() != null) result.add(resolveResult.getElement());
      }
    }
    return result;
  }
}
