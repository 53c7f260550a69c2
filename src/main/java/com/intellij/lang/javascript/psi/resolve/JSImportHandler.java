/*
 * Resolves type or object names from a text name and a PSI context into a JSTypeResolveResult
 * holding the chosen name and the resolved elements. Every public resolving method ends in the
 * three-argument resolveName, which runs ES6QualifiedNameResolver and then may replace the name
 * with a qualified name or with a same-file variable's initializer text. A single shared instance
 * is returned by getInstance, while the protected constructor allows subclasses. The import hooks
 * in this base class do nothing: resolveTypeNameUsingImports returns null and importClass returns
 * true.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSImportHandler {
  private static final JSImportHandler INSTANCE = new JSImportHandler();
  protected JSImportHandler() {
  }

  public static JSImportHandler getInstance() {
    return INSTANCE;
  }

  public String getQualifiedNameResolvedType(@NotNull String type, @NotNull final PsiElement context) {
    // The JSContext argument is not used by resolveMainElementName, so this equals
    // resolveName(type, context).getQualifiedName().
    return resolveMainElementName(type, context, JSContext.UNKNOWN).getQualifiedName();
  }

  /**
   * Resolves type or object name.
   *
   * @param type to resolve
   * @param context for resolving
   * @return resolved elements
   */
  public @NotNull Collection<? extends PsiElement> resolveObjectOrTypeName(@NotNull final String type, @NotNull final PsiElement context) {
    final Collection<? extends PsiElement> elements = (resolveName(type, context).getElements());
    return elements;
  }

  public JSTypeResolveResult resolveMainElementName(@NotNull final String type, @NotNull final PsiElement context,
                                                    @NotNull final JSContext jsContext) {
    return resolveName(type, context);
  }

  public JSTypeResolveResult resolveTypeName(@NotNull String type, @NotNull PsiElement context) {
    return resolveName(type, context);
  }

  public @NotNull JSTypeResolveResult resolveName(@NotNull String type, @NotNull PsiElement context) {
    return resolveName(type, context, null);
  }

  public @NotNull JSTypeResolveResult resolveName(@NotNull String type, @NotNull PsiElement context, @Nullable PsiElement limitResolvingInScopeElement) {
    // An element with no containing file cannot be resolved, so the name comes back as given with
    // null elements.
    if (context.getContainingFile() == null) return new JSTypeResolveResult(type, null);

    // Globals are looked up only when no limiting scope element is given; implicit elements such as
    // JSDoc typedefs name types too.
    Collection<PsiElement> elements = new ES6QualifiedNameResolver(context, false, limitResolvingInScopeElement == null, true).resolveQualifiedName(type);
    // No results, or more than MAX_RESULTS_COUNT_TO_KEEP, fall through to a result with the
    // original name and null elements.
    if (!elements.isEmpty() && elements.size() <= JSReferenceExpressionResolver.MAX_RESULTS_COUNT_TO_KEEP) {
      if (limitResolvingInScopeElement != null) {
        // Keeps only results nested inside the limiting element, not the element itself; if
        // nothing remains, the result has the original name and an empty collection.
        elements = ContainerUtil.filter(elements, resolved -> PsiTreeUtil.isContextAncestor(limitResolvingInScopeElement, resolved, true));
      }

      String qualifiedName = getQualifiedName(elements);
      if (qualifiedName != null) type = qualifiedName;

      PsiElement element = ContainerUtil.getFirstItem(elements);
      // Only the first element is checked, and only when it is a variable in the same file, so its
      // initializer text can stand in for the type name.
      if (element instanceof JSVariable && context.getContainingFile() == element.getContainingFile()) {
        String text = ((JSVariable)element).getLiteralOrReferenceInitializerText();

        // Initializers starting with a quote or backquote are string literals and never replace
        // the name.
        if (text != null && !JSStringUtil.isStartedWithQuoteOrBackquote(text)) {
          boolean looksLikeTypeAlias = true;
          int dotIndex = text.indexOf('.');
          // With a dot after the first character, the part before the first dot is resolved
          // locally. Example: for "ns.Type" with a local ns, the text is not used and the
          // qualified name is returned; text without a dot is always used.
          if (dotIndex > 0) {
            PsiElement resolved = JSStubBasedPsiTreeUtil.resolveLocally(text.substring(0, dotIndex), element);
            looksLikeTypeAlias = resolved == null;
          }

          if (looksLikeTypeAlias) return new JSTypeResolveResult(text, elements);
        }
      }
      return new JSTypeResolveResult(type, elements);
    }
    return new JSTypeResolveResult(type, null);
  }

  /**
   * The base handler does no import-based resolution.
   */
  public @Nullable JSImportedElementResolveResult resolveTypeNameUsingImports(@NotNull JSReferenceExpression expr) {
    return null;
  }

  /**
   * The base handler returns true without touching the processor.
   */
  public boolean importClass(PsiScopeProcessor processor, final PsiNamedElement parent) {
    return true;
  }

  /**
   * Prefers the first qualified-named element that is not from an augmentation module; otherwise
   * falls back to the first element if it is qualified-named, or null, which an empty collection
   * also yields.
   */
  protected static @Nullable String getQualifiedName(@NotNull Collection<? extends PsiElement> elements) {
    for(PsiElement element:elements) {
      if (element instanceof JSQualifiedNamedElement && !TypeScriptPsiUtil.isFromAugmentationModule(element)) {
        return ((JSQualifiedNamedElement)element).getQualifiedName();
      }
    }
    PsiElement element = ContainerUtil.getFirstItem(elements);
    return element instanceof JSQualifiedNamedElement ? ((JSQualifiedNamedElement)element).getQualifiedName() : null;
  }
}
