package com.intellij.lang.actionscript.psi;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers of the ActionScript PSI.
 */
public final class ActionScriptPsiImplUtil {
  private ActionScriptPsiImplUtil() {
  }

  /**
   * The user-defined namespace among the modifiers, as `mx_internal` in `mx_internal function f()`.
   */
  public static @Nullable String getNamespaceValue(@NotNull JSAttributeList list) {
    // The first reference child is returned as written. A list with no reference child gives null.
    for (PsiElement child = list.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSReferenceExpression reference) return reference.getText();
    }
    return null;
  }
}
