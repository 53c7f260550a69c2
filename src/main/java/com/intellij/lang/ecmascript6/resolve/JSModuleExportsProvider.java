package com.intellij.lang.ecmascript6.resolve;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Knows a kind of export of a module (a file or a TypeScript module) and hands the exported elements to processors.
 */
public interface JSModuleExportsProvider {
  /**
   * Providers are registered under this extension point, each for one kind of export.
   */
  ExtensionPointName<JSModuleExportsProvider> EP_NAME = ExtensionPointName.create("JavaScript.moduleExportsProvider");

  /**
   * @param weakResolve whether a module that exports nothing explicitly counts as exporting all its declarations
   * @return false when the processor asked to stop
   */
  boolean processExports(@NotNull PsiElement scope, @NotNull JSModuleElementsProcessor processor, boolean weakResolve);

  /**
   * Other scopes whose exports the module exports too; the visited ones are left out.
   */
  default @NotNull Collection<PsiElement> getAdditionalScopes(@NotNull PsiElement scope, @NotNull Collection<PsiElement> visited) {
    // By default a module's exports lie only in its own scope.
    return Collections.emptyList();
  }
}
