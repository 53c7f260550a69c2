/*
 * Resolves the declarations visible from an anchor element by handing candidate elements from its
 * enclosing JavaScript scopes to a PsiScopeProcessor. The entry point maps a completion copy back
 * to the original element and finds its nearest scope, where an interface stands for its body. It
 * then takes the stub-based path if that scope has a stub, and otherwise the tree-walking path.
 * The stub path processes one scope and can then climb to the enclosing scopes. It stops when the
 * processor returns false, or at a file or embedded content. Candidates come from the scope names
 * cache.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.resolve.JSScopeNamesCache;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Experimental
public class JSStubBasedScopeHandler {

  /**
   * Shared instance; the class has no fields, so a single instance serves all callers.
   */
  public static final JSStubBasedScopeHandler INSTANCE = new JSStubBasedScopeHandler();

  public boolean processDeclarationsInScope(final @NotNull PsiElement anchor, final @NotNull PsiScopeProcessor processor, final boolean processByParentLevels) {
    // Completion works on a copy of the file, so the anchor is mapped back to its original element
    // for the scope lookup and the stub check; if there is no original, the anchor itself is used.
    final PsiElement original = ObjectUtils.coalesce(CompletionUtilCoreImpl.getOriginalElement(anchor), anchor);

    JSElement scope = getScope(original);
    if (scope == null) return true;

    // Only a JSResolveProcessor carries a name to filter by; any other processor gets null, which
    // means every named element in scope is offered.
    String elementName = processor instanceof JSResolveProcessor ? ((JSResolveProcessor)processor).getName() : null;

    if (JSStubBasedPsiTreeUtil.hasStub(scope)) {
      return processDeclarationsInScopeStubBased(original, scope, processor, elementName, processByParentLevels);
    }
    return JSTreeUtil.processDeclarationsInScope(original, scope, processor, elementName, processByParentLevels);
  }

  protected static @Nullable JSElement getScope(@NotNull PsiElement original) {
    PsiElement scope = JSStubBasedPsiTreeUtil.getContextOfType(original, JSTreeUtil.ScopeTypesHolder.SCOPE_TYPES, false);
    // The declarations of an interface live in its body, so the body serves as the scope; a null
    // lookup result stays null through the cast.
    return scope instanceof TypeScriptInterface ? ((TypeScriptInterface)scope).getBody() : (JSElement)scope;
  }

  private static boolean processDeclarationsInScopeStubBased(@NotNull PsiElement anchor,
                                                             @NotNull JSElement scope,
                                                             @NotNull PsiScopeProcessor processor,
                                                             @Nullable String name,
                                                             boolean processByParentLevels) {
    while (scope != null) {
      if (!processDeclarationsInScopeStubBased(anchor, scope, processor, name)) return false;
      // After one scope the method returns unless climbing was requested; a file or embedded
      // content is the outermost scope, so climbing also ends there.
      if (!processByParentLevels || scope instanceof PsiFile || scope instanceof JSEmbeddedContent) return true;
      // The scope just processed becomes the anchor for its parent, so parent scopes always go
      // through the position-aware lookup, because there scope differs from anchor.
      anchor = scope;
      scope = (JSElement)JSStubBasedPsiTreeUtil.getContextOfType(scope, JSTreeUtil.ScopeTypesHolder.SCOPE_TYPES, true);
    }
    return true;
  }

  private static boolean processDeclarationsInScopeStubBased(@NotNull PsiElement anchor,
                                                             @NotNull JSElement scope,
                                                             @NotNull PsiScopeProcessor processor,
                                                             @Nullable String name) {
    List<JSElement> variables;
    // When the anchor is the scope itself, its position inside the scope cannot matter, so a plain
    // lookup by name in the cache is enough.
    if (scope == anchor && name != null) {
      variables = JSScopeNamesCache.findNamedElementsInStubScope(name, scope);
    }
    else {
      variables = findElementsInStubScopeWithContext(anchor, scope, name);
    }
    for (PsiElement variable : variables) {
      // A false from the processor means it needs no more candidates; this false also makes the
      // outer loop return false.
      if (!processor.execute(variable, ResolveState.initial())) return false;
    }
    return true;
  }

  private static @NotNull List<JSElement> findElementsInStubScopeWithContext(@NotNull PsiElement anchor,
                                                                             @NotNull JSElement scope,
                                                                             @Nullable String name) {

    var allVisible = JSScopeNamesCache.getNamedElementsInScope(scope, name, true);

    List<JSElement> variables = new SmartList<>();

    int firstVisibleIndex = 0;
    if (name != null) {
      if (allVisible.size() > 1) {
        // optimization: binary search for first element after anchor
        firstVisibleIndex = Collections.binarySearch(allVisible, anchor, JSStubBasedPsiTreeUtil.TEXT_OFFSET_COMPARATOR);
        if (firstVisibleIndex < 0)
          firstVisibleIndex = -firstVisibleIndex - 1;
      }
    }

    for (int i = 0; i < allVisible.size(); i++) {
      // With firstVisibleIndex 2 and five elements, i from 0 to 4 reads indices 1, 0, 2, 3, 4. The
      // elements before the anchor come first, nearest first, and the rest follow in list order;
      // at 0 the list is read as it is.
      JSElement var = firstVisibleIndex > 0
                       ? allVisible.get(i < firstVisibleIndex ? firstVisibleIndex - i - 1 : i)
                       : allVisible.get(i);
      String elementName = JSStubBasedPsiTreeUtil.extractNameIfAcceptable(var);
      // When a name is given, only elements whose extracted name equals it are kept; with no name,
      // every element is kept.
      if (name != null && !name.equals(elementName)) {
        continue;
      }
      variables.add(var);
    }
    return variables;
  }
}
