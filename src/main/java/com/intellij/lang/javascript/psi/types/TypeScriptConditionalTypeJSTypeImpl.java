/*
 * Models a TypeScript conditional type `Checked extends Test ? IfTrue : IfFalse` as four component
 * types and picks a branch when it is substituted. Substitution first tries to spread the
 * conditional over a union checked type (distributeType), then handles the any-typed cases, then
 * runs a two-way assignability pre-check before checkTestType binds `infer` ids and makes the
 * final choice. The infer ids of the test type are collected once at construction and shared by
 * substitution, type text and getGenericIds. copyTypeHierarchy rebuilds the type under a transform
 * and can itself distribute a union argument. serialize and the reading constructor handle the
 * four components in one fixed order.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.IndexedData;
import com.intellij.lang.javascript.psi.JSApplyGenericsTransformer;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSRecursiveTypeTransformer;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.generic.JSTypeSubstitutorImpl;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.MultiMap;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.psi.JSTypeIndexerKt.getTypeIndexedData;
import static com.intellij.lang.javascript.psi.JSTypeIndexerKt.isSimpleType;
import static com.intellij.lang.javascript.psi.JSTypeUtils.hasForeignGenericParameter;
import static com.intellij.lang.javascript.psi.JSTypeUtils.transformTypeHierarchySafe;
import static com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator.DEFAULT_CONTEXT;
import static com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluatorBase.matchGenericTypes;
import static com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory.createConditionalType;
import static com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory.isSimpleDistributedConditional;
import static com.intellij.lang.javascript.psi.types.JSTypeComparingContextService.createProcessingContextWithCache;
import static com.intellij.openapi.util.NotNullLazyValue.atomicLazy;
import static com.intellij.util.ObjectUtils.tryCast;
import static java.util.Collections.emptyList;

public class TypeScriptConditionalTypeJSTypeImpl extends JSTypeBaseImpl
  implements JSEvaluableType, JSTypeWithIncompleteSubstitution, JSDistributedType, JSTypeWithGenericParameters {

  /**
   * Components of these classes are wrapped in parentheses when printed as test or branch type, so
   * a union test type prints as `T extends (A | B) ? X : Y`.
   */
  private static final Class[] TO_PARENTHESIZE =
    {JSUnionOrIntersectionType.class, JSFunctionTypeImpl.class, TypeScriptConditionalTypeJSTypeImpl.class};

  @NotNull
  private final JSType myCheckedType;
  @NotNull
  private final JSType myTestType;
  @NotNull
  private final JSType myTypeIfTrue;
  @NotNull
  private final JSType myTypeIfFalse;
  @NotNull
  private final Set<JSTypeGenericId> myOwnGenericIds;
  /**
   * Computed on first use and then reused: true when the checked type has a foreign generic
   * parameter and is not one of the kinds that allowedForSubstitutionWithForeignGenerics accepts.
   * When true, substituteImpl leaves the conditional unevaluated and substituteCompletely takes
   * its cached path.
   */
  private final NotNullLazyValue<Boolean> myDeferBecauseOfForeignGenericsInChecked = atomicLazy(
    () -> hasForeignGenericParameter(getCheckedType()) && !allowedForSubstitutionWithForeignGenerics(getCheckedType()));

  /**
   * Checked types of these kinds may be evaluated even with foreign generics inside them; a
   * generic type qualifies only when its base is a TypeScript interface or class, as judged by
   * isTSInterfaceOrClass.
   */
  private static boolean allowedForSubstitutionWithForeignGenerics(JSType checkedType) {
    return checkedType instanceof JSFunctionType || checkedType instanceof JSRecordType || checkedType instanceof JSAliasTypeImpl ||
           checkedType instanceof JSGenericTypeImpl && isTSInterfaceOrClass((JSGenericTypeImpl)checkedType);
  }

  /**
   * Only a resolvable base is inspected. It counts when resolution reports an interface, or when
   * it yields exactly one declaration and that declaration is a TypeScript class; two declarations
   * fail even if one of them is a class.
   */
  private static boolean isTSInterfaceOrClass(JSGenericTypeImpl genericType) {
    JSType jsType = genericType.getType();
    if (jsType instanceof JSResolvableType) {
      JSResolvedTypeInfo resolvedTypeInfo = ((JSResolvableType)jsType).resolveType();
      if (resolvedTypeInfo.isInterface()) return true;
      Collection<? extends PsiElement> declarations = resolvedTypeInfo.getDeclarations();
      if (declarations.size() == 1 && declarations.iterator().next() instanceof TypeScriptClass) return true;
    }
    return false;
  }

  @ApiStatus.Internal
  public TypeScriptConditionalTypeJSTypeImpl(@NotNull JSTypeSource source,
                                             @NotNull JSType checkedType,
                                             @NotNull JSType testType,
                                             @NotNull JSType typeIfTrue,
                                             @NotNull JSType typeIfFalse) {
    super(source);
    myCheckedType = checkedType;
    myTestType = testType;
    myTypeIfTrue = typeIfTrue;
    myTypeIfFalse = typeIfFalse;
    // Only infer ids found in the test type become own generic ids. The set is wrapped as
    // unmodifiable because getGenericIds hands it out as is.
    myOwnGenericIds = Collections.unmodifiableSet(calcOwnGenericParameters(myTestType));
  }

  /**
   * Reads the components in the order serialize writes them: checked, test, true branch, false
   * branch. Changing one order without the other breaks round-tripping.
   */
  TypeScriptConditionalTypeJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myCheckedType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myTestType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myTypeIfTrue = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myTypeIfFalse = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myOwnGenericIds = Collections.unmodifiableSet(calcOwnGenericParameters(myTestType));
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myCheckedType, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myTestType, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myTypeIfTrue, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myTypeIfFalse, outputStream);
  }

  @NotNull
  public JSType getCheckedType() {
    return myCheckedType;
  }

  @NotNull
  public JSType getTestType() {
    return myTestType;
  }

  @NotNull
  public JSType getTypeIfTrue() {
    return myTypeIfTrue;
  }

  @NotNull
  public JSType getTypeIfFalse() {
    return myTypeIfFalse;
  }

  @Override
  public @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // A deferred conditional is returned unchanged, so its branch is not chosen while foreign
    // generics in the checked type are still open.
    if (myDeferBecauseOfForeignGenericsInChecked.getValue() == Boolean.TRUE) {
      return this;
    }
    return substituteInternal(context);
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    if (myDeferBecauseOfForeignGenericsInChecked.getValue() == Boolean.TRUE) {
      JSType resolveCachedType = getResolveCachedType(() -> {
        JSType result = substituteInternal(new JSTypeSubstitutionContextImpl());
        return result == this || result == null ? this : result.substitute();
      }, SUBSTITUTE_COMPLETE);
      assert resolveCachedType != null;
      return resolveCachedType;
    }
    JSType type = substitute();
    assert type != null;
    return type;
  }

  private @Nullable JSType substituteInternal(@NotNull JSTypeSubstitutionContext context) {
    // Steps run in a fixed order: distribution over a union, test-type shortcuts, checked-type
    // shortcuts, the deferred fallback, then the assignability check. Null is returned whenever
    // nested substitution of the test or checked type fails.
    JSType distributedType = distributeType(context);
    if (distributedType != this) return distributedType;
    // A test type that allows widening is copied with widening switched off before it is
    // substituted.
    JSType testType = myTestType instanceof JSTypeWithWidening typeWithWidening && typeWithWidening.allowWidening()
                      ? typeWithWidening.copyWithAllowWidening(false) : myTestType;
    testType = context.substituteNested(testType);
    if (testType == null) return null;
    // An any test type matches every checked type, so the true branch is returned without looking
    // at the checked type.
    if (testType instanceof JSAnyType) return myTypeIfTrue;
    JSType checkedType = context.substituteNested(myCheckedType);
    if (checkedType == null) return null;
    if (checkedType instanceof JSAnyType && testType instanceof JSTemplateLiteralType) {
      return JSNamedTypeFactory.createNeverType(getSource());
    }
    // Any (but not unknown) as checked type yields both branches: `any extends string ? 1 : 2`
    // becomes `1 | 2`. Unknown is not caught here and falls through to the ordinary comparison.
    if (checkedType instanceof JSAnyType && !(checkedType instanceof JSUnknownType)) {
      return JSCompositeTypeFactory.createUnionType(getSource(), myTypeIfTrue, myTypeIfFalse);
    }
    // In the shown code this is reached only from substituteCompletely, since substituteImpl
    // returns early on the same flag. The result is `(IfTrue & Test) | IfFalse`, built from the
    // unsubstituted test type.
    if (myDeferBecauseOfForeignGenericsInChecked.getValue()) {
      return JSCompositeTypeFactory.createUnionType(
        getSource(),
        JSCompositeTypeFactory.createIntersectionType(Arrays.asList(myTypeIfTrue, myTestType), getSource()),
        myTypeIfFalse
      );
    }
    // Foreign generics are instantiated only for this pre-check; the uninstantiated checkedType
    // and testType are what checkTestType receives.
    JSRecursiveTypeTransformer transformer = TypeScriptTypeRelations.instantiationTransformer(false);
    JSType checkedSubstituted = hasForeignGenericParameter(checkedType) ? checkedType.transformTypeHierarchy(transformer) : checkedType;
    JSType testSubstituted = hasForeignGenericParameter(testType) ? testType.transformTypeHierarchy(transformer) : testType;
    ProcessingContext processingContext = createProcessingContextWithCache(getSourceElement());
    // If neither side is assignable to the other, the false branch is chosen at once. A test type
    // that still holds foreign generics beyond its own infer ids keeps the conditional unresolved.
    if (testSubstituted.isDirectlyAssignableType(checkedSubstituted, processingContext)
        || checkedSubstituted.isDirectlyAssignableType(testSubstituted, processingContext)) {
      if (hasForeignGenericParameter(testType, myOwnGenericIds)) {
        return this;
      }
      return checkTestType(testType, checkedType, processingContext);
    }
    return myTypeIfFalse;
  }

  @NotNull
  private JSType checkTestType(@NotNull JSType testType, @NotNull JSType checkedType, @NotNull ProcessingContext processingContext) {
    Supplier<JSType> typeIfTrue = () -> myTypeIfTrue;
    if (!myOwnGenericIds.isEmpty()) {
      final JSGenericMappings genericArguments = new JSGenericMappings();
      ProcessingContext matchingContext = createProcessingContextWithCache(getSourceElement());
      // Seeded with FALSE so that a TRUE value after matching means the matcher passed through a
      // contravariant position, which selects intersection in intersectGenerics.
      matchingContext.put(JSGenericTypesEvaluator.ourHadContravariantGenerics, Boolean.FALSE);

      // Restricts matching to this conditional's own infer ids; other generic parameters in the
      // test type are not bound here.
      Predicate<JSType> predicate = el -> el instanceof JSGenericParameterType &&
                                          myOwnGenericIds.contains(((JSGenericParameterType)el).getGenericId());
      matchGenericTypes(genericArguments, matchingContext, checkedType, testType,
                        new JSGenericTypesEvaluator.GenericEvaluationContext(DEFAULT_CONTEXT, predicate));

      final MultiMap<JSTypeGenericId, JSType> mapping = genericArguments.getMapping();
      // Ids reported as possibly never but given no candidate are bound to never, so they do not
      // remain unbound when arguments are applied.
      for (JSTypeGenericId genericId : genericArguments.getMappingsPossiblyNever()) {
        if (!mapping.containsKey(genericId)) {
          mapping.putValue(genericId, JSNamedTypeFactory.createNeverType(getSource()));
        }
      }

      // Several candidates for one infer id are combined. They are intersected when contravariant
      // positions were seen and joined into a union otherwise. Each is bound as it expands here, so a
      // union drops undefined and null where strictNullChecks is off.
      final JSTypeSubstitutor finalGenerics =
        intersectGenerics(mapping, matchingContext.get(JSGenericTypesEvaluator.ourHadContravariantGenerics) == Boolean.TRUE)
          .transformValues(type -> type.substitute(processingContext));

      // Binding the test type lets the final check compare against concrete types: if matching
      // binds U to string in `Promise<infer U>`, the test becomes `Promise<string>`. A result that
      // still has foreign generics leaves the conditional unresolved.
      testType = JSTypeUtils.applyGenericArguments(testType, finalGenerics);
      if (hasForeignGenericParameter(testType)) {
        return this;
      }
      typeIfTrue = () -> JSTypeUtils.applyGenericArguments(myTypeIfTrue, finalGenerics);
    }
    // The checked type is tested against the bound test type here, not the pre-instantiated form
    // used by the caller's pre-check.
    return testType.isDirectlyAssignableType(checkedType, processingContext) ? typeIfTrue.get() : myTypeIfFalse;
  }

  private @NotNull JSTypeSubstitutor intersectGenerics(@NotNull MultiMap<JSTypeGenericId, JSType> arguments,
                                                       boolean hadContravariantGenerics) {
    JSTypeSubstitutorImpl result = new JSTypeSubstitutorImpl();
    for (Map.Entry<JSTypeGenericId, Collection<JSType>> entry : arguments.entrySet()) {
      List<JSType> types = StreamEx.of(entry.getValue()).nonNull().toList();
      if (types.size() == 1) {
        result.put(entry.getKey(), types.get(0));
      }
      else {
        JSType type =
          hadContravariantGenerics
          ? JSCompositeTypeFactory.createIntersectionType(types, getSource())
          : JSCompositeTypeFactory.createUnionType(getSource(), types);
        result.put(entry.getKey(), JSCompositeTypeFactory.optimizeTypeIfComposite(type));
      }
    }
    return result;
  }

  /**
   * Only JSInferTypeId entries from the test type's indexed generics are kept; ordinary type
   * parameters are not this conditional's own ids.
   */
  private static @NotNull Set<? extends JSTypeGenericId> calcOwnGenericParameters(@NotNull JSType testType) {
    IndexedData data = getTypeIndexedData(testType);
    return StreamEx.of(data.getGenerics()).select(JSInferTypeId.class).toSet();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSType substitute = substitute(processingContext);
    if (substitute != this) {
      return substitute.isDirectlyAssignableType(elementType, processingContext);
    }

    if (elementType instanceof TypeScriptConditionalTypeJSTypeImpl) {
      TypeScriptConditionalTypeJSTypeImpl targetType = (TypeScriptConditionalTypeJSTypeImpl)elementType;
      JSType sourceExtends = getTestType();
      JSType targetExtends = targetType.getTestType();
      // Two conditionals are compared branch by branch when their test types are equivalent and
      // their checked types are assignable in either direction.
      if (sourceExtends.isEquivalentTo(targetExtends, processingContext) &&
          (getCheckedType().isDirectlyAssignableType(targetType.getCheckedType(), processingContext)
           ||
           targetType.getCheckedType().isDirectlyAssignableType(getCheckedType(), processingContext))) {
        // Both branch pairs must match after instantiation, true with true and false with false.
        return instantiate(getTypeIfTrue()).isDirectlyAssignableType(instantiate(targetType.getTypeIfTrue()), processingContext) &&
               instantiate(getTypeIfFalse()).isDirectlyAssignableType(instantiate(targetType.getTypeIfFalse()), processingContext);
      }
    }

    // The element type chooses the branch by fitting the test type: with test `string`, an element
    // `"a"` is checked against the true branch, and an element `1` against the false one.
    if (myTestType.isDirectlyAssignableType(elementType, processingContext)) {
      return myTypeIfTrue.isDirectlyAssignableType(elementType, processingContext);
    }
    return myTypeIfFalse.isDirectlyAssignableType(elementType, processingContext);
  }

  /**
   * Instantiates generic parameters with instantiationTransformer(true), as used for the branch
   * comparison above.
   */
  private static @NotNull JSType instantiate(@NotNull JSType initialType) {
    JSType type = initialType.transformTypeHierarchy(TypeScriptTypeRelations.instantiationTransformer(true));
    assert type != null;
    return type;
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType newChecked = transformTypeHierarchySafe(myCheckedType, childTransform);
    // Distribution is tried only when an apply-generics transform turns the checked type into a
    // new union and the source is marked as a simple distributed conditional; a null result falls
    // back to an ordinary rebuild.
    if (newChecked != myCheckedType &&
        newChecked instanceof JSUnionType &&
        isSimpleDistributedConditional(getSource()) &&
        childTransform instanceof JSApplyGenericsTransformer) {
      JSType type = tryDistributeTypeWithGenericsTransformer((JSUnionType)newChecked, (JSApplyGenericsTransformer)childTransform, newSource);
      if (type != null) {
        return type;
      }
    }
    JSType newTest = transformTypeHierarchySafe(myTestType, childTransform);
    JSType newTrue = transformTypeHierarchySafe(myTypeIfTrue, childTransform);
    JSType newFalse = transformTypeHierarchySafe(myTypeIfFalse, childTransform);
    if (newChecked != myCheckedType ||
        newTest != myTestType ||
        newTrue != myTypeIfTrue ||
        newFalse != myTypeIfFalse) {
      return createConditionalType(newSource, newChecked, newTest, newTrue, newFalse);
    }

    return this;
  }

  private @Nullable JSType tryDistributeTypeWithGenericsTransformer(@NotNull JSUnionType newChecked,
                                                                    @NotNull JSApplyGenericsTransformer childTransform,
                                                                    @NotNull JSTypeSource newSource) {

    JSTypeSubstitutor arguments = childTransform.getTypeArguments();
    List<JSTypeGenericId> list = getDirectArguments(newChecked, arguments);
    if (list.isEmpty()) {
      return null;
    }
    List<JSType> types = newChecked.getTypes();
    ArrayList<JSType> result = new ArrayList<>(types.size());
    // The map starts from all existing arguments, keeps their order, and has the same ids
    // overwritten on each pass, so each member's substitutor differs only in those ids.
    LinkedHashMap<JSTypeGenericId, JSType> map = new LinkedHashMap<>(arguments.map());
    for (JSType type : types) {
      for (JSTypeGenericId id : list) {
        map.put(id, type);
      }
      JSTypeSubstitutor newSubstitutor = new JSTypeSubstitutorImpl(map);
      JSApplyGenericsTransformer applier = childTransform.copyWithSubstitution(newSubstitutor);
      JSType newTest = transformTypeHierarchySafe(myTestType, applier);
      JSType newTrue = transformTypeHierarchySafe(myTypeIfTrue, applier);
      JSType newFalse = transformTypeHierarchySafe(myTypeIfFalse, applier);
      result.add(createConditionalType(newSource, type, newTest, newTrue, newFalse));
    }
    return JSCompositeTypeFactory.createUnionType(newSource, result);
  }

  private static List<JSTypeGenericId> getDirectArguments(@NotNull JSUnionType newChecked, @NotNull JSTypeSubstitutor arguments) {
    // Matching uses identity, so a union that is equal to the argument but is a separate object
    // yields no ids.
    return arguments.map().entrySet().stream()
      .filter(el -> el.getValue() == newChecked)
      .map(el -> el.getKey())
      .toList();
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Goes through the factory rather than the constructor, so the copy is built as other
    // conditionals are.
    return createConditionalType(source, myCheckedType, myTestType, myTypeIfTrue, myTypeIfFalse);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    // All four components must be equivalent pairwise and in order; the cast relies on the other
    // type being of this same class.
    var otherConditional = (TypeScriptConditionalTypeJSTypeImpl)type;
    return myCheckedType.isEquivalentTo(otherConditional.myCheckedType, context, allowResolve) &&
           myTestType.isEquivalentTo(otherConditional.myTestType, context, allowResolve) &&
           myTypeIfTrue.isEquivalentTo(otherConditional.myTypeIfTrue, context, allowResolve) &&
           myTypeIfFalse.isEquivalentTo(otherConditional.myTypeIfFalse, context, allowResolve);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The checked type is printed without parentheses, whereas the test type and both branches are
    // parenthesized when they are unions, functions or conditionals.
    builder
      .append(myCheckedType, format)
      .append(" extends ")
      .appendWithParentheses(getPresentableTestType(), format, TO_PARENTHESIZE)
      .append(" ? ")
      .appendWithParentheses(myTypeIfTrue, format, TO_PARENTHESIZE)
      .append(" : ")
      .appendWithParentheses(myTypeIfFalse, format, TO_PARENTHESIZE);
  }

  @NotNull
  private JSType getPresentableTestType() {
    // Own infer ids are printed as `infer U` in the test type; other generic parameters and the
    // rest of the tree are unchanged.
    return myOwnGenericIds.isEmpty() ? myTestType : myTestType.transformTypeHierarchy(t -> {
      if (t instanceof TypeScriptConditionalTypeGenericParameterImpl) {
        JSTypeGenericId id = ((TypeScriptConditionalTypeGenericParameterImpl)t).getGenericId();
        if (myOwnGenericIds.contains(id)) {
          return new JSTypeImpl("infer " + id.getName(), t.getSource(), JSTypeContext.INSTANCE, true);
        }
      }
      return t;
    });
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the same four components that isEquivalentToWithSameClass compares.
    return Objects.hash(myCheckedType, myTestType, myTypeIfTrue, myTypeIfFalse);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Visits children in serialization order: checked, test, true branch, false branch.
    myCheckedType.accept(visitor);
    myTestType.accept(visitor);
    myTypeIfTrue.accept(visitor);
    myTypeIfFalse.accept(visitor);
  }

  @Override
  public @NotNull JSType distributeType() {
    // A null result from distribution is turned into this, so callers of this overload always get
    // a type.
    JSType type = distributeType(new JSTypeSubstitutionContextImpl());
    return type == null ? this : type;
  }

  public @Nullable JSType distributeType(@NotNull JSTypeSubstitutionContext context) {
    // Distribution applies only when the declared checked type is a bare generic parameter. After
    // substitution, a union or contextual union becomes a union of one conditional per member; any
    // other checked type leaves this unchanged. `T extends string ? T[] : never` with T bound to
    // `string | number` becomes `(string extends string ? string[] : never) | (number extends
    // string ? number[] : never)`.
    if (!isDistributedConditional(context)) return this;
    JSType originalChecked = getCheckedType();
    JSType checkedType = context.substituteNested(originalChecked);
    if (checkedType == null) return null;
    if (!(checkedType instanceof JSUnionType) && !(checkedType instanceof JSContextualUnionType)) {
      return this;
    }

    List<JSType> types = ((JSUnionOrIntersectionType)checkedType).getTypes();
    List<JSType> newTypes = new ArrayList<>(types.size());
    for (JSType type : types) {
      // The test type is kept as is, while in each branch the checked type object is replaced by
      // the current member.
      newTypes.add(createConditionalType(getSource(), type, getTestType(),
                                         replaceCheckedType(originalChecked, type, getTypeIfTrue()),
                                         replaceCheckedType(originalChecked, type, getTypeIfFalse())));
    }
    return JSCompositeTypeFactory.createUnionType(checkedType.getSource(), newTypes);
  }

  private boolean isDistributedConditional(@NotNull JSTypeSubstitutionContext context) {
    // The decision is taken from the declared conditional of the source element; its checked type
    // is substituted with an empty generics list before the parameter check.
    TypeScriptConditionalType typeNode = tryCast(getSourceElement(), TypeScriptConditionalType.class);
    if (typeNode == null) {
      return false;
    }
    JSType declaredType = typeNode.getJSType();
    if (!(declaredType instanceof TypeScriptConditionalTypeJSTypeImpl)) {
      return false;
    }
    JSType checkedType = ((TypeScriptConditionalTypeJSTypeImpl)declaredType).getCheckedType().substitute(context.withGenerics(emptyList()));
    return checkedType instanceof TypeScriptGenericParameterImpl ||
           checkedType instanceof TypeScriptConditionalTypeGenericParameterImpl;
  }

  public static @NotNull JSType replaceCheckedType(@NotNull JSType toReplace, @NotNull JSType newType, @NotNull JSType toProcess) {
    // Replaces every occurrence of the exact toReplace object; equal but distinct objects are left
    // alone.
    JSType type = toProcess.transformTypeHierarchy(new TypeReplacer(toReplace, newType));
    assert type != null;
    return type;
  }

  @Override
  public Set<JSTypeGenericId> getGenericIds() {
    return myOwnGenericIds;
  }

  /**
   * Swaps one exact type object for another and skips subtrees that cannot hold that object.
   */
  private static final class TypeReplacer extends JSCacheableTypeTransformerBase {
    @NotNull
    private final JSType myChecked;
    @NotNull
    private final JSType myReplacer;
    private final boolean myCheckedTypeHasSimpleNested;

    @Override
    protected boolean isCompletelyIgnored(@NotNull JSType type) {
      // The checked object itself is never skipped. Simple types are always skipped, and a union
      // with simple nested content is skipped when the checked type is also a union. Other types
      // are skipped when they have simple nested content and the checked type has none.
      if (type == myChecked) return false;
      if (isSimpleType(type)) return true;
      IndexedData data = getTypeIndexedData(type);
      if (type instanceof JSUnionType && myChecked instanceof JSUnionType && data.getSimpleNested()) {
        return true;
      }
      if (!myCheckedTypeHasSimpleNested && data.getSimpleNested()) {
        return true;
      }
      return false;
    }

    private TypeReplacer(@NotNull JSType checked, @NotNull JSType replacer) {
      myChecked = checked;
      myReplacer = replacer;
      // Read once so that isCompletelyIgnored does not recompute it for every visited type.
      myCheckedTypeHasSimpleNested = getTypeIndexedData(checked).getSimpleNested();
    }

    @Override
    public @NotNull JSType fun(@NotNull JSType type) {
      return type == myChecked ? myReplacer : type;
    }
  }
}
