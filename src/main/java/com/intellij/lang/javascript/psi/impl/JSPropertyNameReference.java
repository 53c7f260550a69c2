/*
 * Reference from an object-literal property's name to what that name denotes. multiResolve runs
 * the property-name resolver with the property's file as the type-evaluation location, then merges
 * in targets of references that registered providers attach to the name identifier. isReferenceTo
 * unwraps TypeScript proxy and symbol elements and compares class members through their
 * inheritance. It matches other properties by name, definition expressions by their reference, and
 * implicit elements by canonical text. Rename writes the new name into the property, while binding
 * changes nothing.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.javascript.JSBuiltInTypeEngineEvaluation;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSPropertyNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSReferenceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElement;
import com.intellij.lang.javascript.psi.types.typescript.TSSymbolDeclaration;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSPropertyNameReference implements PsiPolyVariantReference {

  /**
   * Property whose name is referenced; it is also the reference's element and the anchor for its
   * range.
   */
  private final @NotNull JSProperty myProperty;
  /**
   * Name supplied by the creator; it is returned as canonical text, which the implicit-element
   * check relies on.
   */
  private final @NotNull String myPropertyName;

  public JSPropertyNameReference(@NotNull JSProperty property, @NotNull String propertyName) {
    myProperty = property;
    myPropertyName = propertyName;
  }

  @Override
  public @NotNull JSProperty getElement() {
    return myProperty;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    PsiElement element = myProperty.getNameIdentifier();
    // Without a name identifier, the property's own text range is returned.
    if (element == null) return myProperty.getTextRange();
    // a quoted name is referenced without its surrounding quotes
    boolean isString =
      element.getNode().getElementType() == JSTokenTypes.STRING_LITERAL && element.getTextLength() >= 2;
    // Example: a name 'foo' of length 5 at offset 0 in its parent gives the range 1..4. The length
    // check stops a lone quote character from producing an inverted range.
    final int startOffsetInParent = element.getStartOffsetInParent();
    return new TextRange(startOffsetInParent + (isString ? 1 : 0),
                         startOffsetInParent + element.getTextLength() - (isString ? 1 : 0));
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] resolved = multiResolve(false);
    // Stricter than the base class: even a single result is rejected when it is not a valid
    // result.
    return resolved.length == 1 && resolved[0].isValidResult() ? resolved[0].getElement() : null;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(final boolean incompleteCode) {
    // An invalid property resolves to nothing, and the resolver is never run for it.
    if (!myProperty.isValid()) return ResolveResult.EMPTY_ARRAY;

    PsiReference[] strongRefs;
    // Provider references exist only on the name identifier; without one, the merge step leaves
    // the resolver results untouched.
    if (myProperty.getNameIdentifier() != null) {
      strongRefs = ReferenceProvidersRegistry.getReferencesFromProviders(myProperty.getNameIdentifier());
    }
    else {
      strongRefs = PsiReference.EMPTY_ARRAY;
    }

    // The resolver call is wrapped so that type evaluation uses the property's file as its
    // location.
    ResolveResult[] ternaryResult =
      JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(myProperty.getContainingFile(),
                                                                  () -> JSResolveUtil.resolve(
                                                                    myProperty.getContainingFile(), this, JSPropertyNameResolver.INSTANCE,
                                                                    incompleteCode
                                                                  ));

    ResolveResult[] result = merge(ternaryResult, strongRefs, incompleteCode);

    return result;
  }

  /**
   * Example: resolver results [property, X] plus one plain reference resolving to Y give [X, Y].
   * Self-results are dropped only when provider references exist. Poly-variant references
   * contribute all their variants, while plain references contribute only a non-null, valid
   * target. Duplicates are not removed.
   */
  private ResolveResult[] merge(final ResolveResult[] ternaryResult, final PsiReference[] strongRefs, final boolean incomplete) {
    if (strongRefs.length == 0) return ternaryResult;

    List<ResolveResult> resultList = new ArrayList<>();

    for (ResolveResult result : ternaryResult) {
      if (result.getElement() != myProperty) {
        resultList.add(result);
      }
    }

    for (PsiReference reference : strongRefs) {
      if (reference instanceof PsiPolyVariantReference) {
        ResolveResult[] variants = ((PsiPolyVariantReference)reference).multiResolve(incomplete);
        resultList.addAll(Arrays.asList(variants));
      }
      else {
        PsiElement element = reference.resolve();
        if (element != null && element.isValid()) {
          resultList.add(new JSResolveResult(element));
        }
      }
    }

    ResolveResult[] result = resultList.toArray(ResolveResult.EMPTY_ARRAY);

    return result;
  }

  @Override
  public @NotNull String getCanonicalText() {
    return myPropertyName;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    myProperty.setName(newElementName);
    return null;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    return null;
  }

  /**
   * A single resolve target is unwrapped to its explicit element; createMaybeSingletonList gives
   * an empty list if that element is null. When results are ambiguous, only proxy and
   * symbol-declaration results are kept, unwrapped and deduplicated, and plain elements among
   * several results are dropped.
   */
  private @NotNull List<PsiElement> resolveAndUnwrapMergedTypeMembers() {
    PsiElement mainElement = resolve();
    if (mainElement instanceof TypeScriptProxyImplicitElement typeScriptProxyImplicitElement) {
      return ContainerUtil.createMaybeSingletonList(typeScriptProxyImplicitElement.getExplicitElement());
    }
    else if (mainElement instanceof TSSymbolDeclaration tsSymbolDeclaration) {
      return ContainerUtil.createMaybeSingletonList(tsSymbolDeclaration.getExplicitElement());
    }
    else if (mainElement != null) {
      return ContainerUtil.createMaybeSingletonList(mainElement);
    }

    List<PsiElement> allElements = new ArrayList<>();
    ResolveResult[] elements = multiResolve(false);
    for (ResolveResult element : elements) {
      PsiElement resultElement = element.getElement();
      if (resultElement instanceof TypeScriptProxyImplicitElement typeScriptProxyImplicitElement) {
        PsiElement explicitElement = typeScriptProxyImplicitElement.getExplicitElement();
        if (!allElements.contains(explicitElement)) allElements.add(explicitElement);
      }

      if (resultElement instanceof TSSymbolDeclaration tsSymbolDeclaration) {
        PsiElement explicitElement = tsSymbolDeclaration.getExplicitElement();
        if (!allElements.contains(explicitElement)) allElements.add(explicitElement);
      }
    }
    return allElements;
  }

  @Override
  public boolean isReferenceTo(@NotNull final PsiElement element) {
    // The real check runs through JSBuiltInTypeEngineEvaluation.forceBuiltInTypeEngineIfNeeded,
    // keyed on the property and the candidate.
    return JSBuiltInTypeEngineEvaluation.forceBuiltInTypeEngineIfNeeded(
      myProperty, element, () -> isReferenceToImpl(element));
  }

  private boolean isReferenceToImpl(@NotNull final PsiElement element) {
    // Proxies and symbol declarations are rechecked through the public entry point, so unwrapping
    // repeats until a non-wrapper element is reached.
    if (element instanceof TypeScriptProxyImplicitElement typeScriptProxyImplicitElement) {
      PsiElement explicitElement = typeScriptProxyImplicitElement.getExplicitElement();
      return isReferenceTo(explicitElement);
    }

    if (element instanceof TSSymbolDeclaration tsSymbolDeclaration) return isReferenceTo(tsSymbolDeclaration.getExplicitElement());
    // A member with a containing class matches if it is a resolve target itself, or if a resolved
    // class member's hierarchy includes that class. Without a containing class, an element that is
    // also a property or function signature matches only if it is one of the unwrapped targets;
    // any other element falls through to the later checks.
    if (element instanceof TypeScriptField || element instanceof TypeScriptFunction) {
      JSClass refElementClass = JSUtils.getMemberContainingClass(element);

      if (refElementClass != null) {
        List<PsiElement> resolvedElements = resolveAndUnwrapMergedTypeMembers();
        for (PsiElement el : resolvedElements) {
          if (el == element) return true;

          JSClass resolvedElementClass = JSUtils.getMemberContainingClass(el);

          if (resolvedElementClass != null && el instanceof JSPsiElementBase) {
            if (JSInheritanceUtil.checkMemberHierarchyIncludeClass((JSPsiElementBase)el, refElementClass)) return true;
          }
        }
        return false;
      }
      else if (element instanceof TypeScriptPropertySignature || element instanceof TypeScriptFunctionSignature) {
        return ContainerUtil.exists(resolveAndUnwrapMergedTypeMembers(), member -> member == element);
      }
    }
    // For an assignment target such as a.b = 1, it matches when that reference expression points
    // to any unwrapped target.
    if (element instanceof JSDefinitionExpression) {
      final JSExpression expression = ((JSDefinitionExpression)element).getExpression();
      if (expression instanceof JSReferenceExpression) {
        final JSReferenceExpression ref = (JSReferenceExpression)expression;
        return ContainerUtil.exists(resolveAndUnwrapMergedTypeMembers(), member -> ref.isReferenceTo(member));
      }
    }
    // Another property matches if it is a resolve target, excluding this property itself. It also
    // matches if a different named target has the same name and JSSymbolUtil allows both to come
    // from the same namespace.
    if (element instanceof JSProperty elementAsProperty) {
      List<PsiElement> propertyResolvedElements = resolveAndUnwrapMergedTypeMembers();

      if (element != myProperty && propertyResolvedElements.contains(element)) return true;
      for (PsiElement element2 : propertyResolvedElements) {
        if (element != element2 && element2 instanceof JSPsiElementBase elementAsNamedPsiElement) {
          final String name = elementAsNamedPsiElement.getName();
          if (StringUtil.equals(elementAsProperty.getName(), name)) {
            if (JSSymbolUtil.canElementsBeFromSameNamespace(elementAsProperty, elementAsNamedPsiElement)) return true;
          }
        }
      }
    }

    if (element instanceof JSImplicitElement) {
      // Implicit elements are matched by this reference's canonical text via JSReferenceUtil.
      return JSReferenceUtil.isReferenceTo(this, getCanonicalText(), element);
    }

    return false;
  }

  @Override
  public Object @NotNull [] getVariants() {
    // Completion variants come only from provider references on the name identifier, concatenated
    // in their order; there are none without an identifier.
    PsiElement propertyNameElement = myProperty.getNameIdentifier();
    if (propertyNameElement == null) {
      return PsiReference.EMPTY_ARRAY;
    }
    PsiReference[] strongRefs = ReferenceProvidersRegistry.getReferencesFromProviders(propertyNameElement);

    List<Object> variants = new ArrayList<>();

    for (PsiReference reference : strongRefs) {
      Object[] variant = reference.getVariants();
      if (variant.length > 0) {
        variants.addAll(Arrays.asList(variant));
      }
    }

    return ArrayUtil.toObjectArray(variants);
  }

  @Override
  public boolean isSoft() {
    // Declared as a hard reference, so the platform treats a failure to resolve as an error
    // instead of ignoring it.
    return false;
  }
}
