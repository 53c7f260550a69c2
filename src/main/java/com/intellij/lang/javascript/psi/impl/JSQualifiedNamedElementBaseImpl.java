/*
 * Base for named JavaScript elements that may be backed by a stub. Each query answers from the
 * green stub when one is loaded and otherwise computes the value from the syntax tree, using ES6
 * export analysis, JSDoc lookup or namespace building. While stubs are being built, the computed
 * namespace is cached under a key. The text offset points at the name identifier when one exists.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public abstract class JSQualifiedNamedElementBaseImpl<T extends JSQualifiedStub<?>> extends JSStubElementImpl<T>
  implements JSQualifiedNamedElement {
  /**
   * The cache key for the namespace computed from the tree during stub building, so that repeated
   * requests in that phase reuse one result.
   */
  private static final Key<StubBuildCachedValue<JSNamespace>> JS_NAMESPACE_KEY = new Key<>("js.stub.building.namespace");

  public JSQualifiedNamedElementBaseImpl(@NotNull T t, @NotNull IElementType type) {
    super(t, type);
  }

  public JSQualifiedNamedElementBaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public boolean isExported() {
    // A null green stub means the element is not backed by a loaded stub, so the answer is
    // computed from the tree.
    T stub = getGreenStub();
    return stub != null ? stub.isExported() : ES6ImportHandler.calculateIsExported(this);
  }

  @Override
  public boolean isExportedWithDefault() {
    T stub = getGreenStub();
    return stub != null ? stub.isExportedWithDefault() : ES6ImportHandler.calculateIsExportedWithDefaultOrAssignment(this);
  }

  @Override
  public boolean isDeprecated() {
    T stub = getGreenStub();
    return stub != null ? stub.isDeprecated() : JSDocumentationUtils.calculateDeprecated(this);
  }

  @Override
  public boolean hasJSDoc() {
    T stub = getGreenStub();
    // Only a doc comment of type JSDocComment counts; a plain comment found by findDocComment
    // gives false.
    return stub != null ? stub.hasJSDoc() : JSDocumentationUtils.findDocComment(this) instanceof JSDocComment;
  }

  @Override
  public @NotNull JSNamespace getJSNamespace() {
    T stub = getGreenStub();
    if (stub != null) {
      return stub.getNamespaceWithSource(this);
    }
    else {
      // Without a stub, getCachedValueIfBuildingStubs supplies the namespace built by
      // JSNamedTypeFactory and keeps it under JS_NAMESPACE_KEY while stubs are being built.
      return JSStubElementImpl.getCachedValueIfBuildingStubs(this, JS_NAMESPACE_KEY, this, element -> JSNamedTypeFactory.buildJSNamespace(element));
    }
  }

  @Override
  public int getTextOffset() {
    final PsiElement identifier = getNameIdentifier();
    // The offset of the name identifier makes navigation land on the name; elements without an
    // identifier fall back to the element's own start.
    return identifier != null ? identifier.getTextOffset() : super.getTextOffset();
  }
}
