/*
 * Finds the overloads a call inside a function could delegate to, and lets a caller-supplied
 * processor judge each one against the functions that enclose the call. The reference-based entry
 * checks that the reference is the call's only argument. It then hands off to the call-based
 * entry, which gets candidates from resolveCandidates and walks the enclosing functions from the
 * innermost outward. Each container and candidate pair that passes a parameter-count filter is
 * passed to ProcessorDelegate. getMethodToTakeParametersFrom is the matching test such a processor
 * can use: it compares the two parameter lists by position and then by name, and reports a
 * name-based match through the invertedOrder ref.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptDelegatingMethodsUtil {

  /**
   * A plain reference call returns its multiResolve results unchanged. A new-expression needs
   * exactly one valid resolution to a JSClass whose constructor is a TypeScriptFunction. A super
   * expression must resolve to a TypeScriptFunction. Any other callee yields an empty array.
   */
  private static ResolveResult @NotNull [] resolveCandidates(@NotNull JSCallExpression callExpression,
                                                             @NotNull JSExpression methodExpression) {
    boolean isNewCall = callExpression instanceof JSNewExpression;

    if (methodExpression instanceof JSReferenceExpression) {
      ResolveResult[] candidates = ((JSReferenceExpression)methodExpression).multiResolve(true);
      if (isNewCall) {
        // An ambiguous or unresolved class reference gives no candidates instead of picking one.
        if (candidates.length != 1) {
          return ResolveResult.EMPTY_ARRAY;
        }
        if (!candidates[0].isValidResult()) {
          return ResolveResult.EMPTY_ARRAY;
        }
        PsiElement classElement = candidates[0].getElement();
        if (!(classElement instanceof JSClass)) {
          return ResolveResult.EMPTY_ARRAY;
        }
        JSFunction constructor = ((JSClass)classElement).getConstructor();
        if (!(constructor instanceof TypeScriptFunction)) {
          return ResolveResult.EMPTY_ARRAY;
        }
        // Only declared overload signatures are offered; the overload implementation is filtered
        // out.
        return TypeScriptPsiUtil.getAllOverloadSignatures(constructor).stream()
          .filter(s -> s instanceof TypeScriptFunction && !((TypeScriptFunction)s).isOverloadImplementation())
          .map(c -> new JSResolveResult(c))
          .toArray(ResolveResult[]::new);
      }
      else {
        return candidates;
      }
    }
    else if (methodExpression instanceof JSSuperExpression) {
      PsiReference reference = methodExpression.getReference();
      if (reference == null) {
        return ResolveResult.EMPTY_ARRAY;
      }
      PsiElement parentElement = reference.resolve();
      if (!(parentElement instanceof TypeScriptFunction)) {
        return ResolveResult.EMPTY_ARRAY;
      }
      return TypeScriptPsiUtil.getAllOverloadSignatures((TypeScriptFunction)parentElement).stream()
        .filter(s -> s instanceof TypeScriptFunction && !((TypeScriptFunction)s).isOverloadImplementation())
        .map(c -> new JSResolveResult(c))
        .toArray(ResolveResult[]::new);
    }

    return ResolveResult.EMPTY_ARRAY;
  }

  /**
   * Proceeds only when the reference is the single argument of a call, so with location x, foo(x,
   * y) returns without calling the processor.
   */
  public static void processDelegationCandidates(@NotNull JSReferenceExpression location,
                                                 @NotNull ProcessorDelegate processor,
                                                 boolean allowSingleParameter) {
    PsiElement parent = location.getParent();
    if (!(parent instanceof JSArgumentList)) return;

    JSExpression[] arguments = ((JSArgumentList)parent).getArguments();
    if (arguments.length != 1 || arguments[0] != location) return;

    PsiElement call = parent.getParent();
    if (!(call instanceof JSCallExpression)) return;

    processDelegationCandidates((JSCallExpression)call, processor, allowSingleParameter);
  }

  /**
   * Every valid function candidate is paired with every enclosing function that has a parameter
   * list, so the processor can be called several times for one call.
   */
  public static void processDelegationCandidates(@NotNull JSCallExpression call,
                                                 @NotNull ProcessorDelegate processor,
                                                 boolean allowSingleParameter) {
    JSExpression methodExpression = call.getMethodExpression();

    ResolveResult[] candidates = resolveCandidates(call, methodExpression);

    if (candidates.length == 0) return; //no overloads to try

    // Walking outward lets a nested function, such as a callback inside a method, also be matched
    // against the method around it.
    for (JSFunction container = PsiTreeUtil.getParentOfType(call, JSFunction.class);
         container != null;
         container = PsiTreeUtil.getParentOfType(container, JSFunction.class)) {
      JSParameterList parameterList = container.getParameterList();
      // A function without a parameter list is skipped, but the walk still moves on to its
      // parents.
      if (parameterList == null) continue;
      for (ResolveResult resolveResult : candidates) {
        if (resolveResult.isValidResult()) {
          PsiElement candidate = resolveResult.getElement();
          if (candidate instanceof JSFunction) {
            JSFunction candidateFunction = (JSFunction)candidate;
            JSParameterList candidateFunctionParameterList = candidateFunction.getParameterList();
            // With allowSingleParameter, any candidate with at least one parameter qualifies
            // whatever the container has. Otherwise both need more than one parameter: container
            // (a, b) with candidate (x, y, z) qualifies, while container (a) does not.
            if (candidateFunctionParameterList != null &&
                (
                  (allowSingleParameter && candidateFunctionParameterList.getParameters().length >= 1) ||
                  (!allowSingleParameter && parameterList.getParameters().length > 1 &&
                   candidateFunctionParameterList.getParameters().length > 1)
                )
              ) {
              processor.process(methodExpression, container, candidateFunction, parameterList, candidateFunctionParameterList);
            }
          }
        }
      }
    }
  }

  /**
   * Receives one container and candidate pair; methodExpression is the call's callee and
   * parameterList belongs to container.
   */
  public interface ProcessorDelegate {
    void process(@NotNull JSExpression methodExpression,
                 @NotNull JSFunction container,
                 @NotNull JSFunction candidateFunction,
                 @NotNull JSParameterList parameterList,
                 @NotNull JSParameterList candidateFunctionParameterList);
  }


  /**
   * Decides which function to use as source to derive names / types of parameters for function being created.
   * @param methodExpression method being called in a statement, for which implementation is being generated
   * @param container a function which implementation is being created
   * @param candidateFunction function which overload we intend to use
   * @param parameterList current function's parameterList {@code container.getParameterList()}
   * @param candidateFunctionParameterList candidate method's parameterList, {@code candidateFunction.getParameterList()}
   * @param invertedOrder flag if parameter order is changed
   */
  @Nullable
  public static JSFunction getMethodToTakeParametersFrom(@NotNull JSExpression methodExpression,
                                                         @NotNull JSFunction container,
                                                         @NotNull JSFunction candidateFunction,
                                                         @NotNull JSParameterList parameterList,
                                                         @NotNull JSParameterList candidateFunctionParameterList,
                                                         @NotNull Ref<? super Boolean> invertedOrder,
                                                         boolean incompleteMatch) {
    // A super-qualified call such as super.foo(...) takes the candidate without comparing
    // parameters.
    if (methodExpression instanceof JSReferenceExpression &&
        ((JSReferenceExpression)methodExpression).getQualifier() instanceof JSSuperExpression) {
      return candidateFunction;
    }

    Map<String, JSType> requiredNames = new HashMap<>();
    JSParameterListElement[] parameters = parameterList.getParameters();
    JSParameterListElement[] callParams = candidateFunctionParameterList.getParameters();

    // Exact mode rejects a candidate longer than the container. Incomplete mode allows it to be
    // zero to two parameters longer: with a two-parameter container, lengths 2 to 4 pass, and 1 or
    // 5 are rejected.
    if (!incompleteMatch && callParams.length > parameters.length || incompleteMatch && (
          callParams.length - parameters.length > 2 ||
          callParams.length < parameters.length)
      ) { //do not allow significantly long lists
      return null;
    }
    // For constructors, names must match by position as well as types.
    boolean checkNames = container.isConstructor();
    boolean sameTypes = true;
    JSGenericTypesEvaluator genericTypesEvaluator = JSGenericTypesEvaluator.getEvaluator(container);
    // Incomplete mode iterates over the container's length because the candidate may be longer;
    // exact mode iterates over the candidate's length, which the check above keeps no longer than
    // the container's.
    for (int i = 0; i < (incompleteMatch ? parameters.length : callParams.length); i++) {
      JSParameterListElement callParam = callParams[i];
      JSParameterListElement parameter = parameters[i];

      JSType callParamType = genericTypesEvaluator.evaluateGenerics(callParam.getJSType(), methodExpression, candidateFunction);
      requiredNames.put(callParam.getName(), callParamType);
      //use callParam names as generic parameters
      JSType parameterType = genericTypesEvaluator.evaluateGenerics(parameter.getJSType(), methodExpression, candidateFunction);
      // A failed position clears sameTypes but does not stop the loop, so requiredNames still
      // collects every compared candidate name for the by-name pass below.
      if (checkNames && !Objects.equals(parameter.getName(), callParam.getName()) ||
          (callParamType == null && parameterType != null) ||
          (parameterType == null && callParamType != null) ||
          (callParamType != null && !callParamType.isEquivalentTo(parameterType, null, true))) {
        sameTypes = false;
      }
    }
    // In exact mode the lengths must also be equal: container (a, b, c) and candidate (a, b) with
    // matching types fall through to the by-name pass.
    if (sameTypes && (
        (incompleteMatch && callParams.length - parameters.length <= 2) ||
        (!incompleteMatch && callParams.length == parameters.length)
      )) {
      return candidateFunction;
    }

    // From here parameters are matched by name, so the order may differ; the flag stays set even
    // when null is returned.
    invertedOrder.set(true);

    // Each container parameter removes its name from the map. A found name with a non-equivalent
    // type rejects the candidate, and container names missing from the map are ignored. Here types
    // are evaluated against the container, not the candidate.
    for (JSParameterListElement parameter : parameters) {
      JSType type = requiredNames.remove(parameter.getName());
      JSType parameterType = genericTypesEvaluator.evaluateGenerics(parameter.getJSType(), methodExpression, container);
      if (type != null && !type.isEquivalentTo(parameterType, null, true)) {
        return null;
      }
    }
    // Succeeds only when every collected candidate name was found, e.g. candidate (b, a) against
    // container (a, b) with matching types.
    return requiredNames.isEmpty() ? candidateFunction : null;
  }
}
