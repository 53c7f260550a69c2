/*
 * Treats an assignment target such as `a.b` as a named declaration. The name is the last segment
 * of the child reference, the namespace is the qualifier in front of it, and the value and type
 * come from the right side of the enclosing assignment. Name, namespace and the class-or-interface
 * kind are read from the green stub when one is present. Otherwise they are computed from the
 * child reference expression. getQualifiedName joins namespace and name.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.resolve.JSContextResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The target of an assignment, such as `a.b` in `a.b = value`; it defines the name it assigns.
 */
public class JSDefinitionExpressionImpl extends JSQualifiedNamedElementBaseImpl<JSQualifiedStub<JSDefinitionExpression>>
  implements JSDefinitionExpression {
  public JSDefinitionExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    return findChildByClass(JSExpression.class);
  }

  private @Nullable JSReferenceExpression getReferenceExpression() {
    // Null when the child is absent or is some other kind of expression. The tree-based name
    // lookups below then yield null.
    return getExpression() instanceof JSReferenceExpression reference ? reference : null;
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    JSReferenceExpression reference = getReferenceExpression();
    // Only the last segment names the definition: for `a.b.c = 1` this is the `c` identifier.
    PsiElement name = reference != null ? reference.getReferenceNameElement() : null;
    return name != null ? name.getNode() : null;
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    ASTNode node = findNameIdentifier();
    return node != null ? node.getPsi() : null;
  }

  @Override
  public @Nullable String getName() {
    JSQualifiedStub<JSDefinitionExpression> stub = getGreenStub();
    // A green stub answers without reading the syntax tree. Otherwise the name is the reference's
    // last segment.
    if (stub != null) return stub.getName();
    JSReferenceExpression reference = getReferenceExpression();
    return reference != null ? reference.getReferenceName() : null;
  }

  @Override
  public PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
    ASTNode name = findNameIdentifier();
    // Equal text skips the rewrite. A missing identifier also changes nothing, and either way the
    // method still returns this.
    if (name != null && !newName.equals(name.getText())) {
      // The new name token is built with the old node as context, then swapped in place under the
      // old node's parent.
      name.getTreeParent().replaceChild(name, JSChangeUtil.createPropertyNameWithContext(newName, name));
    }
    return this;
  }

  /**
   * The qualifier of the assigned reference as a name, as `a.b` for `a.b.c = value` and `A` for
   * `A.prototype.x = value`, or what `this` stands for in `this.x = value` (the class, the constructor function);
   * none for an unqualified name or a qualifier that is not a chain of names.
   */
  @Override
  public @Nullable JSQualifiedName getNamespace() {
    JSQualifiedStub<JSDefinitionExpression> stub = getGreenStub();
    // The stub's stored namespace wins over any recomputation from the tree.
    if (stub != null) return stub.getNamespace();
    JSReferenceExpression reference = getReferenceExpression();
    JSExpression qualifier = reference != null ? reference.getQualifier() : null;
    // For `this.x = value` the namespace is whatever the context resolver finds for `this`, or
    // null when it finds nothing.
    if (qualifier instanceof JSThisExpression) {
      JSNamespace thisNamespace = JSContextResolver.resolveContext(qualifier);
      return thisNamespace != null ? thisNamespace.getQualifiedName() : null;
    }
    // Strips one `.prototype` segment. For `A.prototype.x = 1` the qualifier `A.prototype` becomes
    // `A`, so the member lands in `A`. A bare `prototype.x` leaves no qualifier and gives null.
    if (qualifier instanceof JSReferenceExpression prototype && "prototype".equals(prototype.getReferenceName())) {
      qualifier = prototype.getQualifier();
    }
    // The qualifier's source text is parsed as a dotted name, so `a.b` gives the namespace `a.b`.
    // A qualifier that is not itself a reference expression gives null.
    return qualifier instanceof JSReferenceExpression ? JSQualifiedNameImpl.fromQualifiedName(qualifier.getText()) : null;
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    JSQualifiedStub<JSDefinitionExpression> stub = getGreenStub();
    // Without a stub this is always false.
    return stub != null && stub.isNamespaceExplicitlyDeclared();
  }

  @Override
  public @Nullable String getQualifiedName() {
    String name = getName();
    if (name == null) return null;
    JSQualifiedName namespace = getNamespace();
    // For `a.b.c = 1` the namespace `a.b` plus `.c` gives `a.b.c`. With no namespace the bare name
    // is returned.
    return namespace != null ? namespace.getQualifiedName() + "." + name : name;
  }

  /**
   * The assigned value.
   */
  @Override
  public @Nullable JSExpression getInitializer() {
    // Only a direct assignment parent supplies a value: in `a.b = 5` it is `5`. Any other parent
    // gives null.
    return getParent() instanceof JSAssignmentExpression assignment ? assignment.getROperand() : null;
  }

  @Override
  public boolean hasInitializer() {
    return getInitializer() != null;
  }

  @Override
  public @Nullable JSExpression getInitializerOrStub() {
    // Always reads the tree, even when a stub is present.
    return getInitializer();
  }

  /**
   * The type of the assigned value.
   */
  @Override
  public @Nullable JSType getJSType() {
    JSExpression initializer = getInitializer();
    return initializer != null ? JSResolveUtil.getExpressionJSType(initializer) : null;
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    JSQualifiedStub<JSDefinitionExpression> stub = getGreenStub();
    // Without a stub the kind is always NONE. Only stub data can mark the definition as a class or
    // interface.
    return stub != null ? stub.isClassOrInterface() : JSElementBase.ClassOrInterface.NONE;
  }

  @Override
  public @NotNull JSContext getJSContext() {
    return JSContext.INSTANCE;
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    // Every definition reports public access, whatever its target.
    return JSAttributeList.AccessType.PUBLIC;
  }
}
