package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the declarations a reference in text (a comment, a string) may stand for in the scopes around it.
 */
public abstract class JSReferenceResolver {
  protected final @NotNull PsiElement myRef;

  protected JSReferenceResolver(@NotNull PsiElement ref) {
    myRef = ref;
  }

  /**
   * Hands the declarations visible from the reference to the processor, which keeps those of its name.
   */
  public abstract void processLocalVariants(@NotNull SinkResolveProcessor<?> processor);

  /**
   * The local declarations a one-part name stands for; a qualified name has none here.
   */
  public ResolveResult @NotNull [] doResolveQualifiedName(@NotNull JSQualifiedName name, boolean ignorePerformanceLimit) {
    if (name.getParent() != null) return ResolveResult.EMPTY_ARRAY;
    ResolveResultSink sink = new ResolveResultSink(myRef, name.getName(), true);
    processLocalVariants(new SinkResolveProcessor<>(sink));
    ResolveResult[] results = sink.getResultsAsResolveResults();
    if (!ignorePerformanceLimit && results.length > JSReferenceExpressionResolver.MAX_RESULTS_COUNT_TO_KEEP) {
      return JSResolveResult.tooManyCandidatesResult();
    }
    return results;
  }
}
