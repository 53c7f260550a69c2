package com.intellij.lang.javascript.flex;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Lets a framework tell the resolve about elements it knows better than the indices do.
 */
public interface JSResolveHelper {
  /**
   * Helpers are registered under this extension point id.
   */
  ExtensionPointName<JSResolveHelper> EP_NAME = ExtensionPointName.create("JavaScript.resolveHelper");

  /**
   * The modification stamp a resolve result for the candidate depends on, or -1 when this helper does not know it.
   */
  long getResolveResultTimestamp(@NotNull PsiElement candidate);
}
