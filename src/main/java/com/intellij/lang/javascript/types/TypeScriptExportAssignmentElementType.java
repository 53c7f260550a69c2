/*
 * Element type for TypeScript export assignments. Its construct creates a
 * TypeScriptExportAssignmentImpl for each node, and everything else comes from JSElementType.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptExportAssignmentImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptExportAssignmentElementType extends JSElementType<TypeScriptExportAssignment> {
  public TypeScriptExportAssignmentElementType() {
    super("EXPORT_ASSIGNMENT");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // A new object is made on each call, with the node passed straight through.
    return new TypeScriptExportAssignmentImpl(node);
  }
}
