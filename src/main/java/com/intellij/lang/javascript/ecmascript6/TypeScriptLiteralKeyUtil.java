/*
 * Works out types for literal property keys in TypeScript and JavaScript. It refines a string
 * literal's type into a key type or a tagged literal type, using either its contextual type or a
 * parent that is an enum field or string literal type. It also finds members whose computed
 * property name matches a given key type. Computed names go from getTypeForComputedPropExpression
 * to getTypeForComputedName, which resolves the name text through a per-element cache and a
 * recursion guard. evalForAllProperties walks the members of object literals, object types or
 * class hierarchies and hands each one to a callback; getTypeFromComputedNameProperty supplies
 * getTypeForComputedNameMember as that callback and returns the first match.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSConstStatusOwner;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSExoticStringLiteralType;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSSimpleRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTaggedLiteralKeyTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeKeyTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUniqueSymbolTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.TripleFunction;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptLiteralKeyUtil {

  /**
   * Each holder element stores its own map from computed-name text to resolved element under this
   * key; the string is only the key's debug name.
   */
  private static final Key<CachedValue<ConcurrentMap<String, PsiElement>>> CACHE_KEY = Key.create("TypeScriptLiteralKeyUtil.getTypeForComputedPropExpression");

  /**
   * Values are held softly, so resolved elements can be reclaimed under memory pressure, and the
   * whole map is rebuilt once the type invalidation dependency changes.
   */
  private static final CachedValueProvider<ConcurrentMap<String, PsiElement>> PROVIDER = () -> CachedValueProvider.Result.<ConcurrentMap<String, PsiElement>>create(ContainerUtil.createConcurrentSoftValueMap(), JSTypeUtils.getTypeInvalidationDependency());

  /**
   * Creates a {@link JSTaggedLiteralKeyTypeImpl} for a string literal whose parent is an enum field
   * or a string literal type; returns {@code null} for any other parent.
   */
  @Nullable
  public static JSType modifyStringLiteralTypeForTaggedLiteralType(@NotNull JSExpression rawqualifier,
                                                                   @NotNull JSStringLiteralTypeImpl type,
                                                                   @Nullable PsiElement parent) {
    // An enum field parent tags the literal with that single field.
    if (parent instanceof TypeScriptEnumField) {
      return createTaggedTypeForEnumField(rawqualifier, type, (TypeScriptEnumField)parent);
    }
    else if (parent instanceof TypeScriptStringLiteralType) {
      // The literal's parent is passed as the context element, not the literal itself.
      return JSTaggedLiteralKeyTypeImpl.tryCreate(rawqualifier.getParent(), ((TypeScriptStringLiteralType)parent), type.getLiteral());
    }
    return null;
  }

  @Nullable
  private static JSTaggedLiteralKeyTypeImpl createTaggedTypeForEnumField(@NotNull PsiElement context,
                                                                         @NotNull JSStringLiteralTypeImpl type,
                                                                         @NotNull TypeScriptEnumField field) {
    // Gives null when the field has no owning enum or that enum has no qualified name; the name is
    // only checked and is not stored in the result.
    final TypeScriptEnum owner = field.getOwner();
    if (owner == null) return null;
    final String qualifiedName = owner.getQualifiedName();
    if (qualifiedName == null) return null;
    return new JSTaggedLiteralKeyTypeImpl(type.getLiteral(), Collections.singleton(field),
                                         JSTypeSourceFactory.createTypeSource(context, true));

  }

  @Nullable
  public static JSType modifyStringLiteralTypeByContextualType(@NotNull JSExpression rawqualifier, @NotNull JSStringLiteralTypeImpl type) {
    // Without a contextual type there is nothing to refine against, and the caller keeps the plain
    // literal type.
    final JSType contextualType = findContextualTypeForLiteralLocation(rawqualifier);
    if (contextualType == null) return null;

    // A generic parameter contributes its constraint, so for T extends "a" | "b" the union "a" |
    // "b" is examined.
    JSType expandedExpectedType = contextualType instanceof JSGenericParameterImpl
                                  ? ((JSGenericParameterImpl)contextualType).getConstraintType()
                                  : contextualType;

    expandedExpectedType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(expandedExpectedType, rawqualifier);

    // Incomplete substitutions are completed so that processExpandedType sees concrete
    // constituents.
    if (expandedExpectedType instanceof JSTypeWithIncompleteSubstitution) {
      expandedExpectedType = ((JSTypeWithIncompleteSubstitution)expandedExpectedType).substituteCompletely();
    }

    // The set drops duplicate key sources and keeps their order; the list of tagged elements may
    // hold duplicates.
    final Set<PsiElement> sourceElements = new LinkedHashSet<>();
    final List<PsiElement> typesWithAliases = new ArrayList<>();
    final String literal = type.getLiteral();

    // Each expanded constituent is visited, and returning true keeps the walk going. Key types
    // count only when their literal equals this literal. Tagged types add all their referenced
    // elements without any literal comparison.
    JSTypeUtils.processExpandedType(t -> {
      if (t instanceof JSTypeKeyTypeImpl) {
        if (!literal.equals(((JSTypeKeyTypeImpl)t).getLiteral())) return true;

        sourceElements.addAll(((JSTypeKeyTypeImpl)t).getKeySourceElements());
      }
      else if (t instanceof JSTaggedLiteralKeyTypeImpl) {
        final Collection<PsiElement> elements = ((JSTaggedLiteralKeyTypeImpl)t).getReferencedElements();
        typesWithAliases.addAll(elements);
      }
      // enum types: collect tagged types from their fields
      else if (t instanceof JSResolvableType) {
        final JSResolvedTypeInfo typeInfo = ((JSResolvableType)t).resolveType();
        // A single enum member type is used only when exactly one enum field declares it; an enum
        // with literal values adds every field of every declaring enum.
        if (typeInfo.isEnumLiteral()) {
          final Collection<TypeScriptEnumField> fields = typeInfo.getDeclarationsOfType(TypeScriptEnumField.class);
          if (fields.size() == 1) {
            addFromEnumField(rawqualifier, typesWithAliases, t, fields.iterator().next());
          }
        }
        else if (typeInfo.isEnumWithLiteralValues()) {
          final Collection<TypeScriptEnum> enums = typeInfo.getDeclarationsOfType(TypeScriptEnum.class);
          for (TypeScriptEnum typeScriptEnum : enums) {
            for (JSField field : typeScriptEnum.getFields()) {
              if (field instanceof TypeScriptEnumField) {
                addFromEnumField(rawqualifier, typesWithAliases, t, (TypeScriptEnumField)field);
              }
            }
          }
        }
      }

      return true;
    }, expandedExpectedType, false, true, true);

    // Key sources take precedence. If the expanded type has a key type for "a" and also a tagged
    // type, the result is a key type for "a", and the tagged elements are ignored.
    if (!sourceElements.isEmpty()) {
      return JSTypeKeyTypeImpl.createKeyType(type.getLiteral(), sourceElements, false, type.getSource());
    }

    if (!typesWithAliases.isEmpty()) {
      return new JSTaggedLiteralKeyTypeImpl(type.getLiteral(), typesWithAliases, type.getSource());
    }
    // Null means no constituent matched, and the literal stays unrefined.
    return null;
  }

  private static void addFromEnumField(@NotNull JSExpression rawqualifier,
                                       List<PsiElement> referencedElements,
                                       JSType t,
                                       TypeScriptEnumField enumField) {
    // A field with no string value adds nothing.
    final String stringValue = enumField.getConstantValue().getStringValue();
    if (stringValue == null) return;

    // A fresh string literal type is built from the field's value with the enum type's source,
    // then tagged through the same helper used for enum field parents; if that helper gives null,
    // nothing is added.
    final JSTaggedLiteralKeyTypeImpl taggedType = createTaggedTypeForEnumField(rawqualifier,
                                                                               new JSStringLiteralTypeImpl(stringValue, false, t.getSource()),
                                                                               enumField);
    Collection<PsiElement> elements = taggedType == null ? Collections.emptyList() : taggedType.getReferencedElements();
    referencedElements.addAll(elements);
  }

  @Nullable
  private static JSType findContextualTypeForLiteralLocation(@NotNull JSExpression rawqualifier) {
    // Climbs through parents that pass the literal's value on unchanged, so the outer expression's
    // context applies to the literal.
    final PsiElement parent = rawqualifier.getParent();
    if (parent instanceof JSParenthesizedExpression) {
      return findContextualTypeForLiteralLocation((JSExpression)parent);
    }
    else if (parent instanceof JSBinaryExpression) {
      final IElementType operationSign = ((JSBinaryExpression)parent).getOperationSign();
      // With || either operand can become the result, but with && and comma only the right one
      // can. In x = c && "a", the literal "a" takes its context from the whole expression; in "a"
      // && y it falls back to its own expected type.
      final boolean onlyRightArgAccepted = operationSign == JSTokenTypes.ANDAND || operationSign == JSTokenTypes.COMMA;
      if (operationSign == JSTokenTypes.OROR || onlyRightArgAccepted) {
        final JSExpression lOperand = ((JSBinaryExpression)parent).getLOperand();
        final JSExpression rOperand = ((JSBinaryExpression)parent).getROperand();
        if (lOperand == rawqualifier && !onlyRightArgAccepted || rOperand == rawqualifier) {
          return findContextualTypeForLiteralLocation((JSExpression)parent);
        }
      }
      else if (operationSign == JSTokenTypes.EQEQ || operationSign == JSTokenTypes.EQEQEQ ||
               operationSign == JSTokenTypes.NE || operationSign == JSTokenTypes.NEQEQ) {
        // In equality comparisons the other operand's type is the context, so in kind === "a" the
        // type of kind is used; if that operand has no type, the dialect lookup below is used.
        final JSExpression lOperand = ((JSBinaryExpression)parent).getLOperand();
        final JSExpression rOperand = ((JSBinaryExpression)parent).getROperand();
        if (lOperand == rawqualifier && rOperand != null) {
          final JSType type = JSResolveUtil.getExpressionJSType(rOperand);
          if (type != null) return type;
        }
        else if (rOperand == rawqualifier && lOperand != null) {
          final JSType type = JSResolveUtil.getExpressionJSType(lOperand);
          if (type != null) return type;
        }
      }
      return JSDialectSpecificHandlersFactory
        .findExpectedType(rawqualifier, JSExpectedTypeKind.CONTEXTUAL);
    }
    else if (parent instanceof TypeScriptCastExpression && ((TypeScriptCastExpression)parent).getExpression() == rawqualifier) {
      return findContextualTypeForLiteralLocation((JSExpression)parent);
    }
    else if (parent instanceof JSConditionalExpression &&
             (((JSConditionalExpression)parent).getThenBranch() == rawqualifier ||
              ((JSConditionalExpression)parent).getElseBranch() == rawqualifier)) {
      return findContextualTypeForLiteralLocation((JSExpression)parent);
    }
    else if (parent instanceof JSCaseClause) {
      final JSSwitchStatement statement = ((JSCaseClause)parent).getSwitchStatement();
      if (statement == null) return null;
      final JSExpression expression = statement.getSwitchExpression();
      if (expression == null) return null;
      return JSResolveUtil.getExpressionJSType(expression);
    }
    else {
      // Every other position uses the dialect's contextual expected type for the literal itself.
      return JSDialectSpecificHandlersFactory
        .findExpectedType(rawqualifier, JSExpectedTypeKind.CONTEXTUAL);
    }
  }

  /**
   * Tries to find the type of a member whose computed property name matches `parameterType`.
   *
   * @param ownerType     type of object.
   * @param parameterType type of computed property name expression.
   * @return found member type or {@code null} if not found.
   */
  @Nullable
  public static JSType getTypeFromComputedNameProperty(@NotNull JSType ownerType,
                                                       @NotNull JSType parameterType,
                                                       @Nullable PsiElement location) {
    // Stops at the first member whose computed name matches; the depth argument is ignored.
    return evalForAllProperties(ownerType, location,
                                (member, sourceElement, depth) -> getTypeForComputedNameMember(parameterType, member, sourceElement),
                                false);
  }

  @Nullable
  public static <T> T evalForAllProperties(@NotNull JSType ownerType,
                                           @Nullable PsiElement location,
                                           @NotNull TripleFunction<? super PsiElement, ? super PsiElement, ? super Integer, ? extends T> func,
                                           boolean enumerateAllMatches) {
    // Wrappers are removed and a generic type is reduced to its base type. ownerType keeps its
    // unwrapped but unreduced form, because its source element is what the callback receives.
    ownerType = JSTypeUtils.unwrapType(ownerType);
    JSType finalType = ownerType instanceof JSGenericTypeImpl ? JSTypeUtils.unwrapType(((JSGenericTypeImpl)ownerType).getType())
                                                              : ownerType;
    finalType = finalType.substitute(location);
    // A result that is still a generic this type gets one more substitution.
    if (finalType instanceof TypeScriptGenericThisTypeImpl) {
      finalType = finalType.substitute(location);
    }

    // Resolvable types are searched only when they resolve to a class declaration; otherwise the
    // result is null.
    if (finalType instanceof JSResolvableType) {
      final JSResolvedTypeInfo resolvedTypeInfo = ((JSResolvableType)finalType).resolveType();
      final JSClass jsClass = resolvedTypeInfo.getDeclarationOfType(JSClass.class);
      if (jsClass != null) {
        final T t = addForClass(ownerType, func, enumerateAllMatches, jsClass);
        if (t != null) {
          return t;
        }
      }
    }
    else if (finalType instanceof JSSimpleRecordTypeImpl) {
      // Record types are searched according to their source element. The callback receives the
      // owner type's source element, not the record's, and always a depth of 0.
      PsiElement sourceElement = finalType.getSource().getSourceElement();
      if (sourceElement instanceof JSObjectLiteralExpression) {
        final JSProperty[] properties = ((JSObjectLiteralExpression)sourceElement).getProperties();

        for (JSProperty member : properties) {
          final T type = func.fun(member, ownerType.getSource().getSourceElement(), 0);
          // When all matches are enumerated, every member is passed to func and its results are
          // dropped, so such callers must collect results inside func; the method then returns
          // null.
          if (!enumerateAllMatches && type != null) {
            return type;
          }
        }
      }
      else if (sourceElement instanceof TypeScriptObjectType) {
        final TypeScriptTypeMember[] members = ((TypeScriptObjectType)sourceElement).getTypeMembers();
        for (TypeScriptTypeMember member : members) {
          final T type = func.fun(member, ownerType.getSource().getSourceElement(), 0);
          if (!enumerateAllMatches && type != null) {
            return type;
          }
        }
      }
      else if (sourceElement instanceof JSClassExpression) {
        // A class expression is walked like a declared class, including its hierarchy.
        final T t = addForClass(ownerType, func, enumerateAllMatches, (JSClassExpression)sourceElement);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }

  @Nullable
  private static <T> T addForClass(@NotNull JSType ownerType,
                                   @NotNull TripleFunction<? super PsiElement, ? super PsiElement, ? super Integer, ? extends T> func,
                                   boolean enumerateAllMatches,
                                   @NotNull JSClass jsClass) {
    // Holds the first match found during the hierarchy walk; the callback returns false to stop
    // the walk once the result is set.
    final Ref<T> result = Ref.create(null);
    JSClassUtils.processClassesInHierarchy(jsClass, true,
                                           (currentClass, typeSubstitutor, fromImplements, fromStaticContext, depth) -> {
                                             for (PsiElement member : currentClass.getMembers()) {
                                               // depth reports how far up the hierarchy the current
                                               // class lies and is passed through to func
                                               // unchanged.
                                               T type = func.fun(member, ownerType.getSourceElement(), depth);
                                               if (!enumerateAllMatches && type != null) {
                                                 // Only JSType results get the generic arguments of
                                                 // the class where the match was found; other result
                                                 // kinds are stored as they are.
                                                 if (type instanceof JSType) {
                                                   type = (T)JSTypeUtils.applyGenericArguments((JSType)type, typeSubstitutor);
                                                 }
                                                 result.set(type);
                                                 return false;
                                               }
                                             }
                                             return true;
                                           });

    return result.get();
  }

  public static PsiElement resolveElementInScopeByQualifiedName(@NotNull String name, @NotNull PsiElement scopeContext) {
    // Returns the first resolved element, or null when the name resolves to nothing.
    final Collection<PsiElement> results = new TypeScriptQualifiedNameResolver(scopeContext, true).resolveQualifiedName(name);
    return ContainerUtil.getFirstItem(results);
  }

  private static PsiElement resolveElementInScope(@NotNull final Pair<PsiElement, String> key) {
    // If the same holder and name are already being resolved on this thread, RecursionManager
    // returns null instead of looping.
    return RecursionManager.doPreventingRecursion(key, false, () -> resolveElementInScopeByQualifiedName(key.second, key.first));
  }

  @Nullable
  public static JSType getTypeForComputedPropExpression(@NotNull final ES6ComputedName computedPropertyName) {
    // Computed names that cannot be read as a reference name have no type here.
    final String name = computedPropertyName.getExpressionAsReferenceName();
    if (name == null) {
      return null;
    }
    return getTypeForComputedName(computedPropertyName, name);
  }

  @Nullable
  public static JSType getTypeForComputedName(@NotNull PsiElement context, @NotNull String name) {
    // A resolved literal expression gives its expression type. An enum field with a literal value
    // gives that value's type.
    PsiElement element = getCachedResolvedElementInScope(context, name);
    if (element == null) {
      return null;
    }

    if (element instanceof JSLiteralExpression) {
      return JSResolveUtil.getExpressionJSType((JSExpression)element);
    }
    else {
      final JSType value = getTypeFromEnumField(element);
      if (value != null) return value;
    }

    // In TypeScript and other non-JavaScript dialects, and for const declarations in JavaScript,
    // the declared element type is used; an implicit element's type is substituted first, and a
    // missing type stays null. Non-const JavaScript declarations use the general element type
    // instead.
    final boolean jsContext = DialectDetector.isJavaScript(context);
    if (!jsContext || element instanceof JSConstStatusOwner && ((JSConstStatusOwner)element).isConst()) {
      if (element instanceof JSImplicitElement) {
        return ObjectUtils.doIfNotNull(((JSImplicitElement)element).getJSType(), JSType::substitute);
      }
      else {
        return JSResolveUtil.getElementJSType(element);
      }
    }
    else {
      return JSTypeUtils.getTypeOfElement(element);
    }
  }

  /**
   * Only string literal, number literal and unique symbol types count; null gives false.
   */
  public static boolean isTypeUsableAsPropertyName(@Nullable JSType type) {
    return type instanceof JSStringLiteralTypeImpl ||
           type instanceof JSNumberLiteralTypeImpl ||
           type instanceof JSUniqueSymbolTypeImpl;
  }

  @Nullable
  private static PsiElement getCachedResolvedElementInScope(@NotNull PsiElement holder, @NotNull String name) {
    final ConcurrentMap<String, PsiElement> map = CachedValuesManager.getManager(holder.getProject())
      .getCachedValue(holder, CACHE_KEY, PROVIDER, false);
    // ConcurrentMap.computeIfAbsent records no mapping when the resolver returns null, so failed
    // or recursion-blocked lookups are retried on the next call.
    return map.computeIfAbsent(name, key -> resolveElementInScope(Pair.create(holder, key)));
  }

  @Nullable
  private static JSType getTypeFromEnumField(@Nullable final PsiElement element) {
    if (element instanceof TypeScriptEnumField) {
      final EnumConstantValue value = ((TypeScriptEnumField)element).getConstantValue();
      // Only literal enum values count, and a bigint literal value gives null so callers fall
      // through to other lookups.
      if (value.isLiteral()) {
        final JSType type = value.getExpandedJSType(element);
        return type instanceof JSBigIntLiteralTypeImpl ? null : type;
      }
    }
    return null;
  }

  @Contract("_, null, _ -> null")
  @Nullable
  public static JSType getTypeForComputedNameMember(@Nullable final JSType parameterType, @Nullable PsiElement member, @Nullable PsiElement sourceElement) {
    // Only properties and fields can carry a computed name; both are treated as computed-name
    // owners.
    if (!(member instanceof JSProperty) && !(member instanceof JSField)) {
      return null;
    }
    final ES6ComputedName computedPropertyName = ((JSComputedPropertyNameOwner)member).getComputedPropertyName();
    if (computedPropertyName == null) {
      return null;
    }
    JSType expressionJSType = getTypeForComputedPropExpression(computedPropertyName);
    // Only literal key types can be compared with the parameter type.
    if (!(expressionJSType instanceof JSLiteralType)) {
      return null;
    }

    // Exotic string literal keys are compared in their simple literal form.
    if (expressionJSType instanceof JSExoticStringLiteralType) {
      expressionJSType = ((JSExoticStringLiteralType)expressionJSType).asSimpleLiteralType();
    }

    JSType finalParameterType = parameterType;
    // A parameter typed as a single enum member is replaced by that field's literal value. With
    // E.A = "a", the parameter E.A then matches a member declared as ["a"].
    if (finalParameterType instanceof JSResolvableType) {
      final JSResolvedTypeInfo info = ((JSResolvableType)finalParameterType).resolveType();
      if (info.isEnumLiteral()) {
        final JSType fromEnumField = getTypeFromEnumField(info.getDeclarationOfType(TypeScriptEnumField.class));
        if (fromEnumField != null) {
          finalParameterType = fromEnumField;
        }
      }
    }

    // The key matches if it is equivalent to the parameter either as it is or with widening turned
    // off, so a difference only in the widening flag does not block a match.
    if (!expressionJSType.isEquivalentTo(finalParameterType, null, false) &&
        !((JSLiteralType)expressionJSType).copyWithAllowWidening(false).isEquivalentTo(finalParameterType,
                                                                                       null,
                                                                                       false)) {
      return null;
    }

    // A matching member with no declared type still gives null.
    JSType type = ((JSTypeOwner)member).getJSType();
    if (type == null) {
      return null;
    }
    // For an indexed access like obj[key], generics in the member type are evaluated against the
    // qualifier obj.
    if (sourceElement instanceof JSIndexedPropertyAccessExpression) {
      final JSExpression qualifier = ((JSIndexedPropertyAccessExpression)sourceElement).getQualifier();
      type = qualifier == null
             ? type
             : JSGenericTypesEvaluator.getEvaluator(qualifier)
               .evaluateGenericsFromQualifier(type, qualifier, (JSExpression)sourceElement);
    }
    return type;
  }
}
