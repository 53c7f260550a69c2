/*
 * Creates and resolves references for the names in `@param` tag namepaths. createReferences turns
 * each (offset, text) part into at most one reference covering that part's leading identifier.
 * resolve goes from the tag up to its enclosing doc comment, then to the element the comment is
 * attached to, then through that function's parameters. If the attached element owns an
 * initializer, the initializer is the function that is checked.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The name of a `@param` tag: refers to the parameter of that name of the function the comment documents. For a
 * path such as `options.size` only the first part, the parameter, is a reference.
 */
final class JSDocParamReference extends PsiReferenceBase<JSDocTagNamepath> {
  private JSDocParamReference(@NotNull JSDocTagNamepath element, @NotNull TextRange range) {
    super(element, range);
  }

  /**
   * One reference for each (offset in the element, text) part.
   */
  static PsiReference @NotNull [] createReferences(@NotNull JSDocTagNamepath namepath, @NotNull List<Pair<Integer, String>> parts) {
    List<PsiReference> references = new ArrayList<>();
    for (Pair<Integer, String> part : parts) {
      String text = part.second;
      // Leading whitespace is skipped, and then identifier characters are consumed. For the part
      // (7, " size]"), start becomes 1 and end stops at ']' at 5, giving the range 8..12 over
      // "size". A part with no identifier characters after its whitespace adds no reference.
      int start = 0;
      while (start < text.length() && Character.isWhitespace(text.charAt(start))) start++;
      int end = start;
      while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) end++;
      if (end > start) references.add(new JSDocParamReference(namepath, TextRange.create(part.first + start, part.first + end)));
    }
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }

  @Override
  public @Nullable PsiElement resolve() {
    // A tag outside a doc comment, or a comment not attached to a function, leaves the reference
    // unresolved.
    JSDocComment comment = PsiTreeUtil.getParentOfType(getElement(), JSDocComment.class);
    JSFunction function = comment != null ? findDocumentedFunction(comment) : null;
    if (function == null) return null;
    // getValue is the text under this reference's range. The first parameter whose name equals it
    // exactly is returned.
    String name = getValue();
    for (JSParameter parameter : function.getParameterVariables()) {
      if (name.equals(parameter.getName())) return parameter;
    }
    return null;
  }

  private static @Nullable JSFunction findDocumentedFunction(@NotNull JSDocComment comment) {
    PsiElement element = JSDocumentationUtils.findAttachedElementFromComment(comment);
    // Handles a comment that sits on a declaration whose initializer is the function, rather than
    // on the function itself.
    if (element instanceof JSInitializerOwner owner) element = owner.getInitializer();
    return element instanceof JSFunction function ? function : null;
  }
}
