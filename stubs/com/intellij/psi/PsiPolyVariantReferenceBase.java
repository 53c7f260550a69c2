// Stand-in for the host platform: a reference base whose single resolve picks the one valid result of multiResolve.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiPolyVariantReferenceBase<T extends PsiElement> extends PsiReferenceBase<T> implements PsiPolyVariantReference {
  public PsiPolyVariantReferenceBase(@NotNull T element) {
    super(element);
  }

  public PsiPolyVariantReferenceBase(@NotNull T element, boolean soft) {
    super(element, soft);
  }

  public PsiPolyVariantReferenceBase(@NotNull T element, @Nullable TextRange range) {
    super(element, range);
  }

  public PsiPolyVariantReferenceBase(@NotNull T element, @Nullable TextRange range, boolean soft) {
    super(element, range, soft);
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    PsiManager manager = element.getManager();
    for (ResolveResult result : multiResolve(false)) {
      PsiElement resolved = result.getElement();
      // Results not marked valid never match here; the platform compares every result.
      if (result.isValidResult() && resolved != null && manager != null && manager.areElementsEquivalent(resolved, element)) return true;
    }
    return false;
  }
}
