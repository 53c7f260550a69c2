/*
 * Describes what a resolved type refers to: kind flags for enums, interfaces, local and abstract
 * types, an aliased type, the resolved type text, and its declarations, optionally filtered by PSI
 * element class.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSResolvedTypeInfo {
  boolean isEnum();

  boolean isEnumWithLiteralValues();

  boolean isEnumLiteral();

  boolean isInterface();

  boolean isLocal();

  boolean isAbstract();

  @Nullable
  JSType getAliasedType();

  @NotNull
  String getResolvedTypeText();

  /**
   * Returns one declaration that is an instance of hint, or null; getDeclarationsOfType returns
   * all such declarations.
   */
  @Nullable
  <T extends PsiElement> T getDeclarationOfType(@NotNull Class<T> hint);

  @NotNull
  <T extends PsiElement> Collection<T> getDeclarationsOfType(@NotNull Class<T> hint);

  @NotNull
  Collection<? extends PsiElement> getDeclarations();

  @NotNull
  EnumConstantValue getEnumConstValue();
}
