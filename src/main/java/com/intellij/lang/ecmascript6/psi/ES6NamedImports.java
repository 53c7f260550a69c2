/*
 * An element that groups import specifiers, returned as a non-null array.
 */
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.NotNull;

public interface ES6NamedImports extends JSElement {
  ES6ImportSpecifier @NotNull [] getSpecifiers();
}
