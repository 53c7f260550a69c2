package com.intellij.javascript.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type as the TypeScript type engine describes it; {@link #asJSType()} gives the plug-in's own form.
 */
public interface TSType {
  @Nullable TSSymbol getSymbol();

  /**
   * Never null, so every engine type maps back to a plug-in type.
   */
  @NotNull JSType asJSType();

  @Nullable TSSymbol getProperty(@NotNull String name);
}
