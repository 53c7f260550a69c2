package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.SmartList;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Resolves qualified names in JavaScript: the first component is looked up in the scopes around the context,
 * nearest first, then (when allowed) among the global declarations of the project and the local ones of the context's file.
 */
public class ES6QualifiedNameResolver extends JSQualifiedNameResolver {
  private static final String MODULE_PREFIX = "module:";

  protected final boolean myIncludeGlobals;
  protected final boolean myIncludeImplicitElements;

  /**
   * @param acceptObjectScopes whether objects (not only classes and namespaces) can hold the next components
   * @param includeGlobals     whether names not declared around the context are looked up in the indices
   */
  public ES6QualifiedNameResolver(@NotNull PsiElement context, boolean acceptObjectScopes, boolean includeGlobals) {
    this(context, acceptObjectScopes, includeGlobals, false);
  }

  /**
   * @param includeImplicitElements whether the global lookup also takes implicit elements, such as those declared
   *                                in JSDoc
   */
  public ES6QualifiedNameResolver(@NotNull PsiElement context,
                                  boolean acceptObjectScopes,
                                  boolean includeGlobals,
                                  boolean includeImplicitElements) {
    super(context, acceptObjectScopes);
    myIncludeGlobals = includeGlobals;
    myIncludeImplicitElements = includeImplicitElements;
  }

  @Override
  protected @NotNull JSQualifiedNameResolver createNestedResolver(@NotNull PsiElement context) {
    // Nested resolvers keep all three flags, so later components are resolved under the same
    // rules.
    return new ES6QualifiedNameResolver(context, myAcceptableObjectScope, myIncludeGlobals, myIncludeImplicitElements);
  }

  @Override
  protected @NotNull Collection<PsiElement> getTopLevelForModulePrefix(@NotNull String name) {
    // The name must start with the prefix: "module: foo/bar" gives "foo/bar". A name shorter than
    // the prefix makes substring throw.
    String moduleName = name.substring(MODULE_PREFIX.length()).trim();
    // An empty module name gives no elements without any lookup.
    if (moduleName.isEmpty()) return new ArrayList<>();
    Collection<PsiElement> modules = JSFileReferencesUtil.resolveModuleReference(myContext.getContainingFile(), moduleName);
    // Never null: a failed module lookup gives an empty list.
    return modules == null ? new ArrayList<>() : modules;
  }

  @Override
  protected @NotNull Collection<PsiElement> getTopLevelElementsWalkUp(@NotNull String name, boolean isContainer) {
    Collection<PsiElement> local = walkUp(name);
    // Globals are consulted only when nothing is declared around the context, so a local
    // declaration hides every global one of that name.
    if (!local.isEmpty() || !myIncludeGlobals) return local;
    return getGlobalElements(name);
  }

  /**
   * The declarations of the name in the nearest scope around the context that has any.
   */
  protected @NotNull Collection<PsiElement> walkUp(@NotNull String name) {
    List<PsiElement> results = new SmartList<>();
    JSResolveProcessorBase processor = createCollectingProcessor(name, results);
    PsiElement lastParent = null;
    // Walks outward through contexts, passing the child just left, so each scope reports the
    // declarations visible from that point.
    for (PsiElement scope = myContext; scope != null; lastParent = scope, scope = scope.getContext()) {
      if (!scope.processDeclarations(processor, ResolveState.initial(), lastParent, myContext)) break;
      // Stops at the first scope with results, so nearer declarations shadow outer ones, and never
      // goes above the file.
      if (!results.isEmpty() || scope instanceof PsiFile) break;
    }
    return results;
  }

  protected @NotNull JSResolveProcessorBase createCollectingProcessor(@NotNull String name, @NotNull List<PsiElement> results) {
    return new JSResolveProcessorBase(name) {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        // Duplicates are dropped while the order found is kept.
        if (name.equals(ResolveProcessor.getName(element)) && !results.contains(element)) {
          results.add(element);
        }
        // Always true, so a scope reports every declaration of the name, not just the first.
        return true;
      }
    };
  }

  protected @NotNull Collection<PsiElement> getGlobalElements(@NotNull String name) {
    // Global lookup is limited to the context's resolve scope.
    GlobalSearchScope scope = JSResolveUtil.getResolveScope(myContext);
    if (!myIncludeImplicitElements) {
      // Copied into a new list.
      return new ArrayList<>(JSClassResolver.getInstance().findElementsByQName(name, scope, myContext.getProject()));
    }
    // the context's own file adds its local symbols, such as the typedefs of a module
    List<PsiElement> results = new ArrayList<>();
    JSClassResolver.getInstance().processElementsByQNameIncludingImplicit(
      name, scope, JSClassResolver.IncludeLocalMembersOptions.inFile(myContext.getContainingFile()), results::add);
    return results;
  }
}
