/*
 * Implements the ES6 class element, which can be built from either an AST node or a stub. Every
 * query here that has a stub counterpart reads the green stub first and only falls back to the
 * syntax tree or JSDoc when no stub is attached. The stub-backed answers and the tree-based
 * answers therefore have to agree. The namespace goes through a cached provider that takes a
 * separate cache key while stubs are being built.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ClassStub;
import com.intellij.lang.ecmascript6.types.ES6ClassElementType;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSIndexingDataHolder;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSClassBase;
import com.intellij.lang.javascript.psi.impl.JSImplicitElementProviderImpl;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.util.JSTreeUtil;
import com.intellij.psi.search.SearchScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ClassImpl extends JSClassBase<ES6ClassStub> implements ES6Class, JSIndexingDataHolder {
  public ES6ClassImpl(final ASTNode node) {
    super(node);
  }

  public ES6ClassImpl(final ES6ClassStub stub, final ES6ClassElementType elementType) {
    super(stub, elementType);
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    ES6ClassStub stub = getGreenStub();
    if (stub != null) return stub.isClassOrInterface();
    // When JSDoc types are not in use, JSDoc is never consulted and the element is reported as a
    // class.
    if (!useTypesFromJSDoc()) {
      return JSElementBase.ClassOrInterface.CLASS;
    }
    JSElementBase.ClassOrInterface jsDocClassOrInterface = JSDocumentationUtils.isClassOrInterface(this);
    // Any JSDoc result other than INTERFACE, null included, maps to CLASS, so only these two kinds
    // are ever returned.
    return jsDocClassOrInterface == JSElementBase.ClassOrInterface.INTERFACE
           ? JSElementBase.ClassOrInterface.INTERFACE
           : JSElementBase.ClassOrInterface.CLASS;
  }

  @Override
  public boolean hasBlockScope() {
    ES6ClassStub stub = getGreenStub();
    if (stub != null) return stub.hasBlockScope();
    // Without a stub, block scoping is derived from the element's position in the AST.
    return JSTreeUtil.hasBlockScope(getNode());
  }

  @Override
  public boolean isInterface() {
    // This is constant false regardless of what isClassOrInterface reports from the stub or JSDoc.
    return false;
  }

  @Override
  public JSReferenceList getExtendsList() {
    // The extends list is read from stub children when the element is stub-backed and from PSI
    // children otherwise.
    return getStubOrPsiChild(JSElementTypesImpl.ES6_EXTENDS_LIST);
  }

  @Override
  public @NotNull SearchScope getUseScope() {
    return JSUseScopeProvider.findUseScope(this);
  }

  @Override
  public @Nullable JSElementIndexingData getIndexingData() {
    return JSImplicitElementProviderImpl.getIndexingData(this);
  }

  @Override
  public @NotNull JSNamespace getJSNamespace() {
    // Two keys are passed, one for the regular cached value and one used during stub building, and
    // NAMESPACE_PROVIDER computes the value for both.
    final JSNamespace res = JSStubElementImpl.getCachedValueStubBuildOptimized(this, NAMESPACE_PROVIDER_KEY, STUB_BUILDING_NAMESPACE_PROVIDER_KEY, NAMESPACE_PROVIDER, this);
    return res;
  }

}
