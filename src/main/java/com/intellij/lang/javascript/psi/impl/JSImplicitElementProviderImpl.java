package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementIndexingDataCalculator;
import com.intellij.lang.javascript.psi.JSImplicitElementProvider;
import com.intellij.lang.javascript.psi.JSIndexingDataHolder;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element that may declare implicit elements; their data comes from the registered
 * calculators.
 */
public abstract class JSImplicitElementProviderImpl<T extends StubElement> extends JSStubElementImpl<T> implements JSImplicitElementProvider {
  public JSImplicitElementProviderImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSImplicitElementProviderImpl(@NotNull T stub, @NotNull IElementType type) {
    super(stub, type);
  }

  @Override
  public @Nullable JSElementIndexingData getIndexingData() {
    // Both this and the static helper go through one calculation, so holders outside this class
    // hierarchy, such as properties, get the same data.
    return getIndexingData(this);
  }

  /**
   * The indexing data of the element, as the first registered calculator that accepts it gives it.
   */
  public static @Nullable JSElementIndexingData getIndexingData(@NotNull JSIndexingDataHolder element) {
    // Null when no registered calculator accepts the element.
    return JSElementIndexingDataCalculator.Companion.calculateIndexingData(element);
  }
}
