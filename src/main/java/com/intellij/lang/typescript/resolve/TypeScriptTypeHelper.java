/*
 * Supplies TypeScript rules for assignability, indexing types and type scopes on top of
 * `JSTypeHelper`. Named-type assignability first asks a declaration-based check that returns
 * assignable, not assignable or not sure. Only "not sure" falls through to the JavaScript helper
 * for JavaScript-sourced types and then to a structural record comparison.
 * `isAssignableToNamedType` resolves generic right operands at the comparison location, and leaves
 * undecided cases to the superclass. Indexing widens locally evaluated variable types, and scope
 * ids are keyed by the governing tsconfig file.
 */
package com.intellij.lang.typescript.resolve;

import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.index.TypeScriptLocalTypeEvaluator;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeHelper;
import com.intellij.lang.javascript.psi.resolve.JavaScriptTypeHelper;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil.AssignableResult;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSWidenType;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeHelper extends JSTypeHelper {
  /**
   * Singleton exposed through `getInstance`; the constructor is private so no other instance
   * exists.
   */
  private static final JSTypeHelper ourTypeHelper = new TypeScriptTypeHelper();

  private TypeScriptTypeHelper() {
  }

  public static JSTypeHelper getInstance() {
    return ourTypeHelper;
  }

  @Override
  public boolean isAssignableToNamedType(@NotNull JSTypeImpl lOpType, @NotNull JSType rOpType, @NotNull ProcessingContext processingContext) {
    // Functions and non-primitive arrays take the `else` branch; generics are handled inside; any
    // other right type falls straight to the superclass check at the end.
    if (!(rOpType instanceof JSFunctionTypeImpl) &&
        !(rOpType instanceof JSArrayType && !((JSArrayType)rOpType).isPrimitive())) {
      if (rOpType instanceof JSGenericTypeImpl) {
        // A generic with no type arguments is compared by its raw underlying type alone.
        if (((JSGenericTypeImpl)rOpType).getArguments().isEmpty()) {
          return lOpType.isDirectlyAssignableType(((JSGenericTypeImpl)rOpType).getType(), processingContext);
        }

        AssignableResult hierarchyAssignable =
          JSTypeCastUtil.isDirectlyAssignableInClassHierarchy(lOpType, rOpType, processingContext);
        // A strict hierarchy answer is final; otherwise the right type is resolved with the stored
        // comparison location as the evaluation location, and that resolved type decides.
        if (hierarchyAssignable.isStrict()) {
          return hierarchyAssignable.isAssignable();
        }

        // resolve the generic type at the comparison location before checking
        return lOpType.isDirectlyAssignableType(
          JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(
            processingContext.get(JSTypeComparingContextService.LOCATION),
            () -> TypeScriptTypeParser.buildResolvedType(rOpType)
          ),
          processingContext
        );
      }
    }
    else {
      // Only a strict result from the substitution check is returned; a non-strict one falls
      // through to the superclass.
      AssignableResult result = substituteLeftTypeAndCheckAssignable(lOpType, rOpType, processingContext);
      if (result.isStrict()) {
        return result.isAssignable();
      }
    }
    return super.isAssignableToNamedType(lOpType, rOpType, processingContext);
  }

  @Override
  public boolean areNamedTypesAssignable(@NotNull JSNamedType lOpType, @NotNull JSNamedType rOpType, @NotNull ProcessingContext processingContext) {
    // Declaration-level checks come first because they can decide nominally, e.g. classes with
    // private members, before any structural comparison.
    AssignableResult assignableResult = areNamedTypesClassAssignable(lOpType, rOpType);
    if (assignableResult.isStrict()) return assignableResult.isAssignable();

    if (rOpType.isJavaScript()) {
      // A JavaScript function type is assignable to a left type that consists only of call
      // signatures.
      if (JSTypeUtils.hasFunctionType(rOpType, false, null) &&
          checkTypeContainsCallSignaturesWithoutProperties(lOpType.asRecordType())) {
        return true;
      }

      // A positive JavaScript answer is final, but a negative one does not reject; the structural
      // comparison below still runs.
      if (JavaScriptTypeHelper.getInstance().areNamedTypesAssignable(lOpType, rOpType, processingContext)) {
        return true;
      }
    }

    JSRecordType rOpResolvedType = rOpType.asRecordType();

    JSRecordType lOpResolvedType = lOpType.asRecordType();
    return lOpResolvedType.isDirectlyAssignableType(rOpResolvedType, processingContext);
  }

  private static boolean checkTypeContainsCallSignaturesWithoutProperties(@NotNull JSRecordType type) {
    // True only when there is at least one call signature and no properties; an empty record gives
    // false.
    return !type.hasProperties() && !type.getCallSignatures().isEmpty();
  }

  @NotNull
  public static AssignableResult areNamedTypesClassAssignable(@NotNull JSNamedType lOpType, @NotNull JSNamedType rOpType) {
    Collection<? extends PsiElement> lOpElements = resolveTypeElements(lOpType);
    Collection<? extends PsiElement> rOpElements = resolveTypeElements(rOpType);
    return areNamedResolvedTypesClassAssignable(lOpType, rOpType, lOpElements, rOpElements);
  }

  @NotNull
  public static AssignableResult areNamedResolvedTypesClassAssignable(@NotNull JSNamedType lOpType,
                                                                      @NotNull JSNamedType rOpType,
                                                                      Collection<? extends PsiElement> lOpElements,
                                                                      Collection<? extends PsiElement> rOpElements) {
    // With no declarations on either side there is nothing to compare by identity or inheritance,
    // so the caller must decide structurally.
    if (lOpElements.isEmpty() || rOpElements.isEmpty()) {
      AssignableResult result = AssignableResult.NOT_SURE;
      return result;
    }

    boolean leftEnum = false;
    boolean rightEnum = false;
    // Type alias declarations are skipped but still count in `lOpElements.size()`, so one alias on
    // the left is enough to prevent the private-members rejection below.
    int leftWithPrivateMembersCount = 0;
    for (PsiElement lOpElement : lOpElements) {
      if (lOpElement instanceof TypeScriptTypeAlias) {
        continue;
      }

      if (lOpElement instanceof JSClass && JSClassUtils.hasPrivateMembers((JSClass)lOpElement)) {
        leftWithPrivateMembersCount++;
      }

      for (PsiElement rOpElement : rOpElements) {
        if (rOpElement instanceof TypeScriptTypeAlias) {
          continue;
        }

        // same declaration or the right class inherits from the left one
        if (lOpElement == rOpElement ||
            lOpElement instanceof JSClass &&
            rOpElement instanceof JSClass &&
            JSInheritanceUtil.isParentClass((JSClass)rOpElement, (JSClass)lOpElement, false)) {
          AssignableResult result = AssignableResult.ASSIGNABLE;
          return result;
        }

        // enums and numbers are mutually assignable
        leftEnum = leftEnum || lOpElement instanceof TypeScriptEnum;
        rightEnum = rightEnum || rOpElement instanceof TypeScriptEnum;
        // The number test applies to the named operand types themselves, so an enum paired with a
        // number type is accepted in either direction.
        if (leftEnum && rOpType instanceof JSNumberType ||
            rightEnum && lOpType instanceof JSNumberType) {
          AssignableResult result = AssignableResult.ASSIGNABLE;
          return result;
        }
      }
    }

    // Every left declaration is a class with private members and none matched, so the types are
    // nominally incompatible; e.g. one left class `A` with a private field against an unrelated
    // class `C` gives 1 == 1, so NOT_ASSIGNABLE.
    if (leftWithPrivateMembersCount == lOpElements.size()) {
      AssignableResult result = AssignableResult.NOT_ASSIGNABLE;
      return result;
    }
    else {
      // Enums on both sides that neither matched nor involved a number are treated as distinct
      // enums; any other case stays undecided.
      if (leftEnum && rightEnum) {
        AssignableResult result = AssignableResult.NOT_ASSIGNABLE;
        return result;
      }
      else {
        AssignableResult result = AssignableResult.NOT_SURE;
        return result;
      }
    }
  }

  @NotNull
  public static Collection<? extends PsiElement> resolveTypeElements(@NotNull JSNamedType jsType) {
    PsiElement sourceElement = jsType.getSource().getSourceElement();
    // For JavaScript types, an ES6 class source whose qualified name equals the type's name is
    // returned directly as the only element; everything else is resolved by the TypeScript type
    // parser.
    if (jsType.isJavaScript()) {
      String qName = JSTypeUtils.getQualifiedNameMatchingType(jsType, false);
      if (sourceElement instanceof ES6Class && Objects.equals(((ES6Class)sourceElement).getQualifiedName(), qName)) {
        List<PsiElement> sourceElements = ContainerUtil.createMaybeSingletonList(sourceElement);
        return sourceElements;
      }
    }

    Collection<? extends PsiElement> resolvedElements = TypeScriptTypeParser.resolveElementsByType(jsType);
    return resolvedElements;
  }

  @Override
  @Nullable
  public JSType getTypeForIndexing(@Nullable JSExpression expression, @NotNull PsiElement context) {
    JSType evaluate = new TypeScriptLocalTypeEvaluator().evaluate(expression);
    // Widening applies only when the context is a variable whose parent is not a destructuring;
    // other contexts get the locally evaluated type as is.
    return context instanceof JSVariable && !JSDestructuringUtil.isDestructuring(context.getParent())
           ? JSWidenType.createWidening(evaluate, context)
           : evaluate;
  }

  @Override
  @NotNull
  public Object getScopeId(@NotNull JSNamedType type) {
    PsiFile scope = type.getSource().getScope();
    // Without a valid source file there is no tsconfig to look up, so the superclass id is used.
    if (scope == null || !scope.isValid()) {
      Object scopeId = super.getScopeId(type);
      return scopeId;
    }
    else {
      // types from files under the same tsconfig share a scope
      TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(scope);
      // Keying by the config file makes every file under one tsconfig share a scope id; files
      // without a config fall back to the superclass id.
      Object scopeId = config == null ? super.getScopeId(type) : config.getConfigFile();
      return scopeId;
    }
  }
}
