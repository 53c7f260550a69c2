/*
 * Turns interface AST nodes into TypeScriptInterfaceImpl PSI objects; unlike the type element
 * types nearby, it extends JSElementType directly.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptInterfaceImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptInterfaceElementType extends JSElementType<TypeScriptInterface> {
  public TypeScriptInterfaceElementType() {
    super("TYPESCRIPT_INTERFACE");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // Each call wraps the given node in a new object and never yields null.
    return new TypeScriptInterfaceImpl(node);
  }
}
