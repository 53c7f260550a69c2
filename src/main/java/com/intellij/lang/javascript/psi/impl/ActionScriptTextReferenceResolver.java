package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves a text reference in an ActionScript file: by the qualified name made of the parts up to
 * the reference, through the index of qualified names; a first part may also name a local.
 */
public final class ActionScriptTextReferenceResolver {
  private ActionScriptTextReferenceResolver() {
  }

  public static ResolveResult @NotNull [] resolve(@NotNull JSReferenceSetElement reference) {
    PsiElement element = reference.getElement();
    // The name the index is searched by, built from this reference's part of the reference set.
    String qName = reference.getQualifiedName().getQualifiedName();
    Collection<JSQualifiedNamedElement> elements = JSDialectSpecificHandlersFactory.forElement(element).getClassResolver()
      .findElementsByQName(qName, element.getResolveScope(), element.getProject());
    // Index matches take precedence over locals, even for the first part.
    if (!elements.isEmpty()) return JSResolveResult.toResolveResults(elements);
    // Only the first part may name a local. A later part with no index match resolves to nothing.
    return reference.isPrimary() ? reference.resolveLocally() : ResolveResult.EMPTY_ARRAY;
  }
}
