/*
 * A number type that may expose its literal value, which can be null.
 */
package com.intellij.javascript.types;

import org.jetbrains.annotations.Nullable;

public interface TSNumberLiteralType extends TSNumberType {
  @Nullable Number getValue();
}
