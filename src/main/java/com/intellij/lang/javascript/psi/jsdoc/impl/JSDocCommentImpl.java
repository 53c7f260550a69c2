/*
 * PSI element for a doc comment, wrapping the AST node it is given; its tags are its direct child
 * elements. Everything derived from the tags comes from one cached JSDocCommentCachedData, built
 * by running each tag through JSDocBlockTags.visitTag with a JSDocCommentCachedDataBuilder as the
 * visitor and then calling finishVisiting. toString, getGenericParameters and processDeclarations
 * all read that one cached object, which depends on this element.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSImplicitElementProvider;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.impl.JSImplicitElementProviderImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A doc comment `/** ... *&#47;`, parsed into its tags. What the tags say is gathered once and kept
 * until the comment changes.
 */
public class JSDocCommentImpl extends ASTWrapperPsiElement implements JSDocComment, JSImplicitElementProvider {
  public JSDocCommentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull Language getLanguage() {
    // The language is worked out by DialectDetector on every call rather than stored.
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public @Nullable String getName() {
    // A doc comment has no name of its own.
    return null;
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    return JSElementImpl.getPresentation(this);
  }

  @Override
  public @NotNull IElementType getTokenType() {
    return JSElementTypes.DOC_COMMENT;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript element visitors get the dedicated visitJSDocComment callback; any other visitor
    // sees an ordinary comment.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSDocComment(this);
    }
    else {
      visitor.visitComment(this);
    }
  }

  @Override
  public JSDocTag @NotNull [] getTags() {
    List<JSDocTag> tags = new ArrayList<>();
    // Walks direct children only, in source order, and builds a new array on each call; tags
    // nested deeper are not returned.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSDocTag tag) tags.add(tag);
    }
    return tags.toArray(new JSDocTag[0]);
  }

  @NotNull JSDocCommentCachedData getCachedData() {
    // The lambda runs only when no valid cached value exists; otherwise repeated calls share one
    // data object.
    return CachedValuesManager.getCachedValue(this, () -> {
      JSDocCommentCachedData data = new JSDocCommentCachedData();
      JSDocCommentCachedDataBuilder builder = new JSDocCommentCachedDataBuilder(data);
      JSDocTag lastTag = null;
      // Tags are visited in source order, each dispatched by its own definition, so the builder
      // sees them as they appear.
      for (JSDocTag tag : getTags()) {
        JSDocBlockTags.visitTag(builder, tag);
        lastTag = tag;
      }
      // finishVisiting runs exactly once, after the loop, with the last tag or with null when the
      // comment has no tags.
      builder.finishVisiting(lastTag);
      // The element itself is the dependency, so the data is rebuilt after the comment changes.
      return CachedValueProvider.Result.create(data, this);
    });
  }

  @Override
  public String toString() {
    // Printing the comment builds the cached data if it is not there yet.
    return "JSDocComment(" + getCachedData() + ")";
  }

  /**
   * The type parameters the `@template` tags declare, with their constraints.
   */
  @Override
  public @NotNull List<Pair<@NotNull String, @Nullable String>> getGenericParameters() {
    // Returns the cached list itself, not a copy.
    return getCachedData().getGenericParameters();
  }

  /**
   * From inside, a type written in the comment sees the type parameters of its `@template` tags.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // A null lastParent means the search did not come from inside this comment, so it goes on with
    // true and offers nothing; only lookups from within see the template parameters.
    return lastParent == null || JSDocReferenceResolver.processGenericParameters(getGenericParameters(), this, processor);
  }

  @Override
  public @Nullable JSElementIndexingData getIndexingData() {
    // Indexing data comes from the shared JSImplicitElementProviderImpl helper, given this
    // element.
    return JSImplicitElementProviderImpl.getIndexingData(this);
  }
}
