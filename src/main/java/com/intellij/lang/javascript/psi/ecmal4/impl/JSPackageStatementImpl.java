/*
 * Represents a package block whose name comes from its first reference-expression child. The last
 * segment is the simple name, the whole reference text is the qualified name, and the part before
 * the last segment is the namespace. Renaming replaces only the last segment's token. Resolving
 * names into the block is gated by the processor's options, and the declarations inside are handed
 * to JSResolveUtil.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSQualifiedNamedElementBaseImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ActionScript `package a.b { ... }` block; its qualified name is the package name.
 */
public class JSPackageStatementImpl extends JSQualifiedNamedElementBaseImpl<JSQualifiedStub<JSPackageStatement>> implements JSPackageStatement {
  public JSPackageStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  private @Nullable JSReferenceExpression getNameReference() {
    // The package name is held as one reference expression; findChildByClass returns the first
    // such child, or null when the block has no name.
    return findChildByClass(JSReferenceExpression.class);
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    JSReferenceExpression reference = getNameReference();
    // The name token is the reference's last segment, for example `b` in `a.b`.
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
    JSReferenceExpression reference = getNameReference();
    // Only the last segment is returned, so the package `a.b` has the name `b`.
    return reference != null ? reference.getReferenceName() : null;
  }

  @Override
  public PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
    ASTNode name = findNameIdentifier();
    // Only the last segment is rewritten, so renaming `a.b` to `c` gives `a.c`; without a name
    // token nothing changes.
    if (name != null) name.getTreeParent().replaceChild(name, JSChangeUtil.createPropertyNameWithContext(newName, name));
    return this;
  }

  /**
   * The whole dotted package name.
   */
  @Override
  public @Nullable String getQualifiedName() {
    JSReferenceExpression reference = getNameReference();
    // The full reference text, for example `a.b`. Unlike getName, a missing reference gives the
    // empty string rather than null.
    return reference != null ? reference.getText() : "";
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    // Parses the dotted text and takes its parent: `a.b.c` gives `a.b`. If parsing yields null, so
    // does this.
    JSQualifiedName name = JSQualifiedNameImpl.fromQualifiedName(getQualifiedName());
    return name != null ? name.getParent() : null;
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    // A package always writes its own name in its text, so the namespace counts as explicitly
    // declared.
    return true;
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    // A package is neither a class nor an interface.
    return JSElementBase.ClassOrInterface.NONE;
  }

  @Override
  public @NotNull JSContext getJSContext() {
    // As with classes, the package name stands in the static context.
    return JSContext.STATIC;
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    // No access modifier is read for a package; it is always PUBLIC.
    return JSAttributeList.AccessType.PUBLIC;
  }

  /**
   * Its imports and content are processed when the walk comes up from inside the package, as the
   * processor's options say.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Processors other than ResolveProcessor fall back on the DEFAULT_RESOLVE options.
    ResolveProcessor.ProcessingOptions options =
      processor instanceof ResolveProcessor resolveProcessor ? resolveProcessor.getProcessingOptions() : ResolveProcessor.DEFAULT_RESOLVE;
    // When the options allow neither the package's imports nor its content for this lastParent,
    // the package is skipped and the walk continues with true.
    if (options.toProcessPackageImports(lastParent, this) || options.toProcessPackageContent(lastParent, this)) {
      // Otherwise the declarations inside the block are processed, and the walk stops if the
      // processor does.
      return JSResolveUtil.processDeclarationsInScope(this, processor, state, lastParent, place);
    }
    return true;
  }
}
