package com.intellij.lang.javascript.psi.resolve;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

/**
 * These helpers decide whether a reference resolves to a given element, and where quotes end.
 */
public final class JSReferenceUtil {
  private JSReferenceUtil() {
  }

  /**
   * Whether the reference, named so, resolves to the element.
   */
  public static boolean isReferenceTo(@NotNull PsiReference reference, @NotNull String canonicalText, @NotNull PsiElement element) {
    // The name check comes first. It is cheap and skips resolving when the names differ.
    if (!isPossibleReferenceName(canonicalText, element)) return false;
    if (reference instanceof PsiPolyVariantReference) {
      for (ResolveResult result : ((PsiPolyVariantReference)reference).multiResolve(false)) {
        if (isSameElement(result.getElement(), element)) return true;
      }
      return false;
    }
    return isSameElement(reference.resolve(), element);
  }

  private static boolean isSameElement(PsiElement resolved, @NotNull PsiElement element) {
    // Identity is checked first, then the manager's equivalence. A null resolve never matches.
    return resolved != null && (resolved == element || element.getManager().areElementsEquivalent(resolved, element));
  }

  /**
   * A reference of the name can resolve to the element only when the element has that name; elements without a name
   * may be anything.
   */
  public static boolean isPossibleReferenceName(@NotNull String canonicalText, @NotNull PsiElement element) {
    if (!(element instanceof PsiNamedElement)) return true;
    String name = ((PsiNamedElement)element).getName();
    // An element whose name is null may be the target of any reference.
    return name == null || name.equals(canonicalText);
  }

  /**
   * The range of the element's text inside its quotes, or all of it when it is not quoted.
   */
  public static @NotNull TextRange getRangeWithoutQuotes(@NotNull PsiElement element) {
    String text = element.getText();
    int length = text.length();
    // At least two characters are needed, so a lone quote `'` keeps its whole range. `"ab"` gives
    // 1 to 3, and mismatched quotes `"ab'` give the whole text.
    if (length >= 2) {
      char first = text.charAt(0);
      if ((first == '"' || first == '\'' || first == '`') && text.charAt(length - 1) == first) return new TextRange(1, length - 1);
    }
    return new TextRange(0, length);
  }
}
