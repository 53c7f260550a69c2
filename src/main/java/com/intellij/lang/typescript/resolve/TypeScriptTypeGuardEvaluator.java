/*
 * Builds the type-guard checkers used for TypeScript narrowing. The evaluator always asks for the
 * type to come from the guard, and `createGuard` hands off to a static builder. That builder reads
 * the tsconfig governing the element's file, takes the auto-type flags and the `strictNullChecks`
 * setting from it, and adds `undefined` to the start type of optional declarations before
 * constructing the `JSTypeGuardChecker`.
 */
package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSOptionalOwner;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeGuardEvaluator;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeGuard;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptTypeGuardEvaluator extends JSTypeGuardEvaluator {

  /**
   * Shared stateless instance; the class keeps no fields, so one object serves every caller.
   */
  public static final TypeScriptTypeGuardEvaluator INSTANCE = new TypeScriptTypeGuardEvaluator();

  @Override
  protected boolean shouldGetTypeFromTypeGuard(@NotNull JSEvaluateContext context) {
    // Unconditionally true, so the evaluation context is never consulted and guard-derived types
    // are used everywhere.
    return true;
  }

  @Override
  @NotNull
  protected JSTypeGuardChecker createGuard(@NotNull PsiElement place, @Nullable JSType startType, @Nullable PsiElement resolveElement) {
    return createTypeScriptTypeGuard(place, startType, resolveElement);
  }

  @NotNull
  private static JSTypeGuardChecker createTypeScriptTypeGuard(@NotNull PsiElement element, @Nullable JSType startType, @Nullable PsiElement resolveResult) {
    // The config may be null (file not covered by a tsconfig); then both auto-type flags and
    // strict null checking stay false and the start type is passed through unchanged.
    final TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(element.getContainingFile());
    boolean useAutoVariableType = false;
    boolean useAutoArrayType = false;
    if (resolveResult != null && TypeScriptTypeGuard.checkUseAutoTypeFromConfig(element, resolveResult, config)) {
      // Auto types are read only when a resolve target exists and the config permits them; in the
      // returned pair, `first` is the variable flag and `second` is the array flag, and a null
      // pair keeps both false.
      final Pair<Boolean, Boolean> states = JSTypeGuardUtil.getAutoTypeStates(resolveResult);
      if (states != null) {
        useAutoVariableType = states.first;
        useAutoArrayType = states.second;
      }
    }
    boolean strictNullCheck = config != null && config.strictNullChecks();
    // The constructor takes the array flag before the variable flag, the reverse of the order in
    // which they were read above.
    return new JSTypeGuardChecker(
      element,
      addUndefinedTypeForOptionalProperties(startType, resolveResult, config),
      useAutoArrayType,
      useAutoVariableType, strictNullCheck);
  }

  private static boolean isOptionalProperty(@Nullable PsiElement resolveResult) {
    // A `JSProperty` never counts as optional here, and neither does any declaration that has an
    // initializer, even if it is marked optional.
    if (resolveResult instanceof JSProperty) return false;
    if (resolveResult instanceof JSInitializerOwner && ((JSInitializerOwner)resolveResult).hasInitializer()) return false;
    return resolveResult instanceof JSOptionalOwner && ((JSOptionalOwner)resolveResult).isOptional();
  }

  @Nullable
  private static JSType addUndefinedTypeForOptionalProperties(
    @Nullable JSType startType, @Nullable PsiElement resolveResult, @Nullable TypeScriptConfig config
  ) {
    if (config == null) return startType;
    // Wrapping needs a config, an optional declaration and a non-null start type; e.g. an optional
    // `string` parameter without a default gets its type wrapped via `wrapWithUndefined`, with the
    // declaration as the type source.
    if (isOptionalProperty(resolveResult) && startType != null) {
      JSTypeSource source = JSTypeSourceFactory.createTypeSource(resolveResult, true);
      return JSTypeGuardUtil.wrapWithUndefined(startType, source);
    }
    return startType;
  }
}
