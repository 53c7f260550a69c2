package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;

import org.jetbrains.annotations.Nullable;

/**
 * An element that is indexed with the data it contributes to the symbol index.
 */
public interface JSIndexingDataHolder extends JSElement {
  /**
   * Null when the element adds nothing to the index.
   */
  @Nullable JSElementIndexingData getIndexingData();
}
