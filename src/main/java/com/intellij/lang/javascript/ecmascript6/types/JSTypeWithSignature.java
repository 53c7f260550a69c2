/*
 * Pairs a type with the function item it was matched against, which may be null.
 * `evaluateGenerics` substitutes generic parameters for a given call through the evaluator tied to
 * the call's PSI context. `hashCode` covers both fields.
 */
package com.intellij.lang.javascript.ecmascript6.types;

import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeWithSignature {
  @Nullable
  private final JSFunctionItem myFunction;

  @NotNull
  private final JSType myType;

  public JSTypeWithSignature(@NotNull JSType type) {
    this(type, null);
  }

  public JSTypeWithSignature(@NotNull JSType jsType,
                             @Nullable JSFunctionItem matchedFunction) {
    myFunction = matchedFunction;
    myType = jsType;
  }

  @Nullable
  public JSFunctionItem getFunction() {
    return myFunction;
  }

  @NotNull
  public JSType getType() {
    return myType;
  }

  @NotNull
  public JSType evaluateGenerics(@Nullable JSCallItem callItem, int index, JSExpectedTypeKind inferCallGenerics) {
    // With no call to infer from, the stored type is returned with its generics unevaluated.
    if (callItem == null) {
      return myType;
    }
    // The context carries the argument index and the expected-type kind; its first argument is
    // left null.
    JSGenericTypesEvaluator.GenericEvaluationContext context = new JSGenericTypesEvaluator.GenericEvaluationContext(null, index, inferCallGenerics);
    JSType type = JSGenericTypesEvaluator.getEvaluator(callItem.getPsiContext()).evaluateGenerics(myType, callItem, myFunction, context);
    return type;
  }

  @Override
  public int hashCode() {
    // `Objects.hash` accepts the null function, so a type-only instance hashes without error.
    return Objects.hash(myFunction, myType);
  }
}
