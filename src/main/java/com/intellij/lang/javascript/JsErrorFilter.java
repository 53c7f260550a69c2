/*
 * Decides whether a parse error is highlighted. Errors inside JSDoc are hidden, and so are errors
 * in text injected into a string literal that is an operand of a + expression. Errors in injected
 * files carrying the EVALUATED_INJECTION flag are hidden too; all other errors are shown.
 */
package com.intellij.lang.javascript;

import com.intellij.codeInsight.highlighting.HighlightErrorFilter;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.parsing.JSDocParsing;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;

public class JsErrorFilter extends HighlightErrorFilter {

  /**
   * User-data flag on a PsiFile; only Boolean.TRUE hides errors, while an unset or false value
   * leaves them visible.
   */
  public static final Key<Boolean> EVALUATED_INJECTION = Key.create("js.evaluated.injection");

  @Override
  public boolean shouldHighlightErrorElement(@NotNull PsiErrorElement element) {
    if (JSDocParsing.isInsideJSDoc(element)) {
      //errors inside JSDoc are not highlighted
      return false;
    }
    // The host is null for code that is not injected, which skips both injection checks below.
    PsiLanguageInjectionHost host = InjectedLanguageManager.getInstance(element.getProject()).getInjectionHost(element);
    if (host instanceof JSLiteralExpression) {
      PsiElement parent = host.getParent();
      if (parent instanceof JSBinaryExpression) {
        // A literal joined with + holds only a fragment of the injected text, so its parse errors
        // are hidden.
        if (((JSBinaryExpression)parent).getOperationSign() == JSTokenTypes.PLUS) {
          return false;
        }
      }
    }
    if (host != null) {
      PsiFile file = element.getContainingFile();
      if (file != null && Boolean.TRUE.equals(file.getUserData(EVALUATED_INJECTION))) return false;
    }
    return true;
  }
}
