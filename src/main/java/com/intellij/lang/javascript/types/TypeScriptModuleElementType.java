/*
 * Builds TypeScriptModuleImpl PSI for module AST nodes; the class stays open so subclasses can
 * reuse the same construct under another debug name.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptModuleImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptModuleElementType extends JSElementType<TypeScriptModule> {
  /**
   * The public constructor fixes the name to TYPESCRIPT_MODULE.
   */
  public TypeScriptModuleElementType() { this("TYPESCRIPT_MODULE"); }

  /**
   * Subclasses pick their own name here but still build module PSI unless they override construct.
   */
  protected TypeScriptModuleElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptModuleImpl(node);
  }
}
