/*
 * Element type for use-namespace directives: under the debug name USE_NAMESPACE_DIRECTIVE it maps
 * each AST node of this type to a JSUseNamespaceDirectiveImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSUseNamespaceDirective;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSUseNamespaceDirectiveImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class JSUseNamespaceDirectiveType extends JSElementType<JSUseNamespaceDirective> {
  public JSUseNamespaceDirectiveType() {
    super("USE_NAMESPACE_DIRECTIVE");
  }

  /**
   * The return is not marked nullable, and this method never returns null.
   */
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSUseNamespaceDirectiveImpl(node);
  }
}
