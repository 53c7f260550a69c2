/*
 * Binds the export-side alias interface to the shared alias implementation with a JS stub type;
 * every behaviour comes from ES6ImportExportSpecifierAliasImpl.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;

public class ES6ExportSpecifierAliasImpl extends ES6ImportExportSpecifierAliasImpl<JSStubElement<ES6ExportSpecifierAlias>> implements ES6ExportSpecifierAlias {
  public ES6ExportSpecifierAliasImpl(@NotNull ASTNode node) {
    super(node);
  }
}
