/*
 * Narrows the type of a switch discriminant inside the run of case clauses from clauseStart to
 * clauseEnd inclusive. The types of all case expressions are computed once at construction and
 * expanded at apply time. The union of the run's clause types filters the incoming type down to
 * comparable members. When a default clause applies, unit types that no clause matches are added
 * back.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSUnknownType;
import com.intellij.lang.javascript.psi.types.TypeScriptObjectJSTypeImpl;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSNarrowTypeBySwitchDiscriminantOperation extends JSNarrowTypeBySwitchOperationBase {

  public JSNarrowTypeBySwitchDiscriminantOperation(
    @NotNull JSTypeOperation prev,
    @NotNull JSSwitchStatement statement,
    int clauseStart,
    int clauseEnd) {
    super(prev, statement, getClauseTypes(statement), clauseStart, clauseEnd);
  }

  @NotNull
  private static List<JSType> getClauseTypes(@NotNull JSSwitchStatement statement) {
    // TODO: consider subscribing to CachedValueProvider.getProjectPsiDependentCache(statement, e -> getClauseTypes());
    //       instead of caching in operation (or keep statement's type in cache, not caching it in operation?)
    JSCaseClause[] clauses = statement.getCaseClauses();
    return ContainerUtil.map(clauses, el -> {
      if (el.isDefault()) {
        // A default clause contributes never, so it adds nothing to the union with the other
        // clauses in its run.
        return JSNamedTypeFactory.createNeverType(JSTypeSourceFactory.createTypeSource(statement, true));
      }
      JSExpression expression = el.getCaseExpression();
      // A case clause without an expression contributes any.
      return expression == null
             ? JSAnyType.get(statement)
             : JSTypeGuardUtil.getOperationType(expression);
    });
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    if (myAllClauseTypes.isEmpty()) return type;

    List<JSType> expandedAllSwitchTypes = ContainerUtil.mapNotNull(myAllClauseTypes, el -> context.expandOperationType(el));
    // If any clause type fails to expand, narrowing is abandoned; mapNotNull would otherwise
    // shorten the list and shift the indices used by subList.
    if (expandedAllSwitchTypes.size() != myAllClauseTypes.size()) return type;

    // clauseEnd is inclusive, hence the plus one; a synthetic default takes no clause types at
    // all.
    List<JSType> clauseTypes = myIsSyntheticDefault ? Collections.emptyList() : expandedAllSwitchTypes.subList(myClauseStart, myClauseEnd + 1);
    JSType discriminantType = JSTypeGuardUtil.getUnionType(clauseTypes, context.getDefaultTypeSource());

    // An unknown discriminant without default becomes the clause type itself when that is
    // primitive, otherwise a static object type built from its source.
    if (type instanceof JSUnknownType && !myHasDefaultClause) {
      return narrowUnknownType(discriminantType);
    }

    JSType caseType = getEffectiveCaseType(context, type, discriminantType);
    if (!myHasDefaultClause) return caseType;

    // Keeps every member except unit types equal to some case value; e.g. for 'a' | 'b' | string
    // with case 'a', 'a' is dropped while 'b' (unmatched unit) and string (not a unit) remain.
    JSType defaultType = TypeScriptTypeRelations.filterType(
      type,
      t -> !JSTypeGuardUtil.isUnitType(t) || !containsType(context, expandedAllSwitchTypes, t),
      context.getContextElement());
    // A never case type means no case value in the run can match, so only the default type
    // remains; otherwise both are joined.
    return caseType instanceof TypeScriptNeverType
           ? defaultType
           : JSTypeGuardUtil.getUnionType(List.of(caseType, defaultType), context.getDefaultTypeSource());
  }

  @NotNull
  private static JSType narrowUnknownType(@NotNull JSType discriminantType) {
    if (discriminantType instanceof JSPrimitiveType) {
      return discriminantType;
    }
    return new TypeScriptObjectJSTypeImpl(discriminantType.getSource(), JSTypeContext.STATIC);
  }

  private static boolean containsType(
    @NotNull JSApplyTypeOperationContext context,
    @NotNull List<JSType> types,
    @Nullable JSType type) {
    // Both sides go through getRegularTypeOfLiteralType before the equivalence check, so literal
    // variants that reduce to the same regular type match.
    JSType canonicalType = TypeScriptTypeRelations.getRegularTypeOfLiteralType(type);
    return types.stream().anyMatch(clauseType ->
                                     TypeScriptTypeRelations.getRegularTypeOfLiteralType(clauseType)
                                       .isEquivalentTo(canonicalType, context.getProcessingContext()));
  }

  @NotNull
  private static JSType getEffectiveCaseType(
    @NotNull JSApplyTypeOperationContext context,
    @NotNull JSType type,
    @NotNull JSType discriminantType
  ) {
    // A never discriminant is returned directly instead of filtering the incoming type against it.
    if (discriminantType instanceof TypeScriptNeverType) {
      return discriminantType;
    }
    // Union members are mapped to regular literal types before comparison; a non-union
    // discriminant is compared as it is.
    JSType targetType = discriminantType instanceof JSUnionType
                        ? ((JSUnionType)discriminantType).transformTypes(TypeScriptTypeRelations::getRegularTypeOfLiteralType)
                        : discriminantType;
    PsiElement contextElement = context.getContextElement();
    JSType filteredType = TypeScriptTypeRelations.filterType(
      type,
      t -> TypeScriptTypeRelations.areTypesComparable(targetType, t, context.getProcessingContext()),
      contextElement);

    // The filtered type and the discriminant go to replacePrimitivesWithLiterals, as when a string
    // discriminant meets case 'x'.
    return JSTypeGuardUtil.replacePrimitivesWithLiterals(filteredType, discriminantType, contextElement);
  }
}
