// Stand-in for the host platform: a resolve result holding one element.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;
  private final boolean myValidResult;

  public PsiElementResolveResult(@NotNull PsiElement element) {
    this(element, true);
  }

  public PsiElementResolveResult(@NotNull PsiElement element, boolean validResult) {
    myElement = element;
    myValidResult = validResult;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    return myValidResult;
  }

  public static ResolveResult @NotNull [] createResults(@NotNull Collection<? extends PsiElement> elements) {
    return elements.stream().map(PsiElementResolveResult::new).toArray(ResolveResult[]::new);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiElementResolveResult && ((PsiElementResolveResult)o).myElement.equals(myElement)
           && ((PsiElementResolveResult)o).myValidResult == myValidResult;
  }

  @Override
  public int hashCode() {
    return myElement.hashCode() * 31 + (myValidResult ? 1 : 0);
  }

  @Override
  public String toString() {
    return "PsiElementResolveResult with " + myElement;
  }
}
