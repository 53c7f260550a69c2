/*
 * Element type named EXPORT_DEFAULT_ASSIGNMENT; construct wraps each AST node in a new
 * ES6ExportDefaultAssignmentImpl.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportDefaultAssignmentImpl;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ES6ExportDefaultAssignmentElementType extends JSElementType<ES6ExportDefaultAssignment> {
  public ES6ExportDefaultAssignmentElementType() {
    super("EXPORT_DEFAULT_ASSIGNMENT");
  }

  /**
   * Makes a fresh PSI object on every call and keeps no reference to it; the node must not be
   * null.
   */
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ExportDefaultAssignmentImpl(node);
  }
}
