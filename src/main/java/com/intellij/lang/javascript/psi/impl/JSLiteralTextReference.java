/*
 * Resolves a reference held in a JavaScript or TypeScript literal. It first tries to treat the
 * literal as a property key and falls back to the inherited text resolution only when that attempt
 * yields null. Key resolution tries TypeScript string-literal key types first. It then looks up
 * the name on the qualifier of an enclosing indexed access, which is either an expression such as
 * obj["x"] or a TypeScript indexed access type. The same key check decides whether the reference
 * is text-only, how isReferenceTo matches, and whether a rename rewrites only the text between the
 * quotes.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptLiteralKeyUtil;
import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSReferenceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.types.JSLiteralKeyType;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType;
import com.intellij.lang.javascript.statistics.JSResolveStatisticsCollector;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class JSLiteralTextReference extends JSTextReference {
  public JSLiteralTextReference(@NotNull final JSReferenceSet set, @NotNull final String s, final int rangeInElement) {
    super(set, s, rangeInElement);
  }

  @Override
  protected ResolveResult @NotNull [] doResolve() {
    // Any non-null key result wins over the inherited resolve, including an empty array from the
    // qualified processor.
    final ResolveResult[] literalKeyResults = getLiteralKeyResults(mySet.getElement());
    if (literalKeyResults != null) return literalKeyResults;
    return super.doResolve();
  }

  /**
   * All four conditions must hold. Indexed-access operands and key references are excluded even
   * when the reference is soft.
   */
  public boolean isTextOnlyReference() {
    return isSoft() &&
           (getElement() instanceof JSLiteralExpression) &&
           !(getElement().getParent() instanceof JSIndexedPropertyAccessExpression) &&
           !isLiteralKeyReference();
  }

  /**
   * The cheap structural checks run first, and the final check performs the full key resolution.
   * Calling this therefore costs about as much as resolving, which isReferenceTo and
   * handleElementRename both pay.
   */
  public boolean isLiteralKeyReference () {
    final PsiElement referenceElement = mySet.getElement();
    return referenceElement instanceof JSLiteralExpression &&
           ((JSLiteralExpression)referenceElement).isQuotedLiteral() &&
           ((JSLiteralExpression)referenceElement).getExpressionKind(false) != JSLiteralExpressionKind.TEMPLATE_WITH_ARGS &&
           getLiteralKeyResults(referenceElement) != null;
  }

  /**
   * Key-type resolution takes precedence. The indexer lookup runs only when it returns null, and
   * an empty array from the first step stops the search.
   */
  static private ResolveResult @Nullable [] getLiteralKeyResults(@NotNull PsiElement referenceElement) {
    final ResolveResult[] keyRefType = getResolveResultsFromTypeScriptKeyTypes(referenceElement);
    if (keyRefType != null) return keyRefType;
    return getResolveResultsFromIndexerProperty(referenceElement);
  }

  private static ResolveResult @Nullable [] getResolveResultsFromIndexerProperty(PsiElement referenceElement) {
    if (!(referenceElement instanceof JSLiteralExpression)) {
      return null;
    }
    String valueAsPropertyName = ((JSLiteralExpression)referenceElement).getValueAsPropertyName();
    // Literals with no property-name value, such as ones whose value is not usable as a key,
    // cannot be keys.
    if (valueAsPropertyName == null) {
      return null;
    }

    PsiElement ourStubElementScope;
    JSExpression qualifier;
    PsiElement parent = referenceElement.getParent();
    // Only two shapes are handled: the literal is the index of obj["name"], or it is the string
    // literal type inside an indexed access type Foo["name"]. Any other parent means no key.
    if (parent instanceof JSIndexedPropertyAccessExpression) {
      ourStubElementScope = (JSIndexedPropertyAccessExpression)parent;
    }
    else if (parent instanceof TypeScriptStringLiteralType && parent.getParent() instanceof TypeScriptIndexedAccessType) {
      ourStubElementScope = (TypeScriptIndexedAccessType)parent.getParent();
    }
    else {
      return null;
    }

    // The sink collects members named valueAsPropertyName, seen from the indexed access as scope.
    // The dialect-specific processor feeds it while the qualifier's types are walked.
    final ResolveResultSink sink = new ResolveResultSink(ourStubElementScope, valueAsPropertyName);
    QualifiedItemProcessor<ResolveResultSink> processor =
      JSDialectSpecificHandlersFactory.forElement(ourStubElementScope).createQualifiedItemProcessor(sink, ourStubElementScope);
    processor.setTypeContext(true);

    JSEvaluateContext context = new JSEvaluateContext(ourStubElementScope.getContainingFile());

    JSType qualifierType;
    // In the expression case, type evaluation of the qualifier pushes candidate types through the
    // processor. The code-based type is kept separately for the declaration fallback below, and a
    // missing qualifier ends the lookup.
    if (ourStubElementScope instanceof JSIndexedPropertyAccessExpression) {
      qualifier = ((JSIndexedPropertyAccessExpression)ourStubElementScope).getQualifier();
      if (qualifier == null) return null;
      JSTypeEvaluator.evaluateTypes(qualifier, ((JSIndexedPropertyAccessExpression)ourStubElementScope).getContainingFile(), processor);
      qualifierType = JSCodeBasedTypeFactory.getPsiBasedType(qualifier, context);
    }
    else {
      // In the type case, the owner type element's type is processed directly. Without an owner
      // type element, qualifierType stays null and the fallback below returns null.
      final TypeScriptType qualifierTypeText = ((TypeScriptIndexedAccessType)ourStubElementScope).getOwnerTypeElement();
      qualifierType = qualifierTypeText != null ? qualifierTypeText.getJSType() : null;

      if (qualifierType != null) {
        processor.process(qualifierType, context);
      }
    }
    final ResolveResultSink resultSink = processor.getResultSink();

    // When the processor found nothing usable and the sink holds no complete result, the name is
    // resolved as a member of the qualifier type instead. An empty declaration list means no key,
    // not an empty result.
    if (!processor.resolved.isSuitableForReferenceResolve() && resultSink.getCompleteResult() == null) {

      if (qualifierType == null) return null;
      final Collection<PsiElement> declarations =
        new JSQualifiedReferenceType(valueAsPropertyName, qualifierType, JSTypeSourceFactory.createTypeSource(ourStubElementScope, true)).getDeclarations();
      if (declarations.isEmpty()) {
        return null;
      }
      else {
        return JSResolveResult.toResolveResults(declarations);
      }
    }
    else {
      // Results from the processor are counted under the QUALIFIED source and returned even when
      // empty.
      ResolveResult[] results = processor.getResultsAsResolveResults();
      JSResolveStatisticsCollector
        .getInstance().consume(JSResolveStatisticsCollector.ResolveSource.QUALIFIED, results.length);
      return results;
    }
  }

  /**
   * Applies only to TypeScript literals whose evaluated type is a string literal type. That type
   * is adjusted by context, and only an adjusted type that is a JSLiteralKeyType resolves, with
   * that type's key resolution returned as is.
   */
  private static ResolveResult @Nullable [] getResolveResultsFromTypeScriptKeyTypes(PsiElement referenceElement) {
    if (referenceElement instanceof JSLiteralExpression && DialectDetector.isTypeScript(referenceElement)) {
      final JSType expressionJSType = JSResolveUtil.getExpressionJSType((JSLiteralExpression)referenceElement);
      if (expressionJSType instanceof JSStringLiteralTypeImpl) {
        final JSType literalKeyType = getLiteralKeyType((JSLiteralExpression)referenceElement, (JSStringLiteralTypeImpl)expressionJSType);

        if (literalKeyType instanceof JSLiteralKeyType) {
          return ((JSLiteralKeyType)literalKeyType).resolveKey();
        }
      }
    }

    return null;
  }

  @Override
  public boolean isReferenceTo(final @NotNull PsiElement element) {
    // Files and directories are never targets of a key or text reference.
    if (element instanceof PsiFile || element instanceof PsiDirectory) return false;

    // This cheap name check runs before the costly key resolution and rejects elements whose name
    // cannot match the canonical text.
    if (!JSReferenceUtil.isPossibleReferenceName(myCanonicalText, element)) {
      return false;
    }

    // Both branches evaluate types with the candidate element as the evaluation location.
    return JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(element, () -> {
      if (isLiteralKeyReference()) {
        return JSReferenceUtil.isReferenceTo(this, myCanonicalText, element);
      }
      return super.isReferenceTo(element);
    });
  }

  @Override
  public PsiElement handleElementRename(@NotNull final String newElementName) throws IncorrectOperationException {
    // For key references, only the range inside the quotes is replaced, so the literal's quotes
    // are kept.
    if (isLiteralKeyReference()) {
      PsiElement element = getElement();
      return handleContentChange(element, JSReferenceUtil.getRangeWithoutQuotes(element), newElementName);
    }
    else {
      return super.handleElementRename(newElementName);
    }
  }

  /**
   * The tagged-template adjustment takes precedence. The contextual-type adjustment is tried only
   * when it returns null, and either may yield null.
   */
  private @Nullable static JSType getLiteralKeyType(@NotNull JSLiteralExpression rawqualifier, @NotNull JSStringLiteralTypeImpl type) {
    final PsiElement parent = rawqualifier.getParent();
    final JSType typeModifiedForTaggedTemplate =  TypeScriptLiteralKeyUtil.modifyStringLiteralTypeForTaggedLiteralType(rawqualifier, type, parent);
    if (typeModifiedForTaggedTemplate != null) return typeModifiedForTaggedTemplate;

    return TypeScriptLiteralKeyUtil.modifyStringLiteralTypeByContextualType(rawqualifier, type);
  }
}
