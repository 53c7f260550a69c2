/*
 * Widens the element type of an evolving array after a mutation, which is either a call with
 * arguments or an index assignment with an initializer. The constructor resolves the operation
 * types of the arguments, the index and the initializer once. When the operation is applied, those
 * types are expanded through the context and unioned into the array's current element type. A
 * changed element type gives a new evolving array type. Any case that doesn't match returns the
 * previous type unchanged.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents action on array which mutates the array,
 * like {@code arr.push(val...)} or {@code arr[idx] = val}
 */
public final class JSNarrowTypeByArrayMutationOperation extends JSChainedTypeOperationBase {
  /**
   * Operation types of the call's arguments; the list is empty when there is no call or the call
   * has no arguments.
   */
  @NotNull private final List<JSType> myArguments;
  /**
   * Both index and initializer types must be non-null for the index-assignment path to run.
   */
  @Nullable private final JSType myIndexExpressionType;
  @Nullable private final JSType myInitializerType;

  public JSNarrowTypeByArrayMutationOperation(@NotNull JSTypeOperation prev,
                                              @Nullable JSCallExpression element,
                                              @Nullable JSExpression indexExpression,
                                              @Nullable JSExpression initializer) {
    super(prev);
    myArguments = element != null ? getArgumentTypes(element) : ContainerUtil.emptyList();
    myIndexExpressionType = indexExpression != null ? JSTypeGuardUtil.getOperationType(indexExpression) : null;
    myInitializerType = initializer != null ? JSTypeGuardUtil.getOperationType(initializer) : null;
  }

  @NotNull
  private static List<JSType> getArgumentTypes(@NotNull JSCallExpression expression) {
    final JSExpression[] arguments = expression.getArguments();
    // Returns the shared empty list rather than mapping a zero-length array.
    if (arguments.length == 0) return ContainerUtil.emptyList();
    return ContainerUtil.map(arguments, el -> JSTypeGuardUtil.getOperationType(el));
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType prevType) {
    JSType unwrappedType = JSTypeUtils.unwrapType(prevType);
    // Only arrays that the context treats as evolving are widened; any other type, including a
    // non-array, passes through untouched.
    if (!(unwrappedType instanceof JSArrayType) || !context.isEvolvingArrayType(unwrappedType)) return prevType;

    JSType startType = ((JSArrayType)unwrappedType).getType();
    // An array with no element type yet starts from an any type sourced at the context element.
    if (startType == null) {
      startType = JSAnyType.get(JSTypeSourceFactory.createTypeSource(context.getContextElement(), true));
    }

    JSType currentType;
    // Call arguments take precedence, so the index path is reached only when the argument list is
    // empty.
    if (!myArguments.isEmpty()) {
      // Arguments whose expansion is null are dropped and don't affect the union.
      List<JSType> arguments =
        ContainerUtil.mapNotNull(myArguments, el -> context.expandOperationType(el));
      currentType = startType;
      for (JSType argument : arguments) {
        currentType = addEvolvingArrayElementType(context, currentType, argument);
      }

      // This is a reference comparison: if no union produced a new object, for example because
      // every expansion was null, the unwrapped array is returned rather than the original wrapped
      // type.
      final JSType type = currentType == startType ? unwrappedType : context.getEvolvingArrayType(currentType);
      return type;
    }
    else if (myIndexExpressionType != null && myInitializerType != null) {
      JSType indexType = context.expandOperationType(myIndexExpressionType);
      // Only an index whose expanded type is a JSNumberType widens the element type; other index
      // types fall through to the unchanged result.
      if (indexType instanceof JSNumberType) {
        JSType initializerType = context.expandOperationType(myInitializerType);
        if (initializerType != null) {
          JSType type = addEvolvingArrayElementType(context, startType, initializerType);
          final JSType type1 = type == startType ? unwrappedType : context.getEvolvingArrayType(type);
          return type1;
        }
      }
    }
    return prevType;
  }

  @NotNull
  private static JSType addEvolvingArrayElementType(@NotNull JSApplyTypeOperationContext context,
                                                    @NotNull JSType currentParameter,
                                                    @Nullable JSType type) {
    // A null type leaves the current element type as it is.
    if (type == null) return currentParameter;
    // The added type goes through getBaseTypeOfLiteralType before it is unioned with the current
    // element type, using the context's default type source.
    JSType baseType = JSTypeGuardUtil.getBaseTypeOfLiteralType(type);
    return JSTypeGuardUtil.getUnionType(List.of(currentParameter, baseType), context.getDefaultTypeSource());
  }
}
