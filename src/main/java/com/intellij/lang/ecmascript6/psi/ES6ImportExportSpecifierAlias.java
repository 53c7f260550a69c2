/*
 * A named alias element that can find its specifier, or return null.
 */
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSNamedElement;

import org.jetbrains.annotations.Nullable;

public interface ES6ImportExportSpecifierAlias extends JSNamedElement {
  @Nullable ES6ImportExportSpecifier findSpecifierElement();
}
