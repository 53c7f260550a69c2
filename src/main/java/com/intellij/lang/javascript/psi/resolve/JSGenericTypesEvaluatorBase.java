package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeWithGenericParameters;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Base of the generic type evaluators: the inference of generic arguments by matching the type of an argument
 * against the declared type of its parameter.
 */
public abstract class JSGenericTypesEvaluatorBase implements JSGenericTypesEvaluator {
  /**
   * Nesting below this depth is not matched. Matching therefore ends on self-referential types,
   * such as a record whose property has the record's own type. Depths 0 to 20 are handled.
   */
  private static final int MAX_MATCH_DEPTH = 20;

  /**
   * Infers the generic parameters that occur in the parameter type from the argument type, structurally: a
   * generic parameter takes the type in its place; arrays, tuples, generic types, functions, records and unions
   * are matched part by part. Only parameters the context accepts are bound. Matching a function parameter is
   * contravariant, which is recorded in the processing context.
   */
  public static void matchGenericTypes(@NotNull JSGenericMappings genericArguments,
                                       @NotNull ProcessingContext processingContext,
                                       @Nullable JSType argumentType,
                                       @Nullable JSType parameterType,
                                       @NotNull GenericEvaluationContext context) {
    // Matching starts covariant at depth 0. Each function parameter position met on the way flips
    // the variance.
    match(genericArguments, processingContext, argumentType, parameterType, context, false, 0);
  }

  private static void match(@NotNull JSGenericMappings genericArguments,
                            @NotNull ProcessingContext processingContext,
                            @Nullable JSType argumentType,
                            @Nullable JSType parameterType,
                            @NotNull GenericEvaluationContext context,
                            boolean contravariant,
                            int depth) {
    // A missing type on either side binds nothing.
    if (argumentType == null || parameterType == null || depth > MAX_MATCH_DEPTH) return;
    // Unwrapping comes before every instanceof test, and it may yield null.
    parameterType = JSTypeUtils.unwrapType(parameterType);
    argumentType = JSTypeUtils.unwrapType(argumentType);
    if (parameterType == null || argumentType == null) return;

    if (parameterType instanceof JSGenericParameterType) {
      // A generic parameter the context does not accept stays unbound and is not looked into
      // further.
      if (context.acceptableGenericArguments.test(parameterType)) {
        genericArguments.getMapping().putValue(((JSGenericParameterType)parameterType).getGenericId(), argumentType);
        // The flag records that at least one binding came from a function-parameter position.
        if (contravariant) processingContext.put(JSGenericTypesEvaluator.ourHadContravariantGenerics, Boolean.TRUE);
      }
      return;
    }
    // an argument evaluated later, as an array literal, is matched part by part with its evaluated type
    if (argumentType instanceof JSEvaluableOnlyType) argumentType = argumentType.substitute();
    if (parameterType instanceof JSUnionOrIntersectionType) {
      // each member of the parameter that is not matched exactly takes what is left of the argument
      List<JSType> members = ((JSUnionOrIntersectionType)parameterType).getTypes();
      for (JSType member : members) {
        if (member instanceof JSGenericParameterType) {
          // For a parameter `T | undefined` and an argument `string | undefined`, T takes
          // `string`, not the whole union.
          match(genericArguments, processingContext, removeMatchedMembers(argumentType, members), member, context, contravariant, depth + 1);
        }
        else {
          match(genericArguments, processingContext, argumentType, member, context, contravariant, depth + 1);
        }
      }
      return;
    }
    // The parameter union is handled first. Only then is an argument union split, so `string[] |
    // number[]` against `T[]` binds T to both string and number.
    if (argumentType instanceof JSUnionType) {
      for (JSType member : ((JSUnionType)argumentType).getTypes()) {
        match(genericArguments, processingContext, member, parameterType, context, contravariant, depth + 1);
      }
      return;
    }
    if (parameterType instanceof JSArrayType && argumentType instanceof JSArrayType) {
      match(genericArguments, processingContext, ((JSArrayType)argumentType).getType(), ((JSArrayType)parameterType).getType(),
            context, contravariant, depth + 1);
      return;
    }
    // A tuple parameter against an argument that is neither a tuple nor an array literal binds
    // nothing.
    if (parameterType instanceof JSTupleType) {
      List<JSType> parameterTypes = ((JSTupleType)parameterType).getTypes();
      // an array literal in the place of a tuple is the tuple of its elements' widened types: `[["a", 1]]` for `Iterable<readonly [K, V]>`
      List<JSType> argumentTypes = argumentType instanceof JSTupleType ? ((JSTupleType)argumentType).getTypes() :
                                   argumentType instanceof JSArrayType && argumentType.getSource().getSourceElement() instanceof JSArrayLiteralExpression literal
                                   ? ContainerUtil.map(literal.getExpressions(), e -> {
                                     JSType type = JSResolveUtil.getExpressionJSType(e);
                                     // An element without a type gives null, which the recursive
                                     // call skips.
                                     return type != null ? JSTypeUtils.widenLiteralTypes(type) : null;
                                   }) : null;
      if (argumentTypes != null) {
        // Members pair up by position up to the shorter list: parameter [A, B, C] against argument
        // [x, y] matches A with x and B with y.
        for (int i = 0; i < Math.min(parameterTypes.size(), argumentTypes.size()); i++) {
          match(genericArguments, processingContext, argumentTypes.get(i), parameterTypes.get(i), context, contravariant, depth + 1);
        }
      }
      return;
    }
    if (parameterType instanceof JSGenericTypeImpl && argumentType instanceof JSGenericTypeImpl) {
      JSGenericTypeImpl parameterGeneric = (JSGenericTypeImpl)parameterType;
      JSGenericTypeImpl argumentGeneric = (JSGenericTypeImpl)argumentType;
      // For `Map<K, V>` against `Map<string, number>`, K takes string and V takes number. A
      // different base type falls through to the Iterable and ArrayLike check.
      if (parameterGeneric.getType().isEquivalentTo(argumentGeneric.getType(), processingContext, false)) {
        List<JSType> parameterArguments = parameterGeneric.getArguments();
        List<JSType> argumentArguments = argumentGeneric.getArguments();
        for (int i = 0; i < Math.min(parameterArguments.size(), argumentArguments.size()); i++) {
          match(genericArguments, processingContext, argumentArguments.get(i), parameterArguments.get(i), context, contravariant, depth + 1);
        }
        return;
      }
    }
    // an array, as another iterable, is an Iterable of its elements, and what has a number indexer is an ArrayLike of them
    if (parameterType instanceof JSGenericTypeImpl generic && generic.getArguments().size() == 1) {
      String name = JSTypeUtils.getQualifiedNameMatchingType(generic.getType(), false);
      JSType component = "Iterable".equals(name) ? JSTypeUtils.getIterableComponentType(argumentType) :
                         "ArrayLike".equals(name) ? JSTypeUtils.getIndexableComponentType(argumentType) : null;
      // An argument without a component falls through to the function and record matching.
      if (component != null) {
        match(genericArguments, processingContext, component, generic.getArguments().get(0), context, contravariant, depth + 1);
        return;
      }
    }
    if (parameterType instanceof JSFunctionType) {
      JSFunctionType parameterFunction = (JSFunctionType)parameterType;
      // An argument that is not itself a function type is matched through its first function
      // signature, if it has one.
      JSFunctionType argumentFunction = argumentType instanceof JSFunctionType ? (JSFunctionType)argumentType : findFunctionType(argumentType);
      // An argument that cannot be called binds nothing.
      if (argumentFunction == null) return;
      if (argumentFunction instanceof JSTypeWithGenericParameters) {
        // a generic signature is matched with its own type parameters taken as their constraints, or any
        Set<JSTypeGenericId> ownIds = ((JSTypeWithGenericParameters)argumentFunction).getGenericIds();
        // Otherwise the argument's own type parameters would be bound to the outer ones. Example:
        // argument `<U extends string>(x: U) => U` against `(x: T) => T` binds T to string.
        argumentFunction = (JSFunctionType)argumentFunction.transformTypeHierarchy(
          t -> t instanceof JSGenericParameterImpl && ownIds.contains(((JSGenericParameterImpl)t).getGenericId())
               ? Objects.requireNonNullElse(((JSGenericParameterImpl)t).getConstraintType(), JSAnyType.get(t.getSource())) : t);
      }
      List<JSParameterTypeDecorator> parameterParameters = parameterFunction.getParameters();
      List<JSParameterTypeDecorator> argumentParameters = argumentFunction.getParameters();
      // The loop follows the parameter's signature. Argument parameters beyond it are ignored, and
      // a missing one gives null, which binds nothing unless the position is a rest.
      for (int i = 0; i < parameterParameters.size(); i++) {
        JSType argument = i < argumentParameters.size() ? argumentParameters.get(i).getSimpleType() : null;
        // A rest position that the argument also has as a rest is matched directly. Example of
        // packing: `(a: string, b: number) => void` against `(...args: A) => void` binds A to
        // [string, number].
        if (parameterParameters.get(i).isRest() && (argument == null || !argumentParameters.get(i).isRest())) {
          // a rest parameter takes the tuple of the parameters left, an empty one when none is
          JSTypeSource source = argumentFunction.getSource();
          argument = JSCompositeTypeFactory.createTupleType(source, ContainerUtil.map(
            argumentParameters.subList(Math.min(i, argumentParameters.size()), argumentParameters.size()),
            p -> JSCompositeTypeBaseImpl.asNotNull(p.getSimpleType(), source)), true, -1, false);
        }
        // The variance flips here, so a parameter of a function nested inside a parameter's
        // parameter is covariant again.
        match(genericArguments, processingContext, argument, parameterParameters.get(i).getSimpleType(), context, !contravariant, depth + 1);
      }
      // The return type keeps the variance of the enclosing function.
      match(genericArguments, processingContext, argumentFunction.getReturnType(), parameterFunction.getReturnType(), context,
            contravariant, depth + 1);
      return;
    }
    // Properties are matched by name. Those missing from the argument are skipped, and extra
    // argument properties are ignored.
    if (parameterType instanceof JSRecordType) {
      JSRecordType argumentRecord = argumentType.asRecordType();
      for (JSRecordType.PropertySignature property : ((JSRecordType)parameterType).getProperties()) {
        JSRecordType.PropertySignature argumentProperty = argumentRecord.findPropertySignature(property.getMemberName());
        if (argumentProperty != null) {
          match(genericArguments, processingContext, argumentProperty.getJSType(), property.getJSType(), context, contravariant, depth + 1);
        }
      }
    }
  }

  /**
   * Only the first function-typed signature is used. The result is null when there is none.
   */
  private static @Nullable JSFunctionType findFunctionType(@NotNull JSType type) {
    return JSTypeUtils.getFunctionType(type, false, null)
      .filter(JSFunctionType.class::isInstance)
      .map(JSFunctionType.class::cast)
      .findFirst()
      .orElse(null);
  }

  /**
   * The argument without the members that equal a member of the parameter, so that in {@code T | undefined} the
   * parameter T does not take the undefined of the argument.
   */
  private static @NotNull JSType removeMatchedMembers(@NotNull JSType argumentType, @NotNull List<JSType> parameterMembers) {
    // An argument that is not a union has nothing to remove.
    if (!(argumentType instanceof JSUnionType)) return argumentType;
    List<JSType> rest = new java.util.ArrayList<>();
    for (JSType member : ((JSUnionType)argumentType).getTypes()) {
      boolean matched = false;
      for (JSType parameterMember : parameterMembers) {
        // Generic members are the ones being bound, so they never count as a match here.
        if (!(parameterMember instanceof JSGenericParameterType) && parameterMember.isEquivalentTo(member, null, false)) {
          matched = true;
          break;
        }
      }
      if (!matched) rest.add(member);
    }
    // When nothing was removed, the original type object is returned.
    if (rest.size() == ((JSUnionType)argumentType).getTypes().size()) return argumentType;
    // A single remaining member is returned as itself, not wrapped as a one-member union.
    if (rest.size() == 1) return rest.get(0);
    return com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory.createUnionType(argumentType.getSource(), rest);
  }
}
