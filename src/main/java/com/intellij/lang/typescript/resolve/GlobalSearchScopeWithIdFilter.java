/*
 * Narrows a wrapped search scope to files whose numeric id passes an int predicate, which callers
 * can read back through the getter.
 */
package com.intellij.lang.typescript.resolve;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;

public final class GlobalSearchScopeWithIdFilter extends DelegatingGlobalSearchScope {
   @NotNull
   private final TypeScriptConfigService.IntPredicate myFilter;

   public GlobalSearchScopeWithIdFilter(@NotNull GlobalSearchScope baseScope, @NotNull TypeScriptConfigService.IntPredicate filter) {
      super(baseScope);
      this.myFilter = filter;
   }

   public boolean contains(@NotNull VirtualFile file) {
      // Files without an id are rejected outright, and the cheaper predicate check runs first, so
      // the base scope is consulted only for accepted ids.
      return file instanceof VirtualFileWithId && this.myFilter.contains(((VirtualFileWithId)file).getId()) && super.contains(file);
   }

   @NotNull
   public TypeScriptConfigService.IntPredicate getFilter() {
      return this.myFilter;
   }
}
