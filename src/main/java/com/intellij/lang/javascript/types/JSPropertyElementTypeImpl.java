/*
 * Element type for properties, named PROPERTY by default, whose construct wraps each node in a new
 * JSPropertyImpl. Whether a property enters the symbol index depends on the indexing data the
 * property carries.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.impl.JSPropertyImpl;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JSPropertyElementTypeImpl extends JSElementType<JSProperty> implements JSPropertyElementType {
  public JSPropertyElementTypeImpl() {
    this("PROPERTY");
  }

  protected JSPropertyElementTypeImpl(@NonNls String debugName) {
    super(debugName);
  }

  /**
   * Declares the narrower JSElement as its return type, so callers get a JS element without
   * casting.
   */
  @Override
  public JSElement construct(@NotNull final ASTNode node) {
    return new JSPropertyImpl(node);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull JSProperty psi) {
    JSElementIndexingData indexingData = psi.getIndexingData();

    // Null data means index it; otherwise the data decides, so data answering false from
    // addUnderlyingElementToSymbolIndex gives false.
    return indexingData == null || indexingData.addUnderlyingElementToSymbolIndex();
  }
}
