/*
 * The two evaluateGenerics overloads gather the argument types of a call, either from its PSI or
 * from a call item that carries them, and hand them to evaluate. When type arguments are written
 * at the call, evaluate applies them directly. Otherwise it matches each argument type against its
 * parameter type into a JSGenericMappings, and buildSubstitutor turns those candidates into one
 * type per generic id. evaluateGenericsFromQualifier instead replaces the this type and the class
 * type parameters with what the receiver's type supplies. The public static helpers build
 * substitutors and generic parameter types from declared type parameters, defaults and written
 * type arguments.
 */
package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluatorBase;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.generic.JSTypeSubstitutorImpl;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSGenericTypeEvaluationFunction;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSUnknownType;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParameterGenericId;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyCallType;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.psi.JSTypeIndexerKt.getTypeIndexedData;

/**
 * Infers the arguments of the type parameters of a called function from the types of the call's arguments and puts
 * them in place of the parameters, as TypeScript does.
 */
public class TypeScriptGenericTypesEvaluator extends JSGenericTypesEvaluatorBase {
  /**
   * The single shared instance; the class declares no instance fields, so every caller of
   * getInstance gets this same object.
   */
  private static final TypeScriptGenericTypesEvaluator INSTANCE = new TypeScriptGenericTypesEvaluator();

  public static @NotNull TypeScriptGenericTypesEvaluator getInstance() {
    return INSTANCE;
  }

  /**
   * The nearest call-like expression is searched with strict set to false, so methodExpression
   * itself counts when it is the call. Argument types are read from the PSI in argument order, one
   * entry per argument, so index i in the list is argument i in evaluate.
   */
  @Override
  public JSType evaluateGenerics(@Nullable JSType type,
                                 @Nullable JSExpression methodExpression,
                                 @Nullable PsiElement resolvedFunction,
                                 @NotNull GenericEvaluationContext context) {
    if (type == null || methodExpression == null) return type;
    JSCallLikeExpression call = PsiTreeUtil.getParentOfType(methodExpression, JSCallLikeExpression.class, false);
    // Only the callee of that call, or the call itself, is evaluated. For the argument x of f(x),
    // the nearest call is f(x) but x is not its callee, so x's type is returned unchanged and is
    // never matched against f's parameters.
    if (call == null || call.getMethodExpression() != methodExpression && call != methodExpression) return type;
    List<JSType> argumentTypes = new ArrayList<>();
    for (JSExpression argument : call.getArguments()) {
      argumentTypes.add(JSResolveUtil.getExpressionJSType(argument));
    }
    return evaluate(type, call, argumentTypes, resolvedFunction, context);
  }

  @Override
  public JSType evaluateGenerics(@Nullable JSType type,
                                 @NotNull JSCallItem methodExpression,
                                 @Nullable PsiElement resolvedFunction,
                                 @NotNull GenericEvaluationContext context) {
    if (type == null) return null;
    PsiElement psiContext = methodExpression.getPsiContext();
    // An apply-style call item already carries its argument types, so they go straight to evaluate
    // with the PSI context as the call. A call-like PSI context is instead re-entered through its
    // callee, which recomputes argument types from the PSI.
    if (methodExpression instanceof JSApplyCallType) {
      return evaluate(type, psiContext, ((JSApplyCallType)methodExpression).getArgumentTypes(), resolvedFunction, context);
    }
    if (psiContext instanceof JSCallLikeExpression) {
      JSExpression callee = ((JSCallLikeExpression)psiContext).getMethodExpression();
      return callee != null ? evaluateGenerics(type, callee, resolvedFunction, context) : type;
    }
    return type;
  }

  /**
   * Puts the type arguments of the qualifier's type, as {@code string} for {@code list: List<string>}, in place of
   * the type parameters of its class in the type of the member.
   */
  @Override
  public @NotNull JSType evaluateGenericsFromQualifier(@NotNull JSType type,
                                                      @NotNull JSExpression qualifier,
                                                      @NotNull JSExpression methodExpression) {
    JSType qualifierType = JSTypeUtils.unwrapType(JSResolveUtil.getExpressionJSType(qualifier));
    if (qualifierType == null) return type;
    // a `this` type of the member is the type of the receiver
    JSTypeSubstitutorImpl receiver = new JSTypeSubstitutorImpl();
    // The this-type substitution runs for every qualifier, generic or not, before any of the early
    // returns below.
    receiver.put(TypeScriptGenericThisTypeImpl.THIS_TYPE_GENERIC_ID, qualifierType);
    type = JSTypeUtils.applyGenericArguments(type, receiver);
    // An array type such as string[] is turned into its generic form, so it takes the same path
    // below as a written generic type.
    if (qualifierType instanceof JSArrayType) qualifierType = ((JSArrayType)qualifierType).asGenericType();
    if (!(qualifierType instanceof JSGenericTypeImpl)) return type;
    JSGenericTypeImpl genericType = (JSGenericTypeImpl)qualifierType;
    JSType baseType = genericType.getType();
    // A base type that cannot be resolved to declarations keeps only the this-type substitution
    // done above.
    if (!(baseType instanceof JSResolvableType)) return type;
    // Each merged declaration (interface Array<T> of several lib files) has its own parameters.
    for (TypeScriptTypeParameterListOwner owner :
      ((JSResolvableType)baseType).resolveType().getDeclarationsOfType(TypeScriptTypeParameterListOwner.class)) {
      // Each owner's substitutor is applied in turn to the already substituted type, all with the
      // same argument list paired by position with that owner's own parameters.
      type = JSTypeUtils.applyGenericArguments(type, getSubstitutorForTypeArguments(owner, genericType.getArguments()));
    }
    return type;
  }

  @Override
  public @NotNull JSGenericTypeEvaluationFunction getEvaluationFunction(@NotNull JSCallLikeExpression callLikeExpression,
                                                                       @NotNull PsiElement resolvedFunction,
                                                                       @NotNull GenericEvaluationContext context) {
    // Without a callee the identity function SELF is returned. Otherwise the returned function
    // defers to the expression overload, which recomputes argument types each time it is applied.
    JSExpression methodExpression = callLikeExpression.getMethodExpression();
    if (methodExpression == null) return JSGenericTypeEvaluationFunction.SELF;
    return type -> evaluateGenerics(type, methodExpression, resolvedFunction, context);
  }

  private @NotNull JSType evaluate(@NotNull JSType type,
                                   @Nullable PsiElement call,
                                   @NotNull List<JSType> argumentTypes,
                                   @Nullable PsiElement resolvedFunction,
                                   @NotNull GenericEvaluationContext context) {
    // A type that mentions no generic ids has nothing to substitute and is returned as is.
    if (getTypeIndexedData(type).getGenerics().isEmpty()) return type;
    // Without a resolved function, the owner of the type's first type-parameter id is used
    // instead, such as the function whose return type is T.
    PsiElement function = resolvedFunction != null ? resolvedFunction : findGenericOwner(type);
    if (function == null) return type;
    // A function that declares no type parameters gets an empty array. buildSubstitutor then finds
    // no parameter for any id and leaves ids without candidates untouched.
    TypeScriptTypeParameter[] typeParameters = function instanceof TypeScriptTypeParameterListOwner
                                               ? ((TypeScriptTypeParameterListOwner)function).getTypeParameters()
                                               : TypeScriptTypeParameter.EMPTY_ARRAY;
    JSTypeDeclaration[] explicitArguments = getExplicitTypeArguments(call);
    // Written type arguments replace inference only when the function declares type parameters.
    // For f<T> called as f<number>(x), T maps to number and the argument types are never looked
    // at. Type parameters left without a written argument take their defaults.
    if (explicitArguments.length > 0 && typeParameters.length > 0) {
      return JSTypeUtils.applyGenericArguments(type, getSubstitutorForTypeArguments(typeParameters,
                                                                                      getTypeArgumentsForDeclarations(explicitArguments, null)));
    }
    // the type parameters of a class take their arguments from the parameters of its constructor, if it has one
    PsiElement signature = function instanceof JSClass ? ((JSClass)function).getConstructor() : function;
    // A class without a constructor matches against an empty list, so each argument meets a null
    // parameter type. A signature whose parameter types cannot be read leaves the type unchanged.
    List<JSType> parameterTypes = signature != null ? getParameterTypes(signature) : List.of();
    if (parameterTypes == null) return type;

    JSGenericMappings mappings = new JSGenericMappings();
    ProcessingContext processingContext = new ProcessingContext();
    // The same mappings object is passed to matchGenericTypes and stored in the processing context
    // under ourGenericArgumentsMapKey, so candidates recorded through either route land in one
    // place.
    processingContext.put(ourGenericArgumentsMapKey, mappings);
    // -1 means there is no rest parameter.
    int restIndex = signature != null ? getRestIndex(signature) : -1;
    for (int i = 0; i < argumentTypes.size(); i++) {
      // context.paramToSkip names one argument index left out of inference. Any value outside 0 to
      // size minus 1 skips nothing.
      if (i == context.paramToSkip) continue;
      JSType parameterType;
      // Every argument at or past the rest index is matched against the rest parameter's element
      // type. For f(...xs: T[]) called as f(1, 2), restIndex is 0 and both 1 and 2 are matched
      // with T. A rest type that is not an array type is used whole.
      if (restIndex >= 0 && i >= restIndex) {
        JSType restType = JSTypeUtils.unwrapType(parameterTypes.get(restIndex));
        parameterType = restType instanceof JSArrayType ? ((JSArrayType)restType).getType() : restType;
      }
      else {
        // An argument beyond the declared parameters is matched against a null parameter type.
        parameterType = i < parameterTypes.size() ? parameterTypes.get(i) : null;
      }
      matchGenericTypes(mappings, processingContext, asTupleWhereAsked(call, i, parameterType, argumentTypes.get(i)), parameterType, context);
    }
    // The substitutor covers every generic id the type mentions, not only those this call
    // inferred, so an unmatched type parameter of the function still receives its default.
    return JSTypeUtils.applyGenericArguments(type, buildSubstitutor(type, typeParameters, mappings, function));
  }

  /**
   * An array literal given for a type parameter whose constraint holds a tuple type ({@code T extends unknown[] | []}) is the tuple
   * of its elements' widened types.
   */
  private static @Nullable JSType asTupleWhereAsked(@Nullable PsiElement call, int index, @Nullable JSType parameterType, @Nullable JSType argumentType) {
    // Only a real call expression supplies argument PSI. For an apply-style call item no literal
    // is found, so the argument type is kept.
    JSExpression[] arguments = call instanceof JSCallLikeExpression ? ((JSCallLikeExpression)call).getArguments() : JSExpression.EMPTY_ARRAY;
    // The constraint is read only when the unwrapped parameter type is itself a bare type
    // parameter. x: T with T extends unknown[] | [] qualifies; x: T[] does not.
    JSType constraint = JSTypeUtils.unwrapType(parameterType) instanceof JSGenericParameterType p ? p.getConstraintType() : null;
    // The argument type is kept unchanged when the index has no argument, the argument is not an
    // array literal, the constraint has no tuple type either directly or as a union member, or the
    // literal contains a spread.
    if (index >= arguments.length || !(arguments[index] instanceof JSArrayLiteralExpression literal) ||
        !(constraint instanceof JSTupleType || constraint instanceof JSUnionType u && ContainerUtil.exists(u.getTypes(), JSTupleType.class::isInstance)) ||
        ContainerUtil.exists(literal.getExpressions(), JSSpreadExpression.class::isInstance)) {
      return argumentType;
    }
    // The element types are read one by one and their literals widened, so [1, 'a'] becomes the
    // tuple [number, string] rather than an array of a union.
    return JSTypeUtils.widenLiteralTypes(JSCompositeTypeFactory.createTupleType(
      JSTypeSourceFactory.createTypeSource(literal, true), ContainerUtil.map(literal.getExpressions(), JSResolveUtil::getExpressionJSType), true, -1, false));
  }

  /**
   * The type arguments written at a call ({@code f<number>(x)}) or another expression that takes them.
   */
  public static JSTypeDeclaration @NotNull [] getExplicitTypeArguments(@Nullable PsiElement call) {
    // Only a call-like expression is searched for a direct type-argument child. Anything else, or
    // a call without such a child, goes to getNestedTypeArguments, which also covers new
    // expressions and expressions with type arguments.
    TypeScriptTypeArgumentList list = call instanceof JSCallLikeExpression ? PsiTreeUtil.getChildOfType(call, TypeScriptTypeArgumentList.class) : null;
    return list != null ? list.getTypeArguments() : TypeScriptPsiUtil.getNestedTypeArguments(call);
  }

  /**
   * Each type parameter takes the union of the types it was matched with, widened from literals unless it is
   * {@code const} or is itself the type (as the return type {@code T} of {@code id<T>(x: T): T}); a parameter matched with nothing takes its default, else its constraint, else {@code unknown}
   * ({@code any} outside TypeScript).
   */
  private static @NotNull JSTypeSubstitutor buildSubstitutor(@NotNull JSType type,
                                                             TypeScriptTypeParameter @NotNull [] typeParameters,
                                                             @NotNull JSGenericMappings mappings,
                                                             @NotNull PsiElement function) {
    JSTypeSubstitutorImpl substitutor = new JSTypeSubstitutorImpl();
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(function, true);
    // The loop runs over the generic ids that occur in the type, not over the declared parameters,
    // so only ids the type mentions get a value.
    for (JSTypeGenericId id : getTypeIndexedData(type).getGenerics()) {
      Collection<JSType> candidates = mappings.getMapping().get(id);
      TypeScriptTypeParameter parameter = findParameter(typeParameters, id);
      JSType argument;
      if (!candidates.isEmpty()) {
        List<JSType> distinct = new ArrayList<>();
        for (JSType candidate : candidates) {
          // keepLiteral does not depend on the candidate. For id<T>(x: T): T called with 'a', the
          // type is T itself, so T becomes the literal 'a'. If the return type were T[] instead,
          // the candidate would be widened and T would become string.
          boolean keepLiteral = parameter != null && parameter.isConst() || type instanceof JSGenericParameterType && ((JSGenericParameterType)type).getGenericId().equals(id);
          JSType value = keepLiteral ? candidate : JSTypeUtils.widenLiteralTypes(candidate);
          // Candidates are compared after widening, using isEquivalentTo. Matching 1 and 2 both
          // widen to number, so only one entry is kept and T becomes number instead of a union.
          if (!containsEquivalent(distinct, value)) distinct.add(value);
        }
        // One distinct type is used as is; two or more form a union whose source is the function.
        argument = distinct.size() == 1 ? distinct.get(0) : JSCompositeTypeFactory.createUnionType(source, distinct);
      }
      else if (parameter != null) {
        argument = getDefaultArgument(parameter, source);
      }
      else {
        // An id with no candidates and no matching parameter in this function gets no entry, so it
        // stays unsubstituted in the type.
        continue;
      }
      substitutor.put(id, argument);
    }
    return substitutor;
  }

  /**
   * isEquivalentTo is used instead of equals, so two separately built but equivalent types count
   * as one; the list keeps first-seen order.
   */
  private static boolean containsEquivalent(@NotNull List<JSType> types, @NotNull JSType type) {
    for (JSType t : types) {
      if (t.isEquivalentTo(type, null, false)) return true;
    }
    return false;
  }

  /**
   * Matches by generic id and returns null when no parameter in the array has that id, which is
   * true of every id when the array is empty.
   */
  private static @Nullable TypeScriptTypeParameter findParameter(TypeScriptTypeParameter @NotNull [] parameters, @NotNull JSTypeGenericId id) {
    for (TypeScriptTypeParameter parameter : parameters) {
      if (parameter.getGenericId().equals(id)) return parameter;
    }
    return null;
  }

  /**
   * Used both by inference and by written type-argument lists. The dialect is judged from the
   * parameter element itself.
   */
  private static @NotNull JSType getDefaultArgument(@NotNull TypeScriptTypeParameter parameter, @NotNull JSTypeSource source) {
    TypeScriptType defaultType = parameter.getDefault();
    if (defaultType != null) return defaultType.getJSType();
    TypeScriptType constraint = parameter.getTypeConstraint();
    if (constraint != null) return constraint.getJSType();
    return DialectDetector.isTypeScript(parameter) ? JSUnknownType.TS_INSTANCE : JSAnyType.get(source);
  }

  /**
   * The declaration that owns the first type parameter of the type, as the function whose return type it is.
   */
  private static @Nullable PsiElement findGenericOwner(@NotNull JSType type) {
    // Only TypeScript type-parameter ids carry an owner, and any other id kind is passed over. The
    // first id with a non-null owner wins, in the order getGenerics returns them.
    for (JSTypeGenericId id : getTypeIndexedData(type).getGenerics()) {
      if (id instanceof TypeScriptTypeParameterGenericId) {
        PsiElement owner = ((TypeScriptTypeParameterGenericId)id).getOwner();
        if (owner != null) return owner;
      }
    }
    return null;
  }

  /**
   * A function item gives one entry per declared parameter, in order, and an entry may be null.
   * Any other element must be a type owner whose type unwraps to a function type; otherwise the
   * method returns null, which makes evaluate return the type unchanged. getRestIndex reads the
   * same two sources, so its index lines up with this list.
   */
  private static @Nullable List<JSType> getParameterTypes(@NotNull PsiElement function) {
    List<JSType> result = new ArrayList<>();
    if (function instanceof JSFunctionItem) {
      for (JSParameterItem parameter : ((JSFunctionItem)function).getParameters()) {
        JSType type = parameter.getSimpleType();
        // an undeclared parameter of a JavaScript function has the type of its @param
        result.add(type == null && parameter instanceof JSParameter ? JSTypeEvaluator.getJSDocParameterType((JSParameter)parameter) : type);
      }
      return result;
    }
    JSType type = function instanceof JSTypeOwner ? JSTypeUtils.unwrapType(((JSTypeOwner)function).getJSType()) : null;
    if (!(type instanceof JSFunctionType)) return null;
    for (JSParameterTypeDecorator parameter : ((JSFunctionType)type).getParameters()) {
      result.add(parameter.getSimpleType());
    }
    return result;
  }

  /**
   * Only the last parameter can count as rest. -1 is returned when it is not a rest parameter or
   * the element has no readable signature.
   */
  private static int getRestIndex(@NotNull PsiElement function) {
    if (function instanceof JSFunctionItem) {
      JSParameterItem[] parameters = ((JSFunctionItem)function).getParameters();
      if (parameters.length > 0 && parameters[parameters.length - 1].isRest()) return parameters.length - 1;
      return -1;
    }
    JSType type = function instanceof JSTypeOwner ? JSTypeUtils.unwrapType(((JSTypeOwner)function).getJSType()) : null;
    if (type instanceof JSFunctionType) {
      List<JSParameterTypeDecorator> parameters = ((JSFunctionType)type).getParameters();
      if (!parameters.isEmpty() && parameters.get(parameters.size() - 1).isRest()) return parameters.size() - 1;
    }
    return -1;
  }

  /**
   * The declarations of the type parameters, with their constraints and defaults, for the type of a generic
   * declaration.
   */
  public static @NotNull List<TypeScriptGenericDeclarationTypeImpl> buildGenericParameterDeclarations(TypeScriptTypeParameter @NotNull [] typeParameters) {
    // Constraint and default types are wrapped in lazy values, so getJSType runs only when a
    // consumer asks for them. A missing constraint or default stays null.
    List<TypeScriptGenericDeclarationTypeImpl> result = new ArrayList<>(typeParameters.length);
    for (TypeScriptTypeParameter parameter : typeParameters) {
      TypeScriptType constraint = parameter.getTypeConstraint();
      TypeScriptType defaultType = parameter.getDefault();
      result.add(new TypeScriptGenericDeclarationTypeImpl(
        parameter.getGenericId(),
        constraint == null ? null : NotNullLazyValue.lazy(constraint::getJSType),
        defaultType == null ? null : NotNullLazyValue.lazy(defaultType::getJSType),
        JSTypeSourceFactory.createTypeSource(parameter, true),
        parameter.isConst()));
    }
    return result;
  }

  /**
   * The type parameters as types, to apply a generic declaration to its own parameters.
   */
  public static @NotNull List<JSType> buildGenericParameters(TypeScriptTypeParameter @NotNull [] typeParameters) {
    // Unlike the declarations above, the constraint type is computed at once here and no default
    // is kept.
    List<JSType> result = new ArrayList<>(typeParameters.length);
    for (TypeScriptTypeParameter parameter : typeParameters) {
      TypeScriptType constraint = parameter.getTypeConstraint();
      result.add(new TypeScriptGenericParameterImpl(parameter.getGenericId(), JSTypeSourceFactory.createTypeSource(parameter, true),
                                                    constraint != null ? constraint.getJSType() : null, parameter.isConst()));
    }
    return result;
  }

  public static @NotNull JSTypeSubstitutor getSubstitutorForTypeArguments(@NotNull TypeScriptTypeParameterListOwner owner,
                                                                          @NotNull List<? extends JSType> typeArguments) {
    // The owner's declared type parameters, in order, are paired by position with the arguments.
    return getSubstitutorForTypeArguments(owner.getTypeParameters(), typeArguments);
  }

  /**
   * Maps each type parameter to its argument; a parameter without one takes its default, in which the earlier
   * parameters are already replaced.
   */
  public static @NotNull JSTypeSubstitutor getSubstitutorForTypeArguments(TypeScriptTypeParameter @NotNull [] typeParameters,
                                                                          @NotNull List<? extends JSType> typeArguments) {
    LinkedHashMap<JSTypeGenericId, JSType> map = new LinkedHashMap<>();
    JSTypeSubstitutorImpl substitutor = new JSTypeSubstitutorImpl(map);
    for (int i = 0; i < typeParameters.length; i++) {
      TypeScriptTypeParameter parameter = typeParameters[i];
      JSType argument = i < typeArguments.size() ? typeArguments.get(i) : null;
      // A null argument counts as missing, just like an index past the end of the list.
      if (argument == null) {
        argument = getDefaultArgument(parameter, JSTypeSourceFactory.createTypeSource(parameter, true));
        // The default is resolved against a copy of the entries made so far. For <A, B = A[]>
        // given only string, B becomes string[]. For <A = B, B = string> given nothing, B is not
        // yet in the copy when A's default is read, so it stays unreplaced.
        argument = JSTypeUtils.applyGenericArguments(argument, new JSTypeSubstitutorImpl(new LinkedHashMap<>(map)));
      }
      map.put(parameter.getGenericId(), argument);
    }
    return substitutor;
  }

  /**
   * The types of the type arguments as written, with the substitutor applied when one is given.
   */
  public static @NotNull List<JSType> getTypeArgumentsForDeclarations(JSTypeDeclaration @NotNull [] typeArguments,
                                                                      @Nullable JSTypeSubstitutor substitutor) {
    List<JSType> result = new ArrayList<>(typeArguments.length);
    for (JSTypeDeclaration declaration : typeArguments) {
      JSType type = declaration.getJSType();
      // A declaration with no computable type becomes any, sourced at the declaration. The result
      // therefore has exactly one entry per written argument, and positions stay aligned with the
      // type parameters.
      if (type == null) type = JSAnyType.get(declaration);
      result.add(substitutor != null ? JSTypeUtils.applyGenericArguments(type, substitutor) : type);
    }
    return result;
  }
}
