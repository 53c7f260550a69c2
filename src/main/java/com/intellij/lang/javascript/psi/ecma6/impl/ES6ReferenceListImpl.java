/*
 * Resolves the members of a class reference list to the classes they denote, whether a member is a
 * plain name or an expression whose type has construct signatures. resolveReferenceListMember
 * reads a per-member cached result built by CACHED_VALUE_PROVIDER. That provider blocks re-entry
 * and calls resolveReferenceListMemberNoCache, which tries name resolution first and then falls
 * back to typing the member's expression and filtering its constructor signatures in
 * resolveConstructorSignatures. Every path ends in a ClassExpressionResolve holding direct
 * classes, the constructor type, the accepted signatures and an error code. The classes reachable
 * through constructor return types are computed lazily from that result when
 * getDirectOrTypeClasses is first called.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ReferenceListStub;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSReferenceListImpl;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAliasTypeImpl;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSElementWithSubstitutor;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ReferenceListImpl extends JSReferenceListImpl<ES6ReferenceListStub> implements ES6ReferenceList {
  /**
   * Key under which each member's ClassExpressionResolve is cached; resolveReferenceListMember
   * pairs it with CACHED_VALUE_PROVIDER, so both must be used together for callers to share one
   * result.
   */
  public static final Key<ParameterizedCachedValue<ClassExpressionResolve, JSReferenceListMember>> CACHE_KEY
    = Key.create("ES6.Ref.list");

  /**
   * Shared result for a member whose expression has no type at all: no classes, no type arguments
   * and Errors.NO_CONSTRUCTOR, so hasError returns true.
   */
  public static final ClassExpressionResolve NO_CONSTRUCTOR = create(Errors.NO_CONSTRUCTOR);
  /**
   * Shared result for a detected cycle, returned by resolveMemberType when isCycleDefs matches and
   * by the provider when RecursionManager refuses re-entry; getDirectOrTypeClasses returns an
   * empty list for it.
   */
  public static final ClassExpressionResolve CIRCLE_ERROR = create(Errors.CIRCLE);

  /**
   * Result of resolving one member. Direct classes come from name resolution or from the classes
   * behind union or intersection components, constructor data comes from the member's type, and
   * getDirectOrTypeClasses merges both sources.
   */
  public static final class ClassExpressionResolve {
    public final @NotNull Collection<JSClass> directClassesAndInterfaces;

    /**
     * The substituted type whose signatures were examined; null for name-only results, in which
     * case getClassesForTypes yields nothing.
     */
    public final @Nullable JSType constructorType;
    /**
     * Signatures that passed the filters in resolveConstructorSignatures; with
     * MANY_CONSTRUCTORS_WITH_DIFF_TYPES it still holds every filtered signature, mixins included.
     */
    public final @NotNull Collection<JSFunctionType> constructorFunctions;
    /**
     * Both null and NO_ERROR count as success in hasError.
     */
    public final @Nullable Errors constructorError;
    /**
     * Filled on first access by getClassesForTypes, so return types are resolved only when someone
     * asks for the classes.
     */
    private final NotNullLazyValue<Collection<JSElementWithSubstitutor<JSClass>>> classesFromConstructors;
    /**
     * Type arguments written on the member; applied to direct classes and, when non-empty,
     * preferred over a generic return type's own arguments.
     */
    private final @NotNull List<JSType> myDirectTypeArguments;

    public ClassExpressionResolve(@NotNull Collection<JSClass> directClassesAndInterfaces, @NotNull List<JSType> directTypeArguments, @Nullable Errors constructorError) {
      // Name-only form: no constructor type and no signatures, so the lazy classes are empty.
      this(null, ContainerUtil.emptyList(), directClassesAndInterfaces, directTypeArguments, constructorError);
    }

    public ClassExpressionResolve(@Nullable JSType constructorType,
                                  @NotNull Collection<JSFunctionType> constructorFunctions,
                                  @NotNull Collection<JSClass> directClassesAndInterfaces,
                                  @NotNull List<JSType> directTypeArguments,
                                  @Nullable Errors constructorError) {
      // The lambda reads the fields assigned below only when evaluated, which happens after
      // construction has finished.
      this.classesFromConstructors = NotNullLazyValue.lazy(() -> getClassesForTypes(this));
      this.constructorType = constructorType;
      this.constructorFunctions = constructorFunctions;
      this.directClassesAndInterfaces = directClassesAndInterfaces;
      myDirectTypeArguments = directTypeArguments;
      this.constructorError = constructorError;
    }

    public boolean hasError() {
      return constructorError != null && constructorError != Errors.NO_ERROR;
    }

    public @NotNull Collection<JSElementWithSubstitutor<JSClass>> getDirectOrTypeClasses() {
      // Checked before the lazy value is touched, so a cyclic hierarchy triggers no return-type
      // resolution.
      if (constructorError == Errors.CIRCLE) return ContainerUtil.emptyList();
      // LinkedHashSet keeps direct classes ahead of constructor-derived ones and drops entries
      // that compare equal.
      Set<JSElementWithSubstitutor<JSClass>> collection = new LinkedHashSet<>();
      collection.addAll(toListWithSubstitutor(directClassesAndInterfaces, myDirectTypeArguments));
      collection.addAll(classesFromConstructors.getValue());
      return collection;
    }
  }

  /**
   * Builds a shared constant with no classes and no type arguments, differing only in the error
   * code.
   */
  private static @NotNull ClassExpressionResolve create(@Nullable Errors constructorError) {
    return new ClassExpressionResolve(ContainerUtil.emptyList(), ContainerUtil.emptyList(), constructorError);
  }

  public ES6ReferenceListImpl(ASTNode node) {
    super(node);
  }

  public ES6ReferenceListImpl(ES6ReferenceListStub stub) {
    super(stub);
  }

  @Override
  public JSClass @NotNull [] getReferencedClassesImpl() {
    // Gathers classes from every member, dropping entries that resolveAndAddElement marked as
    // static so only instance-side classes are returned.
    JSClass[] jscs = StreamEx.of(getMembers())
      .flatMap(el -> el.getClassesWithSubstitutors().stream())
      .filter(el -> !el.isStaticContext())
      .map(el -> el.myElement).toArray(JSClass.EMPTY_ARRAY);
    return jscs;
  }

  /**
   * Resolves the expanded return types of each accepted signature, splitting intersections into
   * parts, as instance classes. It then resolves the constructor type itself with the static flag
   * requested, and that flag is set only on entries that meet the rule in resolveAndAddElement.
   */
  private static @NotNull Collection<JSElementWithSubstitutor<JSClass>> getClassesForTypes(@NotNull ClassExpressionResolve classExpressionResolve) {
    JSType type = classExpressionResolve.constructorType;
    // No constructor type, or one carrying a generic parameter from elsewhere, gives no classes.
    if (type == null || JSTypeUtils.hasForeignGenericParameter(type)) {
      List list = Collections.emptyList();
      return list;
    }
    Collection<JSFunctionType> types = classExpressionResolve.constructorFunctions;
    Set<JSElementWithSubstitutor<JSClass>> result = new LinkedHashSet<>();
    List<JSType> typeArguments = classExpressionResolve.myDirectTypeArguments;
    for (JSFunctionType functionType : types) {
      Collection<JSType> expanded = getExpandedReturnTypes(functionType);
      for (JSType returnType : expanded) {
        resolveAndAddElement(result, typeArguments, returnType, false);
      }
    }
    // Added last, so these entries follow the return-type classes in iteration order.
    resolveAndAddElement(result, typeArguments, classExpressionResolve.constructorType, true);
    return result;
  }

  /**
   * Resolves a type to its elements and adds each JSClass among them, with a substitutor built
   * from the type arguments; elements that are not classes are ignored.
   */
  private static void resolveAndAddElement(@NotNull Set<JSElementWithSubstitutor<JSClass>> result,
                                           @NotNull List<JSType> typeArguments,
                                           @NotNull JSType type,
                                           boolean staticContext) {
    // Unwraps one alias level so resolution sees the aliased type.
    if (type instanceof JSAliasTypeImpl) {
      type = ((JSAliasTypeImpl)type).getAlias();
    }
    Collection<? extends PsiElement> elements = TypeScriptTypeParser.resolveElementsByType(type);
    // An entry is static only when the caller asks for it and the type is a named type in INSTANCE
    // context.
    boolean currentStatic = staticContext && type instanceof JSNamedType && ((JSNamedType)type).getJSContext() == JSContext.INSTANCE;
    for (PsiElement psiElement : elements) {
      if (psiElement instanceof JSClass) {
        JSTypeSubstitutor jsTypeSubstitutor = JSTypeSubstitutor.EMPTY;
        // Written arguments win; only when none were written does a generic type such as
        // Foo<string> supply its own [string].
        List<JSType> arguments = typeArguments.isEmpty() && type instanceof JSGenericTypeImpl
                                 ? ((JSGenericTypeImpl)type).getArguments()
                                 : typeArguments;
        // Only type-parameter owners with at least one argument get a real substitutor; every
        // other class keeps EMPTY.
        if (psiElement instanceof TypeScriptTypeParameterListOwner && !arguments.isEmpty()) {
          jsTypeSubstitutor = TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(
                                                                                                 (TypeScriptTypeParameterListOwner)psiElement, arguments);
        }

        result.add(new JSElementWithSubstitutor<>((JSClass)psiElement, jsTypeSubstitutor, currentStatic));
      }
    }
  }

  /**
   * Returns the element's type plus the classes that are source elements of its union or
   * intersection components. The set is empty for other types, and the method returns null when
   * the element has no type.
   */
  private static @Nullable Pair<JSType,Collection<JSClass>> getTypeWithSourceClass(@NotNull PsiElement element) {
    JSType type = JSResolveUtil.getElementJSType(element);
    Set<JSClass> possibleClasses = Collections.emptySet();

    if (type instanceof JSUnionOrIntersectionType unionOrIntersectionType) {
      possibleClasses = new HashSet<>();
      for (JSType component : unionOrIntersectionType.getTypes()) {
        PsiElement sourceElement = component.getSourceElement();
        if (sourceElement instanceof JSClass jsClass) {
          possibleClasses.add(jsClass);
        }
      }
    }

    return type == null ? null : Pair.create(type, possibleClasses);
  }

  /**
   * The final member argument is passed to CACHED_VALUE_PROVIDER, and the cached value lives until
   * the dependencies that provider declares change.
   */
  public static @NotNull ClassExpressionResolve resolveReferenceListMember(@NotNull JSReferenceListMember member) {
    ClassExpressionResolve parameterizedCachedValue
      = CachedValuesManager.getManager(member.getProject()).getParameterizedCachedValue(member, CACHE_KEY, CACHED_VALUE_PROVIDER, false, member);
    return parameterizedCachedValue;
  }

  /**
   * Tries the reference text first and uses its classes when they include a non-interface.
   * Otherwise it types the non-class elements the name resolves to, and it types the member's
   * expression only when the text is null or, in TypeScript, when the name resolves to nothing.
   */
  private static @NotNull ClassExpressionResolve resolveReferenceListMemberNoCache(@NotNull JSReferenceListMember member) {
    JSImportHandler handler = getImportHandler(member);
    String text = member.getReferenceText();
    if (text != null) {
      Collection<? extends PsiElement> resolved = handler.resolveObjectOrTypeName(text, member);
      Collection<JSClass> classes =
        StreamEx.of(resolved).map(obj -> ObjectUtils.tryCast(obj, JSClass.class)).nonNull().toList();
      // Entered when nothing is a class or at least one class is not an interface; an
      // all-interface result skips this and still reaches the caller as direct classes through
      // resolveMemberType below.
      if (classes.isEmpty() || ContainerUtil.exists(classes, given -> !given.isInterface())) {
        // The direct fallback is tried only outside TypeScript.
        if (classes.isEmpty() && !DialectDetector.isTypeScript(member)) {
          classes = resolveDirectlyToClasses(text, member);
        }
        if (!classes.isEmpty()) {
          return new ClassExpressionResolve(classes, member.getTypeArgumentsAsTypes(), null);
        }
      }
      // Resolved non-class elements are typed and intersected; any classes found travel along as
      // direct classes.
      if (!resolved.isEmpty()) {
        List<JSType> types = StreamEx.of(resolved)
          .filter(el -> !(el instanceof JSClass))
          .map(JSTypeUtils::getTypeOfElement)
          .map(type -> JSTypeUtils.getValuableType(type, member)).nonNull()
          .collect(Collectors.toList());
        JSType type = JSCompositeTypeFactory.createIntersectionType(types,JSTypeSourceFactory.createTypeSource(member, true));
        return resolveMemberType(member, null, type, classes);
      }
      else if (!DialectDetector.isTypeScript(member)) {
        return new ClassExpressionResolve(ContainerUtil.emptyList(), ContainerUtil.emptyList(), null);
      }
    }
    // Reached when there is no reference text, or in TypeScript when the name resolved to nothing.
    ClassExpressionResolve resolve = resolveExpression(member);
    return resolve;
  }

  private static ClassExpressionResolve resolveExpression(@NotNull JSReferenceListMember member) {
    PsiFile containingFile = member.getContainingFile();
    // Lets getExpression load the file's syntax tree, which the loading filter could otherwise
    // forbid during this resolution.
    JSExpression expressionToResolve = AstLoadingFilter.forceAllowTreeLoading(containingFile, () -> member.getExpression());
    Pair<JSType, Collection<JSClass>> typeWithSourceClasses = getTypeWithSourceClass(expressionToResolve);
    // The expression has no type, so there is no constructor to inspect.
    if (typeWithSourceClasses == null) {
      return NO_CONSTRUCTOR;
    }
    return resolveMemberType(member, expressionToResolve, typeWithSourceClasses.first, typeWithSourceClasses.second);
  }

  private static @NotNull ClassExpressionResolve resolveMemberType(@NotNull JSReferenceListMember member,
                                                                   @Nullable PsiElement expression,
                                                                   @Nullable JSType type,
                                                                   @NotNull Collection<JSClass> directClassesAndInterfaces) {
    // If the valuable type comes back null, resolution falls through to the name-only result at
    // the end.
    type = JSTypeUtils.getValuableType(type, member);

    // Cycle checks need an expression, so results from the name path, which passes null, are never
    // reported as cycles.
    if (type instanceof JSNamedType && isCycleDefs(type, expression)) {
      ClassExpressionResolve resolve = CIRCLE_ERROR;
      return resolve;
    }
    else if (type != null) {
      return resolveConstructorSignatures(type, member, directClassesAndInterfaces, member.getTypeArgumentsAsTypes());
    }

    return new ClassExpressionResolve(directClassesAndInterfaces, member.getTypeArgumentsAsTypes(), null);
  }

  /**
   * Returns a result with the type's constructor signatures after filtering them by return type
   * and type-argument count. It reports NO_CONSTRUCTOR, NO_COUNT_TYPE_ARGUMENTS or
   * MANY_CONSTRUCTORS_WITH_DIFF_TYPES when filtering leaves nothing usable or the remaining return
   * types disagree.
   */
  public static @NotNull ClassExpressionResolve resolveConstructorSignatures(@Nullable JSType type,
                                                                             @NotNull PsiElement typeArgumentsOwner,
                                                                             @NotNull Collection<JSClass> directClassesAndInterfaces,
                                                                             @NotNull List<JSType> directTypeArguments) {
    if (type == null) {
      ClassExpressionResolve resolve = NO_CONSTRUCTOR;
      return resolve;
    }
    // Substitutes the type relative to the owner before any signatures are read.
    type = type.substitute(typeArgumentsOwner);
    // Generic types are converted to their record form before their function types are listed.
    JSType forFunctionTypes = type instanceof JSGenericTypeImpl ? type.asRecordType() : type;
    Collection<JSType> allFunctionTypes = JSTypeUtils.getFunctionType(forFunctionTypes, true, typeArgumentsOwner).toList();

    // No signatures at all: the type and direct classes are kept, so callers still see them
    // alongside the error.
    if (allFunctionTypes.isEmpty()) {
      return new ClassExpressionResolve(type, ContainerUtil.emptyList(), directClassesAndInterfaces, directTypeArguments, Errors.NO_CONSTRUCTOR);
    }

    // Arguments written under the owner; their count is compared with each signature's
    // type-parameter count.
    List<JSType> argumentsForExpression =
      TypeScriptGenericTypesEvaluator.getTypeArgumentsForDeclarations(TypeScriptPsiUtil.getNestedTypeArguments(typeArgumentsOwner),
                                                                               null);

    // An instanceof expression is exempt from the count check below.
    boolean isInstanceOf = typeArgumentsOwner instanceof JSBinaryExpression &&
                           (((JSBinaryExpression)typeArgumentsOwner).getOperationSign() == JSTokenTypes.INSTANCEOF_KEYWORD);
    ArrayList<JSFunctionType> functionTypes = new ArrayList<>();
    int argSize = argumentsForExpression.size();

    for (JSType constructorType : allFunctionTypes) {
      // Entries that are not JSFunctionType are skipped silently.
      JSFunctionType functionType = constructorType instanceof JSFunctionType ? (JSFunctionType)constructorType : null;
      if (functionType != null) {
        JSType returnType = getExpandedReturnType(functionType);
        // In TypeScript a signature is dropped when its return type expands to null or its
        // type-parameter count differs from the written arguments. For example, a signature with
        // no type parameters and a member written with one argument gives argSize 1 against 0, so
        // it is skipped; outside TypeScript every function signature is kept.
        if (DialectDetector.isTypeScript(typeArgumentsOwner) && (
          returnType == null
          || (argSize != getParameterListSize(constructorType) && !isInstanceOf)
        )) {
          continue;
        }

        functionTypes.add(functionType);
      }
    }

    // Every signature was filtered out, which in TypeScript usually means the written
    // type-argument count matched none.
    if (functionTypes.isEmpty()) {
      return new ClassExpressionResolve(type, ContainerUtil.emptyList(), directClassesAndInterfaces, directTypeArguments, Errors.NO_COUNT_TYPE_ARGUMENTS);
    }

    // Mixin signatures are set aside first; if more than one real signature remains, each later
    // return type must be comparable with the first one's.
    if (functionTypes.size() > 1) {
      List<JSFunctionType> notMixins = excludeMixins(functionTypes);

      if (notMixins.size() > 1) {
        JSType item = getExpandedReturnType(notMixins.get(0));
        boolean isFirst = true;

        // One context is shared by all comparisons in this loop so their cached results are
        // reused.
        ProcessingContext context = JSTypeComparingContextService.createProcessingContextWithCache(typeArgumentsOwner);
        for (JSFunctionType jsType : notMixins) {

          // The first signature is the reference and is not compared with itself.
          if (isFirst) {
            isFirst = false;
            continue;
          }

          // The first incomparable pair stops the loop.
          if (!TypeScriptTypeRelations.areTypesComparable(item, getExpandedReturnType(jsType), context)) {
            return new ClassExpressionResolve(
              type, 
              functionTypes,
              directClassesAndInterfaces,
              directTypeArguments,
              Errors.MANY_CONSTRUCTORS_WITH_DIFF_TYPES
            );
          }
        }
      }
    }

    // Success keeps the mixin signatures too; only the comparison above ignored them.
    return new ClassExpressionResolve(type, functionTypes, directClassesAndInterfaces, directTypeArguments, Errors.NO_ERROR);

  }

  /**
   * Expands and optimizes the declared return type; the result may be null, which callers treat as
   * no usable return type.
   */
  private static @Nullable JSType getExpandedReturnType(@NotNull JSFunctionType type) {
    JSType returnType = type.getReturnType();

    return TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(returnType, null);
  }

  /**
   * An intersection return type yields its parts, a null one yields an empty list, and any other
   * type yields a one-element list.
   */
  public static @NotNull Collection<JSType> getExpandedReturnTypes(@NotNull JSFunctionType type) {
    JSType returnType = getExpandedReturnType(type);
    if (returnType instanceof JSIntersectionType) {
      List types = ((JSIntersectionType)returnType).getTypes();
      return types;
    }
    List list = ContainerUtil.createMaybeSingletonList(returnType);
    return list;
  }

  /**
   * Keeps signatures that are not mixin constructors, in their original order.
   */
  private static @NotNull List<JSFunctionType> excludeMixins(@NotNull Collection<JSFunctionType> functionTypes) {
    List list = StreamEx.of(functionTypes)
      .filter(current -> !isMixinConstructor(current))
      .toList();
    return list;
  }

  /**
   * A mixin constructor has exactly one parameter, which is a rest parameter whose simple type is
   * absent or any.
   */
  public static boolean isMixinConstructor(@NotNull JSFunctionType functionType) {
    List<JSParameterTypeDecorator> parameters = functionType.getParameters();
    if (parameters.size() != 1) return false;

    JSParameterTypeDecorator decorator = parameters.get(0);
    if (!decorator.isRest()) return false;
    JSType decoratorType = decorator.getSimpleType();

    return decoratorType == null || decoratorType instanceof JSAnyType;
  }

  /**
   * Counts the type parameters declared on the signature's source element; a source that is not a
   * type-parameter owner, or has no list, counts as 0.
   */
  private static int getParameterListSize(@NotNull JSType constructorType) {
    PsiElement sourceElement = constructorType.getSource().getSourceElement();

    if (sourceElement instanceof TypeScriptTypeParameterListOwner) {
      TypeScriptTypeParameterList list = ((TypeScriptTypeParameterListOwner)sourceElement).getTypeParameterList();

      if (list == null) return 0;

      return list.getTypeParameters().length;
    }

    return 0;
  }

  /**
   * Resolves the type to elements and takes the parent of the reference list enclosing the
   * expression as the target. It returns true when that target is among those elements or
   * reachable through their superclass chains.
   */
  public static boolean isCycleDefs(@NotNull JSType type, @Nullable PsiElement expressionToResolve) {
    if (expressionToResolve == null) return false;
    Collection<? extends PsiElement> elements = TypeScriptTypeParser.resolveElementsByType(type);
    PsiElement refList = PsiTreeUtil.getParentOfType(expressionToResolve, JSReferenceList.class);
    if (refList != null) {
      PsiElement parentClass = refList.getParent();

      if (matchCycleDefs(elements, parentClass, new HashSet<>())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Depth-first walk over superclasses with one visited set shared across recursion; meeting an
   * element already in the set also returns true.
   */
  private static boolean matchCycleDefs(@NotNull Collection<? extends PsiElement> elements,
                                        @Nullable PsiElement toFind,
                                        @NotNull Collection<? super PsiElement> visited) {
    if (elements.isEmpty() || toFind == null) return false; // nothing found or nothing to find

    for (PsiElement element : elements) {
      if (!visited.add(element)) return true; // cyclic reference detected
      if (element.isEquivalentTo(toFind)) return true;

      if (element instanceof JSClass jsClass) {
        // Only non-interface classes are descended into.
        if (!jsClass.isInterface()) {
          JSClass[] classes = jsClass.getSuperClasses();
          if (classes.length > 0 && matchCycleDefs(List.of(classes), toFind, visited)) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Delegates to the cached resolution and returns its merged direct and constructor-derived
   * classes.
   */
  @Override
  public @NotNull Collection<JSElementWithSubstitutor<JSClass>> resolveMemberClasses(@NotNull JSReferenceListMember member) {
    ClassExpressionResolve resolve = resolveReferenceListMember(member);
    Collection directOrTypeClasses = resolve.getDirectOrTypeClasses();
    return directOrTypeClasses;
  }

  @Override
  public @NotNull Collection<JSFunction> getIndirectSuperConstructors() {
    JSReferenceListMember[] members = getMembers();
    JSReferenceListMember member = ArrayUtil.getFirstElement(members);
    if (member != null) {
      ClassExpressionResolve resolve = resolveReferenceListMember(member);
      if (resolve.directClassesAndInterfaces.stream().anyMatch(el -> !el.isInterface())) {
        List list = ContainerUtil.emptyList();
        return list;
      }
      else if (!resolve.hasError() && !resolve.constructorFunctions.isEmpty()) {
        List<JSFunction> result = new SmartList<>();
        for (JSFunctionType functionType : resolve.constructorFunctions) {
          PsiElement sourceElement = functionType.getSource().getSourceElement();
          if (sourceElement instanceof JSFunction) {
            result.add((JSFunction)sourceElement);
          }
        }
        return result;
      }
    }

    List list = ContainerUtil.emptyList();
    return list;
  }

  /**
   * RecursionManager returns null when the same member is already being resolved on this path, and
   * that null is cached as CIRCLE_ERROR. The entry is invalidated when the member changes or the
   * type invalidation dependency does.
   */
  public static final ParameterizedCachedValueProvider<ClassExpressionResolve, JSReferenceListMember> CACHED_VALUE_PROVIDER =
    member -> {
      ClassExpressionResolve value =
        RecursionManager.doPreventingRecursion(member, false, () -> resolveReferenceListMemberNoCache(member));

      return CachedValueProvider.Result.<ClassExpressionResolve>create(value == null ? CIRCLE_ERROR : value,
                                                                                member,
                                                                                JSTypeUtils.getTypeInvalidationDependency());
  };
}
