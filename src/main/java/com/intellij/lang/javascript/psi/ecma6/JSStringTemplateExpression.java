/*
 * A template literal that can host injected languages. It gives the text ranges of its string
 * parts, with or without empty ones, and the expressions embedded between them, each as a non-null
 * array.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;

public interface JSStringTemplateExpression extends JSLiteralExpression, PsiLanguageInjectionHost {
  TextRange @NotNull [] getStringRanges();

  TextRange @NotNull [] getStringRangesWithEmpty();

  JSExpression @NotNull [] getArguments();
}
