/*
 * Resolves text references against the declarations in scope at the reference.
 * processLocalVariants hands doProcessLocalVariants a filter that accepts only named elements with
 * no use-scope element, and only unqualified definitions. doProcessLocalVariants wraps the
 * caller's processor in a local ResolveProcessor for the same name, forwards only the elements the
 * filter accepts, and walks the scope declarations from the reference. A non-primary reference in
 * a file without a context gets no local results.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSReferenceResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;

public class JSTextReferenceResolver extends JSReferenceResolver {
  /**
   * This flag is fixed at construction and checked in doProcessLocalVariants to skip non-primary
   * references when the file has no context.
   */
  private final boolean myIsPrimary;

  public JSTextReferenceResolver(@NotNull PsiElement ref, boolean isPrimary) {
    super(ref);
    myIsPrimary = isPrimary;
  }

  @Override
  public void processLocalVariants(final @NotNull SinkResolveProcessor<?> processor) {
    doProcessLocalVariants(processor, (e) -> {
      // A definition counts only when it assigns a plain name, so `x = 1` passes and `a.x = 1` is
      // rejected.
      if (e instanceof JSDefinitionExpression) {
        final JSExpression expression = ((JSDefinitionExpression)e).getExpression();
        if (!(expression instanceof JSReferenceExpression) || ((JSReferenceExpression)expression).getQualifier() != null) return false;
      }
      JSNamedElement named = e instanceof JSNamedElement ? (JSNamedElement)e : null;
      // An element is accepted only if it is a named element for which JSUseScopeProvider returns
      // no use-scope element.
      return named != null && JSUseScopeProvider.getUseScopeElement(named) == null;
    });
  }

  protected final void doProcessLocalVariants(final SinkResolveProcessor<?> processor, final Condition<? super PsiElement> filter) {
    final PsiFile file = myRef.getContainingFile();
    final PsiElement fileContext = file.getContext();

    if (fileContext == null && !myIsPrimary) {
      // non-primary references in a file without context are not resolved locally
      return;
    }

    final String name = processor.getName();
    // The initializer sets local-resolve mode and structure options before any element reaches
    // execute.
    ResolveProcessor localProcessor = new ResolveProcessor(name) {
      {
        setLocalResolve(true);
        setProcessingOptions(new JSResolveUtil.StructureProcessingOptions());
      }

      @Override
      public boolean execute(@NotNull final PsiElement element, final @NotNull ResolveState state) {
        // Rejected elements return true so the walk goes on, and only the caller's processor
        // decides when to stop.
        if (filter.value(element)) {
          return processor.execute(element, state);
        }
        return true;
      }
    };
    JSStubBasedPsiTreeUtil.processDeclarationsInScope(myRef, localProcessor, true);
  }
}
