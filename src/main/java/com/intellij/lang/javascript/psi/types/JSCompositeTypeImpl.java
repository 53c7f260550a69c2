/*
 * Models a union of JavaScript/TypeScript types and answers three questions about it: what can be
 * assigned to it, what structural record it exposes, and which call signatures it offers.
 * Assignability runs through isDirectlyAssignableTypeImpl, which tries shortcuts first and then
 * falls back to checking each member against the element type. The record view comes from
 * asRecordTypeNoCache, which keeps only the properties present in every member (merged by
 * addCommonPropertyMember) and the call or construct signatures shared by every member (merged
 * through addCommonCallSignatureMembers, getUnionSignatures and getCommonFunctionType). During
 * generic inference the ProcessingContext carries shared generic mappings, which the member-wise
 * assignability check both reads and extends.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * A union whose isAnyType answer is worked out once, at construction, from its member types.
 */
public final class JSCompositeTypeImpl extends JSCompositeTypeBaseImpl implements JSUnionType {
  public static final int TYPES_NUMBER_LIMIT = 5;

  /**
   * True when at least one member is a JSAnyType. It is set after super() so that getTypes()
   * already returns the stored members.
   */
  private final boolean myAnyType;

  JSCompositeTypeImpl(final @NotNull JSTypeSource source,
                      final @NotNull Collection<? extends JSType> types) {
    super(source, types);
    myAnyType = ContainerUtil.exists(getTypes(), t -> t instanceof JSAnyType);
  }

  /**
   * Builds the union by reading it from a character stream, then computes the any-flag from the
   * members that were parsed.
   */
  JSCompositeTypeImpl(final @NotNull JSTypeSource source,
                      final @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    myAnyType = ContainerUtil.exists(getTypes(), t -> t instanceof JSAnyType);
  }

  /**
   * Forwards to the static overload so that any JSUnionType implementation can reuse the same
   * assignability rules.
   */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    return isDirectlyAssignableTypeImpl(this, elementType, processingContext);
  }

  /**
   * Checks run from cheapest to most specific: an any-union accepts everything, a boolean union
   * accepts the boolean type, then exact equivalence is tried after literal widening, then
   * union-to-union matching, then template literals, and finally a member-by-member check.
   */
  public static boolean isDirectlyAssignableTypeImpl(@NotNull JSUnionType thisType,
                                                     @NotNull JSType elementType,
                                                     @NotNull ProcessingContext processingContext) {
    if (thisType.isAnyType()) {
      return true;
    }
    if (TypeScriptTypeRelations.isBooleanUnionType(thisType) && elementType instanceof JSBooleanType) {
      return true;
    }
    // Outside generic inference the element type goes through getAsUnionTypeIfEnumWithLiterals,
    // whose result may reach the union branch below. During inference the element type is kept
    // unchanged.
    boolean processingInProgress = JSGenericTypesEvaluator.isGenericProcessingInProgress(processingContext);
    elementType = processingInProgress ? elementType : TypeScriptTypeRelations.getAsUnionTypeIfEnumWithLiterals(elementType);

    if (anyNestedTypeEqualsTo(thisType, elementType, processingContext)) {
      return true;
    }

    JSUnionType unionType = getPossibleUnionType(elementType);
    if (unionType != null) {
      // Operator precedence groups this as (TypeScript && this strict && element strict) ||
      // inference in progress. So inside inference the flag is always true, whatever the dialect
      // or strictness.
      boolean checkAll = thisType.isTypeScript() &&
                         thisType.isSourceStrict() &&
                         elementType.isSourceStrict() ||
                         processingInProgress;

      return JSTypeCastUtil.checkAssignableComposite(thisType, unionType, processingContext, checkAll);
    }

    // A template literal is compared through its constraint type. A union constraint is always
    // matched with checkAll set to true, while any other constraint goes through the
    // member-by-member check.
    if (elementType instanceof JSTemplateLiteralType) {
      JSType substituted = TypeScriptTypeRelations.getTemplateLiteralConstraintType((JSTemplateLiteralType)elementType);
      if (substituted instanceof JSUnionType) {
        return JSTypeCastUtil.checkAssignableComposite(thisType, (JSUnionType)substituted, processingContext, true);
      }
      return anyNestedTypeIsAssignableTo(thisType, substituted, processingContext);
    }

    return anyNestedTypeIsAssignableTo(thisType, elementType, processingContext);
  }

  /**
   * Returns the type itself if it is a union, or the constraint of a generic parameter if that
   * constraint is a union. For any other type it returns null, so the union branch of the caller
   * is skipped.
   */
  private static @Nullable JSUnionType getPossibleUnionType(@NotNull JSType type) {
    if (type instanceof JSUnionType) return (JSUnionType)type;
    if (type instanceof JSGenericParameterType) {
      JSType constraintType = ((JSGenericParameterType)type).getConstraintType();
      if (constraintType instanceof JSUnionType) return (JSUnionType)constraintType;
    }
    return null;
  }

  /**
   * Members that are empty, null or undefined are never asked. Without inference the first
   * assignable member ends the search with true. With inference the loop continues so that members
   * still holding unmapped generics can take part in inference. Example: for members string and
   * Box<T> with T unmapped and element type string, the string member matches, yet Box<T> is still
   * checked because T is not mapped.
   */
  private static boolean anyNestedTypeIsAssignableTo(@NotNull JSUnionType thisType, @NotNull JSType elementType,
                                                     @Nullable final ProcessingContext processingContext) {
    boolean hasAssignable = false;

    final boolean isProcessingGenerics = JSGenericTypesEvaluator.isGenericProcessingInProgress(processingContext);

    for (JSType t : thisType.getTypes()) {
      if (isEmptyType(t) || JSTypeUtils.isNullOrUndefinedType(t)) continue;

      // once something is assignable, only types with unmapped generics are still checked
      if (isProcessingGenerics && hasAssignable && getNotMappedGenerics(t, processingContext).isEmpty()) continue;

      if (t.isDirectlyAssignableType(elementType, processingContext)) {
        hasAssignable = true;
        if (!isProcessingGenerics) return true;
      }
    }

    // After at least one match under inference, every generic that is still unmapped in any member
    // is recorded in the possibly-never set of the shared mappings. This includes members that
    // matched nothing.
    if (isProcessingGenerics && hasAssignable) {
      JSGenericMappings mappings = processingContext.get(JSGenericTypesEvaluator.ourGenericArgumentsMapKey);

      for (JSType t : thisType.getTypes()) {
        mappings.getMappingsPossiblyNever().addAll(getNotMappedGenerics(t, processingContext));
      }
    }

    return hasAssignable;
  }

  /**
   * Walks the type recursively and collects the ids of generic parameters that are marked as
   * applying, then drops every id that already has a mapping. The result is a new set that the
   * caller may mutate.
   */
  private static Set<JSTypeGenericId> getNotMappedGenerics(@NotNull JSType originalType,
                                                           @NotNull ProcessingContext context) {
    Set<JSTypeGenericId> allIDs = new HashSet<JSTypeGenericId>();
    originalType.accept(new JSRecursiveTypeVisitor(false) {
      @Override
      public void visitJSType(@NotNull JSType t) {
        if (t instanceof JSGenericParameterImpl && ((JSGenericParameterImpl)t).isApplying()) {
          allIDs.add(((JSGenericParameterImpl)t).getGenericId());
        }
        super.visitJSType(t);
      }
    });
    JSGenericMappings mappings = context.get(JSGenericTypesEvaluator.ourGenericArgumentsMapKey);
    Set<JSTypeGenericId> allInferredKeys =
      mappings.getMapping().keySet();

    allIDs.removeAll(allInferredKeys);

    return allIDs;
  }

  /**
   * Both sides are reduced with getRegularTypeOfLiteralType before the equivalence test, and null
   * members are skipped. One member of the union equivalent to the element type is enough.
   */
  private static boolean anyNestedTypeEqualsTo(@NotNull final JSUnionType thisType,
                                               @NotNull final JSType elementType,
                                               @Nullable final ProcessingContext processingContext) {
    final JSType regularLiteralType = TypeScriptTypeRelations.getRegularTypeOfLiteralType(elementType);

    return ContainerUtil.exists(thisType.getTypes(), type -> type != null && TypeScriptTypeRelations
      .getRegularTypeOfLiteralType(type).isEquivalentTo(regularLiteralType, processingContext));
  }

  /**
   * A simple transformer wraps the transformed list directly in a new union, read-only. Every
   * other transformer hands the list to JSCompositeTypeFactory.createUnionType instead.
   */
  @Override
  protected @NotNull JSType createType(@NotNull List<JSType> transformedTypes,
                                      @NotNull JSTypeSource newSource,
                                      boolean isSimpleTransformer) {
     if (isSimpleTransformer) {
       return new JSCompositeTypeImpl(newSource, Collections.unmodifiableList(transformedTypes));
     }

     return JSCompositeTypeFactory.createUnionType(newSource, transformedTypes);
  }

  @Override
  public JSType substituteImpl(@NotNull final JSTypeSubstitutionContext context) {
    // A non-null shortcut from getSimpleCompositeTypeResult ends substitution early; otherwise the
    // union is expanded in the given substitution context.
    final JSType result = getSimpleCompositeTypeResult(this);
    if (result != null) return result;

    return TypeScriptTypeRelations.expandUnionOrIntersectionType(this, context);
  }

  /**
   * Enables the base class's record-type cache, because building the record means merging the
   * members of every union part.
   */
  @Override
  protected boolean useCacheForRecordType() {
    return true;
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // The union is first optimized for the current evaluation location. If the result is no longer
    // a JSCompositeTypeImpl, the record of that resulting type is returned directly.
    JSType currentType = this;

    final JSType t = JSCompositeTypeFactory.optimizeTypeForSubstitute(currentType, JSTypeEvaluationLocationProvider.getTypeEvaluationLocation());
    if (t instanceof JSCompositeTypeImpl) {
      final JSCompositeTypeImpl type = (JSCompositeTypeImpl)t;
      // A member that is unknown, undefined, never or null contributes no properties, so the union
      // as a whole has no record.
      for (JSType type1 : type.getTypes()) {
        if (hasNoRecordType(type1)) {
          return new JSNotARecordType(getSource());
        }
      }


      // A memberless record part means no property can be common to all parts, so the result is an
      // empty record.
      for (JSType type1 : type.getTypes()) {
        if (type1 instanceof JSRecordType && !((JSRecordType)type1).hasMembers()) {
          return new JSRecordTypeImpl(getSource(), Collections.emptyList());
        }
      }

      final Collection<JSRecordType> resolvedTypes = new ArrayList<>(getNestedTypesAsRecordType(type));
      if (resolvedTypes.isEmpty()) {
        return new JSRecordTypeImpl(getSource(), Collections.emptyList());
      }
      // A common property must exist in every part, so candidates are taken from the part with the
      // fewest members. Example: for {a, b} | {a}, only a is tried.
      final JSRecordType forProperties = findWithMinimalMemberCount(resolvedTypes);

      final List<JSRecordType.TypeMember> resultMembers = new ArrayList<>();
      for (JSRecordType.TypeMember member : forProperties.getTypeMembers()) {
        ProgressManager.checkCanceled();
        if (member instanceof JSRecordType.PropertySignature) {
          addCommonPropertyMember(resolvedTypes, resultMembers, (JSRecordType.PropertySignature)member);
        }
      }

      // The first record's call signatures form the starting row of the signature tables.
      final JSRecordType first = ContainerUtil.getFirstItem(resolvedTypes);
      addCommonCallSignatureMembers(resolvedTypes, resultMembers, first.getCallSignatures());

      return new JSRecordTypeImpl(getSource(), resultMembers);
    }

    final JSRecordType type = t.asRecordType();
    return type;
  }

  /**
   * Lists the type kinds that stop a union from exposing a record: unknown, undefined, never and
   * null.
   */
  @ApiStatus.Internal
  public static boolean hasNoRecordType(@NotNull JSType type) {
    return (type instanceof JSUnknownType ||
            type instanceof JSUndefinedType ||
            type instanceof TypeScriptNeverType ||
            type instanceof JSNullType);
  }

  /**
   * Parts with indexers are never chosen. A part with zero members is returned at once, and among
   * equal sizes the earlier part is kept. Example: sizes 3 (with an indexer), 2 and 1 give the
   * 1-member part. If every part has an indexer, the first part is returned.
   */
  private static @NotNull JSRecordType findWithMinimalMemberCount(@NotNull Collection<JSRecordType> resolvedTypes) {
    JSRecordType candidate = null;
    for (JSRecordType type : resolvedTypes) {
      List<JSRecordType.TypeMember> members = type.getTypeMembers();
      if (type.hasIndexers()) continue; // do not touch types with indexers, since we cannot merge types with index signatures
      int size = members.size();
      if (size == 0) return type;
      if (candidate == null || candidate.getTypeMembers().size() > size) {
        candidate = type;
      }
    }

    return ObjectUtils.coalesce(candidate, ContainerUtil.getFirstItem(resolvedTypes));
  }

  private void addCommonCallSignatureMembers(final @NotNull Collection<JSRecordType> typesToMerge,
                                             final @NotNull List<JSRecordType.TypeMember> resultMembers,
                                             final @NotNull List<JSRecordType.CallSignature> callSignatures) {
    // A valid source element is required, because the dialect used for merging and the fallback
    // Function members are both resolved from it.
    if (callSignatures.isEmpty()) return;
    PsiElement element = getSource().getSourceElement();
    if (element == null || !element.isValid()) return;
    ProgressManager.checkCanceled();

    List<JSRecordType.CallSignature> toProcessNewSignatures = new SmartList<>();
    List<JSRecordType.CallSignature> toProcessCallSignatures = new SmartList<>();

    // Construct (new) and plain call signatures are merged separately, each in its own table whose
    // first row holds the starting signatures.
    for (JSRecordType.CallSignature signature : callSignatures) {
      (signature.hasNew() ? toProcessNewSignatures : toProcessCallSignatures).add(signature);
    }

    boolean collectNew = !toProcessNewSignatures.isEmpty();
    boolean collectCall = !toProcessCallSignatures.isEmpty();

    List<List<JSRecordType.CallSignature>> newTable = collectNew ? createTable(toProcessNewSignatures) : ContainerUtil.emptyList();
    List<List<JSRecordType.CallSignature>> callTable = collectCall ? createTable(toProcessCallSignatures) : ContainerUtil.emptyList();

    // Each merged type adds one row per kind. A kind stops being collected as soon as one type has
    // no signature of that kind, because only kinds present in every part can be shared.
    for (JSRecordType type : typesToMerge) {
      final List<JSRecordType.CallSignature> signatures = type.getCallSignatures();

      if (collectCall) {
        collectCall = addToTable(callTable, signatures, false);
      }
      if (collectNew) {
        collectNew = addToTable(newTable, signatures, true);
      }
    }

    // Taken before the merge so that the count afterwards shows whether any merged signature was
    // produced.
    int before = resultMembers.size();

    if (collectCall) {
      resultMembers.addAll(getUnionSignatures(callTable, element));
    }
    if (collectNew) {
      resultMembers.addAll(getUnionSignatures(newTable, element));
    }

    // signatures with generics can be not merged, that's why we should add `Function` members
    if ((collectCall || collectNew) && before == resultMembers.size()) {
      // Adds the members of the Function type for the source element; a null lookup leaves the
      // result unchanged.
      JSRecordType map = TypeScriptUtil.getFunctionTypeMembers(getSource().getSourceElement());
      if (map != null) {
        resultMembers.addAll(map.getTypeMembers());
      }
    }
  }

  /**
   * Appends the row of signatures of the requested kind (true means construct signatures). It
   * returns false when that row is empty, which ends collection of that kind.
   */
  private static boolean addToTable(@NotNull List<List<JSRecordType.CallSignature>> callTable,
                                    @NotNull List<JSRecordType.CallSignature> signatures,
                                    boolean b) {
    List<JSRecordType.CallSignature> collected = getSignaturesWithKind(signatures, b);
    callTable.add(collected);
    return !collected.isEmpty();
  }

  /**
   * Keeps only the signatures whose hasNew() equals the requested kind.
   */
  private static @NotNull @Unmodifiable List<JSRecordType.CallSignature> getSignaturesWithKind(@NotNull List<JSRecordType.CallSignature> signatures,
                                                                                                      final boolean hasNew) {
    return ContainerUtil.filter(signatures, signature -> signature.hasNew() == hasNew);
  }

  /**
   * Returns a new, mutable table whose single first row is the given list.
   */
  private static List<List<JSRecordType.CallSignature>> createTable(@NotNull List<JSRecordType.CallSignature> value) {
    final List<List<JSRecordType.CallSignature>> result = new ArrayList<>();
    result.add(value);
    return result;
  }

  public static @NotNull List<JSRecordType.CallSignature> getUnionSignatures(final @NotNull List<? extends List<JSRecordType.CallSignature>> signatureTable,
                                                            final @NotNull PsiElement context) {
    // Without a dialect for the context element no signatures are merged, and an empty list is
    // returned.
    final DialectOptionHolder holder = DialectDetector.dialectOfElement(context);
    if (holder == null) return ContainerUtil.emptyList();

    final List<JSRecordType.CallSignature> result = new ArrayList<>();
    final List<JSRecordType.CallSignature> postponed = new ArrayList<>();
    // Rows are visited in order. A signature already matched by a result entry is skipped, and
    // otherwise it is grouped with the matching signatures found from its own row onward.
    for (int i = 0; i < signatureTable.size(); i++) {
      final List<JSRecordType.CallSignature> signatures = signatureTable.get(i);
      for (JSRecordType.CallSignature signature : signatures) {
        if (!result.isEmpty() && TypeScriptSignatureChooser.findMatchedSignature(result, signature, false, true) != null) {
          continue;
        }

        List<JSRecordType.CallSignature> matchingSignatures = TypeScriptSignatureChooser.findMatchingSignatures(signatureTable, signature, i);

        // With several matches, their function types are folded pairwise into one common type,
        // starting from the first match. A non-generic candidate that cannot be merged is left out
        // of the fold.
        if (matchingSignatures.size() > 1) {
          JSRecordType.CallSignature callSignature = matchingSignatures.get(0);
          JSFunctionType type = callSignature.getFunctionType();
          boolean postponedAdd = false;
          for (JSRecordType.CallSignature matchingSignature : matchingSignatures) {
            JSFunctionType candidate = matchingSignature.getFunctionType();
            if (type != candidate) {
              JSFunctionType commonFunctionType = getCommonFunctionType(type, candidate, holder);
              if (commonFunctionType != null) {
                type = commonFunctionType;
              }
              else if (candidate.hasGenericArguments()) {
                postponedAdd = true;
                break;
              }
            }
            // After a successful fold, a generic candidate is postponed instead, and the group's
            // merged signature is not added. This also happens when the first match itself is
            // generic.
            if (candidate.hasGenericArguments()) {
              postponed.add(matchingSignature);
              postponedAdd = true;
              break;
            }
          }
          if (!postponedAdd) {
            result.add(new CallSignatureImpl(callSignature.hasNew(), type));
          }
        }
        else if (matchingSignatures.size() == 1) {
          // A single non-generic match is added unchanged, while a single generic match is
          // postponed.
          JSRecordType.CallSignature callSignature = matchingSignatures.get(0);
          JSFunctionType type = callSignature.getFunctionType();
          if (type.hasGenericArguments()) {
            postponed.add(callSignature);
            continue;
          }
          result.add(callSignature);
        }
      }
    }
    // Postponed generic signatures are appended after all merged non-generic ones.
    result.addAll(postponed);
    return result;
  }

  // merges two signatures into one with common parameter and return types, or null if their arities don't overlap
  private static @Nullable JSFunctionType getCommonFunctionType(final @NotNull JSFunctionType lType,
                                                                final @NotNull JSFunctionType rType,
                                                                final @NotNull DialectOptionHolder holder) {
    // Equivalent signatures are returned as the left one, without building anything new.
    if (rType.isEquivalentTo(lType, null)) {
      return lType;
    }

    // count is the number of parameter positions both signatures can accept; -1 means their arity
    // ranges do not overlap.
    int count = getIntersectionParameters(lType, rType);
    if (count == -1) {
      return null;
    }

    final List<JSParameterTypeDecorator> lParameters = lType.getParameters();
    final List<JSParameterTypeDecorator> rParameters = rType.getParameters();

    final List<JSParameterTypeDecorator> resultParameters = new ArrayList<>();

    final int lLength = lParameters.size();
    final int rLength = rParameters.size();

    for (int i = 0; i < count; i++) {
      JSParameterTypeDecorator lDecorator = lLength > i ? lParameters.get(i) : null;
      JSParameterTypeDecorator rDecorator = rLength > i ? rParameters.get(i) : null;

      // When one side has a rest parameter at this position and the other has an ordinary
      // parameter, or nothing at all, the element type of the last rest parameter is used.
      // Example: for (...xs: string[]) and (a: number), position 0 pairs string with number.
      JSType lParameterType =
        lDecorator != null &&
        (!lDecorator.isRest() || rDecorator == null || rDecorator.isRest())
        ? lDecorator.getSimpleType()
        : getRestComponentType(lParameters);

      JSType rParameterType =
        rDecorator != null &&
        (!rDecorator.isRest() || lDecorator == null || lDecorator.isRest())
        ? rDecorator.getSimpleType()
        : getRestComponentType(rParameters);

      // A side with no parameter at this position borrows the other side's decorator, so the flags
      // come from the side that has one.
      if (lDecorator == null) lDecorator = rDecorator;
      if (rDecorator == null) rDecorator = lDecorator;

      if (rDecorator == null) {
        Logger.getInstance(JSCompositeTypeImpl.class)
          .error("Incorrect state in signature merging \n" +
                 "ltype: " + lType.getTypeText(JSType.TypeTextFormat.PRESENTABLE) + "\n" +
                 "rtype: " + rType.getTypeText(JSType.TypeTextFormat.PRESENTABLE));
        return null;
      }

      JSType parameterType = getCommonTypeWithDialect(holder, lParameterType, rParameterType);

      // The merged parameter is optional, explicitly declared or rest only when both sides are.
      final boolean isOptional = lDecorator.isOptional() && rDecorator.isOptional();
      final boolean explicit = rDecorator.isExplicitlyDeclared() && lDecorator.isExplicitlyDeclared();
      final boolean isRest = lDecorator.isRest() && rDecorator.isRest();

      resultParameters.add(new JSParameterTypeDecoratorImpl(parameterType, isOptional, isRest, explicit));
    }

    final JSType lReturnType = lType.getReturnType();
    final JSType rReturnType = rType.getReturnType();
    // Return types are combined with the same dialect-aware rule as parameter types.
    JSType resultReturn = getCommonTypeWithDialect(holder, lReturnType, rReturnType);

    return new JSFunctionTypeImpl(lType.getSource(), resultParameters, resultReturn);
  }

  /**
   * Intersects the two [min, max] argument-count ranges. Example: (1, 3) and (2, unbounded) give
   * [2, 3], so 3. Two unbounded ranges use the shorter declared parameter list. Disjoint ranges
   * such as (2, 2) and (0, 1) give -1.
   */
  private static int getIntersectionParameters(JSFunctionType commonCurrent, JSFunctionType type) {
    final List<JSParameterTypeDecorator> commonCurrentParameters = commonCurrent.getParameters();
    final List<JSParameterTypeDecorator> typeParameters = type.getParameters();

    int max1 = TypeScriptSignatureChooser.getMaxArgumentCount(commonCurrentParameters);
    int max2 = TypeScriptSignatureChooser.getMaxArgumentCount(typeParameters);

    final int commonMaxLength = Math.min(max1, max2);

    int min1 = TypeScriptSignatureChooser.getMinArgumentCount(commonCurrentParameters);
    int min2 = TypeScriptSignatureChooser.getMinArgumentCount(typeParameters);

    final int commonMinLength = Math.max(min1, min2);
    if (commonMinLength > commonMaxLength) {
      return -1;
    }
    if (commonMaxLength == commonMinLength) return commonMaxLength;

    return commonMaxLength == Integer.MAX_VALUE ? Math.min(commonCurrentParameters.size(), typeParameters.size()) : commonMaxLength;
  }

  /**
   * Returns the element type of a trailing rest parameter. It returns null for an empty list, a
   * last parameter that is not rest, or a rest parameter with no type.
   */
  private static @Nullable JSType getRestComponentType(@NotNull List<JSParameterTypeDecorator> parameters) {
    final int size = parameters.size();
    if (size == 0) {
      return null;
    }
    final JSParameterTypeDecorator last = parameters.get(size - 1);
    return last.isRest() && last.getSimpleType() != null ? JSTypeUtils.getIndexableComponentType(last.getSimpleType()) : null;
  }

  /**
   * The common type is computed only when both types are non-null. If that yields null, or a side
   * is missing, the non-null side is returned, and null is returned when both are null.
   */
  private static @Nullable JSType getCommonTypeWithDialect(@Nullable final DialectOptionHolder holder,
                                                           @Nullable final JSType lType,
                                                           @Nullable final JSType rType) {
    JSType parameterType = null;
    if (lType != null && rType != null) {
      parameterType = JSTypeUtils.getCommonType(lType, rType, holder, true);
    }
    return parameterType != null ? parameterType : (lType == null) ? rType : lType;
  }

  /**
   * Looks up the property by name in every part. If a part lacks it, that part's string indexer
   * type is added instead; with no indexer either, the property is not common and nothing is
   * added. The result is optional or readonly if any part is, and its source combines all
   * contributing elements.
   */
  private void addCommonPropertyMember(@NotNull Collection<JSRecordType> typesToMerge,
                                       @NotNull List<JSRecordType.TypeMember> resultMembers,
                                       @NotNull JSRecordType.PropertySignature currentProperty) {
    ProgressManager.checkCanceled();
    final Collection<JSType> commonTypes = new LinkedHashSet<>();

    final JSType startType = currentProperty.getJSType();
    ContainerUtil.addIfNotNull(commonTypes, startType);

    final String memberName = currentProperty.getMemberName();
    final JSRecordType.MemberSource source = currentProperty.getMemberSource();
    final List<PsiElement> allProps = new ArrayList<>(source.getAllSourceElements());
    boolean isOptional = currentProperty.isOptional();
    boolean isReadonly = currentProperty.isConst();

    // Once an any type is found, it becomes the property type and later part types are no longer
    // collected.
    JSAnyType anyType = startType instanceof JSAnyType ? (JSAnyType)startType : null;

    for (JSRecordType resolvedType : typesToMerge) {
      ProgressManager.checkCanceled();
      final JSRecordType.PropertySignature signature = resolvedType.findPropertySignature(memberName);
      if (signature == null) {
        // for index signature we should add index type
        JSRecordType.IndexSignature indexer = resolvedType.findIndexer(JSRecordType.IndexSignatureKind.STRING);
        if (indexer != null) {
          commonTypes.add(indexer.getMemberType());
        }
        else return;
      }
      else if (currentProperty != signature) {
        if (signature.isOptional()) {
          isOptional = true;
        }

        if (signature.isConst()) {
          isReadonly = true;
        }

        final JSType type = signature.getJSType();
        if (anyType == null) {
          if (type instanceof JSAnyType) {
            anyType = (JSAnyType)type;
          } else {
            ContainerUtil.addIfNotNull(commonTypes, type);
          }
        }

        allProps.addAll(signature.getMemberSource().getAllSourceElements());
      }
    }

    // Without an any type, the collected distinct types are combined by the factory relative to
    // this union's source.
    final JSType commonType = anyType != null ? anyType : JSCompositeTypeFactory.getCommonType(commonTypes, getSource(), true);
    String name = currentProperty.getMemberName();
    JSRecordType.MemberSource memberSource = JSRecordMemberSourceFactory.createSource(allProps, JSRecordType.MemberSourceKind.Union, true);

    resultMembers.add(new PropertySignatureImpl(name, commonType, isOptional, isReadonly, memberSource));
  }

  @Override
  public boolean isAnyType() {
    // Returns the flag cached at construction instead of scanning the members again.
    return myAnyType;
  }

  @Deprecated
  public @NotNull List<JSType> getPresentableTypes(@NotNull final TypeTextFormat format) {
    // Delegates to the static helper, passing this union.
    return getPresentableTypes(this, format);
  }
}
