/*
 * Walks a function's tree depth first, starting from each direct child of the function node,
 * parameter list included, and feeds what it finds into the builder. The caller owns both the
 * builder and the list that receives nested functions, and reads them after visitFunctionBody
 * returns. getCachedData in JSFunctionBaseImpl runs this walk, usually through
 * createCachingVisitor.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the nodes of a function body and records in the builder what the function does. Nested
 * functions are listed but not entered; classes are not entered either.
 */
public class JSFunctionNodesVisitor {
  private final JSFunctionBaseImpl<?> myFunction;
  private final JSFunctionCachedDataBuilder myCachedData;
  private final List<? super JSFunction> myNestedFunctions;

  public JSFunctionNodesVisitor(@NotNull JSFunctionBaseImpl<?> function,
                                @NotNull JSFunctionCachedDataBuilder cachedData,
                                @NotNull List<? super JSFunction> nestedFuns) {
    myFunction = function;
    myCachedData = cachedData;
    myNestedFunctions = nestedFuns;
  }

  public void visitFunctionBody() {
    // Starting from the children rather than the function node keeps the function from listing
    // itself as nested.
    for (ASTNode child = myFunction.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      visitNode(child);
    }
  }

  private void visitNode(@NotNull ASTNode node) {
    IElementType type = node.getElementType();
    // A nested function is added to the list and its subtree is cut off, so an `arguments` or
    // `return` inside it does not count for the outer function.
    if (JSElementTypes.FUNCTIONS.contains(type)) {
      if (node.getPsi() instanceof JSFunction function) myNestedFunctions.add(function);
      return;
    }
    if (JSElementTypes.CLASS_EXPRESSIONS.contains(type) || type == JSElementTypes.CLASS) return;
    // Only an unqualified `arguments` counts; `obj.arguments` has a qualifier and is ignored.
    if (type == JSElementTypes.REFERENCE_EXPRESSION && node.getPsi() instanceof JSReferenceExpression reference &&
        reference.getQualifier() == null && "arguments".equals(reference.getReferenceName())) {
      myCachedData.setReferencesArguments();
    }
    else if (type == JSElementTypes.YIELD_EXPRESSION) {
      myCachedData.setHasYield();
    }
    else if (type == JSTokenTypes.AWAIT_KEYWORD) {
      myCachedData.setHasAwait();
    }
    else if (type == JSElementTypes.RETURN_STATEMENT && node.getPsi() instanceof JSReturnStatement returnStatement) {
      JSType returnType = getTypeFromReturnedExpression(node, returnStatement.getExpression());
      if (returnType != null) myCachedData.addReturnType(returnType);
    }
    // Children are walked after the checks above, so a `yield` or `await` inside a returned
    // expression is still seen.
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      visitNode(child);
    }
  }

  /**
   * The type that a return contributes to the function's return type: that of the returned
   * expression, or none for a bare return.
   */
  protected @Nullable JSType getTypeFromReturnedExpression(@NotNull ASTNode exitNode, @Nullable JSExpression expression) {
    return expression != null ? JSResolveUtil.getExpressionJSType(expression) : null;
  }
}
