/*
 * Gathers the declarations of a scope once and keeps them in a list cached on the scope until any
 * PSI modification. Lookups then filter that list by name and by whether each element has a name a
 * reference can use.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The declarations of each scope, in document order, kept until the PSI changes.
 */
public final class JSScopeNamesCache {
  private JSScopeNamesCache() {
  }

  /**
   * The declarations of the scope named so, or all of them when the name is null; with acceptableOnly, only those
   * that have a name a reference can use.
   */
  public static @NotNull List<JSElement> getNamedElementsInScope(@NotNull JSElement scope, @Nullable String name, boolean acceptableOnly) {
    List<JSElement> all = getDeclarations(scope);
    // With no name and no filter, the cached unmodifiable list itself is returned, so callers must
    // not change it.
    if (name == null && !acceptableOnly) return all;
    List<JSElement> result = new ArrayList<>();
    for (JSElement element : all) {
      String elementName = JSStubBasedPsiTreeUtil.extractNameIfAcceptable(element);
      // An element with no usable name is dropped here; without acceptableOnly it still fails any
      // non-null name, since equals(null) is false.
      if (acceptableOnly && elementName == null) continue;
      if (name == null || name.equals(elementName)) result.add(element);
    }
    return result;
  }

  /**
   * Same as getNamedElementsInScope with acceptableOnly set.
   */
  public static @NotNull List<JSElement> findNamedElementsInStubScope(@NotNull String name, @NotNull JSElement scope) {
    return getNamedElementsInScope(scope, name, true);
  }

  private static @NotNull List<JSElement> getDeclarations(@NotNull JSElement scope) {
    return CachedValuesManager.getCachedValue(scope, () -> {
      List<JSElement> declarations = new ArrayList<>();
      // The processor always returns true, so every declaration is visited; those that are not
      // JSElement are skipped.
      JSTreeUtil.processDeclarationsInScope(scope, scope, (PsiElement element, ResolveState state) -> {
        if (element instanceof JSElement) declarations.add((JSElement)element);
        return true;
      }, null, false);
      return CachedValueProvider.Result.create(Collections.unmodifiableList(declarations), PsiModificationTracker.MODIFICATION_COUNT);
    });
  }
}
