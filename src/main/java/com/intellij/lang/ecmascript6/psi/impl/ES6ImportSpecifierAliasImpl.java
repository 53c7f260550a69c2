/*
 * Concrete PSI for the alias of an import specifier. All of its naming and lookup behaviour comes
 * from the shared specifier-alias base.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;

public class ES6ImportSpecifierAliasImpl extends ES6ImportExportSpecifierAliasImpl<JSStubElement<ES6ImportSpecifierAlias>> implements ES6ImportSpecifierAlias {
  public ES6ImportSpecifierAliasImpl(@NotNull ASTNode node) {
    super(node);
  }
}
