/*
 * Visitor that walks a function's nodes to build its cached data and collect nested functions. It
 * behaves like the base visitor except that a return with no expression is typed as void under a
 * TypeScript type source.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.impl.JSFunctionBaseImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionCachedDataBuilder;
import com.intellij.lang.javascript.psi.impl.JSFunctionNodesVisitor;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptFunctionCachingVisitor extends JSFunctionNodesVisitor {
  public TypeScriptFunctionCachingVisitor(final JSFunctionBaseImpl function,
                                          final JSFunctionCachedDataBuilder cachedData,
                                          final List<? super JSFunction> nestedFuns) {
    super(function, cachedData, nestedFuns);
  }

  // a return without an expression yields the void type
  @Override
  protected @Nullable JSType getTypeFromReturnedExpression(final @NotNull ASTNode exitNode, final @Nullable JSExpression expression) {
    if (expression == null) {
      // For example, a bare `return;` records void instead of whatever the base visitor would
      // derive for a missing expression.
      return JSNamedTypeFactory.createVoidType(JSTypeSource.EMPTY_TS);
    }
    // Returns that carry an expression keep the base visitor's typing.
    return super.getTypeFromReturnedExpression(exitNode, expression);
  }
}
