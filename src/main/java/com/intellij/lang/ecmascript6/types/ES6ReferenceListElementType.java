/*
 * Element type whose debug name is ES6_EXTENDS_LIST while its generic parameter is
 * ES6ReferenceList; construct wraps each AST node in a new ES6ReferenceListImpl.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6ReferenceListElementType extends JSElementType<ES6ReferenceList> {
  public ES6ReferenceListElementType() {
    super("ES6_EXTENDS_LIST");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ReferenceListImpl(node);
  }
}
