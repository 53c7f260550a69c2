/*
 * Looks up the members of a JavaScript or TypeScript type for a named or unnamed lookup and
 * reports them to the result sink. process() sorts types by kind: module types walk their exports,
 * object-literal types walk their expression, and compiler object types walk their declarations or
 * record form. Any other type is substituted and passed to processImpl, which resolves named types
 * to declarations and walks their children. When no declaration is found, or the type has no
 * usable name, it falls back to doProcessImpl, which handles records, class expressions, JSON or
 * custom elements and expanded types. Nested walks share the inherited resolved state and the
 * accessibility handler's statics flag. They also share the local-resolve and hierarchy flags, and
 * each of these is saved and restored in finally blocks around the walks that change it.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.json.psi.JsonElement;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSModuleElementsProcessor;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterfaceClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassBase;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImplicitMemberForComputedPropertyImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluationRecursionGuard;
import com.intellij.lang.javascript.psi.resolve.JSImportHandlingUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSModuleTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNotARecordType;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSSimpleRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JsonElementType;
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.evaluable.JSClassExpressionType;
import com.intellij.lang.javascript.psi.types.evaluable.JSCustomElementType;
import com.intellij.lang.javascript.psi.types.evaluable.JSObjectLiteralExpressionType;
import com.intellij.lang.javascript.psi.types.evaluable.JSTypeOfPsiElementBase;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptCompilerObjectType;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptCompilerType;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.css.StylesheetFileMarker;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * TypeScript-aware member lookup that adds overload, index-signature, generic-substitution and
 * record-type handling on top of the generic qualified item processor.
 */
public class TypeScriptQualifiedItemProcessor<T extends ResultSink> extends QualifiedItemProcessor<T> {
  /**
   * Fixed at construction from the dialect of the lookup place or file; gates every shortcut that
   * marks the lookup as resolved because the source is strict TypeScript.
   */
  protected final boolean myTypeScript;

  public TypeScriptQualifiedItemProcessor(T resultSink, @NotNull PsiFile containingFile) {
    super(resultSink, containingFile);
    // Uses the inherited place when it is set, otherwise the containing file; a null dialect
    // counts as not TypeScript.
    DialectOptionHolder dialect = DialectDetector.dialectOfElement(ObjectUtils.coalesce(place, containingFile));
    myTypeScript = dialect != null && dialect.isTypeScript;
  }

  /**
   * Walks one element's children for a namespace-like lookup and returns false only when the
   * processor asked to stop. Variables and module files are walked only while statics are being
   * processed; for a module file with statics off it falls through and returns true. Import or
   * export specifiers contribute nothing. Other elements call processDeclarations only when place
   * is non-null, so a null place counts as "continue".
   */
  public static boolean processNamespaceChildren(@NotNull ResolveProcessor processor,
                                                 @NotNull ResolveState state,
                                                 @Nullable PsiElement lastParent,
                                                 @Nullable PsiElement place,
                                                 @NotNull PsiElement element) {
    boolean processStatics = processor.getAccessibilityProcessingHandler().isProcessStatics();
    if (element instanceof JSVariable) {
      if (processStatics && !JSResolveUtil.processDeclarationsInScope((JSVariable)element, processor, state, lastParent, place)) {
        return false;
      }
    }
    else if (element instanceof JSFile && processor instanceof JSModuleElementsProcessor) {
      if (processStatics) {
        // The export walk's result is returned directly, so stopping inside the exports stops the
        // caller too.
        return ES6PsiUtil.processExportDeclarationInScope(element, (JSModuleElementsProcessor)processor);
      }
    }
    else if (element instanceof ES6ImportExportSpecifier) {
      // Specifiers are skipped here; they are neither walked nor reported.
      return true;
    }
    else if (place == null || element.processDeclarations(processor, state, lastParent, place)) {
      // ok
    }
    else {
      return false;
    }
    return true;
  }

  /**
   * Empty on purpose in effect: ActionScript function-expression events are ignored by this
   * processor.
   */
  @Override
  protected void handleActionScriptFunctionExpressionEvents(@NotNull PsiScopeProcessor.Event e, Object associated) {
  }

  /**
   * Picks one of three paths. An unnamed, strict never/void (or null/undefined under
   * strictNullChecks) TypeScript type is marked resolved without any lookup, since it has no
   * members. A named type with a source element is resolved to declarations, and their children
   * are walked. Anything else, or a named type whose lookup finds nothing, goes to doProcessImpl.
   */
  public void processImpl(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    String name = JSTypeUtils.getQualifiedNameMatchingType(type, false);
    PsiElement typeSrc = type.getSourceElement();
    if (name == null && type.isSourceStrict() && myTypeScript && isUnnamedTypeWithoutProperties(type)) {
      forceResolvedState(type);
    }
    else if (name != null && typeSrc != null) {
      Collection<? extends JSElement> types = getElements(type, name, typeSrc);
      if (types.isEmpty()) {
        doProcessImpl(type, context);
      }
      else {
        processElementsForType(context, type, types);
        // Strict TypeScript sources describe the whole type, so the members found are taken as the
        // complete answer.
        if (type.isSourceStrict() && myTypeScript) {
          forceResolvedState(type);
        }
      }
    }
    else {
      doProcessImpl(type, context);
    }
  }

  /**
   * Marks the lookup resolved unless the type is a TypeScript function type whose source passes
   * isApplicableFuncSource; in that case the state is left as it was.
   */
  private void forceResolvedState(@NotNull JSType type) {
    if (!(type instanceof TypeScriptJSFunctionTypeImpl) || !isApplicableFuncSource(type.getSourceElement())) {
      resolved = TypeResolveState.Resolved;
    }
  }

  /**
   * True for a function that is not an expression, such as a declaration, and for a function
   * expression that is the initializer of a const variable. For example, const f = function () {}
   * gives true, while let f = function () {} or a function passed as an argument gives false.
   */
  private static boolean isApplicableFuncSource(@Nullable PsiElement srcElement) {
    if (!(srcElement instanceof JSFunction)) {
      return false;
    }
    if (!(srcElement instanceof JSExpression)) {
      return true;
    }

    PsiElement parent = srcElement.getParent();
    if (parent instanceof JSVariable) {
      return ((JSVariable)parent).getInitializerOrStub() == srcElement && ((JSVariable)parent).isConst();
    }
    return false;
  }

  /**
   * Walks the declarations a named type resolved to. Generic arguments travel in the ResolveState
   * under GENERICS, and interface-like classes are handled together first so that their supertypes
   * come after all their own members. Type aliases re-enter process() with their parsed
   * declaration, and the other elements go through processWithLocalResolveForModules. The statics
   * flag is changed only for namespace types and is put back in finally.
   */
  private void processElementsForType(@NotNull JSEvaluateContext context,
                                      @NotNull JSType type,
                                      @NotNull Collection<? extends PsiElement> types) {
    JSTypeSubstitutor substitutor = getTypeSubstitutor(type, types);
    // A null substitutor leaves the state without GENERICS, so members keep their unsubstituted
    // generic types.
    ResolveState state = substitutor == null ? ResolveState.initial() : ResolveState.initial().put(JSResolveResult.GENERICS, substitutor);
    Set<TypeScriptInterfaceClass> interfaceClasses = types.stream()
      .filter(o -> o instanceof TypeScriptInterfaceClass)
      .map(o -> (TypeScriptInterfaceClass)o)
      .collect(Collectors.toSet());

    boolean processStatics = getAccessibilityProcessingHandler().isProcessStatics();
    // A namespace type decides on its own whether statics are seen: a static context shows only
    // statics, any other context hides them.
    if (type instanceof JSNamespace) {
      getAccessibilityProcessingHandler().setProcessStatics(((JSNamespace)type).getJSContext() == JSContext.STATIC);
    }
    try {
      processClasses(interfaceClasses, state);
      Set<TypeScriptEnum> enums = new HashSet<>();
      for (PsiElement psiElement : types) {
        // Already walked by processClasses above; walking them again would report duplicates.
        if (interfaceClasses.contains(psiElement)) {
          //do nothing;
        }
        else if (psiElement instanceof TypeScriptTypeAlias) {
          JSType parsedTypeDeclaration = ((TypeScriptTypeAlias)psiElement).getParsedTypeDeclaration();
          if (parsedTypeDeclaration != null) {
            // Runs under the evaluation recursion guard keyed by the alias element and context, so
            // that an alias reached again while it is still being evaluated does not recurse
            // without end.
            JSEvaluationRecursionGuard.processWithEvaluationGuard(
              psiElement,
              context,
              () -> {
                // The alias body gets the same generic arguments as the type that named it;
                // applyGenericArguments receives the possibly null substitutor.
                process(JSTypeUtils.applyGenericArguments(parsedTypeDeclaration, substitutor), context);
                return null;
              })
            ;
          }
        }
        else {
          // Enum fields pull in their enum's supertypes only when hierarchy processing is on; the
          // enums set makes sure several fields of the same enum trigger this once.
          if (isToProcessHierarchy() && psiElement instanceof TypeScriptEnumField) {
            TypeScriptEnum owner = ((TypeScriptEnumField)psiElement).getOwner();
            if (owner != null) {
              if (enums.add(owner)) {
                //process the supertypes of each enum once
                processClasses(JBIterable.of(owner.getSuperClasses())
                                 .filter(TypeScriptInterfaceClass.class)
                                 .toSet(),
                               state);
              }
            }
          }
          processWithLocalResolveForModules(psiElement, state);
        }
      }
    }
    finally {
      getAccessibilityProcessingHandler().setProcessStatics(processStatics);
    }
  }

  /**
   * Walks one element; for TypeScript modules local resolve is turned on for the walk and restored
   * in finally, even if the walk throws.
   */
  private void processWithLocalResolveForModules(@NotNull PsiElement psiElement, @NotNull ResolveState state) {
    boolean oldLocalResolve = isLocalResolve();
    try {
      if (psiElement instanceof TypeScriptModule) {
        setLocalResolve(true);
      }

      processNamespaceChildren(this, state, psiElement, place, psiElement);
    }
    finally {
      setLocalResolve(oldLocalResolve);
    }
  }

  /**
   * Hierarchy processing is switched off while each class's own members are walked, so no class
   * reaches its supertypes early. Supertypes are walked afterwards, and only if hierarchy
   * processing was on and every class walk returned true; one false result stops all super
   * processing. An empty set walks nothing.
   */
  private void processClasses(@NotNull Set<TypeScriptInterfaceClass> interfaceClasses, @NotNull ResolveState state) {
    //supers are processed only after all given classes have been processed
    boolean toProcessHierarchy = isToProcessHierarchy();
    setToProcessHierarchy(false);
    boolean shouldProcessSuper = true;
    for (TypeScriptInterfaceClass clazz : interfaceClasses) {
      shouldProcessSuper &= processNamespaceChildren(this, state, clazz, place, clazz);
    }

    setToProcessHierarchy(toProcessHierarchy);
    if (toProcessHierarchy && shouldProcessSuper) {
      for (TypeScriptInterfaceClass typeScriptClass : interfaceClasses) {
        TypeScriptClassBase.processSupers(typeScriptClass, this, state, typeScriptClass, place);
      }
    }
  }

  /**
   * never and void qualify in every case; null and undefined qualify only when strictNullChecks is
   * enabled for the lookup place.
   */
  @Contract("null -> false")
  private boolean isUnnamedTypeWithoutProperties(@Nullable JSType enclosedType) {
    return enclosedType instanceof TypeScriptNeverType ||
           enclosedType instanceof JSVoidType ||
           (enclosedType instanceof JSNullType || enclosedType instanceof JSUndefinedType) &&
           TypeScriptConfigUtil.strictNullChecks(place);
  }

  /**
   * Resolves the qualified name to declarations and keeps only the JSElement results, in a new
   * list.
   */
  @NotNull
  private Collection<? extends JSElement> getElements(@NotNull JSType type,
                                                      @NotNull String name,
                                                      @NotNull PsiElement typeSrc) {
    PsiElement sourceToResolve = typeSrc;
    PsiFile psiFile = typeSrc.getContainingFile();
    // A type whose source lives in a TypeScript library file is resolved from the usage place,
    // when there is one, instead of from the library file.
    if (psiFile != null &&
        TypeScriptLibraryProvider.checkLibraryFile(typeSrc.getProject(), psiFile.getVirtualFile()) &&
        place != null
    ) {
      //types from typescript library files are resolved from the usage place
      sourceToResolve = place;
    }
    Collection<? extends PsiElement> resolveResultElements = resolveElementsByTypeWithContext(type, name, sourceToResolve);
    Collection<JSElement> types = new SmartList<>();
    for (PsiElement e : resolveResultElements) {
      if (e instanceof JSElement) types.add(((JSElement)e));
    }
    return types;
  }

  /**
   * Hook for subclasses; the default ignores qName and resolves by the type and the chosen source
   * element only.
   */
  @NotNull
  protected @Unmodifiable Collection<? extends PsiElement> resolveElementsByTypeWithContext(@NotNull JSType type,
                                                                                            @NotNull String qName,
                                                                                            @NotNull PsiElement sourceToResolve) {
    return JSImportHandlingUtil.resolveElementsByType(type, sourceToResolve);
  }

  /**
   * Returns null when the type has no generic arguments, or when the first JSClass among the
   * declarations does not own type parameters. For example, a type Map<string, number> resolved to
   * an interface Map<K, V> gives a substitutor built from that interface and the argument list
   * [string, number].
   */
  @Nullable
  public static JSTypeSubstitutor getTypeSubstitutor(@Nullable JSType type, @NotNull Collection<? extends PsiElement> types) {
    List<JSType> args = JSTypeUtils.getGenericTypeArguments(type);
    if (args == null) return null;
    JSClass jsClass = null;
    for (PsiElement el : types) {
      if (el instanceof JSClass) {
        jsClass = (JSClass)el;
        break;
      }
    }
    if (jsClass instanceof TypeScriptTypeParameterListOwner) {
      return TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments((TypeScriptTypeParameterListOwner)jsClass, args);
    }
    return null;
  }

  /**
   * True for a member of an interface, for an abstract method of a class, or for any ambient
   * declaration; these members have no overload implementation body.
   */
  private static boolean isFromDeclareClassOrInterface(@NotNull TypeScriptFunction function) {
    JSClass functionClass = JSUtils.getMemberContainingClass(function);
    if (functionClass instanceof TypeScriptInterface) return true;
    if (functionClass instanceof TypeScriptClass && TypeScriptPsiUtil.isAbstractElement(function)) return true;
    return TypeScriptPsiUtil.isAmbientDeclaration(function);
  }

  /**
   * Expands overloaded functions into their overload signatures. When the element is the
   * implementation, only its overload declarations are reported and the implementation itself is
   * not. When it is a declare/interface member that is not itself one of the overload
   * declarations, the overload declarations and the element are all reported. The &= keeps
   * reporting the remaining signatures even after one returns false, and the combined result is
   * returned. For example, f(a: string); f(a: number); f(a: any) {} reached at the implementation
   * reports the two signatures.
   */
  @Override
  protected boolean executeAcceptedElement(@NotNull final PsiElement element, @NotNull final ResolveState state) {
    /**
     * processed, when overloaded function declarations are met
     */
    if (element instanceof TypeScriptFunction && ((TypeScriptFunction)element).hasOverloadDeclarations()) {
      boolean fromDeclare = isFromDeclareClassOrInterface((TypeScriptFunction)element);
      boolean overloadImplementation = ((TypeScriptFunction)element).isOverloadImplementation();

      if (overloadImplementation || fromDeclare && !((TypeScriptFunction)element).isOverloadDeclaration()) {
        boolean ret = true;
        for (TypeScriptFunction func : ((TypeScriptFunction)element).getOverloadDeclarations()) {
          ret &= super.executeAcceptedElement(func, state);
        }

        if (!overloadImplementation) {
          ret &= super.executeAcceptedElement(element, state);
        }

        return ret;
      }
    }

    if (element instanceof TypeScriptIndexSignature &&
        myName != null && JSRecordTypeImpl.isPropNameApplicableToIndexSignature(myName, (TypeScriptIndexSignature)element)) {
      return getResultSink().addResult(element, state, getPlaceTopParent());
    }

    return super.executeAcceptedElement(element, state);
  }

  /**
   * Entry point for each type in the chain; final, so subclasses change behaviour through
   * processImpl, doProcessImpl or resolveElementsByTypeWithContext instead.
   */
  @Override
  public final void process(@NotNull JSType enclosedType, @NotNull JSEvaluateContext context) {
    if (enclosedType instanceof JSModuleTypeImpl) {
      PsiElement module = ((JSModuleTypeImpl)enclosedType).getModule();
      ES6PsiUtil.processExportDeclarationInScope(module, this, context, ((JSModuleTypeImpl)enclosedType).isFromRequire(), null);

      // Module files whose status is COMMONJS or MAYBE_COMMONJS are not marked resolved after the
      // export walk; every other module is.
      boolean isPossibleCommonjs = false;
      if (module instanceof JSFile) {
        JSModuleStatusOwner.ModuleStatus status = ((JSFile) module).getModuleStatus();
        isPossibleCommonjs = status == JSModuleStatusOwner.ModuleStatus.COMMONJS || status == JSModuleStatusOwner.ModuleStatus.MAYBE_COMMONJS;
      }

      if (!isPossibleCommonjs) {
        forceResolvedState();
      }
      return;
    }
    if (enclosedType instanceof JSObjectLiteralExpressionType) {
      // With no associated expression, nothing is reported for this type.
      JSObjectLiteralExpression objectExpression = ((JSObjectLiteralExpressionType)enclosedType).findAssociatedExpression();
      if (objectExpression != null) {
        objectExpression.processDeclarations(this, ResolveState.initial(), objectExpression, place);
      }

      return;
    }
    if (enclosedType instanceof TypeScriptCompilerObjectType) {
      TypeScriptCompilerObjectType ts = (TypeScriptCompilerObjectType)enclosedType;
      Collection<PsiElement> declarations = ts.getDeclarations();

      // Declarations that include interface-like classes are walked as a named type; otherwise the
      // compiler type is read in its record form and flagged as compiler-derived.
      if (ContainerUtil.exists(declarations, o -> o instanceof TypeScriptInterfaceClass)) {
        JSType substitutedType = enclosedType.substitute().substitute();
        processElementsForType(context, substitutedType, declarations);
      }
      else {
        JSRecordType record = ts.asRecordType();
        processRecordTypeImpl(record, true);
      }

      // Compiler object types are marked resolved whichever branch ran.
      forceResolvedState();
      return;
    }

    // Substitution is done against the evaluation context's target file before the named or
    // fallback lookup.
    JSType substituted = enclosedType.substitute(context.targetFile);

    processImpl(substituted, context);

    // If the lookup left the state Unknown, the first framework handler that demands a complete
    // match for this type marks it resolved and ends the loop.
    if (resolved == TypeResolveState.Unknown) {
      for (FrameworkIndexingHandler handler : FrameworkIndexingHandler.getIndexingHandlers()) {
        if (handler.useOnlyCompleteMatch(enclosedType, context)) {
          forceResolvedState();
          return;
        }
      }
    }
  }

  /**
   * Fallback for types that did not resolve to declarations. A generic parameter is replaced by
   * its constraint when it has one, so T extends Foo is looked up as Foo. Records and class
   * expressions return after their own handling. JSON and custom element types fall through to the
   * expanded-type walk at the end, as do all remaining types.
   */
  protected void doProcessImpl(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    if (type instanceof JSGenericParameterImpl) {
      JSType unsubstituted = ((JSGenericParameterImpl)type).getConstraintType();
      if (unsubstituted != null) {
        type = unsubstituted;
      }
    }

    if (type instanceof JSRecordType) {
      processRecordTypeImpl((JSRecordType)type, false);
      return;
    }
    else if (type instanceof JSClassExpressionType) {
      // Only a class expression in static context limits the walk to statics; any other context
      // walks instance members.
      boolean onlyStatic = ((JSClassExpressionType)type).getJSContext() == JSContext.STATIC;
      JSClassExpression expression = ((JSClassExpressionType)type).findAssociatedExpression();
      if (expression != null) {
        AccessibilityProcessingHandler.processWithStatic(
          this,
          onlyStatic,
          () -> expression.processDeclarations(this, ResolveState.initial(), expression, place)
        );
        // A TypeScript class expression from a strict source is a complete answer outside type
        // contexts, unless the prefix itself is unknown.
        if (myTypeScript &&
            type.isSourceStrict() &&
            !isTypeContext() &&
            resolved != TypeResolveState.PrefixUnknown) {
          forceResolvedState();
        }
      }
      return;
    }
    else if (type instanceof JsonElementType || type instanceof JSCustomElementType) {
      PsiElement element = ((JSTypeOfPsiElementBase)type).getElement();
      // A false result means the named JSON property or the stylesheet was handled, so the lookup
      // is marked resolved.
      if (!processResolvedElement(element, this)) {
        forceResolvedState();
      }
    }

    // The copy exists because the lambda needs an effectively final variable and type may have
    // been reassigned above.
    JSType finalType = type;
    JSEvaluationRecursionGuard.evaluateWithGuard(type, context, () -> JSTypeUtils.processExpandedType(this, finalType, context));
  }

  /**
   * Reports the members of a record type. A simple record with a valid source is walked through
   * that source, and any other record is walked member by member from its property list.
   * Supertypes are added from a global Object or function type, and a string indexer can produce a
   * synthetic member when nothing else matched. processingTSCompilerType marks records built from
   * compiler types, which take their member sources from the compiler.
   */
  private void processRecordTypeImpl(@NotNull JSRecordType type, boolean processingTSCompilerType) {
    if (myTypeScript && type.isSourceStrict() && resolved != TypeResolveState.PrefixUnknown) {
      forceResolvedState();
    }

    // A type that is not really a record has no members to report, though it may already have been
    // marked resolved above.
    if (type instanceof JSNotARecordType) {
      return;
    }

    PsiElement srcElement = type.getSourceElement();
    // in tests a record type without source is reported unless the compiler evaluation is enabled
    if (srcElement == null &&
        ApplicationManager.getApplication().isUnitTestMode() &&
        place != null &&
        !place.getProject().getService(TypeScriptCompilerEvaluationFacade.class).isAnyEnabled()) {
      // Only in unit test mode, and only when no compiler evaluation is enabled for the project,
      // is a record without source logged as an error; processing still continues.
      Logger.getInstance(getClass()).error(new AssertionError("Record type source must be not empty"));
    }

    // Element-by-element processing is skipped only for a JSSimpleRecordTypeImpl whose source
    // exists and is still valid.
    boolean processAllElements = !(type instanceof JSSimpleRecordTypeImpl) ||
                                 srcElement == null ||
                                 !srcElement.isValid();

    if (!processAllElements && (srcElement instanceof JSClassExpression || srcElement instanceof TypeScriptObjectType)) {
      Stream<JSType> callSignatureFunctions = JSTypeUtils.getFunctionType(type, true, place);
      // The statics flag becomes true exactly when the record has at least one call-signature
      // function type.
      getAccessibilityProcessingHandler().setProcessStatics(callSignatureFunctions.findAny().isPresent());
      // This local shadows the inherited resolved field; it is true only when the source walk was
      // stopped by the processor.
      boolean resolved = !srcElement.processDeclarations(this, ResolveState.initial(), srcElement, place);
      // Supertypes are still needed when the walk did not stop, or when it stopped but every
      // result so far is an index signature (an empty result list also counts here).
      boolean process = !resolved || srcElement instanceof TypeScriptObjectType && hasOnlyIndexers(getResults());
      final boolean processScope = getResultSink() instanceof ResolveResultSink;

      if (process && srcElement instanceof TypeScriptObjectType && processScope) {
        boolean hasCallSignature = false;
        boolean hasConstructSignature = false;
        // A call signature with new counts as a construct signature; without new it counts as a
        // plain call signature.
        for (JSRecordType.TypeMember member : ((TypeScriptObjectType)srcElement).getTypeMembers()) {
          hasCallSignature |= member instanceof JSRecordType.CallSignature && !((JSRecordType.CallSignature)member).hasNew();
          hasConstructSignature |= member instanceof JSRecordType.CallSignature && ((JSRecordType.CallSignature)member).hasNew();
        }
        processSuperClassMembers(srcElement, hasCallSignature, hasConstructSignature);
      }
      return;
    }
    // For a simple record built from an object literal, each literal property is offered first,
    // and a false from execute ends the whole record walk.
    if (!processAllElements && srcElement instanceof JSObjectLiteralExpression) {
      for (JSProperty property : ((JSObjectLiteralExpression)srcElement).getProperties()) {
        if (!execute(property, ResolveState.initial())) return;
      }
    }

    // When this is false, members are added only as possible candidates (see
    // processRecordTypeMember): that happens for a simple record, when the sink is a
    // ResolveResultSink and the source is neither TypeScript nor strict.
    final boolean isCompleteResolve = processAllElements ||
                                      !(getResultSink() instanceof ResolveResultSink)
                                      || srcElement != null && (DialectDetector.isTypeScript(srcElement) || type.isSourceStrict());

    for (JSRecordType.PropertySignature member : type.getProperties()) {
      String name = getName();
      // When the processor has a name, only the property with that member name is processed; with
      // no name every property is.
      if (name != null && !name.equals(member.getMemberName())) {
        continue;//do not process unneeded properties
      }

      if (!type.isSourceStrict()) {
        // Members of a non-strict record are copied with every nested type marked non-strict, so
        // strictness does not leak from member types.
        member = member.copyTypeHierarchy(t -> t.copyWithStrict(false));
      }

      if (!processRecordTypeMember(srcElement, !processAllElements, isCompleteResolve, member, processingTSCompilerType)) {
        return;
      }
    }

    PsiElement typeEvaluationLocation = JSTypeEvaluationLocationProvider.getTypeEvaluationLocation();
    // Because && binds tighter than ||, this is true for a valid TypeScript source outside an
    // external module, or for a compiler-type record evaluated at a known location.
    boolean processSuperClasses = srcElement != null &&
                                  srcElement.isValid() &&
                                  DialectDetector.isTypeScript(srcElement) &&
                                  !ES6PsiUtil.isExternalModule(srcElement) ||
                                  typeEvaluationLocation != null && processingTSCompilerType;

    if (processSuperClasses) {
      boolean hasCallSignature = false;
      boolean hasConstructSignature = false;

      List<JSRecordType.CallSignature> signatures = type.getCallSignatures();
      for (JSRecordType.CallSignature signature : signatures) {
        hasCallSignature |= !signature.hasNew();
        hasConstructSignature |= signature.hasNew();
      }
      // The evaluation location, when present, is preferred over the record's own source as the
      // context for finding the parent type.
      processSuperClassMembers(typeEvaluationLocation != null ? typeEvaluationLocation : srcElement, hasCallSignature, hasConstructSignature);
    }

    String name = getName();
    // Index-signature fallback: runs only for a named lookup on a record with indexers that has
    // produced no results yet.
    if (name != null && type.hasIndexers()) {
      final List<PsiElement> results = getResults();
      if (results == null || results.isEmpty()) {
        final JSRecordType.IndexSignature signature = type.findIndexer(JSRecordType.IndexSignatureKind.STRING);
        // A missing string indexer, or one that exists only for computed properties, ends
        // processing without a synthetic member.
        if (signature == null || signature.isForComputedProperty()) {
          return;
        }

        PsiElement src = ObjectUtils
          .coalesce(signature.getMemberSource().getSingleElement(), srcElement);
        if (src == null) return;

        // For example, a record { [key: string]: number } looked up by foo yields an implicit
        // member foo of type number, sourced on the indexer's single source element or else on the
        // record's source.
        TypeScriptImplicitMemberForComputedPropertyImpl element = new TypeScriptImplicitMemberForComputedPropertyImpl(
          name,
          signature.getMemberType(),
          src,
          false
        );
        execute(element, ResolveState.initial());
      }
    }
  }

  /**
   * Returns false once the lookup is satisfied: a named JSON property was found, or stylesheet
   * classes were handed over. Returns true otherwise, including after listing all JSON properties
   * for an unnamed lookup and when a named property is missing.
   */
  private static boolean processResolvedElement(@NotNull PsiElement resolvedElement, @NotNull JSResolveProcessor processor) {
    if (resolvedElement instanceof JsonElement) {
      // look up properties of the JSON object behind the element
      JsonValue value = null;
      if (resolvedElement instanceof JsonFile) {
        // Reading the file's top-level value may need the syntax tree, so tree loading is allowed
        // explicitly for this call.
        value = AstLoadingFilter.forceAllowTreeLoading((JsonFile)resolvedElement, () -> ((JsonFile)resolvedElement).getTopLevelValue());
      }
      else if (resolvedElement instanceof JsonProperty) {
        value = ((JsonProperty)resolvedElement).getValue();
      }
      else if (resolvedElement instanceof JsonValue) {
        value = (JsonValue)resolvedElement;
      }
      if (value instanceof JsonObject) {
        String name = processor.getName();
        // named property
        if (name != null) {
          JsonProperty property = ((JsonObject)value).findProperty(name);
          if (property != null) {
            // The result of execute is ignored; finding the property alone makes the method return
            // false.
            processor.execute(property, ResolveState.initial());
            return false;
          }
        }
        else {
          // all properties
          List<JsonProperty> list = ((JsonObject)value).getPropertyList();
          for (JsonProperty property : list) {
            processor.execute(property, ResolveState.initial());
          }
        }
      }
    }
    else if (resolvedElement instanceof StylesheetFileMarker) {
      // All class lookups in stylesheets are delegated and the result is treated as final.
      CssResolveSupport.getInstance().processCssClasses((StylesheetFileMarker)resolvedElement, processor);
      return false;
    }
    return true;
  }

  /**
   * False for a null list and true for an empty list, since no element fails the check.
   */
  public static boolean hasOnlyIndexers(List<PsiElement> elements) {
    return elements != null && ContainerUtil.and(elements, TypeScriptIndexSignature.class::isInstance);
  }

  /**
   * Reports the source elements of one record member and returns false when the processor asked to
   * stop. Compiler-type members take their sources from the compiler and fall back to implicit
   * elements when it gives none. A member typed by a compiler type on a non-simple source becomes
   * one synthetic property carrying that type. Otherwise, each element is offered in turn, and the
   * loop keeps going after a stop request so every element is still seen.
   */
  private boolean processRecordTypeMember(@Nullable PsiElement srcElement,
                                          boolean addPropertyAsImplicit,
                                          boolean isCompleteResolve,
                                          @NotNull JSRecordType.TypeMember member,
                                          boolean processingTSType) {
    Collection<PsiElement> elementsByMember = processingTSType
                                              ? member.getMemberSource().getAllSourceElements()
                                              : getElementsForTypeMember(member, srcElement, addPropertyAsImplicit);
    Collection<PsiElement> elements = elementsByMember.isEmpty() && processingTSType
                                      ? getElementsForTypeMember(member, srcElement, true)
                                      : elementsByMember;

    boolean skip = false;
    if (member instanceof JSRecordType.PropertySignature &&
        ((JSRecordType.PropertySignature)member).getJSType() instanceof TypeScriptCompilerType &&
        !isSimple(srcElement) &&
        !elements.isEmpty()) {
      final TypeScriptCompilerType tsType = (TypeScriptCompilerType)((JSRecordType.PropertySignature)member).getJSType();
      // the implicit element is parented to the first source element
      JSImplicitElementImpl.Builder builder = new JSImplicitElementImpl.Builder(((JSRecordType.PropertySignature)member).getMemberName(),
                                                                                null)
        .setType(JSImplicitElement.Type.Property);
      // The synthetic property reports the compiler type for every evaluation location, and its
      // parent is the first source element.
      if (!execute(new JSImplicitElementImpl(builder) {
        @Override
        public JSType getJSType(@Nullable PsiElement evaluationLocation) {
          return tsType;
        }

        @Override
        public PsiElement getParent() {
          // Safe to take the first element here because the enclosing condition required elements
          // to be non-empty.
          return elements.iterator().next();
        }

        @Override
        public boolean isUseParamsAndReturnJSDocTags() {
          return true;
        }
      }, ResolveState.initial())) {
        skip = true;
      }
    }
    else {
      for (PsiElement e : elements) {
        if (e == null) continue;
        // In an incomplete resolve the element is only a possible candidate, not a firm result.
        if (!isCompleteResolve) {
          addPossibleCandidateResult(e, null);
        }
        else if (e instanceof JSImplicitElement && !(e instanceof TypeScriptProxyImplicitElement)) {
          // Plain implicit elements are added as results directly, without going through execute;
          // proxy implicit elements are executed like ordinary elements.
          addResult(e);
        }
        else if (!execute(e, ResolveState.initial())) {
          skip = true;
        }
      }
    }

    return !skip;
  }

  /**
   * Null sources, literals, object and array literals, and classes count as simple, so
   * compiler-typed members on them are reported element by element instead of as one synthetic
   * property.
   */
  private boolean isSimple(@Nullable PsiElement srcElement) {
    return srcElement == null ||
           srcElement instanceof JSLiteralExpression ||
           srcElement instanceof JSObjectLiteralExpression ||
           srcElement instanceof JSArrayLiteralExpression ||
           srcElement instanceof JSClass;
  }

  /**
   * Adds the members of the global parent type of an object-like type: the function type named for
   * the file when a call or construct signature exists, otherwise Object. Statics are hidden
   * during the walk, and the inherited-classes events bracket it; both are restored in finally.
   * For example, { (x: number): void } has a call signature and no construct signature, so the
   * function type name is looked up with false.
   */
  private void processSuperClassMembers(@NotNull PsiElement srcElement,
                                        boolean hasCallSignature,
                                        boolean hasConstructSignature) {
    boolean processStatics = getAccessibilityProcessingHandler().isProcessStatics();
    handleEvent(INHERITED_CLASSES_STARTED, 20);
    getAccessibilityProcessingHandler().setProcessStatics(false);
    try {
      String parentName = hasCallSignature ||
                          hasConstructSignature
                          ? JSTypeUtils.getFunctionTypeName(srcElement.getContainingFile(), hasConstructSignature)
                          : "Object";
      TypeScriptClassResolver resolver = TypeScriptClassResolver.getInstance();
      // Each declaration found for the parent name, filtered by the TypeScript config of the
      // source element, is walked with the source element as last parent.
      for (JSQualifiedNamedElement element : resolver.findElementsByQNameFilteredByConfig(parentName, srcElement)) {
        processNamespaceChildren(this, ResolveState.initial(), srcElement, place, element);
      }
    }
    finally {
      handleEvent(INHERITED_CLASSES_FINISHED, 20);
      getAccessibilityProcessingHandler().setProcessStatics(processStatics);
    }
  }
}
