package com.intellij.lang.typescript;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Global declarations that the walk over enclosing scopes does not meet: those of {@code declare global {...}} blocks
 * in the module of the place.
 */
public final class TypeScriptResolveHelper {
  private TypeScriptResolveHelper() {
  }

  /**
   * @return false when the processor asked to stop
   */
  public static boolean processGlobalThings(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, @NotNull PsiElement place) {
    PsiFile file = place.getContainingFile();
    if (file == null) return true;
    TypeScriptModule[] modules = PsiTreeUtil.getChildrenOfType(file, TypeScriptModule.class);
    if (modules == null) return true;
    for (TypeScriptModule module : modules) {
      if (!"global".equals(module.getName()) || module.getExternalModuleText() != null) continue;
      if (!JSStubBasedPsiTreeUtil.processDeclarationsInScope(module, processor, false)) return false;
    }
    return true;
  }
}
