package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * The type arguments of a JSX tag in TSX, `<Component<T> />`.
 */
public class TypescriptJSXTypeArgumentsListImpl extends TypeScriptTypeArgumentListImpl {
  /**
   * Inherits the argument lookup of the base list unchanged.
   */
  public TypescriptJSXTypeArgumentsListImpl(@NotNull ASTNode node) {
    super(node);
  }
}
