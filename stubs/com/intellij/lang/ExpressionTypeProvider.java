// Stand-in for the host platform: the per-language hook ("codeInsight.typeInfo") that tells the type of an expression at a place.
package com.intellij.lang;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class ExpressionTypeProvider<T extends PsiElement> {
  public static final LanguageExtension<ExpressionTypeProvider<?>> EP = new LanguageExtension<>("com.intellij.codeInsight.typeInfo");

  /** The type of the element, as text. */
  public abstract @NotNull String getInformationHint(@NotNull T element);

  /** What is shown when there is no expression at the place. */
  public abstract @NotNull String getErrorHint();

  /** The expressions that enclose the leaf, innermost first. */
  public abstract @NotNull List<T> getExpressionsAt(@NotNull PsiElement elementAt);
}
