package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSModuleElementsProcessor;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.processors.JSQualifiedItemProcessor;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSModuleTypeImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Resolves a member of a qualifier: it receives the types the qualifier evaluates to and passes the elements of
 * the looked-for member of each to the sink. It records whether the types settled the resolve ({@link #resolved}),
 * e.g. because a type is exact (strict), so that no index search is needed.
 */
public class QualifiedItemProcessor<T extends ResultSink> extends SinkResolveProcessor<T> implements JSQualifiedItemProcessor, JSModuleElementsProcessor {
  /**
   * How far the types processed so far settle the resolve.
   */
  public enum TypeResolveState {
    /**
     * Nothing is known yet.
     */
    Unknown,
    /**
     * A part of the qualifier could not be evaluated, so its members are not known completely.
     */
    PrefixUnknown,
    /**
     * The types are exact: what they declare is all there is.
     */
    Resolved;

    /**
     * Only exact types let the results stand without an index search; PrefixUnknown counts as
     * unsettled.
     */
    public boolean isSuitableForReferenceResolve() {
      return this == Resolved;
    }
  }

  public @NotNull TypeResolveState resolved = TypeResolveState.Unknown;
  protected final @NotNull PsiFile myContainingFile;

  public QualifiedItemProcessor(@NotNull T sink, @NotNull PsiFile containingFile) {
    super(sink.getName(), sink.place, sink);
    myContainingFile = containingFile;
    // the members of a qualifier's type include the inherited ones
    setToProcessHierarchy(true);
  }

  /**
   * Marks the resolve as settled by the types processed.
   */
  public void forceResolvedState() {
    resolved = TypeResolveState.Resolved;
  }

  /**
   * Notes that a part of the qualifier could not be evaluated.
   */
  public void setPrefixUnknown() {
    // Never downgrades Resolved; PrefixUnknown only replaces Unknown.
    if (resolved == TypeResolveState.Unknown) resolved = TypeResolveState.PrefixUnknown;
  }

  @Override
  public ResolveResult @Nullable [] getResultsIfResolveCompleted() {
    // null tells the caller that the types did not settle the resolve and a search is still
    // needed.
    return resolved.isSuitableForReferenceResolve() ? getResultsAsResolveResults() : null;
  }

  @Override
  public void handleEvent(@NotNull PsiScopeProcessor.Event event, Object associated) {
    // The base handling always runs; the hook only adds to it.
    super.handleEvent(event, associated);
    handleActionScriptFunctionExpressionEvents(event, associated);
  }

  /**
   * Lets ActionScript react when the walk enters a function expression; nothing to do elsewhere.
   */
  protected void handleActionScriptFunctionExpressionEvents(@NotNull PsiScopeProcessor.Event e, Object associated) {
  }

  /**
   * Passes the members of the looked-for name that the type declares, or a module's exports of that name; a strict
   * type or a module settles the resolve, unless the type's record has no source (a JavaScript function named as a
   * type, whose members are found in the indices).
   */
  @Override
  public void process(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    // A module's exports settle the resolve even when none of them has the name.
    if (type instanceof JSModuleTypeImpl moduleType) {
      ES6PsiUtil.processExportDeclarationInScope(moduleType.getModule(), this, context, moduleType.isFromRequire(), null);
      forceResolvedState();
      return;
    }
    JSType substituted = type.substitute(context.targetFile);
    JSRecordType record = substituted.asRecordType(place);
    PsiElement sourceElement = record.getSourceElement();
    properties:
    for (JSRecordType.PropertySignature property : record.getProperties()) {
      // A null name takes every property.
      if (myName != null && !myName.equals(property.getMemberName())) continue;
      for (PsiElement element : getElementsForTypeMember(property, sourceElement, true)) {
        // execute returning false stops the walk, so the labeled break leaves both loops; the
        // strict check below still runs.
        if (!execute(element, ResolveState.initial())) break properties;
      }
    }
    // A strict type whose record has no source element does not settle the resolve, so its members
    // are still searched in the indices.
    if (substituted.isSourceStrict() && sourceElement != null) {
      forceResolvedState();
    }
  }

  /**
   * Types found only along the way, e.g. from assignments elsewhere, add their members like the main ones but do
   * not settle the resolve.
   */
  @Override
  public void processAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    // The state is saved and put back, so an additional type never changes how settled the resolve
    // is; its members still reach the sink.
    TypeResolveState state = resolved;
    process(type, context);
    resolved = state;
  }

  /**
   * The elements that declare the member; with none, and when asked, an implicit property standing for it in the
   * source of its type.
   */
  public static @NotNull Collection<PsiElement> getElementsForTypeMember(@NotNull JSRecordType.TypeMember member,
                                                                       @Nullable PsiElement srcElement,
                                                                       boolean addPropertyAsImplicit) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement element : member.getMemberSource().getAllSourceElements()) {
      // Null and invalid source elements never become results.
      if (element != null && element.isValid()) result.add(element);
    }
    // The implicit element is made only when no valid source is left, and only for a property, not
    // another kind of member.
    if (result.isEmpty() && addPropertyAsImplicit && srcElement != null && member instanceof JSRecordType.PropertySignature) {
      JSRecordType.PropertySignature property = (JSRecordType.PropertySignature)member;
      JSImplicitElementImpl implicit = new JSImplicitElementImpl.Builder(property.getMemberName(), srcElement)
        .setType(JSImplicitElement.Type.Property)
        .setJSType(property.getJSType())
        .toImplicitElement();
      result.add(implicit);
    }
    return result;
  }
}
