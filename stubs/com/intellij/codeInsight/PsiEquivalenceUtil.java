// Stand-in for the host platform: structural equality of two PSI subtrees, whitespace and comments aside.
package com.intellij.codeInsight;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class PsiEquivalenceUtil {
  private PsiEquivalenceUtil() {
  }

  /**
   * Same node types all the way down and the same leaf text; two references count as equal when they resolve to
   * equivalent elements (compared by resolvedElementsComparator when given), leaves by leafElementsComparator when given.
   */
  public static boolean areEquivalent(@NotNull PsiElement element1, @NotNull PsiElement element2,
                                      @Nullable Comparator<? super PsiElement> resolvedElementsComparator,
                                      @Nullable Comparator<? super PsiElement> leafElementsComparator) {
    if (element1 == element2) return true;
    if (PsiUtilCore.getElementType(element1) != PsiUtilCore.getElementType(element2)) return false;
    PsiReference ref1 = element1.getReference();
    PsiReference ref2 = element2.getReference();
    if (ref1 != null && ref2 != null) {
      PsiElement resolved1 = ref1.resolve();
      PsiElement resolved2 = ref2.resolve();
      if (resolved1 != null || resolved2 != null) {
        if (resolved1 == null || resolved2 == null) return false;
        if (resolvedElementsComparator != null) return resolvedElementsComparator.compare(resolved1, resolved2) == 0;
        PsiManager manager = element1.getManager();
        return manager != null ? manager.areElementsEquivalent(resolved1, resolved2) : resolved1.equals(resolved2);
      }
    }
    List<PsiElement> children1 = significantChildren(element1);
    List<PsiElement> children2 = significantChildren(element2);
    if (children1.isEmpty() && children2.isEmpty()) {
      if (leafElementsComparator != null) return leafElementsComparator.compare(element1, element2) == 0;
      return element1.textMatches(element2.getText());
    }
    if (children1.size() != children2.size()) return false;
    for (int i = 0; i < children1.size(); i++) {
      if (!areEquivalent(children1.get(i), children2.get(i), resolvedElementsComparator, leafElementsComparator)) return false;
    }
    return true;
  }

  private static List<PsiElement> significantChildren(PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof PsiWhiteSpace) && !(child instanceof PsiComment)) result.add(child);
    }
    return result;
  }
}
