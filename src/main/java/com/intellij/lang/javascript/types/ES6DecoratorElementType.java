/*
 * Element type for decorator nodes, built on the generic JSElementType. Its construct gives each
 * such node a new ES6DecoratorImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6DecoratorImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6DecoratorElementType extends JSElementType<ES6Decorator> {
  public ES6DecoratorElementType() {
    // Only the fixed debug name and construct differ from the base type.
    super("ES6_DECORATOR");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6DecoratorImpl(node);
  }
}
