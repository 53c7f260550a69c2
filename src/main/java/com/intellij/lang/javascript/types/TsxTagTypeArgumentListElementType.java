/*
 * Type-argument-list element type for TSX tags: it reuses the TypeScript type-argument-list base
 * under its own debug name and builds TypescriptJSXTypeArgumentsListImpl nodes.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.impl.TypescriptJSXTypeArgumentsListImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TsxTagTypeArgumentListElementType extends TypeScriptTypeArgumentListElementType {
  public TsxTagTypeArgumentListElementType() {
    super("TSX_TAG_TYPE_ARGUMENT_LIST");
  }

  /**
   * Overrides the base construction so tag type arguments get the JSX-specific list class.
   */
  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new TypescriptJSXTypeArgumentsListImpl(node);
  }
}
