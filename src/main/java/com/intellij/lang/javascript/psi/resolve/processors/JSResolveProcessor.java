package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.Nullable;

/**
 * A processor of declarations that looks for one name, or for every name when the name is null.
 */
public interface JSResolveProcessor extends PsiScopeProcessor {
  @Nullable String getName();
}
