/*
 * Builds unions and intersections in a normal shape and wraps the other composite type kinds in
 * thin constructors. Union and intersection creation flattens nested composites of the same kind
 * into an insertion-ordered set, dropping members equal by equals while keeping first-seen order,
 * then collapses empty and single-member results. getCommonType and the optimize methods work on
 * an already created union, removing literal members that a non-literal member covers. They record
 * on the union which optimization kind was done, so repeating that kind returns at once.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates composite types in their normal form: nested composites flattened, repeated members dropped, a single member
 * standing for itself.
 */
public final class JSCompositeTypeFactory {
  private JSCompositeTypeFactory() {
  }

  public static @NotNull JSType createUnionType(@NotNull JSTypeSource source, JSType @NotNull ... types) {
    return createUnionType(source, Arrays.asList(types));
  }

  public static @NotNull JSType createUnionType(@NotNull JSTypeSource source, @NotNull Collection<? extends JSType> types) {
    Set<JSType> members = new LinkedHashSet<>();
    for (JSType type : types) {
      // Null entries are skipped rather than rejected.
      if (type == null) continue;
      // Only nested unions are flattened; any other member, an intersection included, stays one
      // member.
      if (type instanceof JSUnionType) {
        members.addAll(((JSUnionType)type).getTypes());
      }
      else {
        members.add(type);
      }
    }
    // Never is removed only beside other members, so string|never|number becomes string|number
    // while a lone never stays.
    if (members.size() > 1) {
      members.removeIf(type -> type instanceof com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType);
    }
    // Empty input, or input of nothing but nulls, gives never.
    if (members.isEmpty()) return JSNamedTypeFactory.createNeverType(source);
    // A single distinct member is returned itself, so the given source is not applied to it.
    if (members.size() == 1) return members.iterator().next();
    // The set keeps insertion order, so members keep their first-seen order.
    return new JSCompositeTypeImpl(source, new ArrayList<>(members));
  }

  /**
   * A union made for a contextual type: its members are kept as given.
   */
  public static @NotNull JSType createContextualUnionType(@NotNull Collection<? extends JSType> types, @NotNull JSTypeSource source) {
    // Only duplicates by equals are removed; nested unions are not flattened and never members are
    // kept.
    List<JSType> members = new ArrayList<>(new LinkedHashSet<>(types));
    if (members.isEmpty()) return JSNamedTypeFactory.createNeverType(source);
    if (members.size() == 1) return members.get(0);
    return new JSContextualUnionTypeImpl(source, members);
  }

  public static @NotNull JSType createIntersectionType(@NotNull List<? extends JSType> types, @NotNull JSTypeSource source) {
    return createIntersectionType(types, source, false);
  }

  /**
   * @param keepAsIs whether the members are kept as given, nested intersections included
   */
  public static @NotNull JSType createIntersectionType(@NotNull List<? extends JSType> types, @NotNull JSTypeSource source, boolean keepAsIs) {
    // A single member is returned unwrapped, while any other list, empty or with duplicates, is
    // wrapped as given.
    if (keepAsIs) return types.size() == 1 ? types.get(0) : new JSIntersectionTypeImpl(source, types);
    Set<JSType> members = new LinkedHashSet<>();
    for (JSType type : types) {
      if (type == null) continue;
      if (type instanceof JSIntersectionType) {
        members.addAll(((JSIntersectionType)type).getTypes());
      }
      else {
        members.add(type);
      }
    }
    // A never member absorbs the whole intersection and that member object is returned, so A &
    // never gives never.
    for (JSType member : members) {
      if (member instanceof com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType) return member;
    }
    // Unknown members are dropped only while something else remains, so unknown & A gives A and a
    // lone unknown survives.
    if (members.size() > 1) members.removeIf(type -> type instanceof JSUnknownType);
    // Reached only when the input was empty or all null; the shared TypeScript unknown instance is
    // returned, without the given source.
    if (members.isEmpty()) return JSUnknownType.TS_INSTANCE;
    if (members.size() == 1) return members.iterator().next();
    return new JSIntersectionTypeImpl(source, new ArrayList<>(members));
  }

  /**
   * The type a value of any of the types has: their union.
   *
   * @param allowResolve whether members may be resolved to find the ones other members already include
   */
  public static @NotNull JSType getCommonType(@NotNull Collection<? extends JSType> types, @NotNull JSTypeSource source, boolean allowResolve) {
    JSType union = createUnionType(source, types);
    // Without resolving, the union is returned exactly as created, with no optimization.
    return allowResolve ? optimizeTypeIfComposite(union, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_RESOLVE) : union;
  }

  public static @NotNull JSType getCommonType(@NotNull JSType type1, @NotNull JSType type2, @NotNull JSTypeSource source, boolean allowResolve) {
    // List.of throws on null, so both types must be present.
    return getCommonType(List.of(type1, type2), source, allowResolve);
  }

  public static @NotNull JSType optimizeTypeIfComposite(@NotNull JSType type) {
    return optimizeTypeIfComposite(type, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_NO_RESOLVE);
  }

  /**
   * Drops the members of a union that another member already includes, such as a literal next to its primitive type.
   */
  public static @NotNull JSType optimizeTypeIfComposite(@NotNull JSType type, @NotNull JSUnionOrIntersectionType.OptimizedKind kind) {
    // Types other than JSCompositeTypeImpl, contextual unions among them, are returned unchanged.
    if (!(type instanceof JSCompositeTypeImpl union)) return type;
    Set<JSUnionOrIntersectionType.OptimizedKind> done = union.getResolvedOptimized();
    // The two kinds are recorded separately, so a union optimized without resolving can still be
    // optimized with it.
    if (done != null && done.contains(kind)) return type;
    List<JSType> types = union.getTypes();
    List<JSType> kept = new ArrayList<>(types.size());
    for (int i = 0; i < types.size(); i++) {
      JSType candidate = types.get(i);
      boolean subsumed = false;
      // Pairwise scan: a literal is dropped when some non-literal member is equivalent to its
      // primitive type, so "a"|string|1 becomes string|1 when no number member exists.
      for (int j = 0; j < types.size() && !subsumed; j++) {
        if (i == j) continue;
        JSType other = types.get(j);
        // Literals never remove other literals, so "a"|"b" stays whole; resolving during the
        // comparison is allowed only for the resolve kind.
        subsumed = candidate instanceof JSLiteralType && !(other instanceof JSLiteralType) &&
                   other.isEquivalentTo(((JSLiteralType)candidate).asPrimitiveType(), null,
                                        kind == JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_RESOLVE);
      }
      if (!subsumed) kept.add(candidate);
    }
    // If nothing was dropped, the same instance is kept; otherwise a new union is built, which may
    // collapse, as "a"|string does to string.
    JSType result = kept.size() == types.size() ? type : createUnionType(type.getSource(), kept);
    // The kind is recorded on the result, new or old, so later calls of that kind skip the scan; a
    // result that collapsed to one non-union member has nowhere to record it.
    if (result instanceof JSCompositeTypeImpl) {
      Set<JSUnionOrIntersectionType.OptimizedKind> resultDone = ((JSCompositeTypeImpl)result).getResolvedOptimized();
      if (resultDone != null) resultDone.add(kind);
    }
    return result;
  }

  /**
   * The form of a type that is substituted at the given location: composites are optimized with resolving.
   */
  public static @NotNull JSType optimizeTypeForSubstitute(@NotNull JSType type, @Nullable PsiElement location) {
    return optimizeTypeIfComposite(type, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_RESOLVE);
  }

  public static @NotNull JSType createTupleType(@NotNull JSTypeSource source, @NotNull List<? extends JSType> types,
                                                boolean strict, int firstOptional, boolean isReadonly) {
    // With no names given, an empty name list is passed.
    return createTupleType(source, types, Collections.emptyList(), strict, firstOptional, isReadonly);
  }

  public static @NotNull JSType createTupleType(@NotNull JSTypeSource source, @NotNull List<? extends JSType> types,
                                                @NotNull List<String> names, boolean strict, int firstOptional,
                                                boolean isReadonly) {
    return new JSTupleTypeImpl(source, types, names, strict, firstOptional, isReadonly);
  }

  public static @NotNull JSType createIndexedAccessType(@NotNull JSType owner, @NotNull JSType parameterType, @NotNull JSTypeSource source) {
    return new TypeScriptIndexedAccessJSTypeImpl(owner, parameterType, source);
  }

  public static @NotNull JSType createAwaitedType(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new TypeScriptAwaitedJSTypeImpl(type, source);
  }

  public static @NotNull JSType createMappedType(@NotNull JSTypeSource source,
                                                 boolean isReadonly, boolean isOptional, boolean isMinusReadonly, boolean isMinusOptional,
                                                 @NotNull JSTypeGenericId id, @NotNull JSType constraintType, @NotNull JSType resultType,
                                                 @Nullable JSType nameType) {
    return new TypeScriptMappedJSTypeImpl(source, isReadonly, isOptional, isMinusReadonly, isMinusOptional, id, constraintType, resultType,
                                          nameType);
  }

  public static @NotNull JSType createConditionalType(@NotNull JSTypeSource source,
                                                      @NotNull JSType checkedType,
                                                      @NotNull JSType testType,
                                                      @NotNull JSType typeIfTrue,
                                                      @NotNull JSType typeIfFalse) {
    return new TypeScriptConditionalTypeJSTypeImpl(source, checkedType, testType, typeIfTrue, typeIfFalse);
  }

  /**
   * Whether the conditional type the source stands for checks a bare type parameter, so it distributes over unions.
   */
  public static boolean isSimpleDistributedConditional(@NotNull JSTypeSource source) {
    // Only a conditional type element qualifies; its first TypeScriptType child is the checked
    // type, which must be a single type written without type arguments, so T extends U ? X : Y
    // qualifies and Foo<T> extends U ? X : Y does not.
    PsiElement element = source.getSourceElement();
    if (!(element instanceof TypeScriptConditionalType)) return false;
    TypeScriptType checked = PsiTreeUtil.getChildOfType(element, TypeScriptType.class);
    return checked instanceof TypeScriptSingleType && ((TypeScriptSingleType)checked).getTypeArguments().length == 0;
  }
}
