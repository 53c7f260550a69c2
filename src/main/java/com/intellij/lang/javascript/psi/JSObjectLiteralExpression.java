/*
 * An object literal backed by stubs, whose members can be read as properties only or together with
 * spreads.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSObjectLiteralExpression extends JSExpression, JSElementBase, StubBasedPsiElement<JSStubElement<JSObjectLiteralExpression>> {
  JSProperty @NotNull [] getProperties();

  /**
   * Spread entries appear here as well, so not every element is a JSProperty.
   */
  @NotNull JSElement @NotNull [] getPropertiesIncludingSpreads();

  /**
   * Null when no property has the given name.
   */
  @Nullable JSProperty findProperty(@NotNull String name);

  @Nullable JSProperty getFirstProperty();
}
