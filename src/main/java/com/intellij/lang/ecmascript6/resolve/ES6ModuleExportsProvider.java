package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.processors.JSCandidateResultProcessor;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The exports a module declares itself: the declarations marked {@code export}, {@code export {a, b as c}} and
 * {@code export * as ns}, the default export as {@code default}; and for TypeScript {@code export = N}, the exports of
 * the namespace N.
 */
public final class ES6ModuleExportsProvider implements JSModuleExportsProvider {
  @Override
  public boolean processExports(@NotNull PsiElement scope, @NotNull JSModuleElementsProcessor processor, boolean weakResolve) {
    // the member `default` of a module is what it exports as default
    if (ES6PsiUtil.DEFAULT_NAME.equals(processor.getName()) && processor instanceof JSCandidateResultProcessor candidates) {
      // Default exports are handed on as candidates; processing then goes on with the other
      // exports.
      ES6PsiUtil.findDefaultExports(scope).forEach(element -> candidates.executeCandidateResult(element, null));
    }
    // a JavaScript file exports x by `exports.x = ...` or `module.exports.x = ...` too
    if (scope instanceof JSFile file) {
      for (PsiElement element : JSResolveUtil.getExportedElements(file)) {
        // Elements that have a module-exports value are left out here; a false from the processor
        // stops all processing.
        if (JSResolveUtil.getModuleExportsValue(element) == null && !processor.execute(element, ResolveState.initial())) return false;
      }
    }
    // A weak resolve of a script that is neither an external module nor a TypeScript module hands
    // on every declaration; otherwise only exported ones pass the filter.
    boolean exportsAll = weakResolve && !ES6PsiUtil.isExternalModule(scope) && !(scope instanceof TypeScriptModule);
    return JSStubBasedPsiTreeUtil.processDeclarationsInScope(scope, exportsAll ? processor : new ES6PsiUtil.ES6ExportedElementsProcessor(processor), false);
  }

  @Override
  public @NotNull Collection<PsiElement> getAdditionalScopes(@NotNull PsiElement scope, @NotNull Collection<PsiElement> visited) {
    // Only a module with `export =` has extra scopes.
    if (TypeScriptPsiUtil.findExportAssignment(scope) == null) return Collections.emptyList();
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement element : ES6PsiUtil.convertWithExportAssignments(Collections.singletonList(scope), scope)) {
      // The module itself and already visited scopes are left out, which ends cycles between
      // namespaces.
      if (element != scope && element instanceof TypeScriptModule && !visited.contains(element)) result.add(element);
    }
    return result;
  }
}
