/*
 * Gives an arbitrary PSI element a properties-owner type. Its evaluation produces the shared empty
 * task, so nothing is computed from the element itself.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class JSCustomElementType extends JSTypeOfPsiElementBase<PsiElement> implements JSPropertiesOwnerType {

  public JSCustomElementType(@NotNull PsiElement psiElement) {
    super(psiElement);
  }

  private JSCustomElementType(@NotNull PsiElement psiElement, @NotNull JSTypeSource source) {
    super(psiElement, source);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Copies keep the same element; only the source changes.
    return new JSCustomElementType(myElement, source);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext context) {
    // Returns the EMPTY task without looking at the context or the element.
    return JSEvaluationTasks.EMPTY;
  }
}
