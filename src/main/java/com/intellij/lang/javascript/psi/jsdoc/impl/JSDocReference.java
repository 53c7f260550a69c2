/*
 * Resolves one segment of a JSDoc name or type reference and decides which qualified name that
 * segment stands for. doResolve tries each lookup in order and stops at the first that yields
 * results. The order is: a fixed set of literal type words, the names indexed on the enclosing
 * JSDoc comment for namepath tags, the ActionScript resolver, CommonJS module comments for an
 * unqualified "module:" name, and finally ES6 qualified-name resolution. getQualifiedName supplies
 * the name used by the later steps, and createResolver hands the method-reference flag on to
 * JSDocReferenceResolver.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.impl.ActionScriptTextReferenceResolver;
import com.intellij.lang.javascript.psi.impl.JSReferenceSet;
import com.intellij.lang.javascript.psi.impl.JSTextReference;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagType;
import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSReferenceResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDocReference extends JSTextReference {
  /**
   * True when JSDocReferenceSet found this segment after a '#'; it turns off the type
   * capitalization in getQualifiedName and is required for relative-link qualifiers.
   */
  private final boolean myMethodRef;

  JSDocReference(@NotNull JSReferenceSet set, @NotNull String text, @NotNull TextRange rangeInElement, boolean isMethodRef) {
    super(set, text, rangeInElement);
    myMethodRef = isMethodRef;
  }

  @Override
  protected ResolveResult @NotNull [] doResolve() {
    // The set's element hosts the whole namepath; the literal results below point back at it
    // rather than at any declaration.
    final PsiElement element = mySet.getElement();

    // "int" and "uint" always resolve to the element itself, the other literals only inside a type tag
    if ("int".equals(myCanonicalText) || "uint".equals(myCanonicalText) ||
        ("Null".equals(myCanonicalText) || "null".equals(myCanonicalText) ||
         "true".equals(myCanonicalText) || "false".equals(myCanonicalText) || "Undefined".equals(myCanonicalText)) &&
        getElement() instanceof JSDocTagType
    ) {
      return new ResolveResult[]{new JSResolveResult(element)};
    }

    // Namepath tags first search the index data of their own JSDoc comment, matching a bare name
    // or a qualified one; an empty match falls through to the general lookup below.
    if (element instanceof JSDocTagNamepath) {
      JSDocComment jsDocComment = PsiTreeUtil.getParentOfType(element, JSDocComment.class);
      if (jsDocComment != null) {
        JSElementIndexingData data = jsDocComment.getIndexingData();
        if (data != null) {
          String qName = getReferenceQualifiedName().getQualifiedName();
          Collection<JSImplicitElement> elements = data.findElementsByNameOrQName(qName);
          if (!elements.isEmpty()) {
            return JSResolveResult.toResolveResults(elements);
          }
        }
      }
    }

    PsiFile psiFile = element.getContainingFile();

    // When useActionScriptIndex holds for the file, its resolver answers alone and none of the
    // JavaScript-specific steps below run.
    if (useActionScriptIndex(psiFile)) {
      return ActionScriptTextReferenceResolver.resolve(this);
    }

    JSQualifiedName qName = getReferenceQualifiedName();
    // Only an unqualified name takes this path: for "module:foo" the prefix is trimmed to find
    // comments tagged with module foo, and each one's index data is then searched for the full,
    // still-prefixed name.
    if (qName.getParent() == null && qName.getName().startsWith("module:")) {
      // handle simple references with "module:" prefix
      List<JSDocComment> moduleComments = CommonJSUtil.resolveJSDocCommentsWithModuleTag(
        element,
        StringUtil.trimStart(qName.getName(), "module:")
      );
      List<JSImplicitElement> implicitElements = ContainerUtil.flatMap(moduleComments, comment -> {
        JSElementIndexingData data = comment.getIndexingData();
        // Comments without index data contribute nothing instead of failing the lookup.
        return data != null ? data.findElementsByQualifiedName(qName.getQualifiedName()) : Collections.emptyList();
      });

      if (!implicitElements.isEmpty()) {
        return JSResolveResult.toResolveResults(implicitElements);
      }
    }

    // Fallback for everything not answered above; its results are returned as they are, possibly
    // empty.
    final ResolveResult[] results = new ES6QualifiedNameResolver(
      element,
      false, true, true
    ).resolveQualifiedName(qName, false);
    return results;
  }

  @Override
  public @NotNull JSReferenceResolver createResolver() {
    // Passing the method flag lets completion variants follow the same member-oriented rules as
    // resolution.
    return new JSDocReferenceResolver(getElement(), isPrimary(), myMethodRef);
  }

  public boolean isMethodRef() {
    return myMethodRef;
  }

  /**
   * References whose canonical text begins with "import" are made soft through isSoft, so failing
   * to resolve them is not reported as an error.
   */
  private boolean isImportType() {
    return myCanonicalText.startsWith("import");
  }


  @Override
  public @NotNull JSQualifiedName getQualifiedName() {
    // Special naming applies only when the namepath holds a single segment; multi-segment paths
    // use the inherited qualified name.
    if (mySet.getReferences().length == 1) {
      if (myRangeInElement.getStartOffset() > 0) { // relative link
        // A null result, meaning no usable assignment context, falls through to the type-name
        // handling below.
        final JSQualifiedName qName = buildQualifiedNameForRelativeLink();
        if (qName != null) return qName;
      }
      final PsiElement elt = getElement();
      // Type tags and bare comments name a type, so the text goes through
      // doCapitalizeCommentTypeIfNeeded; method references skip this because they name a member.
      if ((elt instanceof JSDocTagType || elt instanceof JSDocComment) && !myMethodRef) {
        return JSQualifiedNameImpl.create(JSDocumentationUtils.doCapitalizeCommentTypeIfNeeded(myCanonicalText), null);
      }
    }

    return super.getQualifiedName();
  }

  /**
   * Derives the owner of a '#member' link from the assignment statement hosting the set. For
   * example, for "a.b.c = function() {}" the left side's qualifier "a.b" gives the components [a,
   * b]. Every other shape returns null.
   */
  private @Nullable JSQualifiedName buildQualifiedNameForRelativeLink() {
    final PsiElement elt = mySet.getElement();
    if (myMethodRef && elt instanceof JSExpressionStatement) {
      final JSExpression expression = ((JSExpressionStatement)elt).getExpression();
      if (expression instanceof JSAssignmentExpression) {
        JSExpression jsExpression = ((JSAssignmentExpression)expression).getLOperand();
        if (jsExpression instanceof JSDefinitionExpression) {
          jsExpression = ((JSDefinitionExpression)jsExpression).getExpression();
        }
        if (jsExpression instanceof JSReferenceExpression) {

          boolean applyQualifier = true;
          final JSExpression rOperand = ((JSAssignmentExpression)expression).getROperand();
          // When the right side is a constructor, the assigned name itself is the owner, so "a.Foo
          // = <constructor>" yields [a, Foo] rather than [a].
          if (rOperand instanceof JSFunction && ((JSFunction)rOperand).isConstructor()) {
            applyQualifier = false;
          }

          // For an unqualified target such as "c = ...", the qualifier is null, which ends in the
          // null return below.
          if (applyQualifier) jsExpression = ((JSReferenceExpression)jsExpression).getQualifier();

          if (jsExpression != null) {
            final String qualifier = JSSymbolUtil.getQualifierOfExprAsString(jsExpression);
            if (qualifier != null) {
              return qNameFromNames(QualifiedName.fromDottedString(qualifier).getComponents());
            }
          }
        }
      }
    }
    return null;
  }

  @Override
  public boolean isSoft() {
    return super.isSoft() || isImportType();
  }
}
