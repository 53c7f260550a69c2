package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeSignatureChooser;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSSpreadType;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSWrapperType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.psi.JSTypeIndexerKt.getTypeIndexedData;

/**
 * Operations on types that don't belong to one type class.
 */
public final class JSTypeUtils {
  /**
   * The class holds only static helpers and is not instantiated.
   */
  private JSTypeUtils() {
  }

  /**
   * Supplies a type when it is asked for, so a common type can be found without computing every candidate.
   */
  @FunctionalInterface
  public interface TypeProvider {
    @Nullable JSType getType();
  }

  // ---- transformation

  @Contract("null, _ -> null; !null, _ -> !null")
  public static JSType transformTypeHierarchySafe(@Nullable JSType type,
                                                            @NotNull Function<? super JSType, ? extends JSType> transform) {
    // A null type passes through, as the contract states; otherwise the whole hierarchy is
    // transformed.
    return type == null ? null : type.transformTypeHierarchy(transform);
  }

  public static @NotNull JSType applyGenericArguments(@NotNull JSType type, @Nullable JSTypeSubstitutor arguments) {
    // A null or empty substitutor gives back the same type object, so nothing is rebuilt.
    if (arguments == null || arguments.isEmpty()) return type;
    return type.transformTypeHierarchy(new JSApplyGenericsTransformer(arguments));
  }

  /**
   * The record of a generic declaration with the arguments of {@code genericType} put in place of its parameters.
   *
   * @param hasOuters whether parameters without an argument are kept, as outer generics still apply to them
   */
  public static @NotNull JSType applyGenericArguments(@NotNull JSRecordType record, @NotNull JSGenericTypeImpl genericType, boolean hasOuters) {
    JSType base = genericType.getType();
    // Only a resolvable base has declarations to read parameters from; otherwise the record is
    // returned unsubstituted.
    if (!(base instanceof JSResolvableType)) return record;
    // Each merged declaration (interface Array<T> of several lib files) has its own parameters.
    Collection<TypeScriptTypeParameterListOwner> owners =
      ((JSResolvableType)base).resolveType().getDeclarationsOfType(TypeScriptTypeParameterListOwner.class);
    if (owners.isEmpty()) return record;
    List<JSType> arguments = genericType.getArguments();
    LinkedHashMap<JSTypeGenericId, JSType> map = new LinkedHashMap<>();
    for (TypeScriptTypeParameterListOwner owner : owners) {
      TypeScriptTypeParameter[] parameters = owner.getTypeParameters();
      // Every owner is matched against the same argument list from index 0, because each merged
      // declaration lists its own parameters.
      for (int i = 0; i < parameters.length; i++) {
        // Arguments are matched to parameters by position. A parameter past the written arguments
        // falls back to its default, so Map<number> against Map<K, V = string> gives K = number
        // and V = string.
        JSType argument = i < arguments.size() ? arguments.get(i) : null;
        if (argument == null && parameters[i].getDefault() != null) argument = parameters[i].getDefault().getJSType();
        // With no argument and no default, the parameter becomes any, unless outer generics apply.
        // In that case it stays out of the map so the outer substitution can still reach it.
        if (argument == null && !hasOuters) argument = JSAnyType.get(genericType.getSource());
        // A generic id met in several owners keeps the value from the last of them.
        if (argument != null) map.put(parameters[i].getGenericId(), argument);
      }
    }
    // An empty map produces an empty substitutor, which the overload above treats as nothing to
    // apply.
    return applyGenericArguments(record, new com.intellij.lang.javascript.psi.resolve.generic.JSTypeSubstitutorImpl(map));
  }

  /**
   * The type of a generic declaration applied to its own parameters.
   */
  public static @NotNull JSType createNotSubstitutedGenericType(@NotNull TypeScriptTypeParameterListOwner owner, @Nullable JSType type) {
    // Without a type there is nothing to parameterize, so any tied to the owner is returned.
    if (type == null) return JSAnyType.get(owner);
    TypeScriptTypeParameter[] parameters = owner.getTypeParameters();
    // A declaration without parameters gives the type itself, not a generic wrapper around it.
    if (parameters.length == 0) return type;
    List<JSType> arguments = new ArrayList<>(parameters.length);
    for (TypeScriptTypeParameter parameter : parameters) {
      JSType constraint = parameter.getTypeConstraint() != null ? parameter.getTypeConstraint().getJSType() : null;
      // Each argument is the parameter itself, with its id, constraint and const flag, so class
      // Box<T extends string> gives Box<T> with T bounded by string.
      arguments.add(new TypeScriptGenericParameterImpl(parameter.getGenericId(), type.getSource(), constraint, parameter.isConst()));
    }
    return new JSGenericTypeImpl(type.getSource(), type, arguments);
  }

  public static @Nullable List<JSType> getGenericTypeArguments(@Nullable JSType type) {
    // An array T[] counts as generic with the single argument T. Any other type gives null, not an
    // empty list.
    if (type instanceof JSGenericTypeImpl) return ((JSGenericTypeImpl)type).getArguments();
    if (type instanceof JSArrayType) return List.of(((JSArrayType)type).getType());
    return null;
  }

  public static boolean hasForeignGenericParameter(@Nullable JSType type) {
    // Counts every generic id recorded in the type's indexed data; the overload below can leave
    // some out.
    return type != null && !getTypeIndexedData(type).getGenerics().isEmpty();
  }

  /**
   * Whether the type refers to generic parameters other than the given ones that it doesn't declare itself.
   */
  public static boolean hasForeignGenericParameter(@Nullable JSType type, @NotNull Set<JSTypeGenericId> ownIds) {
    return hasSignificantGenericParameter(type, ownIds);
  }

  /**
   * Whether the type refers to generic parameters that it doesn't declare itself, other than the ignored ones.
   */
  public static boolean hasSignificantGenericParameter(@Nullable JSType type, @NotNull Set<JSTypeGenericId> ignored) {
    if (type == null) return false;
    // Returns true at the first id outside the ignored set; a null type, or one with no recorded
    // ids, gives false.
    for (JSTypeGenericId id : getTypeIndexedData(type).getGenerics()) {
      if (!ignored.contains(id)) return true;
    }
    return false;
  }

  public static @NotNull JSType copyWithStrict(@NotNull JSType type, boolean isStrict) {
    return type.copyWithStrict(isStrict);
  }

  public static @NotNull JSType copyWithStrictRecursive(@NotNull JSType type, boolean isStrict) {
    // Unlike copyWithStrict, this sets the flag on every nested type as well as the outer one.
    return type.transformTypeHierarchy(t -> t.copyWithStrict(isStrict));
  }

  public static @NotNull JSType widenLiteralTypes(@NotNull JSType type) {
    // Literals nested anywhere in the hierarchy are widened, not only a literal at the top.
    return type.transformTypeHierarchy(t -> t instanceof JSLiteralType ? ((JSLiteralType)t).widen(false) : t);
  }

  // ---- kinds

  @Contract("null -> null; !null -> !null")
  public static @Nullable JSType unwrapType(@Nullable JSType type) {
    // Peels off nested wrappers down to the innermost type. A wrapper that reports itself as its
    // original ends the loop, which would otherwise never finish.
    while (type instanceof JSWrapperType) {
      JSType original = ((JSWrapperType)type).getOriginalType();
      if (original == type) break;
      type = original;
    }
    return type;
  }

  public static boolean isNullOrUndefinedType(@Nullable JSType type) {
    // void counts as nullish along with null and undefined.
    return type instanceof JSNullType || type instanceof JSUndefinedType || type instanceof JSVoidType;
  }

  public static boolean isAnyType(@Nullable JSType type) {
    type = unwrapType(type);
    // A union can also count as any as a whole.
    return type instanceof JSAnyType || type instanceof JSUnionType && ((JSUnionType)type).isAnyType();
  }

  public static boolean isEnumLiteral(@Nullable JSType type) {
    // A resolvable type is resolved only when it is a TypeScript type.
    return type instanceof TypeScriptEnumLiteralType<?> ||
           type instanceof JSResolvableType && type.isTypeScript() && ((JSResolvableType)type).resolveType().isEnumLiteral();
  }

  public static boolean isLiteralOrCompositeWithLiteralType(@Nullable JSType type) {
    // Only direct members are checked, so a literal nested deeper inside a member is not found.
    if (type instanceof JSLiteralType) return true;
    if (type instanceof JSUnionOrIntersectionType) {
      for (JSType member : ((JSUnionOrIntersectionType)type).getTypes()) {
        if (member instanceof JSLiteralType) return true;
      }
    }
    return false;
  }

  public static boolean isInstanceOrPrototype(@Nullable JSType type) {
    // Anything but STATIC counts, and null gives false.
    return type != null && type.getTypeContext() != JSTypeContext.STATIC;
  }

  public static boolean isLocalOrFromSource(@Nullable JSNamespace namespace) {
    return namespace != null && (namespace.isLocal() || namespace.getSourceElement() != null);
  }

  /**
   * Whether the type text must be put in parentheses where it is a part of another type text.
   */
  public static boolean isNeedWrapTypeForSerialization(@Nullable JSType type) {
    // A union or function type inside an array type, for example, needs parentheses: (A | B)[] is
    // not A | B[].
    return type instanceof JSUnionOrIntersectionType || type instanceof JSFunctionType;
  }

  @SuppressWarnings("deprecation")
  public static @NotNull JSContext combineJSContexts(@NotNull JSContext first, @NotNull JSContext second) {
    // UNKNOWN gives way to the other context, and STATIC wins over INSTANCE. For example,
    // (INSTANCE, STATIC) gives STATIC and (UNKNOWN, UNKNOWN) gives UNKNOWN.
    if (first == JSContext.UNKNOWN) return second;
    if (second == JSContext.UNKNOWN) return first;
    return first == JSContext.STATIC || second == JSContext.STATIC ? JSContext.STATIC : JSContext.INSTANCE;
  }

  // ---- parts

  public static @NotNull JSType removeNullableComponents(@NotNull JSType type) {
    // Only a top-level union is filtered; a bare null or undefined type comes back unchanged.
    if (!(type instanceof JSUnionType)) return type;
    List<JSType> kept = new ArrayList<>();
    for (JSType member : ((JSUnionType)type).getTypes()) {
      if (!isNullOrUndefinedType(member)) kept.add(member);
    }
    // The original type is kept when nothing was removed, or when every member is nullish, so null
    // | undefined never becomes an empty union.
    if (kept.size() == ((JSUnionType)type).getTypes().size() || kept.isEmpty()) return type;
    return JSCompositeTypeFactory.createUnionType(type.getSource(), kept);
  }

  /**
   * The type of the elements got by an index: of an array, a tuple, a string, or what a number index signature gives.
   */
  public static @Nullable JSType getIndexableComponentType(@Nullable JSType type) {
    type = unwrapType(type);
    if (type == null) return null;
    if (type instanceof JSArrayType) return ((JSArrayType)type).getType();
    if (type instanceof JSTupleType) {
      List<JSType> members = new ArrayList<>();
      for (JSType member : ((JSTupleType)type).getTypes()) {
        // A spread member adds its component type rather than the spread itself; the union covers
        // every position.
        members.add(member instanceof JSSpreadType ? ((JSSpreadType)member).getComponentType() : member);
      }
      return JSCompositeTypeFactory.createUnionType(type.getSource(), members);
    }
    if (type instanceof JSGenericTypeImpl && JSArrayType.isGenericArray((JSGenericTypeImpl)type)) {
      List<JSType> arguments = ((JSGenericTypeImpl)type).getArguments();
      // A generic array must have exactly one argument; any other count gives null.
      return arguments.size() == 1 ? arguments.get(0) : null;
    }
    // Indexing a string gives a string.
    if (type instanceof JSStringType) return JSNamedTypeFactory.createStringPrimitiveType(type.getSource());
    // Any other type falls back to the number index signature of its record; with no such
    // signature the result is null.
    JSRecordType.IndexSignature indexer = type.asRecordType().findIndexer(JSRecordType.IndexSignatureKind.NUMBER);
    return indexer != null ? indexer.getMemberType() : null;
  }

  /**
   * The type of the elements a {@code for..of} loop over the type gets: the first type argument of a known iterable or
   * iterator, an indexed element, or else the component of what the type's {@code [Symbol.iterator]()} returns.
   */
  public static @Nullable JSType getIterableComponentType(@Nullable JSType type) {
    return getIterableComponentType(type, true);
  }

  private static @Nullable JSType getIterableComponentType(@Nullable JSType type, boolean viaIterator) {
    type = unwrapType(type);
    if (type instanceof JSGenericTypeImpl generic) {
      // The name is taken as written (resolve false), so an alias of one of these names doesn't
      // match.
      String name = getQualifiedNameMatchingType(generic.getType(), false);
      if (!generic.getArguments().isEmpty() &&
          ("Iterable".equals(name) || "IterableIterator".equals(name) || "Set".equals(name) || "ReadonlySet".equals(name) ||
           "Iterator".equals(name) || "Generator".equals(name) || "IteratorObject".equals(name) || "MapIterator".equals(name) ||
           "SetIterator".equals(name) || "ArrayIterator".equals(name))) {
        // Only the first argument is the element type; Generator<T, TReturn, TNext> gives T. Map
        // is not in the list, so it goes through indexing or the iterator.
        return generic.getArguments().get(0);
      }
    }
    JSType component = getIndexableComponentType(type);
    // When indexing finds nothing, a second iterator step is not taken, so the recursion below
    // stops after one level.
    if (component != null || !viaIterator || type == null) return component;
    JSRecordType.PropertySignature iterator = type.asRecordType().findPropertySignature("[Symbol.iterator]");
    // what a method with a body returns, as a generator's Generator<T, TReturn, TNext>, is known once substituted
    JSType returned = iterator != null ? getReturnType(iterator.getJSType(), null) : null;
    return returned != null ? getIterableComponentType(returned.substitute(), false) : null;
  }

  /**
   * Only one level is unwrapped: Promise<Promise<T>> gives Promise<T>. Any other name or argument
   * count gives null.
   */
  public static @Nullable JSType getPromiseComponentTypeOrNull(@Nullable JSType type) {
    type = unwrapType(type);
    if (!(type instanceof JSGenericTypeImpl generic)) return null;
    String name = getQualifiedNameMatchingType(generic.getType(), false);
    if (("Promise".equals(name) || "PromiseLike".equals(name)) && generic.getArguments().size() == 1) {
      return generic.getArguments().get(0);
    }
    return null;
  }

  /**
   * The qualified name the type stands for: of a named type, or of the declaration of a generic or array type.
   *
   * @param resolve whether the name is the one the type resolves to rather than the one it is written with
   */
  public static @Nullable String getQualifiedNameMatchingType(@Nullable JSType type, boolean resolve) {
    type = unwrapType(type);
    if (type instanceof JSGenericTypeImpl) return getQualifiedNameMatchingType(((JSGenericTypeImpl)type).getType(), resolve);
    // An array reports Array or ReadonlyArray even when it is written as T[].
    if (type instanceof JSArrayType) return ((JSArrayType)type).isReadonly() ? "ReadonlyArray" : "Array";
    if (type instanceof JSPrimitiveType && !((JSPrimitiveType)type).isPrimitive()) return ((JSPrimitiveType)type).getClassTypeText();
    if (type instanceof JSNamedType) {
      // The resolved text is used only for TypeScript resolvable types and only when it is not
      // empty; otherwise the written name is returned.
      if (resolve && type instanceof JSResolvableType && type.isTypeScript()) {
        String resolved = ((JSResolvableType)type).resolveType().getResolvedTypeText();
        if (!resolved.isEmpty()) return resolved;
      }
      JSQualifiedName name = ((JSNamedType)type).getQualifiedName();
      return name.getQualifiedName();
    }
    return null;
  }

  /**
   * The type a value of the type is seen with once assigned: its literals widened, so "s" gives string.
   */
  public static @NotNull JSType getApparentType(@NotNull JSType type) {
    return widenLiteralTypes(type);
  }

  /**
   * The type a value of the type has where the element is: its evaluable parts expanded there.
   */
  public static @Nullable JSType getValuableType(@Nullable JSType type, @Nullable PsiElement context) {
    // A null type gives null, whatever the context.
    if (type == null) return null;
    return type.substitute(context);
  }

  public static @Nullable JSType getTypeOfElement(@Nullable PsiElement element) {
    return element instanceof JSTypeOwner ? ((JSTypeOwner)element).getJSType() : null;
  }

  /**
   * A common type of the two for the dialect: their union.
   */
  public static @Nullable JSType getCommonType(@Nullable JSType type1, @Nullable JSType type2,
                                               @Nullable DialectOptionHolder holder, boolean allowResolve) {
    if (type1 == null) return type2;
    if (type2 == null) return type1;
    // Equivalent types give type1 itself, so no union is built.
    if (type1.isEquivalentTo(type2, null, allowResolve)) return type1;
    return JSCompositeTypeFactory.getCommonType(type1, type2, type1.getSource(), allowResolve);
  }

  public static @Nullable JSType getCommonType(@NotNull Collection<? extends TypeProvider> providers,
                                               @Nullable PsiElement context, boolean allowResolve) {
    // Every provider is asked in order and null answers are dropped. With none left the result is
    // null; otherwise the source comes from the first non-null type.
    List<JSType> types = new ArrayList<>();
    for (TypeProvider provider : providers) {
      JSType type = provider.getType();
      if (type != null) types.add(type);
    }
    if (types.isEmpty()) return null;
    return JSCompositeTypeFactory.getCommonType(types, types.get(0).getSource(), allowResolve);
  }

  // ---- functions

  /**
   * The function types of a type: the type itself, the members of a union, or the call (or construct) signatures of
   * its record.
   */
  public static @NotNull Stream<JSType> getFunctionType(@Nullable JSType type, boolean allowResolve, @Nullable PsiElement context) {
    type = unwrapType(type);
    if (type == null) return Stream.empty();
    if (type instanceof JSFunctionType) return Stream.of(type);
    if (type instanceof JSUnionType) {
      // Unions are flattened recursively, so nested unions add all their function members.
      return ((JSUnionType)type).getTypes().stream().flatMap(t -> getFunctionType(t, allowResolve, context));
    }
    // Any other type, an intersection included, reaches its signatures only through its record,
    // and only when resolving is allowed.
    if (!allowResolve) return Stream.empty();
    List<JSType> result = new ArrayList<>();
    // Call and construct signatures are both included.
    for (JSRecordType.CallSignature signature : type.asRecordType().getCallSignatures()) {
      result.add(signature.getFunctionType());
    }
    return result.stream();
  }

  public static boolean hasFunctionType(@Nullable JSType type, boolean allowResolve, @Nullable PsiElement context) {
    return getFunctionType(type, allowResolve, context).findAny().isPresent();
  }

  /**
   * The type a call of the type gives, with the type arguments of the call item, written or inferred from its arguments.
   */
  public static @Nullable JSType getReturnType(@Nullable JSType type, @Nullable JSCallItem callItem) {
    // Generics are evaluated only with a call item; without one, the declared return type is
    // returned as it is.
    JSType returnType = getSignatureReturnType(unwrapType(type), callItem);
    return returnType == null || callItem == null ? returnType : JSGenericTypesEvaluator.getEvaluator(callItem.getPsiContext())
      .evaluateGenerics(returnType, callItem, null, JSGenericTypesEvaluator.DEFAULT_CONTEXT);
  }

  private static @Nullable JSType getSignatureReturnType(@Nullable JSType type, @Nullable JSCallItem callItem) {
    if (type instanceof JSFunctionType) return ((JSFunctionType)type).getReturnType();
    if (type == null) return null;
    // `new` goes to a construct signature, a call to a call signature; of several, to the one the call's arguments fit
    boolean isNew = callItem != null && callItem.isNewExpression();
    // Only signatures of the call's kind are considered; with no call item only plain call
    // signatures remain.
    List<JSRecordType.CallSignature> signatures = ContainerUtil.filter(type.asRecordType().getCallSignatures(), s -> s.hasNew() == isNew);
    // The chooser runs only when there are several candidates and a call-like element. Signatures
    // whose source item isn't a JSFunctionItem are not offered to it.
    JSFunctionItem chosen = signatures.size() > 1 && callItem != null && callItem.getPsiContext() instanceof JSCallLikeExpression call
      ? new JSTypeSignatureChooser(call).chooseOverloadFunction(ContainerUtil.mapNotNull(
          signatures, s -> ObjectUtils.tryCast(s.getFunctionType().getSourceFunctionItem(), JSFunctionItem.class)), false)
      : null;
    for (JSRecordType.CallSignature signature : signatures) {
      // With no choice, the first matching signature wins. A choice matching none of them gives
      // null.
      if (chosen == null || signature.getFunctionType().getSourceFunctionItem() == chosen) return signature.getFunctionType().getReturnType();
    }
    return null;
  }

  /**
   * The type {@code new} on the type gives, or what a call gives when it has no construct signature.
   */
  public static @Nullable JSType getNewOrReturnType(@NotNull JSType type) {
    // A function type is not searched for construct signatures; it goes straight to its return
    // type.
    JSRecordType record = type instanceof JSFunctionType ? null : type.asRecordType();
    if (record != null) {
      for (JSRecordType.CallSignature signature : record.getCallSignatures()) {
        if (signature.hasNew()) return signature.getFunctionType().getReturnType();
      }
    }
    // Without a construct signature, the first plain call signature's return type is used.
    return getReturnType(type, null);
  }

  /**
   * The name of the global interface the members of functions come from.
   */
  public static @NotNull String getFunctionTypeName(@Nullable PsiFile file, boolean hasConstructSignature) {
    return hasConstructSignature ? "NewableFunction" : "Function";
  }

  // ---- processing

  /**
   * Passes the members of a composite type, or the record of another type, to the processor.
   */
  public static void processExpandedType(@NotNull JSTypeProcessor processor, @NotNull JSType type, @NotNull JSEvaluateContext context) {
    if (type instanceof JSUnionOrIntersectionType) {
      for (JSType member : ((JSUnionOrIntersectionType)type).getTypes()) {
        // Only direct members are passed; a nested composite reaches the processor whole.
        processor.process(member, context);
      }
      return;
    }
    JSRecordType record = type.asRecordType();
    // A type that is its own record passes nothing to the processor.
    if (record != type) processor.process(record, context);
  }

  /**
   * Passes the type, or its parts, to the processor until it returns false.
   *
   * @param substitute          whether evaluable types are expanded first
   * @param expandUnions        whether the members of unions are passed instead of the unions
   * @param expandIntersections whether the members of intersections are passed instead of the intersections
   */
  public static boolean processExpandedType(@NotNull Processor<? super JSType> processor, @Nullable JSType type,
                                            boolean substitute, boolean expandUnions, boolean expandIntersections) {
    if (type == null) return true;
    // Only the top type is substituted; members are walked with substitute false.
    if (substitute) type = type.substitute();
    // The members of the chosen kinds are walked recursively, so with both flags a union of
    // intersections yields their leaves.
    if (expandUnions && type instanceof JSUnionType || expandIntersections && type instanceof JSIntersectionType) {
      for (JSType member : ((JSUnionOrIntersectionType)type).getTypes()) {
        // A false from the processor stops the whole walk and is passed up.
        if (!processExpandedType(processor, member, false, expandUnions, expandIntersections)) return false;
      }
      return true;
    }
    return processor.process(type);
  }

  // ---- text

  public static @NotNull String serializeType(@Nullable JSType type) {
    StringBuilder builder = new StringBuilder();
    // This serializer takes null types as well.
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(type, builder);
    return builder.toString();
  }

  /**
   * The text of the value generated code initializes a variable of the type with.
   */
  public static @NotNull String defaultValueOfType(@Nullable JSType type) {
    // Types outside JSTypeBaseImpl give the text "null".
    return type instanceof JSTypeBaseImpl ? ((JSTypeBaseImpl)type).getDefaultValue() : "null";
  }

  /**
   * What cached values computed from types depend on.
   */
  public static @NotNull Object getTypeInvalidationDependency() {
    // Any PSI change invalidates caches that depend on this.
    return PsiModificationTracker.MODIFICATION_COUNT;
  }
}
