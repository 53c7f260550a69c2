/*
 * Answers a definitions search for a JS class member by running a member search over the class
 * hierarchy: implementing members when the member's owning class is an interface, overriding
 * members otherwise. The consumer goes straight to that search, and its result is returned
 * unchanged.
 */
package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * The definitions of a class member in other classes, at any depth: the members that implement an interface member,
 * or that override a class member.
 */
public final class JSDefinitionsSearchExecutor implements QueryExecutor<PsiElement, PsiElement> {
  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull Processor<? super PsiElement> consumer) {
    JSClass owner = element instanceof JSPsiElementBase member ? JSUtils.getMemberContainingClass(member) : null;
    // Elements that are not JS members, and members with no containing class, yield nothing.
    // Returning true means the query was not stopped.
    if (owner == null) return true;
    // The cast holds because the instanceof check above passed. The true flag asks for subclasses
    // at any depth, not only direct ones.
    JSMemberSearchParameters<JSPsiElementBase> parameters = new JSMemberSearchParameters<>((JSPsiElementBase)element, true);
    JSMembersSearchImpl<JSPsiElementBase> search = owner.isInterface()
                                                   ? new JSMembersSearchImpl.JSImplementingMembersSearch<>(JSPsiElementBase.class)
                                                   : new JSMembersSearchImpl.JSOverridingMembersSearch<>(JSPsiElementBase.class);
    return search.execute(parameters, consumer);
  }
}
