/*
 * A single name inside a JSReferenceSet, whose qualified name is built from the canonical text of
 * the references that come before it in the set. When the last of those earlier references
 * resolves to a class, the class's own qualified name is used instead, and a file or global module
 * export turns the qualifier into an empty list. Resolution depends on the dialect: ActionScript
 * files go to ActionScriptTextReferenceResolver and all others to the inherited resolution.
 * createResolver supplies a JSTextReferenceResolver bound to the element and its primary flag.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSReferenceResolver;
import com.intellij.lang.javascript.psi.resolve.JSTagContextBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.QualifiedName;
import com.intellij.psi.xml.XmlToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTextReference extends JSReferenceSetElement implements EmptyResolveMessageProvider {
  protected JSTextReference(@NotNull final JSReferenceSet set, @NotNull final String s, final int offset) {
    // The range starts at offset and spans the text's length, so offset 4 with "foo" gives 4..7.
    this(set, s, new TextRange(offset, offset + s.length()));
  }

  protected JSTextReference(@NotNull final JSReferenceSet set, @NotNull final String s, @NotNull TextRange rangeInElement) {
    super(set, s, rangeInElement);
  }

  @Override
  public @NotNull JSQualifiedName getQualifiedName() {
    // This stays null when this reference is first in the set, which passes a null qualifier on
    // rather than an empty list.
    List<String> qualifier = null;
    PsiReference lastQualifier = null;
    // The set's references are walked in order, collecting the text of each one before this
    // reference and stopping when this one is reached.
    for (PsiReference ref : mySet.myReferences) {
      if (ref == this) break;
      if (qualifier == null) qualifier = new ArrayList<>(3);
      qualifier.add(ref.getCanonicalText());
      lastQualifier = ref;
    }

    if (qualifier != null) {
      // Only the nearest preceding reference is resolved, to decide whether the collected texts
      // can be replaced by a more exact namespace.
      PsiElement maybeNs = lastQualifier.resolve();

      // An XML token is mapped through JSTagContextBuilder, with "HTMLElement" as the type name,
      // to the element it stands for.
      if (maybeNs instanceof XmlToken) {
        JSTagContextBuilder builder = new JSTagContextBuilder(maybeNs,"HTMLElement");
        maybeNs = builder.element;
      }
      if (maybeNs instanceof JSClass) {
        String qname = ((JSClass) maybeNs).getQualifiedName();
        if (qname != null) {
          // The class's dotted name replaces the collected texts; for "a.B.c", where B resolves to
          // class "pkg.B", the qualifier becomes [pkg, B] rather than [a, B].
          qualifier = new ArrayList<>(3);
          qualifier.addAll(QualifiedName.fromDottedString(qname).getComponents());
        }
      }
      // A file or global module export as qualifier marks the name as top level, which gives an
      // empty list, not null.
      if (maybeNs instanceof JSFile || maybeNs instanceof TypeScriptGlobalModuleExportDeclaration) qualifier = Collections.emptyList();
    }

    return qNameFromNames(qualifier);
  }

  protected @NotNull JSQualifiedName qNameFromNames(@Nullable List<String> names) {
    // Only a non-null list becomes a qualifier object; null yields a name with no qualifier.
    JSQualifiedName qualifier = names != null ? JSQualifiedNameImpl.fromComponents(names) : null;
    return JSQualifiedNameImpl.create(getCanonicalText(), qualifier);
  }

  @Override
  protected ResolveResult @NotNull [] doResolve() {
    final PsiFile psiFile = mySet.getElement().getContainingFile();
    if (useActionScriptIndex(psiFile)) {
      return ActionScriptTextReferenceResolver.resolve(this);
    }
    return super.doResolve();
  }

  @Override
  public @NotNull JSReferenceResolver createResolver() {
    return new JSTextReferenceResolver(getElement(), isPrimary());
  }

  public boolean useActionScriptIndex(@NotNull PsiFile psiFile) {
    return DialectDetector.isActionScript(psiFile);
  }

  @Override
  public @NotNull String getUnresolvedMessagePattern() {
    String name = getCanonicalText();
    name = "'" + name.replace("'", "''") + "'";
    // Single quotes in the name are doubled, the escape form for a quote in message patterns, so
    // it's becomes 'it''s'.
    return JavaScriptBundle.message("javascript.unresolved.variable.or.type.name.message2", name);
  }

}
