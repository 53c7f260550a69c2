/*
 * Static helpers that relate JavaScript and TypeScript types (subtyping, assignability,
 * comparability, nominal derivation) and normalize them for those checks. Most relation checks end
 * in isTypeRelatedTo, which normalizes both sides with getRegularTypeOfLiteralType and then asks
 * the target whether the source is directly assignable under a ProcessingContext; the kind of
 * relation is decided by that context, and isTypeSubtypeOf asserts that it came from
 * JSTypeComparingContextService.createSubtypingProcessingContext. Unions are handled by recursing
 * into their members before the pairwise check. Other helpers reduce unions by subtyping, expand
 * booleans and literal-valued enums into unions, and compute base constraints of generic and
 * instantiable types. The only shared state is the constant budget and the cache key for enum
 * unions.
 */
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.IndexedData;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeIndexerKt;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCacheableTypeTransformerResolvedIdBase;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSContextualUnionType;
import com.intellij.lang.javascript.psi.types.JSExoticStringLiteralType;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSKeyofType;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTemplateLiteralType;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.types.JSTypeComparingCache;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.TypeScriptConditionalTypeJSTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptIndexedAccessJSTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptMappedJSTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptStringMappingTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTemplateLiteralJSTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.lang.typescript.resolve.TypeScriptTypeHelper;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless holder of static methods; nothing here keeps per-call state between calls.
 */
public final class TypeScriptTypeRelations {

  /**
   * Budget for reduceBySubtyping: reduction gives up only when exactly this many pairwise
   * comparisons have been made and the union has more than ten times this many members.
   */
  public static final int MAX_UNION_SIZE = 100000;

  /**
   * Nominal check used where structural subtyping alone is not enough. A union source must derive
   * in all its members, and a union target needs only one matching member; because the source is
   * split first, each source member is tested against the whole target union. Mapped, conditional,
   * indexed-access and generic-parameter sources are replaced by their base constraint, which for
   * all but generic parameters is null, so those end in false.
   */
  public static boolean isTypeDerivedFrom(@Nullable JSType source, @Nullable JSType target, @NotNull PsiElement context) {
    if (source instanceof JSUnionType) {
      return ContainerUtil.and(((JSUnionType)source).getTypes(), el -> isTypeDerivedFrom(el, target, context));
    }
    if (target instanceof JSUnionType) {
      return ContainerUtil.or(((JSUnionType)target).getTypes(), el -> isTypeDerivedFrom(source, el, context));
    }
    if (source != null && isInstantiableNonPrimitive(source)) {
      return isTypeDerivedFrom(getBaseConstraintOfType(source, context), target, context);
    }
    // A null source, including a missing constraint from the step above, yields false.
    return source != null && hasBaseType(source, target);
  }

  /**
   * Removes union members that are subtypes of another member, e.g. `"a" | string` becomes
   * `string`. Non-union input, including null, is returned as is.
   */
  @Contract("!null, _ -> !null")
  public static JSType subtypeReduction(@Nullable JSType type, @NotNull PsiElement context) {
    if (!(type instanceof JSUnionType)) {
      return type;
    }

    List<JSType> types = ((JSUnionType)type).getTypes();

    // A union made only of literals of one enum is kept as written rather than collapsed.
    if (isSubsetOfOneEnumLiteral(types)) {
      return type;
    }

    List<JSType> result = new ArrayList<>(types);

    final boolean status = reduceBySubtyping(context, types, result);

    // Reduction stopped early, but result already lacks the members removed so far, so it is still
    // rebuilt.
    if (!status) {
      return getUnionType(result, type.getSource());
    }

    // Equal size means nothing was removed, so the original instance is returned instead of a
    // rebuilt copy.
    return result.size() == types.size() ? type : getUnionType(result, type.getSource());
  }

  /**
   * Removes from result every member of types that is a subtype of another surviving member. The
   * caller must pass result as a mutable copy of types in the same order. The loop runs from the
   * last index down, so result.remove(i) only shifts entries that are already processed and index
   * i still matches types. The removed set stops two mutually assignable members from removing
   * each other: for [A, B], B is dropped against A, then A skips B, so A survives. Returns false
   * only when the budget check stops the loop.
   */
  public static boolean reduceBySubtyping(@NotNull PsiElement context, List<JSType> types, List<JSType> result) {
    // Created once and shared by all comparisons of the loop; isTypeSubtypeOf asserts that it
    // carries the subtyping marker.
    final ProcessingContext subtypingProcessingContext = JSTypeComparingContextService.createSubtypingProcessingContext(context);
    int count = 0;
    HashSet<JSType> removed = new HashSet<>();

    for (int i = types.size() - 1; i >= 0; i--) {
      final JSType source = types.get(i);

      for (JSType target : types) {
        if (source == target || removed.contains(target)) continue;

        // The check runs before the increment, so the equality can hold for just one comparison;
        // after that the loop never stops early.
        if (count == MAX_UNION_SIZE && types.size() > MAX_UNION_SIZE * 10) {
          return false;
        }

        count++;

        // Two non-interface class types are not merged on structure alone; the source must also
        // derive nominally from the target.
        if (isTypeSubtypeOf(source, target, subtypingProcessingContext) &&
            (!isClassType(source) || !isClassType(target) || isTypeDerivedFrom(source, target, context))) {
          result.remove(i);
          removed.add(source);

          break;
        }
      }
    }
    return true;
  }

  /**
   * True when the type resolves to at least one JSClass declaration that is not an interface.
   */
  private static boolean isClassType(@NotNull JSType type) {
    if (!(type instanceof JSResolvableType)) return false;

    JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();

    Collection<JSClass> classes = info.getDeclarationsOfType(JSClass.class);
    return !classes.isEmpty() && classes.stream().anyMatch(el -> !el.isInterface());
  }

  /**
   * True only when the first member and every later member are resolvable enum literals whose base
   * enum types are equivalent. The list must be non-empty, since its first element is read
   * unconditionally.
   */
  private static boolean isSubsetOfOneEnumLiteral(@NotNull List<JSType> types) {
    JSType first = types.get(0);

    if (first instanceof JSResolvableType) {
      final JSResolvedTypeInfo info = ((JSResolvableType)first).resolveType();
      if (info.isEnumLiteral()) {
        JSType type = TypeScriptUtil.getBaseTypeOfEnumLiteralType((JSResolvableType)first);

        for (int i = 1; i < types.size(); i++) {
          final JSType next = types.get(i);
          // Any member that is not a resolvable enum literal ends the check with false.
          if (next instanceof JSResolvableType) {
            final JSResolvedTypeInfo resolved = ((JSResolvableType)next).resolveType();

            if (resolved.isEnumLiteral()) {
              JSType nextEnum = TypeScriptUtil.getBaseTypeOfEnumLiteralType((JSResolvableType)next);

              if (!type.isEquivalentTo(nextEnum, null, true)) {
                return false;
              }
            }
            else {
              return false;
            }
          }
          else {
            return false;
          }
        }

        return true;
      }
    }

    return false;
  }

  /**
   * Compares the two types nominally after stripping an outer generic wrapper from each. Named
   * types are tested for class assignability with checkBase as the receiving side; an intersection
   * base is satisfied when any of its members is a base of type. Every other shape, including a
   * source intersection or a record, gives false.
   */
  public static boolean hasBaseType(@NotNull JSType type, @Nullable JSType checkBase) {
    JSType sourceType = unwrapGenericType(type);

    JSType baseType = unwrapGenericType(checkBase);
    if (baseType instanceof JSNamedType && sourceType instanceof JSNamedType) {
      return TypeScriptTypeHelper.areNamedTypesClassAssignable((JSNamedType)baseType, (JSNamedType)sourceType).isAssignable();
    }

    if (baseType instanceof JSIntersectionType) {
      return ContainerUtil.or(((JSIntersectionType)baseType).getTypes(), el -> hasBaseType(sourceType, el));
    }

    return false;
  }

  @Nullable
  private static JSType unwrapGenericType(@Nullable JSType type) {
    // The generic wrapper is replaced by its getType(), so whatever the generic carries beyond
    // that is not part of the comparison.
    if (type instanceof JSGenericTypeImpl) {
      type = ((JSGenericTypeImpl)type).getType();
    }
    return type;
  }

  /**
   * Subtype check: a null on either side is false. The assert, active only when assertions are
   * enabled, requires a context from createSubtypingProcessingContext; the actual work is
   * isTypeRelatedTo.
   */
  public static boolean isTypeSubtypeOf(@Nullable JSType source,
                                        @Nullable JSType target,
                                        @NotNull ProcessingContext processingContext) {
    if (source == null || target == null) {
      return false;
    }
    assert processingContext.get(JSTypeComparingCache.SUBTYPING_CONTEXT) != null;

    return isTypeRelatedTo(source, target, processingContext);
  }

  /**
   * Comparability is symmetric here: either direction succeeding is enough.
   */
  public static boolean areTypesComparable(@Nullable JSType type1, @Nullable JSType type2, @Nullable ProcessingContext context) {
    return isTypeComparableTo(type1, type2, context) || isTypeComparableTo(type2, type1, context);
  }


  /**
   * Checks whether a loose `==` between the two types would be resolved by coercion. Example:
   * source `string` and target `number` give true; source `"a"` is a string literal and gives
   * false.
   */
  public static boolean isCoercibleUnderDoubleEquals(@Nullable JSType source, @Nullable JSType target) {
    if (source == null || target == null) return false;

    return isCoercibleSource(source) && isCoercibleTarget(target);
  }

  private static boolean isCoercibleSource(@NotNull JSType type) {
    // String and number literal types are excluded before the primitive class checks.
    if (type instanceof JSStringLiteralTypeImpl || type instanceof JSNumberLiteralTypeImpl) return false;

    return type instanceof JSStringType
      || type instanceof JSNumberType
      || type instanceof JSBooleanType;
  }

  private static boolean isCoercibleTarget(@NotNull JSType type) {
    // Exactly `true | false` counts as a coercible target even though it is a union of literals.
    if (isBooleanUnionType(type)) return true;

    // Any primitive literal target is rejected, so only widened string, number and boolean remain.
    return !(type instanceof JSPrimitiveLiteralType)
      && (type instanceof JSStringType
      || type instanceof JSNumberType
      || type instanceof JSBooleanType);
  }

  /**
   * A union source is comparable when any member is (recursively, so target unions inside are
   * split too). Otherwise a union target is comparable when the source relates to any of its
   * members. If none of these succeeds, the whole pair is still checked once more at the end.
   */
  public static boolean isTypeComparableTo(@Nullable JSType source, @Nullable JSType target, @Nullable ProcessingContext context) {
    if (source instanceof JSUnionType) {
      for (JSType sourceSubType : ((JSUnionType)source).getTypes()) {
        if (isTypeComparableTo(sourceSubType, target, context)) {
          return true;
        }
      }
    }
    else if (target instanceof JSUnionType) {
      for (JSType targetSubType : ((JSUnionType)target).getTypes()) {
        if (isTypeRelatedTo(source, targetSubType, context)) {
          return true;
        }
      }
    }
    return isTypeRelatedTo(source, target, context);
  }

  /**
   * `never` is returned untouched instead of being passed to the function; a union is mapped
   * member by member through transformTypes, and any other type goes straight to the function.
   */
  public static @NotNull JSType mapType(@NotNull JSType type, Function<? super JSType, ? extends JSType> function) {
    if (type instanceof TypeScriptNeverType) return type;

    if (!(type instanceof JSUnionType)) {
      return function.fun(type);
    }

    return ((JSUnionType)type).transformTypes(el -> function.fun(el));
  }

  /**
   * Same path as isTypeRelatedTo; only the given context makes this an assignability rather than a
   * subtyping check.
   */
  public static boolean isTypeAssignableTo(@Nullable JSType source,
                                           @Nullable JSType target,
                                           @Nullable ProcessingContext assignabilityProcessingContext) {
    return isTypeRelatedTo(source, target, assignabilityProcessingContext);
  }

  /**
   * Canonicalization here consists only of the exotic string literal step.
   */
  public static JSType getCanonicalType(@Nullable JSType type) {
    return getCanonicalTypeForExoticLiterals(type);
  }

  @Contract("!null->!null")
  public static JSType getCanonicalTypeForExoticLiterals(@Nullable JSType type) {
    // Exotic string literals become their plain literal form; every other type, and null, is
    // returned unchanged.
    if (type instanceof JSExoticStringLiteralType) {
      return ((JSExoticStringLiteralType)type).asSimpleLiteralType();
    }

    return type;
  }

  /**
   * Core relation test. A null target is never related. Both sides are normalized first, so a
   * widening literal and its non-widening form, or an enum literal and its enum's named type, are
   * treated alike; the target then decides whether the source is directly assignable. The context
   * may be null.
   */
  public static boolean isTypeRelatedTo(@Nullable JSType source, @Nullable JSType target, @Nullable ProcessingContext assignabilityProcessingContext) {
    if (target == null) return false;

    source = getRegularTypeOfLiteralType(source);
    target = getRegularTypeOfLiteralType(target);

    return target.isDirectlyAssignableType(source, assignabilityProcessingContext);
  }

  /**
   * Weaker than assignability: a union source passes when any member is assignable, e.g. `string |
   * number` to `number` is true through the `number` member.
   */
  public static boolean typeMaybeAssignableTo(@Nullable JSType source,
                                              @Nullable JSType target,
                                              @Nullable ProcessingContext assignabilityProcessingContext) {
    if (source instanceof JSUnionType) {
      return ((JSUnionType)source).getTypes().stream().anyMatch(el -> typeMaybeAssignableTo(el, target, assignabilityProcessingContext));
    }
    return isTypeAssignableTo(source, target, assignabilityProcessingContext);
  }

  /**
   * use {@link TypeScriptTypeRelations#expandAndOptimizeTypeRecursive(JSType, PsiElement)}
   */
  @Deprecated(forRemoval = true)
  @Contract("!null -> !null; null -> null")
  public static JSType expandAndOptimizeTypeRecursive(@Nullable JSType type) {
    // Expands with no place element.
    return expandAndOptimizeTypeRecursive(type, null);
  }

  @Contract("null -> null")
  public static JSType expandAndOptimizeExpressionTypeRecursive(@Nullable JSExpression expression) {
    if (expression == null) return null;

    // The expression also serves as the place for substitution.
    return expandAndOptimizeTypeRecursive(JSResolveUtil.getExpressionJSType(expression), expression);
  }

  @Contract("null -> null")
  public static JSType expandAndOptimizeElementTypeRecursive(@Nullable PsiElement element) {
    if (element == null) return null;

    // The element also serves as the place for substitution.
    return expandAndOptimizeTypeRecursive(JSResolveUtil.getElementJSType(element), element);
  }

  @Contract("!null,_ -> !null; null, _ -> null")
  public static JSType expandAndOptimizeTypeRecursive(@Nullable JSType type, @Nullable PsiElement place) {
    if (type == null) return null;

    // Expansion here is the type's own substitute(place); a non-null type always yields a non-null
    // result per the contract.
    return type.substitute(place);
  }

  /**
   * Mapped, generic-parameter, conditional and indexed-access types; isTypeDerivedFrom swaps these
   * for their base constraint.
   */
  public static boolean isInstantiableNonPrimitive(@NotNull JSType type) {
    return type instanceof TypeScriptMappedJSTypeImpl
           || type instanceof JSGenericParameterImpl
           || type instanceof TypeScriptConditionalTypeJSTypeImpl
           || type instanceof TypeScriptIndexedAccessJSTypeImpl;
  }

  /**
   * keyof, template literal and string mapping types, whose base constraints are string-like and
   * are computed by getBaseConstraintOfType.
   */
  public static boolean isInstantiablePrimitive(@NotNull JSType type) {
    return type instanceof JSKeyofType
           || type instanceof JSTemplateLiteralType
           || type instanceof TypeScriptStringMappingTypeImpl;
  }

  /**
   * A union or intersection qualifies when any member does. Otherwise the type must be
   * instantiable and not a pattern literal: `${string}` is a pattern literal and gives false,
   * while `${T}` with a generic parameter T is not and gives true.
   */
  public static boolean isGenericIndexType(@NotNull JSType type) {
    if (type instanceof JSUnionOrIntersectionType) {
      return ContainerUtil.exists(((JSUnionOrIntersectionType)type).getTypes(), TypeScriptTypeRelations::isGenericIndexType);
    }
    return (isInstantiableNonPrimitive(type) || isInstantiablePrimitive(type)) && !isPatternLiteralType(type);
  }

  public static boolean isInstantiable(@NotNull JSType type) {
    return isInstantiableNonPrimitive(type) || isInstantiablePrimitive(type);
  }

  public static @NotNull JSType expandUnionOrIntersectionType(@NotNull JSType originalType, @NotNull JSTypeSubstitutionContext context) {
    // The cast means originalType must be a union or intersection.
    final List<JSType> types = ((JSUnionOrIntersectionType)originalType).getTypes();
    List<JSType> expandedTypes = ContainerUtil.map(types, sub -> {
      // A member that fails to substitute becomes `any` with the original source, so the member
      // count never shrinks here.
      final JSType jsType = context.substituteNested(sub);
      return jsType != null ? jsType : JSAnyType.get(originalType.getSource());
    });

    // Applies only to TypeScript unions when strict null checks are off. Example: `string | null`
    // becomes `string`, while `null | undefined` stays, because filtering it would leave nothing.
    if (originalType instanceof JSUnionType &&
        originalType.isTypeScript() &&
        !JSTypeCastUtil.strictNullChecks(context, originalType.getSourceElement())) {
      List<JSType> filtered = ContainerUtil.filter(expandedTypes,
                                                   el -> !(el instanceof JSNullType) && !(el instanceof JSUndefinedType));
      if (!filtered.isEmpty()) {
        // `undefined` and `null` are dropped when strict null checks are off
        expandedTypes = filtered;
      }
    }

    // Element-wise reference comparison: when no member changed, the original instance is kept.
    if (ContainerUtil.equalsIdentity(types, expandedTypes)) return originalType;
    return createTypeBy(originalType, expandedTypes);
  }

  /**
   * Returns the type a generic or instantiable type is at least known to be, or null when none
   * applies. Generic parameters give their declared constraint, keyof gives the key constraint for
   * the context, template literals and string mappings build theirs recursively. Mapped,
   * conditional and indexed-access types, and all other types, give null.
   */
  public static @Nullable JSType getBaseConstraintOfType(@Nullable JSType type, @Nullable PsiElement context) {
    if (type == null) {
      return null;
    }
    if (type instanceof JSGenericParameterImpl) {
      return ((JSGenericParameterImpl) type).getConstraintType();
    }
    if (type instanceof JSKeyofType) {
      return getKeyOfConstraintType(context);
    }
    if (type instanceof JSTemplateLiteralType) {
      return getTemplateLiteralConstraintType((JSTemplateLiteralType)type);
    }
    if (type instanceof TypeScriptStringMappingTypeImpl) {
      return getStringMappingConstraintType((TypeScriptStringMappingTypeImpl)type);
    }
    return null;
  }

  private static @NotNull JSType getStringMappingConstraintType(@NotNull TypeScriptStringMappingTypeImpl type) {
    // Constraint of the wrapped type; only generic and instantiable inner types have one.
    final JSType typeConstraint = getBaseConstraintOfType(type.getType(), type.getSourceElement());

    // Example: for Uppercase<T> with T constrained to `"a"`, the mapping is rebuilt as
    // Uppercase<"a"> with the same kind. The reference check avoids rebuilding when the constraint
    // is the inner type itself.
    if (typeConstraint != null && typeConstraint != type.getType()) {
      return TypeScriptStringMappingTypeImpl.createType(type.getKind(), typeConstraint, type.getSource());
    }

    // With no usable inner constraint, the mapping is only known to be a string.
    return JSNamedTypeFactory.createStringPrimitiveType(type.getSource());
  }

  public static @NotNull JSType getKeyOfConstraintType(@Nullable PsiElement context) {
    // Without a context the source falls back to JSTypeSource.EMPTY_TS and no tsconfig is
    // consulted.
    final JSTypeSource source = context == null ? JSTypeSource.EMPTY_TS : JSTypeSourceFactory.createTypeSource(context, true);

    TypeScriptConfig config = context == null ? null : TypeScriptConfigUtil.getConfigForPsiFile(context.getContainingFile());

    // The tsconfig option keyofStringsOnly narrows the constraint to `string`.
    if (config != null && config.keyofStringsOnly()) {
      return JSNamedTypeFactory.createType("string", source, JSContext.INSTANCE);
    }

    List<JSType> types = getDefaultKeyOfTypes(source);
    return JSCompositeTypeFactory.createUnionType(source, types);
  }

  public static @NotNull JSType getTemplateLiteralConstraintType(@NotNull JSTemplateLiteralType type) {
    // A template without placeholders is already its own constraint.
    if (type.getTypes().isEmpty()) {
      return type;
    }
    List<JSType> newTypes = new ArrayList<>(type.getTypes().size());

    for (JSType childType : type.getTypes()) {
      // Each placeholder is replaced by its own constraint. A placeholder without one, such as a
      // plain `string`, makes the whole constraint `string`; for `${K}` with K constrained to
      // `"a"`, the result is `${"a"}` before substitution.
      final JSType constraint = getBaseConstraintOfType(childType, type.getSourceElement());
      if (constraint == null) {
        return JSNamedTypeFactory.createStringPrimitiveType(type.getSource());
      }
      newTypes.add(constraint);
    }

    // Texts, the widening flag and the source are kept; substitute() then lets the rebuilt
    // template simplify.
    return TypeScriptTemplateLiteralJSTypeImpl.createType(type.getTexts(), newTypes, type.allowWidening(), type.getSource()).substitute();
  }

  public static @NotNull List<JSType> getDefaultKeyOfTypes(JSTypeSource source) {
    // One named type per name in JSCommonTypeNames.KEYOF_TYPES, in that list's order.
    return ContainerUtil.map(JSCommonTypeNames.KEYOF_TYPES, typeName -> JSNamedTypeFactory.createType(typeName, source, JSContext.INSTANCE));
  }

  /**
   * Rebuilds a composite of the same kind from new members; contextual unions are tested before
   * plain unions so they keep their contextual kind, and non-composite types are returned
   * unchanged.
   */
  private static @NotNull JSType createTypeBy(@NotNull JSType originalType, @NotNull List<JSType> expandedTypes) {
    if (originalType instanceof JSContextualUnionType) {
      return JSCompositeTypeFactory.createContextualUnionType(expandedTypes, originalType.getSource());
    }
    if (originalType instanceof JSUnionType) return JSCompositeTypeFactory.createUnionType(originalType.getSource(), expandedTypes);
    if (originalType instanceof JSIntersectionType) return JSCompositeTypeFactory.createIntersectionType(expandedTypes, originalType.getSource());

    return originalType;
  }

  /**
   * Keeps only the parts of a type that pass the filter. A null type becomes `never` with a source
   * made from the context.
   */
  public static @NotNull JSType filterType(@Nullable JSType type, @NotNull Predicate<? super JSType> filter, @NotNull PsiElement context) {
    if (type == null) {
      return JSNamedTypeFactory.createNeverType(JSTypeSourceFactory.createTypeSource(context, true));
    }
    if (type instanceof JSUnionType) {
      List<JSType> types = ((JSUnionType)type).getTypes();
      final List<JSType> resultTypes = ContainerUtil.filter(types, el -> filter.test(el));

      // All members passed, so the original instance is returned.
      if (types.size() == resultTypes.size()) return type;

      return getUnionType(resultTypes, type.getSource());
    }

    // A non-union type is kept whole or replaced by `never`.
    return filter.test(type) ? type : JSNamedTypeFactory.createNeverType(type.getSource());
  }

  /*
  Whether the type is exactly `true | false`.
   */
  public static boolean isBooleanUnionType(@NotNull JSType type) {
    // Member order does not matter; the two literal values only need to differ.
    if (!(type instanceof JSUnionType)) {
      return false;
    }
    List<JSType> types = ((JSUnionType)type).getTypes();

    if (types.size() != 2) {
      return false;
    }
    final JSType type1 = types.get(0);
    final JSType type2 = types.get(1);

    if (type1 instanceof JSBooleanLiteralTypeImpl && type2 instanceof JSBooleanLiteralTypeImpl) {
      return  ((JSBooleanLiteralTypeImpl)type1).getLiteral() != ((JSBooleanLiteralTypeImpl)type2).getLiteral();
    }
    return false;
  }

  /**
   * Example: `boolean` -> `true | false`
   * Example: `enum X {A, B, C}; x: X` -> `x: X.A | X.B | X.C`
   */
  @Contract("!null -> !null")
  public static JSType getAsUnionIfBooleanOrEnum(@Nullable JSType type) {
    // Enums are expanded first, so an enum with literal values never reaches the boolean branch
    // below.
    type = getAsUnionTypeIfEnumWithLiterals(type);

    // Only the widened primitive `boolean` is split; boolean literals and other boolean types pass
    // through unchanged.
    if (type instanceof JSBooleanType && ((JSBooleanType)type).isPrimitive() && !(type instanceof JSBooleanLiteralTypeImpl)) {
      final JSTypeSource source = type.getSource();

      final JSBooleanLiteralTypeImpl trueType = new JSBooleanLiteralTypeImpl(true, true, source);
      final JSBooleanLiteralTypeImpl falseType = new JSBooleanLiteralTypeImpl(false, true, source);

      return JSCompositeTypeFactory.createUnionType(source, trueType, falseType);
    }
    return type;
  }

  /**
   * Example: `enum X {A, B, C}; x: X` -> `x: X.A | X.B | X.C`
   */
  @Contract("!null -> !null")
  public static JSType getAsUnionTypeIfEnumWithLiterals(@Nullable JSType type) {
    // Non-resolvable and non-TypeScript types are returned as they are.
    if (!(type instanceof JSResolvableType) || !type.isTypeScript()) {
      return type;
    }

    final JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();

    if (info.isEnumWithLiteralValues()) {
      // Requested through getResolveCachedType under ENUM_VALUES_UNION_TYPE_KEY; when no union can
      // be built, the type itself is the result.
      return type.getResolveCachedType(() -> {
        var t = createEnumValuesUnionType(type, info);
        return t == null ? type : t;
      }, ENUM_VALUES_UNION_TYPE_KEY);
    }
    return type;
  }

  public static @NotNull JSType getUnionType(@NotNull Collection<? extends JSType> resultTypes, @NotNull JSTypeSource source) {
    // Uses getCommonType with its final flag set, so the result is not necessarily a union.
    return JSCompositeTypeFactory.getCommonType(resultTypes, source, true);
  }

  /**
   * Returns the non-widening form of a widening literal type; enum literals are replaced by their named type.
   */
  @Contract("!null -> !null")
  public static JSType getRegularTypeOfLiteralType(@Nullable JSType valueType) {
    // Order matters: exotic literals become plain literals before unwrapping, so they also reach
    // the widening check below.
    valueType = JSTypeUtils.unwrapType(getCanonicalTypeForExoticLiterals(valueType));
    if (valueType instanceof TypeScriptEnumLiteralType<?>) {
      valueType = ((TypeScriptEnumLiteralType<?>)valueType).asNamedType();
    }
    // Example: a widening `1` becomes a non-widening `1`; a literal that is already non-widening
    // is returned as it is.
    if (valueType instanceof JSLiteralType && ((JSLiteralType)valueType).allowWidening()) {
      return ((JSLiteralType)valueType).copyWithAllowWidening(false);
    }

    return valueType;
  }

  /**
   * Cache key used only by getAsUnionTypeIfEnumWithLiterals.
   */
  private static final JSType.LocalTypeKey ENUM_VALUES_UNION_TYPE_KEY = JSType.createLocalTypeKey("enum.values.union.type");

  /**
   * Collects one enum literal type per field of every matching enum declaration, so merged
   * declarations all contribute. Each literal is named from the element type's text and the field
   * name. Returns null when there is no enum declaration or no field at all.
   */
  public static @Nullable JSType createEnumValuesUnionType(@NotNull JSType elementType, @NotNull JSResolvedTypeInfo resolvedType) {
    final Collection<TypeScriptEnum> enums = resolvedType.getDeclarationsOfType(TypeScriptEnum.class);
    if (enums.isEmpty()) {
      return null;
    }
    List<JSType> combinedTypeMembers = new SmartList<>();

    for (TypeScriptEnum enumDeclaration : enums) {
      JSField[] members = enumDeclaration.getFields();
      for (JSElement member : members) {
        String fieldName = member.getName();
        combinedTypeMembers.add(TypeScriptEnumLiteralType.createNamedType(elementType.getTypeText(), fieldName != null ? fieldName : "", member));
      }
    }
    return combinedTypeMembers.isEmpty()
           ? null
           : JSCompositeTypeFactory.createUnionType(JSTypeSourceFactory.createTypeSource(elementType.getSourceElement(), true), combinedTypeMembers);
  }

  /**
   * Chooses one type for two alternatives. Outside TypeScript a null side yields the other side,
   * and two nulls yield null; in TypeScript a null side becomes `any`.
   */
  public static @Nullable JSType getBestChoiceType(@Nullable JSType lType, @Nullable JSType rType, @NotNull PsiElement context) {
    final boolean isTypeScript = DialectDetector.isTypeScript(context);

    if (lType == null) {
      if (!isTypeScript) return rType;
      lType = JSAnyType.get(context);
    }
    if (rType == null) {
      if (!isTypeScript) return lType;
      rType = JSAnyType.get(context);
    }

    // ActionScript, or TypeScript with `any` on either side, uses the dialect's common type.
    if (DialectDetector.isActionScript(context) ||
        isTypeScript && (rType instanceof JSAnyType || lType instanceof JSAnyType)) {
      return JSTypeUtils.getCommonType(lType, rType, DialectDetector.dialectOfElement(context), true);
    }

    if (!isTypeScript) {
      // Other non-TypeScript dialects get a contextual union that is strict only if both inputs
      // are.
      JSTypeSource source = JSTypeSourceFactory.createTypeSource(context, lType.isSourceStrict() && rType.isSourceStrict());

      return JSCompositeTypeFactory.createContextualUnionType(Arrays.asList(lType, rType), source);
    }

    ProcessingContext processingContext = JSTypeComparingContextService.createSubtypingProcessingContext(context);

    boolean firstAssignableToSecond = isTypeAssignableTo(lType, rType, processingContext);
    boolean secondAssignableToFirst = isTypeAssignableTo(rType, lType, processingContext);

    // Example: for `number` and `1`, only `1` is assignable to `number`, so `number` wins; the
    // wider side is always chosen.
    if (secondAssignableToFirst && !firstAssignableToSecond) return lType;
    if (firstAssignableToSecond && !secondAssignableToFirst) return rType;

    // When both or neither side is assignable, both are kept in a common type that is then reduced
    // by subtyping.
    return subtypeReduction(JSCompositeTypeFactory.getCommonType(lType, rType, JSTypeSourceFactory.createTypeSource(context, true),
                                                                 true), context);
  }

  public static boolean checkEnumTypeForPrimitive(@NotNull JSResolvedTypeInfo resolvedType, @NotNull Class<?> primitiveClass) {
    // Tests the expanded type of the enum's constant value, with no place element, against the
    // given class.
    return primitiveClass.isInstance(resolvedType.getEnumConstValue().getExpandedJSType(null));
  }

  /**
   * Fixed answers for a few well-known name pairs; every other pair is UNSURE. Example: lText
   * "Array" with rText "ReadonlyArray" is NO, while the reverse pair is YES.
   */
  public static @NotNull ThreeState areExplicitAssignableByNames(@NotNull String lText, @NotNull String rText) {
    return switch (lText) {
      case "PromiseLike" -> "Promise".equals(rText) ? ThreeState.YES : ThreeState.UNSURE;
      case "ArrayLike", "ConcatArray" -> JSCommonTypeNames.ARRAY_LIKE_CLASSES.contains(rText) ? ThreeState.YES : ThreeState.UNSURE;
      case "Iterable" -> "ReadonlyArray".equals(rText) || "Array".equals(rText) ? ThreeState.YES : ThreeState.UNSURE;
      case "Array" -> "ReadonlyArray".equals(rText) ? ThreeState.NO : ThreeState.UNSURE;
      case "ReadonlyArray" -> "Array".equals(rText) ? ThreeState.YES : ThreeState.UNSURE;
      default -> ThreeState.UNSURE;
    };
  }

  /**
   * Transformer that erases generic parameters.
   */
  public static @NotNull JSCacheableTypeTransformerResolvedIdBase instantiationTransformer(boolean useConstraintType) {
    return new JSCacheableTypeTransformerResolvedIdBase() {
      @Override
      protected boolean isCompletelyIgnored(@NotNull JSType appliedType) {
        // Types whose indexed data lists no generics are skipped entirely.
        final IndexedData data = JSTypeIndexerKt.getTypeIndexedData(appliedType);
        return data.getGenerics().isEmpty();
      }

      @Override
      public @NotNull JSType fun(@NotNull JSType type) {
        // A generic parameter becomes its constraint when useConstraintType is set and a
        // constraint exists, and `any` otherwise; other types are unchanged.
        return type instanceof JSGenericParameterImpl ? Objects.requireNonNullElse(
          useConstraintType ? ((JSGenericParameterImpl)type).getConstraintType() : null, JSAnyType.get(type.getSource())) : type;
      }
    };
  }

  /**
   * True when the type itself is an instance of the class, or when it is a union whose members all
   * are.
   */
  public static boolean isTypeOrUnionOf(@Nullable JSType expressionJSType, @NotNull Class<? extends JSType> expectedType) {
    if (expressionJSType == null) return false;

    if (isTypeOrUnion(expressionJSType, expectedType)) {
      return true;
    }

    return expressionJSType instanceof JSUnionType &&
           ContainerUtil.and(((JSUnionType)expressionJSType).getTypes(), el -> isTypeOrUnion(el, expectedType));
  }

  public static boolean isUnionWithUndefinedType(@Nullable JSType p) {
    // Only direct union members are checked; a bare `undefined` that is not a union gives false.
    return p instanceof JSUnionType &&
           ((JSUnionType)p).getTypes().stream()
             .anyMatch(t -> t instanceof JSUndefinedType);
  }

  /**
   * @return -1 if unknown
   * @return 0 if there is never type
   */
  public static int computeCrossProductUnionSize(@NotNull Collection<JSType> types) {
    // Product of the member counts of the union entries, with non-union entries counting as one.
    // Example: [A | B, C | D | E, F] gives 6. The first event wins: an earlier overflow returns -1
    // even if a `never` entry follows.
    int size = 1;
    for (JSType type : types) {
      if (type instanceof JSUnionType) {
        try {
          size = Math.multiplyExact(size, ((JSUnionType)type).getTypes().size());
        } catch (ArithmeticException ignored) {
          return -1;
        }
      } else if (type instanceof TypeScriptNeverType) {
        return 0;
      }
    }
    return size;
  }

  public static boolean isPatternLiteralType(@Nullable JSType type) {
    // True when every placeholder is a non-literal string, number, bigint or `any`; a template
    // with no placeholders also qualifies.
    return type instanceof JSTemplateLiteralType &&
           ContainerUtil.all(((JSTemplateLiteralType)type).getTypes(), TypeScriptTypeRelations::isPatternLiteralPlaceholderType);
  }

  public static boolean isPatternLiteralPlaceholderType(@Nullable JSType type) {
    // Literal primitives are rejected before the class checks below.
    if (type instanceof JSPrimitiveLiteralType) {
      return false;
    }

    return type instanceof JSStringType
           || type instanceof JSNumberType
           || type instanceof JSBigIntType
           || type instanceof JSAnyType;
  }

  /**
   * Pairwise comparison by index; lists of different lengths fail at once, and two empty lists
   * pass.
   */
  public static <T extends JSType> boolean everyType(@NotNull List<T> types1, @NotNull List<T> types2, @NotNull BiFunction<? super T,? super T,Boolean> comparer) {
    if (types1.size() != types2.size()) {
      return false;
    }
    for (int i = 0; i < types1.size(); i++) {
      if (!comparer.apply(types1.get(i), types2.get(i))) {
        return false;
      }
    }
    return true;
  }

  public static @NotNull JSType createTemplateLiteralConstraintType(@NotNull JSTypeSource source) {
    // Union of the six primitive kinds `string`, `boolean`, `bigint`, `number`, `undefined` and
    // `null`, all sharing one source.
    return JSCompositeTypeFactory.createUnionType(
      source,
      JSNamedTypeFactory.createStringPrimitiveType(source),
      JSNamedTypeFactory.createBooleanPrimitiveType(source),
      JSNamedTypeFactory.createBigIntPrimitiveType(source),
      JSNamedTypeFactory.createNumberPrimitiveType(source),
      JSNamedTypeFactory.createUndefinedType(source),
      JSNamedTypeFactory.createNullType(source)
    );
  }

  private static boolean isTypeOrUnion(@NotNull JSType type, @NotNull Class<? extends JSType> expectedType) {
    // Checks only the instance itself; isTypeOrUnionOf handles union members.
    return expectedType.isInstance(type);
  }

  /**
   * Descends only into unions, whereas maybeTypeOfKind also descends into intersections.
   */
  public static boolean someType(@NotNull JSType type, @NotNull Predicate<JSType> predicate) {
    if (type instanceof JSUnionType) {
      return ContainerUtil.exists(((JSUnionType)type).getTypes(), el -> someType(el, predicate));
    }

    return predicate.test(type);
  }

  public static boolean maybeTypeOfKind(@NotNull JSType type, @NotNull Predicate<JSType> predicate) {
    // Intersections are searched too, so `A & B` matches when either part does.
    if (type instanceof JSUnionOrIntersectionType) {
      return ContainerUtil.exists(((JSUnionOrIntersectionType)type).getTypes(), el -> maybeTypeOfKind(el, predicate));
    }

    return predicate.test(type);
  }

  public static boolean isStringLike(@NotNull JSType type) {
    return type instanceof JSStringType
           || type instanceof JSTemplateLiteralType
           ||  type instanceof TypeScriptStringMappingTypeImpl;
  }

  public static boolean isPrimitiveType(@NotNull JSType type) {
    return type instanceof JSPrimitiveType
           || JSTypeUtils.isEnumLiteral(type)
           || JSTypeUtils.isNullOrUndefinedType(type)
           || type instanceof JSVoidType;
  }

  /**
   * Only record types qualify: they must count as object types and have no call signatures.
   */
  public static boolean isObjectTypeWithInferableIndex(@NotNull JSType type) {
    if (type instanceof JSRecordType){
      return JSRecordTypeImpl.isObjectType((JSRecordType) type) && ((JSRecordType) type).getCallSignatures().isEmpty();
    }
    return false;
  }

  @Contract(pure = true)
  public static boolean isObjectType(@Nullable JSType valueType) {
    // Named, record, function and tuple types count as object types; null gives false.
    return valueType instanceof JSNamedType ||
           valueType instanceof JSRecordType ||
           valueType instanceof JSFunctionTypeImpl ||
           valueType instanceof JSTupleType;
  }
}
