/*
 * Static helpers that the type implementations use for assignability. They provide a four-valued
 * result whose strict answers are final, readers of the strict-null-checks setting, a
 * union-to-union check, a class-hierarchy check, record building for generic classes, and pairwise
 * list equivalence. Both public strict-null-checks overloads funnel into one private check that
 * needs a valid location, so a missing or invalid location reads as the setting being off.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Assignability helpers shared by the type implementations.
 */
public final class JSTypeCastUtil {
  /**
   * The record of a JavaScript type whose members are not known: it has none.
   */
  public static final JSRecordType NO_RECORD_TYPE = new JSRecordTypeImpl(JSTypeSource.EMPTY, Collections.emptyList());

  private JSTypeCastUtil() {
  }

  /**
   * The answer of an assignability check; a strict answer is final, a non-strict one may be refined by other rules.
   */
  public enum AssignableResult {
    ASSIGNABLE(true, true),
    NOT_ASSIGNABLE(false, true),
    /**
     * NOT_SURE and NO_CACHE both report not assignable and not strict, so callers must check
     * isStrict before trusting isAssignable.
     */
    NOT_SURE(false, false),
    /** Not known, and not to be cached. */
    NO_CACHE(false, false);

    private final boolean myAssignable;
    private final boolean myStrict;

    AssignableResult(boolean assignable, boolean strict) {
      myAssignable = assignable;
      myStrict = strict;
    }

    public boolean isAssignable() {
      return myAssignable;
    }

    public boolean isStrict() {
      return myStrict;
    }
  }

  /**
   * Turns a boolean into one of the two strict answers, for results that are final and may be
   * cached.
   */
  public static @NotNull AssignableResult toStrictAssignable(boolean assignable) {
    return assignable ? AssignableResult.ASSIGNABLE : AssignableResult.NOT_ASSIGNABLE;
  }

  public static boolean strictNullChecks(@Nullable ProcessingContext context) {
    // With no context, or no LOCATION in it, the answer is false.
    return strictNullChecks(context == null ? null : context.get(JSTypeComparingContextService.LOCATION));
  }

  public static boolean strictNullChecks(@Nullable JSTypeSubstitutionContext context, @Nullable PsiElement fallbackLocation) {
    // The context's location wins when it has one; otherwise the fallback is used, and with
    // neither the answer is false.
    PsiElement location = context != null && context.getLocation() != null ? context.getLocation() : fallbackLocation;
    return strictNullChecks(location);
  }

  private static boolean strictNullChecks(@Nullable PsiElement location) {
    // An invalid element gives false without consulting the configuration.
    return location != null && location.isValid() && TypeScriptConfigUtil.strictNullChecks(location);
  }

  /**
   * Checks a union against a union: with {@code checkAll} every member of {@code unionType} must be assignable to
   * {@code thisType}, otherwise one is enough.
   */
  public static boolean checkAssignableComposite(@NotNull JSUnionType thisType,
                                                 @NotNull JSUnionType unionType,
                                                 @NotNull ProcessingContext processingContext,
                                                 boolean checkAll) {
    List<JSType> types = unionType.getTypes();
    // An empty union counts as assignable in both modes.
    if (types.isEmpty()) return true;
    for (JSType type : types) {
      boolean assignable = thisType.isDirectlyAssignableType(type, processingContext);
      if (checkAll && !assignable) return false;
      if (!checkAll && assignable) return true;
    }
    // Reached only when no member ended the loop early. With checkAll every member passed, so the
    // answer is true; without it none passed, so it is false. Example: for members A and B where
    // only B is assignable, checkAll returns false at A, and without checkAll the loop returns
    // true at B.
    return checkAll;
  }

  /**
   * Whether {@code rType} is a class that {@code lType} names, or one of its subclasses.
   */
  public static @NotNull AssignableResult isDirectlyAssignableInClassHierarchy(@NotNull JSType lType,
                                                                               @NotNull JSType rType,
                                                                               @NotNull ProcessingContext processingContext) {
    // The result is never ASSIGNABLE: it either proves the classes unrelated or leaves the
    // decision to other rules with NOT_SURE.
    if (!(lType instanceof JSResolvableType) || !(rType instanceof JSResolvableType)) return AssignableResult.NOT_SURE;
    JSClass lClass = ((JSResolvableType)lType).resolveType().getDeclarationOfType(JSClass.class);
    // A generic instantiation is resolved through its base type, so Foo<T> is compared by the
    // class Foo.
    JSType rBase = rType instanceof JSGenericTypeImpl ? ((JSGenericTypeImpl)rType).getType() : rType;
    if (!(rBase instanceof JSResolvableType)) return AssignableResult.NOT_SURE;
    JSClass rClass = ((JSResolvableType)rBase).resolveType().getDeclarationOfType(JSClass.class);
    if (lClass == null || rClass == null) return AssignableResult.NOT_SURE;
    // The same class gives NOT_SURE, leaving the decision to other rules.
    if (lClass.isEquivalentTo(rClass)) return AssignableResult.NOT_SURE;
    // When isParentClass holds, the answer stays open; otherwise the classes are unrelated and the
    // answer is NOT_ASSIGNABLE.
    return JSInheritanceUtil.isParentClass(rClass, lClass, false) ? AssignableResult.NOT_SURE : AssignableResult.NOT_ASSIGNABLE;
  }

  /**
   * The record of a generic class with its type arguments applied to the members.
   */
  public static @Nullable JSRecordType buildWithAppliedGenericArguments(@NotNull JSClass jsClass,
                                                                        @NotNull JSGenericTypeImpl type,
                                                                        boolean hasOuters) {
    JSType classType = type.getType();
    // The boolean passed says whether the generic's base type has the STATIC context.
    JSRecordType classRecord = TypeScriptTypeParser.buildTypeFromClass(jsClass, classType.getTypeContext() == JSTypeContext.STATIC);
    if (classRecord == null) return null;
    JSType applied = JSTypeUtils.applyGenericArguments(classRecord, type, hasOuters);
    // applyGenericArguments may give a non-record type, which is then turned into its record.
    return applied instanceof JSRecordType ? (JSRecordType)applied : applied.asRecordType();
  }

  public static boolean areListsEquivalent(@NotNull List<? extends JSType> list1,
                                           @NotNull List<? extends JSType> list2,
                                           @Nullable ProcessingContext context,
                                           boolean allowResolve) {
    // Lists of different lengths are never equivalent; otherwise elements are compared pairwise by
    // position, so order matters.
    if (list1.size() != list2.size()) return false;
    for (int i = 0; i < list1.size(); i++) {
      if (!JSType.isEquivalentToSafe(list1.get(i), list2.get(i), context, allowResolve)) return false;
    }
    return true;
  }
}
