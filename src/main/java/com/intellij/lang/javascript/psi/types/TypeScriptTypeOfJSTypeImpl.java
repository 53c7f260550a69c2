/*
 * Models a TypeScript `typeof` type query by storing only the query text and resolving it lazily.
 * substituteImpl looks the text up through a parameterized cached value on the source element,
 * whose provider runs a qualified-name resolver from that element. The found elements are
 * filtered, turned into types, substituted in the given context and merged into an optimized
 * union. Serialization carries just the text after the base data. Equality and hashing use the
 * source element and the text.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedNameResolver;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type written as {@code typeof <qualified name>}, resolved to the type of the referenced elements.
 *
 * ```javascript
 * let a: SearchForm;                       // instance type
 * let b: typeof SearchForm;                // type of the value SearchForm
 * ```
 */
public final class TypeScriptTypeOfJSTypeImpl extends JSTypeBaseImpl implements JSEvaluableType {

  /**
   * Resolves the text from the source element's scope. The result stays cached until the element
   * or the type invalidation dependency changes.
   */
  private static final ParameterizedCachedValueProvider<Collection<? extends PsiElement>, Pair<PsiElement, String>> PROVIDER = param -> {
    PsiElement sourceElement = param.first;
    String refString = param.second;
    TypeScriptQualifiedNameResolver resolver = new TypeScriptQualifiedNameResolver(sourceElement, true);
    return CachedValueProvider.Result.create(resolver.resolveQualifiedName(refString), sourceElement, JSTypeUtils.getTypeInvalidationDependency());
  };

  /**
   * The resolved elements for a query are cached on its source element under this key.
   */
  public static final Key<ParameterizedCachedValue<Collection<? extends PsiElement>, Pair<PsiElement, String>>>
    TYPEOF_RESOLVE_KEY = Key.create("typeof.resolve.store");

  @NotNull
  private final String myText;

  @NotNull
  public String getText() {
    return myText;
  }

  public TypeScriptTypeOfJSTypeImpl(@NotNull String typeOfText, @NotNull JSTypeSource source) {
    super(source);
    myText = typeOfText;
  }

  TypeScriptTypeOfJSTypeImpl(@NotNull JSTypeSource source,
                             @NotNull CharacterIterator inputStream) {
    super(source);
    // Must read exactly what serialize wrote after the base data, so the two stay in the same
    // order.
    myText = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myText, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // For example, the text "ns.value" renders as "typeof ns.value".
    builder.append("typeof " + myText);
  }


  @Override
  protected int hashCodeImpl() {
    return Objects.hash(getSourceElement(), getText());
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Assignability is judged on the resolved type, so each check resolves the query through
    // substitute first.
    return substitute(processingContext).isDirectlyAssignableType(elementType, processingContext);
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptTypeOfJSTypeImpl(myText, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type,
                                                ProcessingContext context,
                                                boolean allowResolve) {
    // Only the text and the identity of the source element are compared. Two queries with the same
    // text in different places are not equivalent even if they resolve to the same elements.
    if (((TypeScriptTypeOfJSTypeImpl)type).myText.equals(myText) &&
        type.getSourceElement() == getSourceElement()) {
      return true;
    }
    return false;
  }

  @Override
  @Nullable
  public JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    final PsiElement sourceElement = getSourceElement();
    // Without a source element there is no scope to resolve in, so the result is any.
    if (sourceElement == null) {
      return JSAnyType.get(getSource());
    }
    Collection<? extends PsiElement> elements = getTypeOfResultElements(sourceElement, myText);
    if (!elements.isEmpty()) {
      // If the source element's context declares a type, that declaration is excluded below. This
      // keeps a query that names its own owner from turning into that owner's type.
      final PsiElement parent = sourceElement.getContext();
      final JSTypeDeclarationOwner owner = parent instanceof JSTypeDeclarationOwner ? (JSTypeDeclarationOwner)parent : null;
      return convertResolvedElementsToType(elements, context, owner);
    }
    // When nothing resolves, `globalThis` maps to the Window instance type and any other text
    // becomes any.
    if ("globalThis".equals(myText)) {
      return new JSTypeImpl("Window", this.getSource(), JSTypeContext.INSTANCE, false);
    }
    return JSAnyType.get(sourceElement);
  }

  @NotNull
  public static Collection<? extends PsiElement> getTypeOfResultElements(@NotNull PsiElement sourceElement, @NotNull String refString) {
    Collection<? extends PsiElement> result =
      CachedValuesManager.getManager(sourceElement.getProject()).getParameterizedCachedValue(sourceElement, TYPEOF_RESOLVE_KEY,
                                                                                             PROVIDER,
                                                                                             false, Pair.create(sourceElement, refString));
    return result;
  }

  @Nullable
  private JSType convertResolvedElementsToType(Collection<? extends PsiElement> elements,
                                               @NotNull JSTypeSubstitutionContext context,
                                               @Nullable JSTypeDeclarationOwner owner) {
    // Invalid, compile-time-only and non-instantiated elements are dropped, as is the owner.
    // toType can return null, and that null is kept in results.
    List<JSType> results = elements.stream()
      .filter(el -> isRealElement(el) && !el.isEquivalentTo(owner))
      .map(el -> toType(el))
      .collect(Collectors.toList());
    // mapNotNull drops both null types and failed substitutions. For example, with two elements
    // where one has no type, mapped has size 1 and results has size 2, so the method returns null
    // rather than a partial union.
    List<JSType> mapped =
      ContainerUtil.mapNotNull(results, type -> type == null ? null : context.substituteNested(type));

    if (mapped.size() == results.size()) {
      return JSCompositeTypeFactory
        .optimizeTypeIfComposite(
          JSCompositeTypeFactory.createContextualUnionType(mapped, getSource()),
          JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_NO_RESOLVE
        );
    }
    return null;
  }

  @Nullable
  private static JSType toType(@NotNull PsiElement el) {
    // A module gets a type built from the module itself, and any other element gets its element
    // type.
    if (el instanceof TypeScriptModule) {
      return TypeScriptTypeParser.buildTypeForModule((TypeScriptModule)el);
    }
    else {
      return JSResolveUtil.getElementJSType(el);
    }
  }

  /**
   * Nothing is visited because the query is held only as text, with no child types.
   */
  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
  }

  private static boolean isRealElement(@Nullable PsiElement el) {
    // `typeof` names values, so compile-time-only types are rejected. A module counts only when
    // isInstantiated returns true.
    return el != null && el.isValid() && !(el instanceof TypeScriptCompileTimeType) && 
           (!(el instanceof TypeScriptModule) || ((TypeScriptModule)el).isInstantiated());
  }
}
