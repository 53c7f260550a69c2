package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of one substitution: where it happens, and the generic parameters declared around the type being expanded.
 */
public interface JSTypeSubstitutionContext extends UserDataHolder {
  /**
   * Substitutes a type nested in the one being substituted, within this context.
   */
  @Nullable JSType substituteNested(@Nullable JSType type);

  /**
   * The element the substituted type is used at; evaluation and configuration are looked up from there.
   */
  @Nullable PsiElement getLocation();

  /**
   * Gives null when there is no location or the location is no longer valid, so an invalid element
   * is never asked for its file.
   */
  default @Nullable PsiFile getContainingFile() {
    PsiElement location = getLocation();
    return location != null && location.isValid() ? location.getContainingFile() : null;
  }

  /**
   * Never null, so substitutions can always store intermediate data here.
   */
  @NotNull ProcessingContext getProcessingContext();

  /**
   * Generic parameters declared by the types enclosing the one being substituted.
   */
  @NotNull Set<JSTypeGenericId> getGenerics();

  /**
   * Gives a context that carries the given generic parameters; getGenerics() of the result reports
   * them.
   */
  @NotNull JSTypeSubstitutionContext withGenerics(@NotNull Collection<? extends JSTypeGenericId> generics);
}
