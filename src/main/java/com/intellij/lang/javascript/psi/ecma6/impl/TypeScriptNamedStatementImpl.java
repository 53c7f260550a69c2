/*
 * Shared base for TypeScript statements that declare one qualified name. getName,
 * getNameIdentifier, setName and getQualifiedName all work from the token returned by
 * findNameIdentifier, which subclasses override, often through findIdentifierAfter. The qualified
 * name puts the namespace computed from the tree in front of the name. Access defaults to public
 * when there is no attribute list, and the element always reports a static context and no class or
 * interface kind.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSQualifiedNamedElementBaseImpl;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A TypeScript statement that declares one name on the static side of its namespace: a type alias, an import alias or a
 * module.
 */
public abstract class TypeScriptNamedStatementImpl<T extends JSQualifiedStub<?>> extends JSQualifiedNamedElementBaseImpl<T> {
  protected TypeScriptNamedStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The first identifier after the keyword.
   */
  protected @Nullable ASTNode findIdentifierAfter(@NotNull IElementType keywordType) {
    // Only direct children are searched. Without the keyword the loop never runs and null is
    // returned; non-identifier tokens between the keyword and the name are skipped.
    ASTNode keyword = getNode().findChildByType(keywordType);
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
    // Raw token text is returned with no unquoting; TypeScriptModuleImpl overrides this to unquote
    // string names.
    return name != null ? name.getText() : null;
  }

  @Override
  public PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
    ASTNode name = findNameIdentifier();
    // Replaces the token in its parent with a new property-name node built for newName in the old
    // token's context. With no name token nothing changes, but this is still returned.
    if (name != null) name.getTreeParent().replaceChild(name, JSChangeUtil.createPropertyNameWithContext(newName, name));
    return this;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    return JSPsiImplUtils.calculateNamespace(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    // Always reported as not explicit; getNamespace derives the namespace from the tree through
    // calculateNamespace.
    return false;
  }

  @Override
  public @Nullable String getQualifiedName() {
    String name = getName();
    if (name == null) return null;
    JSQualifiedName namespace = getNamespace();
    // E.g. name B inside namespace A gives A.B; a null namespace leaves the bare name.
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

  public @Nullable JSAttributeList getAttributeList() {
    return JSUtils.getAttributeList(this);
  }
}
