package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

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
   * The local declarations a one-part name stands for; for a qualified name, the members of its name in what the
   * qualifier stands for, static ones first (a namepath's {@code #} and {@code .} are not told apart here).
   */
  public ResolveResult @NotNull [] doResolveQualifiedName(@NotNull JSQualifiedName name, boolean ignorePerformanceLimit) {
    // For a qualified name, the qualifier is resolved first, and its name is then looked up as a
    // member of each result.
    if (name.getParent() != null) {
      List<ResolveResult> members = new ArrayList<>();
      for (PsiElement scope : new ES6QualifiedNameResolver(myRef, true, true, true).resolveQualifiedName(name.getParent().getQualifiedName())) {
        // For a variable with an initializer, the members are looked up in the initializer: `ns.f`
        // with `const ns = { f() {} }` finds f in the object literal.
        if (scope instanceof JSVariable variable && variable.getInitializer() != null) scope = variable.getInitializer();
        ResolveResult[] statics = JSQualifiedNameResolver.processDeclarationsForScope(name.getName(), scope, true);
        // Per scope, static members win. Instance members are looked up only when no static result
        // is valid.
        ContainerUtil.addAll(members, ContainerUtil.exists(statics, ResolveResult::isValidResult)
                                      ? statics : JSQualifiedNameResolver.processDeclarationsForScope(name.getName(), scope, false));
      }
      return members.toArray(ResolveResult.EMPTY_ARRAY);
    }
    // A one-part name is resolved among the local declarations visible from the reference.
    ResolveResultSink sink = new ResolveResultSink(myRef, name.getName(), true);
    processLocalVariants(new SinkResolveProcessor<>(sink));
    ResolveResult[] results = sink.getResultsAsResolveResults();
    // Past the limit, all candidates collapse into a single too-many-candidates result. The
    // qualified branch above has no limit.
    if (!ignorePerformanceLimit && results.length > JSReferenceExpressionResolver.MAX_RESULTS_COUNT_TO_KEEP) {
      return JSResolveResult.tooManyCandidatesResult();
    }
    return results;
  }
}
