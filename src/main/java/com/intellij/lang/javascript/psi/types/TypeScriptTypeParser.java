/*
 * Builds structural type models for TypeScript and JavaScript declarations: function types for
 * functions and constructors, and record types for classes, interfaces, type aliases, enums and
 * modules. Function types come from each parameter's decorator, an explicit this type, the type
 * parameters and a return type, and constructors can borrow the type parameters and instance type
 * of their class. Class records come from walking the class hierarchy with one stateful processor
 * that merges each class's members, letting members seen earlier in the walk hide later ones with
 * the same name or index key. The static side then gets a synthetic construct signature and
 * prototype property when none were found. Instance class records and full function types are
 * cached on the PSI element. buildResolvedType first turns a type back into its declaring elements
 * and merges their members, using a visited set so that cyclic aliases end with an empty record.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.javascript.typeEngine.JSServicePoweredTypeEngineUsageContext;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterfaceClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassBase;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSImportHandlingUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSImplicitPrototypeElement;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyNewType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.IndexSignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptCompilerType;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeParser {
  /**
   * Computes the cached instance-side record for a class, always including supertypes.
   * RecursionManager is keyed by the class and does not memoize, so re-entering the same class
   * while it is still being built yields null instead of looping forever.
   */
  private static final ParameterizedCachedValueProvider<JSRecordType, JSClass> BUILD_CLASS_PROVIDER =
    currentClass -> {
      JSRecordType result;

      //noinspection ConstantConditions
      result = RecursionManager.doPreventingRecursion(currentClass, false, () -> buildTypeFromClass(currentClass, false, true));
      // Null means a cycle was hit, for example interface A extends B and B extends A; an empty
      // record with the class as source is cached in its place.
      if (result == null) {
        // fall back to an empty record type
        result =
          new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(currentClass, false), ContainerUtil.emptyList());
      }

      // An interface with no extends or implements list draws members only from its own body, so
      // it can depend on itself alone. Any other class also depends on the global type
      // invalidation tracker, because its supertypes may change elsewhere.
      final Object dependency;
      if (isSimpleClass(currentClass)) {
        dependency = currentClass;
      }
      else {
        dependency = JSTypeUtils.getTypeInvalidationDependency();
      }
      return CachedValueProvider.Result.create(result, currentClass, dependency);
    };


  /**
   * True only for interfaces that declare neither an extends nor an implements list.
   */
  private static boolean isSimpleClass(@NotNull JSClass jsClass) {
    return jsClass instanceof TypeScriptInterface
           && jsClass.getExtendsList() == null
           && jsClass.getImplementsList() == null;
  }

  /**
   * Cache for buildTypeFromClass with isStatic false, filled by BUILD_CLASS_PROVIDER with the
   * class as its parameter.
   */
  private static final Key<ParameterizedCachedValue<JSRecordType, JSClass>> BUILD_CLASS_CACHE_KEY = Key.create("ts.create.record.cl");
  /**
   * Holds the full function type of a function item, invalidated when that element changes.
   */
  private static final Key<CachedValue<JSFunctionType>> TS_FULL_FUNCTION_CACHE_KEY = Key.create("ts.fn.full.type.cache");

  /**
   * Turns a constructor into a record with a single construct signature wrapping its function
   * type, so callers see a "new"-able type rather than a plain call. Non-constructors, and
   * constructors whose built type is not a JSFunctionTypeImpl, return the function type as is.
   */
  @NotNull
  public static JSType buildTypeForFunctionItem(@NotNull final JSFunctionItem type, final JSTypeSource source) {
    JSFunctionType jsType = buildFunctionType(type);
    if (((JSFunction)type).isConstructor() && jsType instanceof JSFunctionTypeImpl) {
      List<JSRecordType.TypeMember> typeMembers = new SmartList<>(new CallSignatureImpl(true, jsType));
      return new JSRecordTypeImpl(source, typeMembers);
    }
    return jsType;
  }

  /**
   * Uses the declared return type. Implicit elements that have no context are built fresh on each
   * call instead of being cached on the element; every other function item keeps its result under
   * TS_FULL_FUNCTION_CACHE_KEY until it changes.
   */
  @NotNull
  public static JSFunctionType buildFunctionType(@NotNull final JSFunctionItem function) {
    if (function instanceof JSImplicitElement && function.getContext() == null) {
      return buildFunctionTypeImpl(function);
    }
    return CachedValuesManager.getCachedValue(
      function,
      TS_FULL_FUNCTION_CACHE_KEY,
      () -> CachedValueProvider.Result.create(buildFunctionTypeImpl(function), function)
    );
  }

  /**
   * Picks a function type for a call target. A class used in a new expression yields its static
   * type's function type, but only when exactly one is found, so a class with two constructor
   * overloads gives null. A variable yields its expanded type only when that is a function type;
   * otherwise it falls through and returns null, since a variable is not a function item.
   */
  @Nullable
  public static JSFunctionType asFunctionType(@Nullable PsiElement element, @Nullable JSCallItem callItem) {
    if (element instanceof JSClass && callItem != null && callItem.isNewExpression()) {
      List<JSType> collect = JSTypeUtils.getFunctionType(((JSClass)element).getStaticJSType(), true, element).toList();
      return collect.size() == 1 ? ObjectUtils.tryCast(collect.get(0), JSFunctionType.class) : null;
    }
    if (element instanceof JSVariable && callItem != null) {
      final JSType type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(((JSVariable)element).getJSType(), element);
      if (type instanceof JSFunctionType) return (JSFunctionType)type;
    }
    if (!(element instanceof JSFunctionItem)) return null;
    return buildFunctionType((JSFunctionItem)element);
  }

  /**
   * Builds without caching, so a caller-chosen return type never leaks into the cached full type.
   */
  @NotNull
  public static JSFunctionType buildFunctionTypeWithCustomReturnType(@NotNull JSFunctionItem function, @Nullable JSType returnType) {
    return buildFunctionTypeImpl(function, returnType);
  }

  @NotNull
  private static JSFunctionType buildFunctionTypeImpl(@NotNull final JSFunctionItem function) {
    return buildFunctionTypeImpl(function, function.getReturnType());
  }

  /**
   * Keeps one parameter decorator per parameter, in declaration order. A constructor with no type
   * parameters of its own inside a non-interface class takes the class's type parameters, and a
   * missing or void return type becomes the class instance type. For example, class Box<T> {
   * constructor(v: T) {} } yields <T>(v: T) => Box<T>, with T left unsubstituted.
   */
  @NotNull
  static TypeScriptJSFunctionTypeImpl buildFunctionTypeImpl(@NotNull final JSFunctionItem type, @Nullable JSType returnType) {
    List<JSParameterTypeDecorator> decorators = new SmartList<>();
    for (JSParameterItem p : type.getParameters()) {
      decorators.add(p.getTypeDecorator());
    }

    JSTypeSource source = JSTypeSourceFactory.createTypeSource(type, true);
    JSType thisType = type instanceof TypeScriptFunction ? ((TypeScriptFunction)type).getExplicitThisType() : null;
    TypeScriptTypeParameter[] typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(type);
    if (typeParameters.length == 0 &&
        type instanceof JSFunction &&
        ((JSFunction)type).isConstructor()) {
      final JSClass jsClass = JSUtils.getMemberContainingClass(type);
      if (jsClass != null && !jsClass.isInterface()) {
        typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(jsClass);
        if (returnType instanceof JSVoidType || returnType == null) {
          returnType = jsClass instanceof TypeScriptTypeParameterListOwner
                       ? JSTypeUtils.createNotSubstitutedGenericType((TypeScriptTypeParameterListOwner)jsClass, jsClass.getJSType())
                       : jsClass.getJSType();
        }
      }
    }
    // Turns the type parameters into generic declarations that sit on the resulting function type;
    // with none, the list is empty.
    final List<TypeScriptGenericDeclarationTypeImpl> generics =
      TypeScriptGenericTypesEvaluator.buildGenericParameterDeclarations(typeParameters);
    return new TypeScriptJSFunctionTypeImpl(source, generics, decorators, thisType, returnType);
  }

  /**
   * Appends one member for each member of an object type body that can be built, after passing
   * types through an applier made from the substitutor. A null body or an empty body adds nothing.
   * When skipNewSignatures is set, construct signatures are dropped.
   */
  public static void addObjectTypeProperties(@NotNull List<JSRecordType.TypeMember> typeMembers,
                                             @Nullable TypeScriptObjectType type,
                                             @Nullable JSTypeSubstitutor typeSubstitutor, boolean skipNewSignatures) {
    if (type == null) return;
    final TypeScriptTypeMember[] candidates = type.getTypeMembers();
    if (candidates.length == 0) return;
    Function<JSType, JSType> applier = TypeScriptTypeMemberParser.createApplier(typeSubstitutor, type);

    for (final TypeScriptTypeMember el : candidates) {
      JSRecordType.TypeMember member = TypeScriptTypeMemberParser.buildTypeMember(el, applier);
      if (member != null && isAcceptableMember(member, skipNewSignatures)) {
        typeMembers.add(member);
      }
    }
  }

  /**
   * Same acceptance rule as addObjectTypeProperties, applied to members that are already built,
   * for example those of a type alias.
   */
  private static void filterAndFillTypeMembers(@NotNull List<JSRecordType.TypeMember> candidates,
                                               @NotNull List<JSRecordType.TypeMember> result,
                                               boolean skipNewSignatures) {
    candidates.stream()
      .filter(typeMember -> isAcceptableMember(typeMember, skipNewSignatures))
      .forEach(result::add);
  }

  /**
   * Rejects a member only when skipping is requested and the member is a call signature marked
   * with new; every other member passes.
   */
  private static boolean isAcceptableMember(@NotNull JSRecordType.TypeMember typeMember, boolean skipNewSignatures) {
    return !(skipNewSignatures &&
             typeMember instanceof JSRecordType.CallSignature &&
             ((JSRecordType.CallSignature)typeMember).hasNew());
  }

  /**
   * The instance side goes through the parameterized cache. The static side is rebuilt on every
   * call and always includes supertypes.
   */
  @NotNull
  public static JSRecordType buildTypeFromClass(@NotNull JSClass clazz, boolean isStatic) {
    if (!isStatic) {
      return CachedValuesManager.getManager(clazz.getProject())
        .getParameterizedCachedValue(clazz, BUILD_CLASS_CACHE_KEY, BUILD_CLASS_PROVIDER, false, clazz);
    }
    return buildTypeFromClass(clazz, true, true);
  }

  /**
   * Includes abstract members. Interface members of the hierarchy are included only when the class
   * is not a TypeScriptClass. Member types that come from library files are then rebased onto the
   * result's source.
   */
  @NotNull
  public static JSRecordType buildTypeFromClass(@NotNull JSClass clazz, boolean isStatic, boolean includeSupers) {
    JSRecordType type = buildTypeFromClass(clazz, isStatic, includeSupers, true, !(clazz instanceof TypeScriptClass));
    return overrideSourceForLibrarySymbols(clazz, type);
  }

  @NotNull
  public static JSRecordType buildTypeFromClass(@NotNull JSClass clazz,
                                                final boolean isStatic,
                                                boolean includeSupers,
                                                boolean includeAbstractMembers,
                                                boolean includeInterfaceMembers) {
    // A type alias with a parsed declaration returns that declaration's record form directly,
    // ignoring isStatic and every flag.
    if (clazz instanceof TypeScriptTypeAlias) {
      JSType declaration = ((TypeScriptTypeAlias)clazz).getParsedTypeDeclaration();
      if (declaration != null) {
        return declaration.asRecordType();
      }
    }

    final JSTypeSource source = JSTypeSourceFactory.createTypeSource(clazz, true);
    ArrayList<JSRecordType.TypeMember> typeMembers = new ArrayList<>();
    // Enums get a number-to-string index signature for reverse lookup, so E[0] is typed as string.
    if (clazz instanceof TypeScriptEnum) {
      typeMembers.add(new IndexSignatureImpl(
        JSNamedTypeFactory.createNumberPrimitiveType(source), JSNamedTypeFactory.createStringPrimitiveType(source), clazz, false
      ));
    }

    // State here lives for one build. isFunctionProcessed makes the Function members go in once.
    // hadConstructor keeps only the first TypeScript class's construct signatures. The name set,
    // created only for TypeScript classes built without interface members, and the index list
    // record what earlier classes in the walk contributed, so that later ones cannot add the same
    // keys again.
    JSClassUtils.JSClassHierarchyProcessor processor = new JSClassUtils.JSClassHierarchyProcessor() {
      private boolean isFunctionProcessed = false;
      private boolean hadConstructor = false;
      @Nullable
      private final Set<String> myOverridingMemberNames = clazz instanceof TypeScriptClass && !includeInterfaceMembers
                                                          ? new HashSet<>() : null;
      private final List<JSRecordType.IndexSignature> myIndexSignatures = new SmartList<>();

      @Override
      public boolean process(@NotNull JSClass
                             currentClass, @NotNull JSTypeSubstitutor typeSubstitutor, boolean fromImplements, boolean fromStaticContext,
                             int depth) {
        // Classes reached through a static context add nothing to an instance-side build.
        if (fromStaticContext && !isStatic) {
          return true;
        }

        List<JSRecordType.TypeMember> currentClassMembers = new ArrayList<>();

        // When the walk reaches the library Function class above clazz, its members are replaced
        // by TypeScriptUtil's function members for clazz. This is added once, so a later
        // Function-named class hands over an empty list and adds nothing.
        if (currentClass != clazz && isFunctionClass(currentClass)) {
          if (!isFunctionProcessed) {
            final JSRecordType recordFunction = TypeScriptUtil.getFunctionTypeMembers(clazz);
            if (recordFunction != null) {
              currentClassMembers.addAll(recordFunction.getTypeMembers());
            }
            isFunctionProcessed = true;
          }
          transferCurrentClassMembers(currentClassMembers, currentClass instanceof TypeScriptClass);
          return true;
        }

        // Aliases and interfaces add members only to the instance side, or to the static side when
        // reached from a static context. In that static case their construct signatures are
        // dropped.
        if (currentClass instanceof TypeScriptTypeAlias) {
          if (!isStatic || fromStaticContext) {
            final JSRecordType recordType =
              TypeScriptUtil.getTypeAliasRecordTypeForSubstitutor((TypeScriptTypeAlias)currentClass, typeSubstitutor);
            if (recordType != null) {
              filterAndFillTypeMembers(recordType.getTypeMembers(), currentClassMembers, fromStaticContext);
            }
          }
        }
        else if (currentClass instanceof TypeScriptInterface) {
          if (!isStatic || fromStaticContext) {
            final TypeScriptObjectType body = ((TypeScriptInterface)currentClass).getBody();
            addObjectTypeProperties(currentClassMembers, body, typeSubstitutor, fromStaticContext);
          }
        }
        else {
          // Each member is built with clazz, not currentClass, as the owner, so inherited members
          // are typed for the class being built. When abstract members are excluded, any
          // attribute-list owner with the abstract modifier is skipped.
          for (final JSElement element : currentClass.getMembers()) {
            if (element instanceof JSAttributeListOwner function && !includeAbstractMembers) {
              JSAttributeList list = function.getAttributeList();
              if (list != null && list.hasModifier(JSAttributeList.ModifierType.ABSTRACT)) continue;
            }
            final JSRecordType.TypeMember typeMember =
              TypeScriptTypeMemberParser.buildTypeMemberFromElement(clazz, element, isStatic, source, typeSubstitutor);
            if (typeMember != null) {
              currentClassMembers.add(typeMember);
            }
          }

          // Definitions found under the class's qualified name become extra properties carrying
          // their own JS type. Only JavaScript-dialect classes return any, and unnamed definitions
          // are skipped.
          final List<JSDefinitionExpression> fieldDefinitions = findClassFieldDefinitions(currentClass);
          for (final JSDefinitionExpression fieldDefinition : fieldDefinitions) {
            final String name = fieldDefinition.getName();
            if (name == null) continue;

            final PropertySignatureImpl propertySignature =
              new PropertySignatureImpl(name, fieldDefinition.getJSType(), false, false, fieldDefinition);
            currentClassMembers.add(propertySignature);
          }
        }

        transferCurrentClassMembers(currentClassMembers, currentClass instanceof TypeScriptClass);
        return true;
      }

      @NotNull
      private static List<JSDefinitionExpression> findClassFieldDefinitions(@NotNull final JSClass clazz) {
        if (!DialectDetector.isJavaScript(clazz)) return Collections.emptyList();
        final String classQName = clazz.getQualifiedName();
        if (classQName == null) return Collections.emptyList();

        final List<JSDefinitionExpression> result = new ArrayList<>();
        JSClassResolver.getInstance().processNamespaceMembers(classQName, clazz.getContainingFile(), e -> {
          if (e instanceof JSDefinitionExpression && e.getName() != null) {
            result.add((JSDefinitionExpression)e);
          }
          return true;
        });
        return result;
      }

      // Merges one class's members into the result. A property whose name came from an earlier
      // class is dropped unless it is a private name. An index signature is dropped when an
      // earlier class had one with an equivalent parameter type. Construct signatures are held
      // back and handled after the loop. The names and indexers of this class are recorded only
      // after the loop, so duplicates inside one class, such as overloads, all survive.
      private void transferCurrentClassMembers(@NotNull List<JSRecordType.TypeMember> currentClassMembers, boolean isTypeScriptClass) {
        if (currentClassMembers.isEmpty()) return;

        // A cached comparison context avoids repeating work across the equivalence checks on index
        // parameter types below.
        final ProcessingContext processingContext = JSTypeComparingContextService.createProcessingContextWithCache(clazz);
        List<JSRecordType.TypeMember> newMembers = new ArrayList<>();
        List<JSRecordType.IndexSignature> newIndexSignatures = new ArrayList<>();
        List<JSRecordType.CallSignature> newNewCallSignatures = new ArrayList<>();
        Set<String> newPropertyNames = new HashSet<>();
        for (final JSRecordType.TypeMember member : currentClassMembers) {
          if (member instanceof JSRecordType.PropertySignature) {
            String name = ((JSRecordType.PropertySignature)member).getMemberName();
            if (myOverridingMemberNames != null) {
              // The name is recorded even when the member itself is dropped, so deeper classes
              // cannot add it back.
              newPropertyNames.add(name);
              if (myOverridingMemberNames.contains(name) && !((JSRecordType.PropertySignature)member).isPrivateName()) continue;
            }

          }
          else if (member instanceof JSRecordType.IndexSignature indexSignature) {
            final JSType parameterType = indexSignature.getMemberParameterType();
            boolean isIndexerOverridden = ContainerUtil.exists(myIndexSignatures, existingSignature -> existingSignature
              .getMemberParameterType().isEquivalentTo(parameterType, processingContext, true));
            if (isIndexerOverridden) continue;

            newIndexSignatures.add(indexSignature);
          }
          else if (member instanceof JSRecordType.CallSignature callSignature && callSignature.hasNew()) {
            newNewCallSignatures.add(callSignature);
            continue;
          }
          newMembers.add(member);
        }
        typeMembers.addAll(newMembers);

        // Non-TypeScript classes always pass their construct signatures through. Among TypeScript
        // classes only the first one that has any does, so in class B extends A with both
        // declaring constructors, only B's signatures are kept.
        if (!newNewCallSignatures.isEmpty()) {
          if (!isTypeScriptClass || !hadConstructor) {
            if (isTypeScriptClass) hadConstructor = true;
            typeMembers.addAll(newNewCallSignatures);
          }
        }

        myIndexSignatures.addAll(newIndexSignatures);
        if (myOverridingMemberNames != null) myOverridingMemberNames.addAll(newPropertyNames);
      }
    };


    // When the hierarchy walk runs to completion on the instance side, members from non-class
    // extends items of an interface class are added as well. Without supertypes, only clazz itself
    // is processed, with an empty substitutor, at depth 0.
    if (includeSupers) {
      if (JSClassUtils.processClassesInHierarchy(clazz, includeInterfaceMembers, processor) && !isStatic) {
        addNonClassExtendsMembers(clazz, typeMembers);
      }
    }
    else {
      processor.process(clazz, JSTypeSubstitutor.EMPTY, false, false, 0);
    }

    // For the static side of runtime declarations, a construct signature and a prototype property
    // are synthesized unless the members already supply them.
    if (!(clazz instanceof TypeScriptCompileTimeType) && isStatic) {
      boolean hasConstructor = false;
      boolean hasPrototype = false;

      for (JSRecordType.TypeMember member : typeMembers) {
        if (member instanceof JSRecordType.CallSignature && ((JSRecordType.CallSignature)member).hasNew()) {
          hasConstructor = true;
        }
        if (member instanceof JSRecordType.PropertySignature && "prototype".equals(((JSRecordType.PropertySignature)member).getMemberName())) {
          hasPrototype = true;
        }
      }

      // Enums get no synthetic constructor. Every other class gets a zero-argument one that
      // returns its instance type.
      if (!hasConstructor && !(clazz instanceof TypeScriptEnum)) {
        final JSFunctionTypeImpl functionType = createConstructorType(clazz, source);
        typeMembers.add(new CallSignatureImpl(true, functionType));
      }

      // The prototype property is added only when the class can have one and the implicit
      // prototype element has a name.
      if (!hasPrototype && JSClassUtils.canHavePrototypeProperty(clazz)) {
        final JSImplicitPrototypeElement property = JSClassUtils.getImplicitPrototypeProperty(clazz);
        final String name = property.getName();
        if (name != null) {
          typeMembers.add(new PropertySignatureImpl(name, property.getJSType(), false, false, property));
        }
      }
    }
    // Anonymous classes on the instance side become a simple record. Named classes and every
    // static side become a full record.
    return clazz.getName() == null && !isStatic
      ? new JSSimpleRecordTypeImpl(source, typeMembers)
      : new JSRecordTypeImpl(source, typeMembers);
  }

  /**
   * Only interface classes are handled. Each element reached through their non-class extends items
   * becomes a member built without an owner class and without a substitutor, and processing never
   * stops early.
   */
  private static void addNonClassExtendsMembers(@NotNull JSClass clazz, @NotNull ArrayList<JSRecordType.TypeMember> typeMembers) {
    if (!(clazz instanceof TypeScriptInterfaceClass)) return;
    TypeScriptClassBase.processNonClassExtendsItem((TypeScriptInterfaceClass)clazz, new JSResolveProcessor() {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        final JSRecordType.TypeMember member =
          TypeScriptTypeMemberParser.buildTypeMemberFromElement(null, element, false, JSTypeSourceFactory.createTypeSource(element, true),
                                                                null);
        if (member != null) {
          typeMembers.add(member);
        }
        return true;
      }

      @Override
      @Nullable
      public String getName() {
        return null;
      }
    }, ResolveState.initial());
  }

  /**
   * The constructor takes no parameters and returns the instance type. A generic class gets a
   * generic signature, so class Box<T> yields <T>() => Box<T>.
   */
  @NotNull
  public static JSFunctionTypeImpl createConstructorType(@NotNull JSClass clazz, @NotNull JSTypeSource source) {
    JSType returnType = createConstructorReturnType(clazz, source);
    final TypeScriptTypeParameter[] typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(clazz);
    if (typeParameters.length > 0) {
      List<TypeScriptGenericDeclarationTypeImpl> generics = TypeScriptGenericTypesEvaluator.buildGenericParameterDeclarations(
        typeParameters);
      return new TypeScriptJSFunctionTypeImpl(source, generics, ContainerUtil.emptyList(), null, returnType);
    }
    return new JSFunctionTypeImpl(source, ContainerUtil.emptyList(), returnType);
  }

  /**
   * A class with an empty or null qualified name gets its structural instance record, built
   * through the uncached overload. A named class gets a namespace type for that name, wrapped with
   * its own type parameters when it has any. A mixin instance type, if present, is intersected
   * with the result.
   */
  @NotNull
  static JSType createConstructorReturnType(@NotNull JSClass clazz, @NotNull JSTypeSource source) {
    JSType rawConstructorType;
    String name = clazz.getQualifiedName();
    if (StringUtil.isEmpty(name)) {
      rawConstructorType = buildTypeFromClass(clazz, false, true);
    }
    else {
      rawConstructorType =
        JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.fromNamepath(name), source, JSTypeContext.INSTANCE, clazz.getJSNamespace().isLocal());
      final TypeScriptTypeParameter[] typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(clazz);
      if (typeParameters.length > 0) {
        final List<JSType> types = TypeScriptGenericTypesEvaluator.buildGenericParameters(typeParameters);
        rawConstructorType = new JSGenericTypeImpl(source, rawConstructorType, types);
      }
    }

    final JSType mixinType = getMixinInstanceType(clazz, source);
    if (mixinType == null) return rawConstructorType;

    final JSType type = JSCompositeTypeFactory.createIntersectionType(Arrays.asList(rawConstructorType, mixinType), source);
    return type;
  }

  /**
   * Applies only to a local TypeScript class whose extends list is an ES6 reference list, and
   * looks only at its first member. A result comes back only when that member's constructor type
   * has a foreign generic parameter. A function type gives its new or return type; any other type
   * is wrapped in JSApplyNewType, which defers the construction.
   */
  @Nullable
  private static JSType getMixinInstanceType(@NotNull JSClass clazz, @NotNull JSTypeSource source) {
    if (!(clazz instanceof TypeScriptClass) || !ES6PsiUtil.isLocalClass(clazz)) return null;
    final JSReferenceList list = clazz.getExtendsList();
    if (!(list instanceof ES6ReferenceList)) {
      return null;
    }
    JSReferenceListMember[] members = list.getMembers();
    JSReferenceListMember member = ArrayUtil.getFirstElement(members);
    if (member == null) return null;
    ES6ReferenceListImpl.ClassExpressionResolve resolve = ES6ReferenceListImpl.resolveReferenceListMember(member);
    JSType type = resolve.constructorType;
    return type != null && JSTypeUtils.hasForeignGenericParameter(type)
           ? type instanceof JSFunctionType ? JSTypeUtils.getNewOrReturnType(type) : new JSApplyNewType(type, source)
           : null;
  }

  /**
   * True when the class name is one of the common function class names and its file's name is a
   * known TypeScript library file name; the match is made by name only.
   */
  private static boolean isFunctionClass(JSClass currentClass) {
    String fileName = currentClass.getContainingFile().getName();
    String className = currentClass.getName();

    return className != null &&
           JSCommonTypeNames.FUNCTION_CLASS_NAMES.contains(className) &&
           TypeScriptLibraryProvider.getService(currentClass.getProject()).isLibraryFileName(fileName);
  }

  /**
   * A getter gives its return type. A setter gives its parameter's simple type only when it has
   * exactly one parameter; any other count falls through to null. Other functions give their full
   * function type, and type owners give their declared type.
   */
  @Nullable
  public static JSType buildTypeFromClassMember(PsiElement element) {
    if (element instanceof JSFunction) {
      if (((JSFunction)element).isGetProperty()) {
        return ((JSFunction)element).getReturnType();
      }
      if (((JSFunction)element).isSetProperty()) {
        final JSParameterItem[] parameters = ((JSFunction)element).getParameters();
        if (parameters.length == 1) {
          return parameters[0].getSimpleType();
        }
      }
      else {
        return buildFunctionType((JSFunction)element);
      }
    }
    else if (element instanceof JSTypeOwner) {
      return ((JSTypeOwner)element).getJSType();
    }
    return null;
  }

  /**
   * Starts a fresh visited set for every top-level resolution.
   */
  public static JSRecordType buildResolvedType(@NotNull Collection<? extends PsiElement> elements, @NotNull JSType type) {
    return buildResolvedType(elements, type, new HashSet<>());
  }

  /**
   * The static view is chosen when the type is a namespace in the static context. A single
   * element's record is returned directly after taking the type's source. With several elements,
   * their members are concatenated in sortElements order. An empty collection yields an empty
   * record.
   */
  @NotNull
  private static JSRecordType buildResolvedType(@NotNull final Collection<? extends PsiElement> elements,
                                                @NotNull final JSType type,
                                                @NotNull Set<PsiElement> visited) {
    boolean isStatic = type instanceof JSNamespace && ((JSNamespace)type).getJSContext() == JSContext.STATIC;

    List<JSRecordType.TypeMember> members = new ArrayList<>();
    for (PsiElement element : sortElements(elements)) {
      final JSRecordType recordType = buildTypeMembersFromResolvedElement(type, isStatic, element, visited);
      if (elements.size() == 1) {
        return (JSRecordType)recordType.withNewSource(type.getSource());
      }
      members.addAll(recordType.getTypeMembers());
    }
    return new JSRecordTypeImpl(type.getSource(), members);
  }

  /**
   * Classes without supertypes move to the front, and both groups keep their original order. For
   * example, [Derived, Base] becomes [Base, Derived] when only Base has no supertypes.
   */
  @NotNull
  private static Collection<? extends PsiElement> sortElements(@NotNull Collection<? extends PsiElement> elements) {
    if (elements.size() <= 1) return elements;
    List<PsiElement> result = new ArrayList<>(elements.size());
    List<PsiElement> restElements = new SmartList<>();
    for (PsiElement element : elements) {
      List<PsiElement> toAdd =
        (element instanceof JSClass && ((JSClass)element).getSupers().length == 0) ? result : restElements;
      toAdd.add(element);
    }
    result.addAll(restElements);
    return result;
  }

  /**
   * Scans for any member whose source elements sit in a TypeScript library file, and leaves the
   * type untouched when there is none. Otherwise, named and generic types inside it that are
   * sourced from library files are rebased onto the result's source, while every other part keeps
   * its own source. If the rewrite does not yield a record, the original is returned.
   */
  @NotNull
  private static JSRecordType overrideSourceForLibrarySymbols(@NotNull PsiElement context, @NotNull JSRecordType resultType) {
    Set<VirtualFile> libraries = TypeScriptLibraryProvider.getAllLibraries(context.getProject());
    boolean hasSourceFromLibrary = false;
    for (JSRecordType.TypeMember member : resultType.getTypeMembers()) {
      List<PsiElement> sourceElements = member.getMemberSource().getAllSourceElements();
      for (PsiElement element : sourceElements) {
        final VirtualFile virtualFile = PsiUtilCore.getVirtualFile(element);
        if (virtualFile != null && libraries.contains(virtualFile)) {
          hasSourceFromLibrary = true;
          break;
        }
      }
    }
    if (!hasSourceFromLibrary) return resultType;

    final JSTypeSource resultTypeSource = resultType.getSource();
    JSType candidate = JSTypeBaseImpl.replaceSourceRecursive(resultType, typeElement -> {
      final JSTypeBaseImpl el = (JSTypeBaseImpl)typeElement;
      final JSTypeSource currentSource = el.getSource();
      if (el instanceof JSNamedType || el instanceof JSGenericTypeImpl) {
        if (el.getSource() == resultTypeSource) {
          return currentSource;
        }
        final VirtualFile virtualFile = PsiUtilCore.getVirtualFile(el.getSource().getSourceElement());
        if (virtualFile != null && libraries.contains(virtualFile)) {
          return resultTypeSource;
        }
      }
      return currentSource;
    }, false);

    return candidate instanceof JSRecordType ? (JSRecordType)candidate : resultType;
  }

  /**
   * Types from the compiler service already know their record form, so no elements are resolved
   * for them.
   */
  @NotNull
  public static JSRecordType buildResolvedType(@NotNull JSType type) {
    if (type instanceof TypeScriptCompilerType) {
      return type.asRecordType();
    }
    Collection<? extends PsiElement> elements = resolveElementsByType(type);
    return buildResolvedType(elements, type);
  }

  /**
   * A null type, or one without a source element, resolves to nothing. A function type sourced
   * from a function, or a generic wrapping such a type, resolves to that function. Everything else
   * goes through import-aware resolution.
   */
  @NotNull
  public static Collection<? extends PsiElement> resolveElementsByType(@Nullable JSType type) {
    if (type == null) {
      return Collections.emptyList();
    }
    final PsiElement sourceElement = type.getSource().getSourceElement();
    if (sourceElement == null) {
      return Collections.emptyList();
    }
    if (type instanceof JSFunctionTypeImpl && sourceElement instanceof JSFunction) {
      return ContainerUtil.createMaybeSingletonList(sourceElement);
    }
    if (type instanceof JSGenericTypeImpl && ((JSGenericTypeImpl)type).getType() instanceof JSFunctionTypeImpl) {
      final PsiElement originSourceElement = ((JSGenericTypeImpl)type).getType().getSource().getSourceElement();
      if (originSourceElement instanceof JSFunction) {
        return ContainerUtil.createMaybeSingletonList(originSourceElement);
      }
    }
    return JSImportHandlingUtil.resolveElementsByType(type, sourceElement);
  }


  /**
   * An element already seen in this resolution yields the empty record, which cuts alias cycles.
   * An enum field is treated as its owning enum, and a module contributes only on the static side.
   */
  @NotNull
  private static JSRecordType buildTypeMembersFromResolvedElement(@NotNull JSType type,
                                                                  boolean isStatic,
                                                                  @NotNull PsiElement resolvedElement,
                                                                  @NotNull Set<PsiElement> visited) {
    if (!visited.add(resolvedElement)) {
      return JSTypeCastUtil.NO_RECORD_TYPE;
    }
    if (resolvedElement instanceof TypeScriptEnumField) {
      resolvedElement = ((TypeScriptEnumField)resolvedElement).getOwner();
    }

    if (resolvedElement instanceof JSClass) {
      return buildTypeMembersForClass(type, isStatic, (JSClass)resolvedElement, visited);
    }
    else if (resolvedElement instanceof JSFunction) {
      return buildTypeMembersForFunction(type, (JSFunction)resolvedElement);
    }
    else if (resolvedElement instanceof TypeScriptModule && isStatic) {
      final JSRecordType recordType = buildTypeForModule((TypeScriptModule)resolvedElement);
      return recordType == null ? JSTypeCastUtil.NO_RECORD_TYPE : recordType;
    }
    return JSTypeCastUtil.NO_RECORD_TYPE;
  }

  /**
   * Overload signatures come first and the implementation signature comes last. Every signature is
   * a plain call signature with declared types and no generics.
   */
  @NotNull
  private static JSRecordTypeImpl buildTypeMembersForFunction(@NotNull JSType type, @NotNull JSFunction resolvedElement) {
    SmartList<CallSignatureImpl> signatures = new SmartList<>();
    if (resolvedElement instanceof TypeScriptFunction) {
      for (JSFunctionItem item : TypeScriptPsiUtil.getAllOverloadSignatures(resolvedElement)) {
        signatures.add(createCallSignatureForFunction(item));
      }
    }
    signatures.add(createCallSignatureForFunction(resolvedElement));
    return new JSRecordTypeImpl(type.getSource(), signatures);
  }

  /**
   * A non-primitive array type is turned into its generic form. A type with outer generics is
   * unwrapped and flagged, then a generic type has its arguments applied. Enums are always built
   * locally. Other classes first try the compiler service on the instance side and fall back to
   * buildTypeFromClass. Aliases unwrap their declaration, and any declaration that is neither a
   * record nor a function type is resolved again with the same visited set.
   */
  @NotNull
  private static JSRecordType buildTypeMembersForClass(@NotNull JSType type,
                                                       boolean isStatic, @NotNull JSClass jsClass,
                                                       @NotNull Set<PsiElement> visited) {
    if (type instanceof JSArrayType && !((JSArrayType)type).isPrimitive())
      type = ((JSArrayType)type).asGenericType();

    boolean hasOuters = false;
    if (type instanceof JSTypeWithOuterGenerics) {
      type = ((JSTypeWithOuterGenerics)type).getType();
      hasOuters = true;
    }

    if (type instanceof JSGenericTypeImpl) {
      final JSRecordType recordType = JSTypeCastUtil.buildWithAppliedGenericArguments(jsClass, (JSGenericTypeImpl)type, hasOuters);
      return recordType == null ? JSTypeCastUtil.NO_RECORD_TYPE : recordType;
    }

    if (jsClass instanceof TypeScriptEnum) {
      return buildTypeFromClass(jsClass, isStatic);
    }
    final JSRecordType fromService = asRecordTypeUsingService(jsClass, isStatic);
    if (fromService != null) {
      return fromService;
    }

    if (!(jsClass instanceof TypeScriptTypeAlias)) {
      return buildTypeFromClass(jsClass, isStatic);
    }

    JSType declaration = ((TypeScriptTypeAlias)jsClass).getParsedTypeDeclaration();
    if (declaration instanceof JSRecordType) {
      return (JSRecordType)declaration;
    }
    else if (declaration instanceof JSFunctionTypeImpl) {
      return declaration.asRecordType();
    }
    if (declaration != null) {
      return buildResolvedType(resolveElementsByType(declaration), declaration, visited);
    }
    return JSTypeCastUtil.NO_RECORD_TYPE;
  }

  /**
   * The signature is a plain call, not a construct signature. Its parameter decorators come from
   * the parameter variables, and its return type is the declared one.
   */
  @NotNull
  private static CallSignatureImpl createCallSignatureForFunction(@NotNull JSFunctionItem resolvedElement) {
    return new CallSignatureImpl(
      false,
      new JSFunctionTypeImpl(JSTypeSourceFactory.createTypeSource(resolvedElement, true),
                             ContainerUtil.map(resolvedElement.getParameterVariables(),
                                               JSParameterItem::getTypeDecorator),
                             resolvedElement.getReturnType()));
  }

  /**
   * A module that is not instantiated has no runtime value, so it yields null. Public variables,
   * public functions and public classes each become a property. A class property is typed by its
   * static named type, that is, the constructor side. Variable statements pass the first check
   * whatever their access, and each variable is then filtered on its own.
   */
  @Nullable
  public static JSRecordType buildTypeForModule(@NotNull TypeScriptModule element) {
    if (!element.isInstantiated()) return null;

    final JSSourceElement[] elements = JSResolveUtil.getSourceElements(element);
    ArrayList<JSRecordType.TypeMember> typeMembers = new ArrayList<>();
    for (JSSourceElement sourceElement : elements) {
      if (sourceElement instanceof JSVarStatement ||
          (sourceElement instanceof JSElementBase && ((JSElementBase)sourceElement).getAccessType() == JSAttributeList.AccessType.PUBLIC)) {
        if (sourceElement instanceof JSVarStatement) {
          for (JSVariable variable : ((JSVarStatement)sourceElement).getStubSafeVariables()) {
            if (variable.getAccessType() == JSAttributeList.AccessType.PUBLIC) {
              String name = variable.getName();
              if (name != null) {
                typeMembers.add(new PropertySignatureImpl(name, variable.getJSType(), false, false, variable));
              }
            }
          }
        }
        else if (sourceElement instanceof JSFunction) {
          final JSFunction function = (JSFunction)sourceElement;
          String name = function.getName();
          if (name != null) {
            typeMembers.add(new PropertySignatureImpl(name, buildFunctionType(function), false, false, function));
          }
        }
        else if (sourceElement instanceof JSClass) {
          JSTypeSource source = JSTypeSourceFactory.createTypeSource(sourceElement, true);
          final String name = sourceElement.getName();
          if (name != null) {
            JSType type = JSNamedTypeFactory.createType(name, source, JSContext.STATIC);
            typeMembers.add(new PropertySignatureImpl(name, type, false, false, sourceElement));
          }
        }
      }
    }
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(element, true);
    return new JSRecordTypeImpl(source, typeMembers);
  }


  /**
   * Applies only to the instance side, and only when a compiler evaluation service is enabled. It
   * asks for the type at the class's name identifier, and a class without an identifier, or a
   * service with no answer, gives null.
   */
  @Nullable
  private static JSRecordType asRecordTypeUsingService(JSClass jsClass, boolean isStatic) {
    if (isStatic) return null;

    TypeScriptCompilerEvaluationFacade facade = jsClass.getProject().getService(TypeScriptCompilerEvaluationFacade.class);
    if (facade.isAnyEnabled()) {
      final PsiElement nameIdentifier = jsClass.getNameIdentifier();
      final JSType type =
        nameIdentifier != null ? facade.getTypeFromService(nameIdentifier, JSServicePoweredTypeEngineUsageContext.DEFAULT) : null;
      if (type != null) {
        return type.asRecordType();
      }
    }
    return null;
  }
}
