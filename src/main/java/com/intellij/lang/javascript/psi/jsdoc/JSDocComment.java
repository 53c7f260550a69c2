/*
 * Doc comment element as callers see it: its parsed tags and its declared type parameters with
 * optional constraints.
 */
package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSIndexingDataHolder;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSDocComment extends PsiComment, JSElement, JSIndexingDataHolder {
  /**
   * Browser families a comment can name; the cached data stores at most one.
   */
  enum BrowserFamily {
    IE, GECKO, OPERA
  }

  JSDocTag @NotNull [] getTags();

  @NotNull List<Pair<@NotNull String, @Nullable String>> getGenericParameters();
}
