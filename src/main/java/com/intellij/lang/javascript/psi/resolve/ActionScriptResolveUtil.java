package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ActionScriptResolveUtil {
  private ActionScriptResolveUtil() {
  }

  /**
   * In ActionScript, a declaration at the top level of a file outside its package block is seen only in that file.
   */
  public static boolean isFileLocalSymbol(@NotNull PsiElement element) {
    // Elements without qualified names, and any dialect other than ActionScript, are never
    // file-local.
    if (!(element instanceof JSQualifiedNamedElement) || !DialectDetector.isActionScript(element)) return false;
    PsiElement context = element.getContext();
    // A variable's context is its var statement, so one more step reaches the file. Declarations
    // inside a package block have another context and give false.
    if (context instanceof JSVarStatement) context = context.getContext();
    return context instanceof JSFile;
  }
}
