/*
 * Shared stubbed-statement base for import and export declarations, generic over the stub type;
 * its one behaviour is finding the from clause among the declaration's direct children.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.javascript.psi.impl.JSStubbedStatementImpl;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of import and export declarations: both may name a module in a from clause.
 */
public abstract class ES6ImportExportDeclarationImpl<T extends StubElement<?>> extends JSStubbedStatementImpl<T> implements ES6ImportExportDeclaration {
  public ES6ImportExportDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable ES6FromClause getFromClause() {
    // First direct ES6FromClause child, or null when the declaration names no module, as in
    // `export {a}`.
    return findChildByClass(ES6FromClause.class);
  }
}
