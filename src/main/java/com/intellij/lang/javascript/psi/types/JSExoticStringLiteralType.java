package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * A string literal type with something more attached to it, such as where it came from; compared and evaluated as
 * the plain literal type it stands for.
 */
public interface JSExoticStringLiteralType extends JSType {
  /**
   * The plain literal without the extra data; comparisons and evaluation go through it.
   */
  @NotNull JSType asSimpleLiteralType();
}
