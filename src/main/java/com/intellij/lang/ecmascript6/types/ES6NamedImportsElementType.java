/*
 * Element type named NAMED_IMPORTS; construct wraps each AST node in a new ES6NamedImportsImpl.
 * Its fixed debug name is what the type shows when printed.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.ecmascript6.psi.impl.ES6NamedImportsImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6NamedImportsElementType extends JSElementType<ES6NamedImports> {
  public ES6NamedImportsElementType() {
    super("NAMED_IMPORTS");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6NamedImportsImpl(node);
  }
}
