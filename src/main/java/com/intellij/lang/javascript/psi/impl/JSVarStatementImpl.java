/*
 * Models a var, let or const statement over its tree node. getVariables flattens every declared
 * name, including those nested in destructuring patterns. getDeclarations keeps only the direct
 * declarators, and getVarKeyword reads the keyword token. The stub-safe variant delegates to
 * getVariables and returns the same result.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `var`, `let` or `const` with its declarations.
 */
public class JSVarStatementImpl extends JSVarStatementBase {
  public JSVarStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public JSVariable @NotNull [] getVariables() {
    List<JSVariable> variables = new ArrayList<>();
    // For `let [a, {b}] = o, c`, the pattern and c are direct children. The recursion adds a and b
    // from the pattern and then c, keeping source order.
    for (ASTNode node : getNode().getChildren(VARIABLES_AND_DESTRUCTURING_CONTAINERS)) {
      collectVariables(node, variables);
    }
    return variables.toArray(JSVariable.EMPTY_ARRAY);
  }

  /**
   * The variables of a declaration, those inside destructuring patterns included.
   */
  private static void collectVariables(@NotNull ASTNode node, @NotNull List<JSVariable> result) {
    PsiElement psi = node.getPsi();
    if (psi instanceof JSVariable variable) {
      result.add(variable);
      // A variable ends the descent, so nothing below it, such as its initializer, is searched for
      // further names.
      return;
    }
    for (ASTNode child : node.getChildren(VARIABLES_AND_DESTRUCTURING_CONTAINERS)) {
      collectVariables(child, result);
    }
  }

  @Override
  public JSVariable @NotNull [] getStubSafeVariables() {
    return getVariables();
  }

  /**
   * The declarators: variables and destructuring patterns directly in the statement.
   */
  @Override
  public @NotNull JSElement @NotNull [] getDeclarations() {
    List<JSElement> declarations = new ArrayList<>();
    for (ASTNode node : getNode().getChildren(TOP_LEVEL_DECLARATIONS)) {
      if (node.getPsi() instanceof JSElement element) declarations.add(element);
    }
    return declarations.toArray(JSElement.EMPTY_ARRAY);
  }

  @Override
  public @Nullable VarKeyword getVarKeyword() {
    // Returns on the first keyword token found; a statement with no var, let or const token yields
    // null.
    for (ASTNode node = getNode().getFirstChildNode(); node != null; node = node.getTreeNext()) {
      IElementType type = node.getElementType();
      if (type == JSTokenTypes.VAR_KEYWORD) return VarKeyword.VAR;
      if (type == JSTokenTypes.LET_KEYWORD) return VarKeyword.LET;
      if (type == JSTokenTypes.CONST_KEYWORD) return VarKeyword.CONST;
    }
    return null;
  }
}
