/*
 * Stands for the type of a typeof expression, kept as the text range of that expression and
 * resolved later from the element found in that range. At construction, an unqualified reference
 * is also evaluated locally, and that result is serialized after the base data and read back in
 * the same order. Substitution finds the element in the range, takes its expression type with
 * strictness narrowed to this source, and falls back to the any type. getTypeofDesc builds a
 * "typeof" text only for a reference to a field variable whose local use scope contains the given
 * context.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.index.JSLocalTypeEvaluator;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.text.CharacterIterator;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeofTypeImpl extends JSEvaluableTypeBase implements JSTypeWithIncompleteSubstitution  {

  /**
   * Null unless the expression was an unqualified reference that local evaluation could type, or
   * the stream held no type.
   */
  @Nullable
  private final JSType myLocallyEvaluatedType;

  public JSTypeofTypeImpl(@NotNull JSExpression expression, @NotNull JSTypeSource source) {
    // The range and the local type are computed eagerly, so later work does not need to keep the
    // expression itself.
    this(expression.getTextRange(), calculateLocallyEvaluatedType(expression), source);
  }

  JSTypeofTypeImpl(@NotNull JSTypeSource source,
                   @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    // Read only after the base constructor has consumed its part of the stream, matching the order
    // in serialize.
    myLocallyEvaluatedType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
  }

  private JSTypeofTypeImpl(@NotNull Segment range, @Nullable JSType locallyEvaluatedType, @NotNull final JSTypeSource source) {
    super(source, range);
    myLocallyEvaluatedType = locallyEvaluatedType;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myLocallyEvaluatedType, outputStream);
  }

  @Nullable
  private static JSType calculateLocallyEvaluatedType(@NotNull JSExpression expression) {
    JSType locallyEvaluatedType = null;
    // Qualified references such as a.b, and non-reference expressions, get no local type.
    if (expression instanceof JSReferenceExpression && ((JSReferenceExpression)expression).getQualifier() == null) {
      locallyEvaluatedType = JSLocalTypeEvaluator.evaluateTypeLocally(expression);
    }
    return locallyEvaluatedType;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    if (myLocallyEvaluatedType != null) {
      myLocallyEvaluatedType.accept(visitor);
    }
  }

  @Override
  protected String getPrefix() {
    return "#" + "typeof";
  }

  @Override
  protected String getPostfix() {
    return "";
  }

  @NotNull
  private JSType evaluateTypeInRange(@Nullable Segment range, @Nullable Set<PsiElement> expandedElements) {
    // The any type in the source's language is the result whenever no element or expression type
    // can be found.
    JSType defaultType = JSAnyType.getWithLanguage(getSource().getLanguage());
    PsiElement toProcess = findElementToProcess(range);

    if (toProcess == null) {
      return defaultType;
    }
    // a function type from a call that initializes a variable takes its source from that variable
    JSType type = processElement(toProcess, defaultType, expandedElements);
    if (type instanceof JSFunctionTypeImpl && toProcess instanceof JSCallLikeExpression) {
      final PsiElement parent = toProcess.getContext();
      // Only a call that is directly the variable's initializer qualifies: var f = make() does,
      // but with the range on make() inside var f = wrap(make()) the context is the outer call, so
      // the type keeps its own source.
      if (parent instanceof JSVariable && ((JSVariable)parent).getInitializerOrStub() == toProcess) {
        return type.withNewSource(JSTypeSourceFactory.createTypeSource(parent, type.isSourceStrict()));
      }
    }
    return type;
  }

  @Override
  protected boolean isElementAcceptable(@NotNull PsiElement element) {
    return element instanceof JSExpression;
  }

  @NotNull
  private JSType processElement(@NotNull PsiElement psiElement,
                                @NotNull JSType defaultType,
                                @Nullable Set<PsiElement> expandedElements) {
    JSExpression element = (JSExpression)psiElement;
    if (expandedElements != null) {
      // With a set, an element already seen yields defaultType instead of being resolved again; a
      // null set turns this tracking off.
      if (expandedElements.contains(element)) {
        return defaultType;
      }
      expandedElements.add(element);
    }

    JSType jsType = JSResolveUtil.getExpressionJSType(element);
    if (jsType != null) {
      // The result is strict only when both this type's source and the resolved type's source are
      // strict; a strict typeof of a non-strict expression type gives a non-strict result.
      jsType = JSTypeUtils.copyWithStrict(jsType, isSourceStrict() && jsType.getSource().isStrict());
    }

    return jsType != null ? jsType : defaultType;
  }

  @NotNull
  @Override
  protected JSTypeofTypeImpl copyWithNewSource(@NotNull JSTypeSource source) {
    final PsiFile scope = getSource().getScope();
    assert scope != null;
    // Only the source changes; the range and the locally evaluated type are carried over.
    return new JSTypeofTypeImpl(myRange, myLocallyEvaluatedType, source);
  }

  @Nullable
  public String getTypeofDesc(@NotNull PsiElement context) {
    PsiElement sourceElement = getSourceElement();
    // Each guard below returns null: no source element, no reference in the range, a reference
    // used as a parameter's default value, or a resolve target that is not a field variable.
    if (sourceElement == null) return null;
    PsiElement element = findElementToProcess(myRange);
    if (!(element instanceof JSReferenceExpression)) return null;
    PsiElement parent = element.getParent();
    if (parent instanceof JSParameter && ((JSParameter)parent).getInitializer() == element) return null;
    PsiElement resolved = ((JSReferenceExpression)element).resolve();
    if (!(resolved instanceof JSFieldVariable)) return null;
    LocalSearchScope scope = ObjectUtils.tryCast(resolved.getUseScope(), LocalSearchScope.class);
    // The use scope must be local with exactly one element that strictly contains the context; a
    // context equal to that element is rejected because the ancestor test is strict.
    if (scope == null || scope.getScope().length != 1 || !PsiTreeUtil.isAncestor(scope.getScope()[0], context, true)) return null;
    return "typeof " + ((JSFieldVariable)resolved).getQualifiedName();
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    JSType type = substitute();
    // When substitution gives back this, the expression could not be resolved, so the any type
    // with this source is returned instead.
    return type == this ? JSAnyType.get(getSource()) : type;
  }

  @Override
  public JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    PsiElement toProcess = findElementToProcess(myRange);
    if (toProcess == null) {
      return null;
    }
    // Each substitution starts with an empty set of expanded elements, so nothing is carried over
    // between calls.
    return evaluateTypeInRange(getSegment(), new HashSet<>());
  }

  @Nullable
  public JSType getLocallyEvaluatedType() {
    return myLocallyEvaluatedType;
  }
}
