package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type that names a declaration: the namespace an element lives in, as a qualified name and the
 * side of the declaration (static, instance) it denotes.
 */
public interface JSNamespace extends JSType {
  @Nullable JSQualifiedName getQualifiedName();

  default boolean hasQualifiedName() {
    return getQualifiedName() != null;
  }

  default boolean isLocal() {
    // By default a namespace is not local and has no local scope.
    return false;
  }

  default @Nullable PsiElement getLocalScope() {
    return null;
  }

  default boolean isDeclaration() {
    // Only the STATIC type context counts as a declaration. Instance contexts do not.
    return getTypeContext() == JSTypeContext.STATIC;
  }

  default @NotNull JSContext getJSContext() {
    return getTypeContext().toJSContext();
  }

  default @NotNull JSNamespace copyWithTypeContext(@NotNull JSTypeContext typeContext) {
    // The default ignores the argument and returns this unchanged, so only overriding types change
    // context.
    return this;
  }
}
