/*
 * Concrete PSI for one name in the braces of an import. Its naming, reference and resolution
 * behaviour is inherited from the shared specifier base.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;

public class ES6ImportSpecifierImpl extends ES6ImportExportSpecifierImpl<JSStubElement<ES6ImportSpecifier>> implements ES6ImportSpecifier {
  public ES6ImportSpecifierImpl(@NotNull ASTNode node) {
    super(node);
  }
}
