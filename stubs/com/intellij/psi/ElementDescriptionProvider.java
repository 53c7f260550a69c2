// Stand-in for the host platform: describes an element for a given place; null lets other providers answer.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ElementDescriptionProvider {
  @Nullable String getElementDescription(@NotNull PsiElement element, @NotNull ElementDescriptionLocation location);
}
