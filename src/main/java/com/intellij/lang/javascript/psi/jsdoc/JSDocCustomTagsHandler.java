package com.intellij.lang.javascript.psi.jsdoc;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Contributes JSDoc tags that no dialect defines, registered through the custom tags handler
 * extension point.
 */
public interface JSDocCustomTagsHandler {
  /**
   * Each definition returned states through isInline whether it is a block tag or an inline tag.
   */
  @NotNull List<JSDocTagDefinition> getCustomTagsDefinitions();
}
