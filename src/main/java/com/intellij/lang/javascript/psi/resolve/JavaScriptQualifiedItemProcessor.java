package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * The qualified item processor of plain JavaScript and of the dialects that keep its rules.
 */
public class JavaScriptQualifiedItemProcessor<T extends ResultSink> extends QualifiedItemProcessor<T> {
  /**
   * Members are looked up relative to the file that holds the place.
   */
  public JavaScriptQualifiedItemProcessor(@NotNull T sink, @NotNull PsiElement place) {
    super(sink, place.getContainingFile());
  }
}
