package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * Anything with a type, declared or inferred: typed elements and the property signatures of record types alike.
 */
public interface JSTypeHolder {
  @Nullable JSType getJSType();

  /**
   * The type as evaluated from the place of the context element (whose configuration, such as strictness, applies).
   */
  default @Nullable JSType getJSType(@Nullable PsiElement context) {
    // Without a context this is the plain getJSType(); with one, the same call runs with the
    // context as the evaluation location.
    return context == null ? getJSType() : JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(context, () -> getJSType());
  }
}
