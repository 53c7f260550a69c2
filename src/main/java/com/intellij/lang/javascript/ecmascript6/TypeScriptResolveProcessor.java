/*
 * Filters the declarations met during TypeScript name resolution by the kind of position the
 * reference stands in. The constructor derives three flags once from the reference site: a strict
 * type position, a qualifier inside a type position, or a runtime-only (value) position. `execute`
 * drops candidates of the wrong kind before the inherited processing. `executeAcceptedElement`
 * then records runtime-only interfaces and aliases as partial results and moves an overload
 * declaration onto its implementation. `getResultsIfResolveCompleted` hands back results only once
 * the sink shows resolution has settled.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptResolveProcessor<T extends ResultSink>
  extends TypeScriptQualifiedItemProcessor<T> {
  private final boolean myStrictTypeContext;
  private final boolean myStrictTypeContainerContext;
  private final boolean myPlaceIsRuntimeOnly;


  public TypeScriptResolveProcessor(final T resultSink, PsiFile containingFile, PsiElement _place) {
    super(resultSink, containingFile);
    // Only a reference expression can set this flag; any other place, including null, leaves it
    // false.
    myStrictTypeContext =
      _place instanceof JSReferenceExpression && JSResolveUtil.isExprInStrictTypeContext((JSReferenceExpression)_place);
    // Checked only outside a strict type context, so this flag and `myStrictTypeContext` are never
    // both true.
    myPlaceIsRuntimeOnly = !myStrictTypeContext && TypeScriptPsiUtil.isPlaceRuntimeOnly(_place, false);
    if (!myStrictTypeContext) {
      // The outermost reference of a qualified chain decides whether the place is a qualifier of a
      // type; for `A.B.C` with place `A`, the walk climbs to `A.B.C`.
      final JSReferenceExpression topRefExpression = getTopRefExpression(_place);
      myStrictTypeContainerContext =
        topRefExpression != null && JSResolveUtil.isExprInStrictTypeContext(topRefExpression) && !DialectDetector.isFlow(topRefExpression);
    }
    else {
      // A strict type context already limits candidates to named types, so the container check is
      // not also applied.
      myStrictTypeContainerContext = false;
    }
  }

  @Nullable
  private static JSReferenceExpression getTopRefExpression(@Nullable PsiElement _place) {
    // Stays null when the place is not a reference expression, which turns off the container flag
    // above.
    JSReferenceExpression result = null;
    while (_place instanceof JSReferenceExpression) {
      result = (JSReferenceExpression)_place;
      _place = _place.getParent();
    }
    return result;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    // Returning true skips the element but lets the walk go on to further declarations.
    if (myStrictTypeContext && !TypeScriptPsiUtil.isNamedTypeDefinition(element)) {
      return true;
    }
    if (myStrictTypeContainerContext && !TypeScriptPsiUtil.isNamedTypeContainerDefinition(element)) {
      return true;
    }
    // In a value position, compile-time-only types and type nodes can never be the value being
    // named.
    if (myPlaceIsRuntimeOnly && (element instanceof TypeScriptCompileTimeType || element instanceof TypeScriptType)) {
      return true;
    }

    return super.execute(element, state);
  }

  @Override
  protected boolean executeAcceptedElement(@NotNull PsiElement element, @NotNull ResolveState state) {
    // a type in a value position stands only when no value of the name is found (`interface D` beside `declare var D`)
    if (myPlaceIsRuntimeOnly && (element instanceof TypeScriptInterface || element instanceof TypeScriptTypeAlias) &&
        getResultSink() instanceof ResolveResultSink sink) {
      return sink.addPartialResult(element, state);
    }
    if (element instanceof TypeScriptFunction tsFunction && tsFunction.isOverloadDeclaration()) {
      // Walks forward past overloads that the accessibility handler rejects, stopping at the first
      // accepted overload or at the implementation.
      TypeScriptFunction next = tsFunction.getNextOverloadOrImplementation();

      while (next != null &&
             !next.isOverloadImplementation() &&
             !accessibilityProcessingHandler.accepts(next, this)) {
        next = next.getNextOverloadOrImplementation();
      }

      // With no implementation, the overload itself is reported; with one, the implementation
      // replaces it; an accepted later overload means this declaration is skipped.
      if (next == null) return super.executeAcceptedElement(tsFunction, state);
      else if (next.isOverloadImplementation()) return super.executeAcceptedElement(next, state);
      else return true;
    }
    else {
      return super.executeAcceptedElement(element, state);
    }
  }

  public boolean isStrictTypeContext() {
    return myStrictTypeContext;
  }

  @Override
  public void processAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext) {
    // When the inherited `myTypeScript` flag is set, extra types are not processed here.
    if (myTypeScript) return;
    super.processAdditionalType(type, evaluateContext);
  }

  @Override
  public ResolveResult @Nullable [] getResultsIfResolveCompleted() {
    // Requires the result sink to be a `ResolveResultSink`; any other sink makes this cast throw.
    final ResolveResultSink sink = (ResolveResultSink)getResultSink();
    final JSResolveResult candidateResult = sink.getCandidateResult();
    // A problem kind on the candidate counts as settled too, so a failed match is reported rather
    // than searched further; null means keep resolving.
    if (resolved.isSuitableForReferenceResolve() || sink.getCompleteResult() != null ||
        candidateResult != null && candidateResult.getResolveProblemKind() != null) {
      return getResultsAsResolveResults();
    }
    else {
      return null;
    }
  }
}
