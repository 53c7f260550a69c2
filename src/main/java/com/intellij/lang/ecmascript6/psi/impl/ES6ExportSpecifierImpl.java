/*
 * Implements export specifiers on the shared specifier base, adding only the declared name, which
 * is derived from the alias the base class finds when one exists.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ExportSpecifierImpl extends ES6ImportExportSpecifierImpl<JSStubElement<ES6ExportSpecifier>> implements ES6ExportSpecifier {
  public ES6ExportSpecifierImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The name the module exports: the alias after `as`, else the referenced name.
   */
  @Override
  public @Nullable String getDeclaredName() {
    ES6ImportExportSpecifierAlias alias = getAlias();
    // For `export {a as b}` this gives `b` and for `export {a}` it gives `a`; it is null when the
    // alias has no name or when there is no alias and no reference name.
    return alias != null ? alias.getName() : getReferenceName();
  }
}
