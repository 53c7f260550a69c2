/*
 * Pairs a qualified name with an optional collection of PSI elements. The name is either given
 * directly or taken from the first element.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeResolveResult {

  private final String myQualifiedName;
  private final Collection<? extends PsiElement> myElements;

  /**
   * Returns an empty string when the collection is null or empty, when the first element is not a
   * JSPsiElementBase, or when its qualified name is null.
   */
  private static @NotNull String getQualifiedName(Collection<? extends PsiElement> elements) {
    PsiElement first = ContainerUtil.getFirstItem(elements);
    return first instanceof JSPsiElementBase ? StringUtil.notNullize(((JSPsiElementBase)first).getQualifiedName()) : "";
  }

  public JSTypeResolveResult(@Nullable Collection<? extends PsiElement> elements) {
    this(getQualifiedName(elements), elements);
  }

  public JSTypeResolveResult(@NotNull String qualifiedName, @Nullable Collection<? extends PsiElement> elements) {
    myQualifiedName = qualifiedName;
    myElements = elements;
  }

  public @NotNull String getQualifiedName() {
    return myQualifiedName;
  }

  /**
   * An empty but non-null collection still counts as having elements; only null does not.
   */
  public boolean hasElements() {
    return myElements != null;
  }

  /**
   * Never returns null: a null collection becomes an empty list.
   */
  public @NotNull Collection<? extends PsiElement> getElements() {
    return myElements != null ? myElements : Collections.emptyList();
  }
}
