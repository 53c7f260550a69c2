/*
 * Flags a resolved export specifier, export specifier alias or TypeScript global module export
 * declaration as an export-only member when it sits in the same export scope as the reference that
 * found it. The base class's check filters elements against myClasses before checkImpl runs, and
 * isAvailable returns true, so the checker takes part in every resolve.
 */
package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ExportOnlyAccessibilityChecker extends JSAccessibilityChecker {
  public static final JSAccessibilityChecker INSTANCE = new ES6ExportOnlyAccessibilityChecker();

  @Override
  protected Class<? extends JSElement> @NotNull [] getSuitableClasses() {
    return myClasses;
  }

  @Override
  public boolean isAvailable(AccessibilityProcessingHandler handler, SinkResolveProcessor<?> resolveProcessor) {
    return true;
  }

  /**
   * Shared array that getSuitableClasses returns on every call; only elements of these three types
   * reach checkImpl.
   */
  private static final Class[] myClasses = new Class[] {ES6ExportSpecifier.class, ES6ExportSpecifierAlias.class, TypeScriptGlobalModuleExportDeclaration.class};

  @Override
  protected JSResolveResult.@Nullable ProblemKind checkImpl(@Nullable PsiElement place, @NotNull PsiElement element) {
    if (place == null) return null;
    JSElement scope = ES6PsiUtil.<JSElement> getExportScope(place);
    JSElement currentScope = ES6PsiUtil.<JSElement> getExportScope(element);

    // Scopes are compared by identity, so two lookups that both yield null also count as the same
    // scope and the problem is reported.
    if (scope == currentScope) {
      return JSResolveResult.ProblemKind.ES6_EXPORT_ONLY_MEMBER;
    }
    return null;
  }
}
