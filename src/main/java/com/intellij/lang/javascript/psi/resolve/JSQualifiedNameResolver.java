/*
 * Resolves a dotted qualified name, such as a JSDoc or TypeScript type reference, to PSI
 * declarations relative to a context element. The first component goes through a top-level lookup:
 * an import(...) type, a module: prefix, or a walk-up search that subclasses supply. Each later
 * component is looked up as a member of every element found for the step before. After every step
 * the found elements are expanded: imports, re-exports, export assignments and global module
 * exports are followed to their targets, with recursion guards and visited sets against cycles. If
 * nothing resolves and the context is JSDoc, a JSDoc resolver is tried on a possibly capitalized
 * name.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.json.psi.JsonElement;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6NamespaceExport;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.ecmascript6.resolve.JSModuleElementsProcessor;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.TypeScriptModuleDeclarationsProcessor;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSNamedExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagType;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocReferenceResolver;
import com.intellij.lang.javascript.psi.resolve.processors.JSModuleElementsResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Subclasses supply the top-level lookups and a nested-resolver factory; the context and the
 * object-scope flag are fixed at construction and read by every lookup.
 */
public abstract class JSQualifiedNameResolver {
  @NotNull
  protected final PsiElement myContext;
  /**
   * When true, variables are expanded to their meaningful element, and any scope may be searched
   * for members with processDeclarations, falling back to its JS type; when false, member lookup
   * covers only enums, default exports, export scopes and JSON elements.
   */
  protected final boolean myAcceptableObjectScope;

  public JSQualifiedNameResolver(@NotNull PsiElement context, boolean acceptObjectScopes) {
    myContext = context;
    myAcceptableObjectScope = acceptObjectScopes;
  }

  /**
   * Used by processAssignExpression to resolve an export assignment's referenced name relative to
   * the assignment rather than to myContext.
   */
  @NotNull
  protected abstract JSQualifiedNameResolver createNestedResolver(@NotNull PsiElement context);

  @NotNull
  public final Collection<PsiElement> resolveQualifiedName(@NotNull String qName) {
    JSQualifiedNameImpl name = JSQualifiedNameImpl.fromQualifiedName(qName);
    List<String> components = name.toComponents();
    Collection<PsiElement> lastElements = resolveByComponents(components);

    if (lastElements.isEmpty()) {
      ResolveResult @Nullable [] jsDocTypeResults = resolveJSDocTypeFromName(name, false);
      if (jsDocTypeResults != null) {
        return JSResolveResult.toElements(jsDocTypeResults, false);
      }
    }
    return postProcessResults(lastElements);
  }

  /**
   * Unless ignorePerformanceLimit is set, more than MAX_RESULTS_COUNT_TO_KEEP post-processed
   * elements collapse into a single too-many-candidates result instead of a long array.
   */
  public final ResolveResult @NotNull [] resolveQualifiedName(@NotNull JSQualifiedName name, boolean ignorePerformanceLimit) {
    List<String> components = name.toComponents();
    Collection<PsiElement> lastElements = resolveByComponents(components);

    if (lastElements.isEmpty()) {
      ResolveResult @Nullable [] jsDocTypeResults = resolveJSDocTypeFromName(name, ignorePerformanceLimit);
      if (jsDocTypeResults != null) {
        return jsDocTypeResults;
      }
    }

    Collection<PsiElement> postProcessed = postProcessResults(lastElements);
    if (!ignorePerformanceLimit &&
        postProcessed.size() > JSReferenceExpressionResolver.MAX_RESULTS_COUNT_TO_KEEP) {
      return JSResolveResult.tooManyCandidatesResult();
    }

    return JSResolveResult.toResolveResults(postProcessed);
  }

  /**
   * Returns null when the context is not JSDoc, so callers can tell "not applicable" from an empty
   * result. The second constructor argument is true when the name has no qualifier, that is, a
   * single component.
   */
  private ResolveResult @Nullable [] resolveJSDocTypeFromName(@NotNull JSQualifiedName name, boolean ignorePerformanceLimit) {
    if (isFromJSDoc()) {
      String qName = name.getQualifiedName();
      String capitalized = JSDocumentationUtils.doCapitalizeCommentTypeIfNeeded(qName);
      if (!capitalized.equals(qName)) {
        name = JSQualifiedNameImpl.fromQualifiedName(capitalized);
      }
      return new JSDocReferenceResolver(myContext, name.getParent() == null, false).doResolveQualifiedName(name, ignorePerformanceLimit);
    }
    return null;
  }

  protected boolean isFromJSDoc() {
    return isFromJSDoc(myContext);
  }

  /**
   * An implicit element is unwrapped to its context once, so an implicit element declared inside a
   * JSDoc tag or comment also counts as JSDoc.
   */
  public static boolean isFromJSDoc(@NotNull PsiElement context) {
    if (context instanceof JSImplicitElement) {
      context = ((JSImplicitElement)context).getContext();
    }
    return context instanceof JSDocTagType || context instanceof JSDocTagNamepath || context instanceof JSDocComment;
  }

  @NotNull
  private Collection<PsiElement> resolveByComponents(@NotNull List<String> components) {
    if (components.isEmpty()) {
      return ContainerUtil.emptyList();
    }
    String topLevelName = ContainerUtil.getFirstItem(components);
    if (topLevelName == null) {
      return ContainerUtil.emptyList();
    }
    boolean isUnqualifiedName = components.size() == 1;
    // The container flag is true whenever more components follow, telling the top-level lookup
    // that the element must hold members.
    Collection<PsiElement> topLevelElements = getExpandedTopLevelElements(topLevelName, !isUnqualifiedName);

    if (isUnqualifiedName) return topLevelElements;

    Collection<PsiElement> lastElements = topLevelElements;
    List<String> localReferences = components.subList(1, components.size());
    for (int i = 0; i < localReferences.size(); i++) {
      ProgressManager.checkCanceled();
      String currentName = localReferences.get(i);
      // True for every component but the last; only qualifiers may be joined with the component
      // after them.
      boolean isQualifier = localReferences.size() - 1 != i;

      Collection<PsiElement> prevLastElements = lastElements;
      lastElements = getExpandedLocalElements(currentName, lastElements);

      if (lastElements.isEmpty()) {
        // try dotted names, e.g. a property literally named "b.c"
        while (lastElements.isEmpty() && isQualifier) {
          currentName += "." + localReferences.get(i + 1);
          lastElements = getExpandedLocalElements(currentName, prevLastElements);
          // Advancing i consumes the joined component so the outer loop does not look it up again.
          // The retry searches prevLastElements because lastElements is empty by now.
          i++;
          isQualifier = localReferences.size() - 1 != i;
        }

        if (lastElements.isEmpty()) {
          return ContainerUtil.emptyList();
        }
      }
    }
    return lastElements;
  }

  @NotNull
  public @Unmodifiable Collection<PsiElement> postProcessResults(@NotNull Collection<PsiElement> elements) {
    return elements;
  }

  @NotNull
  public final Collection<PsiElement> getTopLevelElements(@NotNull String name, boolean isContainer) {
    if (name.startsWith("import(")) {
      return processExternalModules(getTopLevelForImportType(name));
    }
    if (name.startsWith("module:")) {
      return getTopLevelForModulePrefix(name);
    }
    return getTopLevelElementsWalkUp(name, isContainer);
  }

  @NotNull
  protected abstract Collection<PsiElement> getTopLevelForModulePrefix(@NotNull String name);

  @NotNull
  protected abstract Collection<PsiElement> getTopLevelElementsWalkUp(@NotNull String name, boolean isContainer);

  @NotNull
  private Collection<PsiElement> getExpandedTopLevelElements(String topLevelName, boolean isContainer) {
    return expandElements(getTopLevelElements(topLevelName, isContainer));
  }

  /**
   * When overridden to return true, expandElements keeps only named TypeScript types and type
   * containers, and the flag is also passed to the module declarations processor used for export
   * scopes.
   */
  protected boolean isStrictTypeContext() {
    return false;
  }

  @NotNull
  public final Collection<PsiElement> getExpandedLocalElements(@NotNull String name, @NotNull Collection<? extends PsiElement> scopes) {
    return expandElements(getLocalElements(name, scopes));
  }

  /**
   * Concatenates the per-scope lookups in scope order; duplicates across scopes are kept here and
   * removed by expandElements.
   */
  @NotNull
  public final Collection<PsiElement> getLocalElements(@NotNull String name, @NotNull Collection<? extends PsiElement> scopes) {
    List<PsiElement> collectedElements = new SmartList<>();
    for (PsiElement scopeElement : scopes) {
      Collection<? extends PsiElement> localElements = getLocalElements(name, scopeElement);
      collectedElements.addAll(localElements);
    }
    return collectedElements;
  }

  @NotNull
  public final Collection<PsiElement> expandElements(@NotNull Collection<? extends PsiElement> rawTopLevelElements) {
    return rawTopLevelElements
      .stream()
      .distinct()
      .map(this::expandElement)
      .flatMap(el -> el.stream())
      .filter(el -> !isStrictTypeContext() || isStrictTypeContextElement(el))
      .distinct()
      .collect(Collectors.toList());
  }

  private static boolean isStrictTypeContextElement(@NotNull PsiElement el) {
    return TypeScriptPsiUtil.isNamedTypeContainerDefinition(el) ||
           TypeScriptPsiUtil.isNamedTypeDefinition(el);
  }

  @NotNull
  public final Collection<PsiElement> expandElement(@NotNull PsiElement element) {
    ProgressManager.checkCanceled();
    Collection<PsiElement> results = RecursionManager.doPreventingRecursion(element, false, () -> {
      if (element instanceof TypeScriptImportStatement) {
        TypeScriptExternalModuleReference externalModuleReference = ((TypeScriptImportStatement)element).getExternalModuleReference();
        TypeScriptEntityName internalModuleReference = ((TypeScriptImportStatement)element).getInternalModuleReference();
        // An external module reference takes precedence: its modules are replaced by their export
        // assignment targets. Otherwise the internal entity name is resolved and any imports among
        // its targets are followed.
        if (externalModuleReference != null) {
          Collection<PsiElement> resolveResults = externalModuleReference.multiResolve();
          return processExternalModules(resolveResults);
        }
        else if (internalModuleReference != null) {
          Collection<PsiElement> rawElements = JSResolveResult.toElements(internalModuleReference.multiResolve(false));
          Collection<PsiElement> elements = processWithResolveImportReferences(rawElements, new HashSet<>());
          if (!elements.isEmpty()) {
            return elements;
          }
        }
      }
      else if (isImportOrReExport(element)) {
        Collection<PsiElement> resolvedImports = resolveImportOrReExport(element, new HashSet<>());
        if (!resolvedImports.isEmpty()) {
          return resolvedImports;
        }
      }
      else if (element instanceof TypeScriptGlobalModuleExportDeclaration) {
        // A global module export declaration stands for the modules it names, each replaced by its
        // export assignment target if it has one.
        return processExternalModules((Collection)((TypeScriptGlobalModuleExportDeclaration)element).getModules());
      }
      else if (myAcceptableObjectScope && element instanceof JSVariable || isRequireCallOwner(element)) {
        PsiElement export = JSStubBasedPsiTreeUtil.calculateMeaningfulElement(element);
        // When the meaningful element is a definition whose initializer is a named expression,
        // such as a named function or class expression, the initializer is used so that later
        // member lookups search it.
        if (export instanceof JSDefinitionExpression) {
          JSExpression initializer = ((JSDefinitionExpression)export).getInitializerOrStub();
          if (initializer instanceof JSNamedExpression) {
            export = initializer;
          }
        }
        return Collections.singletonList(export);
      }
      else if (element instanceof TypeScriptProxyImplicitElementWithBackingItem) {
        // A proxy implicit element is replaced by its backing element.
        return Collections.singletonList(((TypeScriptProxyImplicitElementWithBackingItem)element).getBackingElement());
      }

      return Collections.singletonList(element);
    });
    return results == null ? ContainerUtil.emptyList() : results;
  }

  /**
   * True for any initializer owner whose initializer is a call that isRequireCall reports as a
   * require call; false for anything else.
   */
  private static boolean isRequireCallOwner(@NotNull PsiElement element) {
    if (element instanceof JSInitializerOwner) {
      JSExpression initializer = ((JSInitializerOwner)element).getInitializerOrStub();
      return initializer instanceof JSCallExpression && ((JSCallExpression)initializer).isRequireCall();
    }
    return false;
  }

  @NotNull
  private Collection<PsiElement> processWithResolveImportReferences(@NotNull Collection<? extends PsiElement> elements, @Nullable Set<PsiElement> visited) {
    if (elements.isEmpty()) {
      return ContainerUtil.emptyList();
    }

    List<PsiElement> result = new SmartList<>();
    for (PsiElement importResolveElement : elements) {
      if (isImportOrReExport(importResolveElement)) {
        Collection<PsiElement> resolved = resolveImportOrReExport(importResolveElement, visited);
        result.addAll(resolved);
      }
      else {
        result.add(importResolveElement);
      }
    }
    return result;
  }

  private static boolean isImportOrReExport(@Nullable PsiElement element) {
    return element instanceof ES6ImportExportSpecifier ||
           element instanceof ES6ImportedExportedDefaultBinding ||
           element instanceof TypeScriptImportStatement ||
           element instanceof ES6ImportExportSpecifierAlias ||
           element instanceof ES6NamespaceExport ||
           element instanceof JSExportAssignment;
  }

  @NotNull
  private Collection<PsiElement> processExternalModules(@NotNull Collection<PsiElement> modules) {
    if (modules.isEmpty()) {
      return ContainerUtil.emptyList();
    }

    List<PsiElement> result = new SmartList<>();
    for (PsiElement element : modules) {
      if (TypeScriptPsiUtil.isTopLevelContainer(element)) {
        TypeScriptExportAssignment exportAssignment = TypeScriptPsiUtil.findExportAssignment(element);
        if (exportAssignment != null) {
          result
            .addAll(processAssignExpression(exportAssignment, new HashSet<>()));
          continue;
        }
      }
      result.add(element);
    }
    return result;
  }

  @NotNull
  private Collection<PsiElement> processAssignExpression(@NotNull JSExportAssignment assignment, @Nullable Set<PsiElement> visited) {
    String referenceName = assignment.getInitializerReference();

    if (referenceName != null) {
      JSQualifiedNameResolver resolver = createNestedResolver(assignment);
      return processWithResolveImportReferences(resolver.resolveQualifiedName(referenceName), visited);
    }
    else {
      JSElement stubElement = assignment.getStubSafeElement();
      // forceAllowTreeLoading lets the file's AST be loaded when no stub element exists, which
      // AstLoadingFilter may otherwise forbid.
      JSElement candidate = stubElement == null
                            ? AstLoadingFilter.forceAllowTreeLoading(assignment.getContainingFile(), () -> assignment.getExpression())
                            : stubElement;
      if (candidate instanceof JSClass ||
          candidate instanceof JSFunctionExpression ||
          candidate instanceof TypeScriptObjectType ||
          candidate instanceof JSCallExpression) {
        return Collections.singletonList(candidate);
      }
      else if (candidate instanceof JSReferenceExpression) {
        // Passing null means the targets of this reference are followed without cycle tracking.
        return processWithResolveImportReferences(JSResolveResult.toElements(((JSReferenceExpression)candidate).multiResolve(false)), null);
      }
    }

    return ContainerUtil.emptyList();
  }

  @NotNull
  protected final Collection<PsiElement> resolveImportOrReExport(@NotNull PsiElement element, @Nullable Set<PsiElement> visited) {
    if (visited != null) {
      if (!visited.add(element)) {
        return ContainerUtil.emptyList();
      }
    }

    if (element instanceof TypeScriptImportStatement) {
      return processWithResolveImportReferences(((TypeScriptImportStatement)element).findReferencedElements(), visited);
    }
    else if (element instanceof ES6ImportExportSpecifier) {
      return processWithResolveImportReferences(JSResolveResult.toElements(((ES6ImportExportSpecifier)element).resolveOverAliases()), visited);
    }
    else if (element instanceof ES6ImportedExportedDefaultBinding) {
      return processWithResolveImportReferences(((ES6ImportedExportedDefaultBinding)element).findReferencedElements(), visited);
    }
    else if (element instanceof ES6ImportExportSpecifierAlias) {
      ES6ImportExportSpecifier specifier = ((ES6ImportExportSpecifierAlias)element).findSpecifierElement();
      if (specifier != null) {
        return processWithResolveImportReferences(JSResolveResult.toElements(specifier.resolveOverAliases()), visited);
      }
    }
    else if (element instanceof ES6NamespaceExport) {
      return processWithResolveImportReferences(((ES6NamespaceExport)element).findReferencedElements(), visited);
    }
    else if (element instanceof JSExportAssignment) {
      return processAssignExpression((JSExportAssignment)element, visited);
    }

    return Collections.singletonList(element);
  }

  @NotNull
  protected final Collection<? extends PsiElement> getLocalElements(@NotNull String name, @NotNull PsiElement scopeElement) {
    if (scopeElement instanceof TypeScriptEnum) {
      for (JSField member : ((TypeScriptEnum)scopeElement).getFields()) {
        // Only the first field with a matching name is returned.
        if (name.equals(member.getName())) return Collections.singleton(member);
      }

      return ContainerUtil.emptyList();
    }
    else if ("default".equals(name) && scopeElement instanceof PsiFile) {
      return ES6PsiUtil.findDefaultExports(scopeElement).stream()
        .map(element -> element instanceof ES6ExportDefaultAssignment ? ((ES6ExportDefaultAssignment)element).getExpression() : null)
        .filter(Objects::nonNull).toList();
    }
    else if (ES6PsiUtil.isExportScope(scopeElement)) {
      TypeScriptModuleDeclarationsProcessor processor = new TypeScriptModuleDeclarationsProcessor(name, isStrictTypeContext(), true);
      processES6DeclarationsInScope((JSElement)scopeElement, processor, true);
      return processor.getResults();
    }
    else if (myAcceptableObjectScope || scopeElement instanceof JsonElement) {
      // Static-member processing is on for every scope except type declarations.
      ResolveResult[] results = processDeclarationsForScope(name, scopeElement, !(scopeElement instanceof JSTypeDeclaration));
      // Declaration results are returned directly unless object scopes are accepted, the search
      // found nothing and the scope has a type; only then is the type's record shape consulted, so
      // a variable with no own member "x" can still get "x" from its declared type.
      if (!myAcceptableObjectScope || results.length > 0 || !(scopeElement instanceof JSTypeOwner)) {
        return JSResolveResult.toElements(results);
      }

      PsiElement element = resolveFromType(name, ((JSTypeOwner)scopeElement).getJSType(myContext));
      if (element != null) {
        return Collections.singleton(element);
      }
    }

    return ContainerUtil.emptyList();
  }

  @Nullable
  @Contract("_, null -> null")
  private PsiElement resolveFromType(@NotNull String name, @Nullable JSType type) {
    if (type == null) return null;

    JSRecordType recordType = type.asRecordType();
    JSRecordType.PropertySignature signature = recordType.findPropertySignature(name);
    if (signature == null) {
      return null;
    }

    PsiElement sourceElement = ObjectUtils.coalesce(signature.getMemberSource().getSingleElement(), type.getSourceElement());
    if (sourceElement == null) return null;

    return new JSLocalImplicitElementImpl(signature.getMemberName(), signature.getJSType(myContext), sourceElement, JSImplicitElement.Type.Property);
  }

  /**
   * Collects declarations with the given name into a sink through the dialect's qualified item
   * processor. JSON elements use JSON-specific traversal; an interface yields nothing when statics
   * are requested. Local resolve is switched on before processDeclarations walks the scope.
   */
  public static ResolveResult @NotNull [] processDeclarationsForScope(@NotNull String name, @NotNull PsiElement scopeElement, boolean statics) {
    final ResolveResultSink sink = new ResolveResultSink(scopeElement, name, true);

    QualifiedItemProcessor<ResolveResultSink> processor = JSDialectSpecificHandlersFactory
      .forElement(scopeElement)
      .createQualifiedItemProcessor(sink, scopeElement);

    processor.getAccessibilityProcessingHandler().setProcessStatics(statics);

    if (scopeElement instanceof JsonElement) {
      ES6PsiUtil.processDeclarationInJsonElement((JsonElement)scopeElement, processor);
    }
    else {
      if (statics && scopeElement instanceof JSClass && ((JSClass)scopeElement).isInterface()) {
        return ResolveResult.EMPTY_ARRAY;
      }
      processor.setLocalResolve(true);
      scopeElement.processDeclarations(processor, ResolveState.initial(), scopeElement, scopeElement);
    }
    return sink.getResultsAsResolveResults();
  }

  public static boolean processES6DeclarationsInScope(@NotNull JSElement scope,
                                                      @NotNull PsiScopeProcessor processor,
                                                      boolean exportedElements) {
    // The scope is replaced by its original element, since completion may hand in a copy; when
    // there is none, the method returns true without processing anything.
    scope = CompletionUtilCoreImpl.getOriginalElement(scope);
    if (scope == null) return true;
    Ref<Boolean> result = Ref.create(true);

    // The delegate always returns true so the walk visits every declaration, but result records
    // whether the real processor ever asked to stop, and that flag is returned. With
    // exportedElements, named elements directly under an export-default assignment are skipped;
    // without it, export specifiers are skipped.
    JSResolveProcessorBase delegatingProcessor = new JSResolveProcessorBase(processor) {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        if (exportedElements && element instanceof JSPsiElementBase && element.getParent() instanceof ES6ExportDefaultAssignment) {
          return true;
        }

        if (!exportedElements && element instanceof ES6ExportSpecifier) {
          return true;
        }

        result.set(processor.execute(element, state) && result.get());
        return true;
      }
    };

    JSStubBasedPsiTreeUtil.processDeclarationsInScope(scope, delegatingProcessor, false);

    if (!result.get()) return false;

    // The processor is reused if it already is a module elements resolve processor; otherwise it
    // is wrapped in one.
    JSModuleElementsProcessor moduleElementsProcessor = processor instanceof JSModuleElementsResolveProcessor ? (JSModuleElementsProcessor)processor
                                                                                                              : new JSModuleElementsResolveProcessor(
        processor);
    // Export-all declarations are processed only when exportedElements is true; otherwise local
    // declarations alone decide the result.
    return !exportedElements || ES6PsiUtil.processExportAllDeclarations(scope, moduleElementsProcessor, null);
  }

  @NotNull
  protected final Collection<PsiElement> getTopLevelForImportType(@NotNull String name) {
    if (!name.endsWith(")")) return Collections.emptyList();

    String moduleRef = name.substring("import(".length(), name.length() - 1).trim();
    moduleRef = JSStringUtil.unquoteAndUnescapeString(moduleRef);

    if (moduleRef.isEmpty()) return Collections.emptyList();

    PsiFile scope = myContext.getContainingFile();
    return JSFileReferencesUtil.resolveModuleReference(scope, moduleRef);
  }
}
