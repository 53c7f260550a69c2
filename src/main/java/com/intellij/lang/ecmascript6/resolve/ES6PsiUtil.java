/*
 * Resolves names across ES6 and TypeScript module boundaries. It finds the default exports of a
 * scope, follows the `from` clauses of import and export declarations to the modules they name,
 * and looks a symbol up among each module's exports. The public resolve entry points send the name
 * "default" to resolveDefaultExport. Every other name goes through processExportedSymbols, which
 * reaches processExportDeclarationInScope and the `export *` handling in
 * processExportAllDeclarations. A `visited` collection is passed through these recursive calls,
 * and processExportDeclarationInScope skips any scope already in it, which stops cycles between
 * modules that re-export each other. Smaller helpers cover await and async checks, decorator
 * lookup, module status and rendering destructuring patterns as text.
 */
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.idea.AppModeAssertions;
import com.intellij.json.psi.JsonElement;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6NamespaceExport;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedNameResolver;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.flow.FlowJSElementTypesImpl;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExportScopeProvider;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSCompleteTypeEvaluationProcessor;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSQualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveProcessorBase;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.javascript.psi.resolve.processors.JSCandidateResultProcessor;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.lang.javascript.psi.types.JSExportScope;
import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6PsiUtil {

  /**
   * Element types that processExportAllDeclarations scans among a module's children when looking
   * for `export * from` declarations.
   */
  public static final TokenSet DECLARATIONS = TokenSet.create(JSElementTypes.EXPORT_DECLARATION);
  /**
   * Element types that are themselves a default export, with no further check: the export-default
   * assignment and the Flow `declare export` declaration.
   */
  private static final TokenSet EXPORT_DEFAULT_DECLARATIONS = TokenSet.create(JSElementTypes.EXPORT_DEFAULT_ASSIGNMENT,
                                                                              FlowJSElementTypesImpl.DECLARE_EXPORT_DECLARATION);
  /**
   * Candidate set scanned by findDefaultExports. Class and function declaration types are included
   * so they can then be tested for a default modifier.
   */
  private static final TokenSet DEFAULT_EXPORTABLE_DECLARATIONS =
    TokenSet.orSet(EXPORT_DEFAULT_DECLARATIONS, JSExtendedLanguagesTokenSetProvider.CLASSES, JSElementTypes.FUNCTION_DECLARATIONS);

  /**
   * resolveSymbolInModules compares a requested name against this value to switch to
   * default-export resolution. It is also the processor name used when findDefaultExports searches
   * for default re-exports.
   */
  public static final String DEFAULT_NAME = "default";

  /**
   * Maps each element to the TypeScript `export =` assignment found for it, or keeps the element
   * when none is found. The output has one entry per input element, in the same order.
   */
  public static @NotNull Collection<PsiElement> getBindingAllPossibleExports(@NotNull Collection<? extends PsiElement> elements) {
    return ContainerUtil.map(elements, el -> {
      TypeScriptExportAssignment exportAssignment = TypeScriptPsiUtil.findExportAssignment(el);
      return exportAssignment != null ? exportAssignment : el;
    });
  }

  /**
   * Uses the firstOnly path, so the child scan stops at the first match. Returns null when neither
   * stage of findDefaultExports finds anything.
   */
  public static @Nullable JSElement findDefaultExport(@NotNull PsiElement scopeElement) {
    return ContainerUtil.getFirstItem(findDefaultExports(scopeElement, true));
  }

  /**
   * Empty collection when the scope has no default export.
   */
  public static @NotNull Collection<JSElement> findDefaultExports(@NotNull PsiElement scopeElement) {
    return findDefaultExports(scopeElement, false);
  }

  /**
   * Works in two stages. The first is a direct scan of the file or module children for
   * export-default assignments and for classes or functions with a default modifier. Only when
   * that finds nothing does it run a declaration walk for the name "default", which stops at the
   * first re-export form. In the fallback stage the result holds at most one element.
   */
  private static @NotNull Collection<JSElement> findDefaultExports(@NotNull PsiElement scopeElement, boolean firstOnly) {
    // export default class/function keeps its declaration, with "export default" in the attribute list
    Stream<JSElement> stream = JSStubBasedPsiTreeUtil.getFilteredFileOrModuleChildrenStream(scopeElement, DEFAULT_EXPORTABLE_DECLARATIONS,
                                                                                             JSElement.class)
      .filter(element -> element instanceof JSExportAssignment || ES6ImportHandler.hasDefaultModifier(element));
    // In firstOnly mode only one element is pulled from the stream. If none matches, control falls
    // through to the declaration walk below instead of returning empty, just as the collecting
    // branch does for an empty list.
    if (firstOnly) {
      Optional<JSElement> candidate = stream.findAny();
      if (candidate.isPresent()) return Collections.singleton(candidate.get());
    }
    else {
      List<JSElement> exportDefaultAssignments = stream.collect(Collectors.toList());
      if (!exportDefaultAssignments.isEmpty()) return exportDefaultAssignments;
    }
    // Carries the hit out of the anonymous processor.
    Ref<PsiElement> resultElement = Ref.create();
    JSResolveProcessorBase processor = new JSResolveProcessorBase(DEFAULT_NAME) {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        // Only these re-export forms are accepted. Any other element reported under the name is
        // skipped and the walk goes on.
        if (element instanceof ES6ExportSpecifierAlias
            || element instanceof ES6ExportSpecifier
            || element instanceof ES6NamespaceExport
            || element instanceof ES6ExportedDefaultBinding) {
          resultElement.set(element);
          // Returning false ends the walk at the first accepted element.
          return false;
        }
        return true;
      }
    };
    JSStubBasedPsiTreeUtil.processDeclarationsInScope(scopeElement, processor, false);

    PsiElement result = resultElement.get();
    // Covers both "nothing found" and a hit that is not a JSElement; either gives an empty list.
    if (!(result instanceof JSElement)) return Collections.emptyList();

    // A specifier is followed to its target. Only the first resolved element is used, and the list
    // is empty when that element is missing or is not a JSElement.
    if (result instanceof ES6ExportSpecifier) {
      ResolveResult[] resultResultsForSpecifier = ((ES6ExportSpecifier)result).multiResolve(false);
      PsiElement item = ContainerUtil.getFirstItem(JSResolveResult.toElements(resultResultsForSpecifier));
      return ContainerUtil.createMaybeSingletonList(item instanceof JSElement ? (JSElement)item : null);
    }
    return ContainerUtil.createMaybeSingletonList((JSElement)result);
  }

  /**
   * A null function counts as not async.
   */
  public static boolean isAsyncFunction(@Nullable JSFunction function) {
    return function != null && function.isAsync();
  }

  /**
   * Only a prefix expression whose operator token is the `await` keyword counts. Any other
   * element, including null, gives false.
   */
  @Contract("null -> false")
  public static boolean isAwaitExpression(@Nullable PsiElement expression) {
    JSPrefixExpression prefixExpression = expression instanceof JSPrefixExpression ? (JSPrefixExpression)expression : null;
    if (prefixExpression != null) {
      return prefixExpression.getOperationSign() == JSTokenTypes.AWAIT_KEYWORD;
    }
    return false;
  }

  /**
   * Handles `export * from '...'` in owner. Each such declaration's from clause is resolved, with
   * `export =` targets substituted, and each target's exports are fed to the processor through
   * processExportDeclarationInScope. Returns false as soon as a nested walk reports that the
   * processor asked to stop; otherwise true.
   */
  public static boolean processExportAllDeclarations(@NotNull PsiElement owner,
                                                     @NotNull JSModuleElementsProcessor processor,
                                                     Collection<PsiElement> visited) {

    // Only JSElement owners that are external modules are scanned. Anything else contributes
    // nothing and returns true, so callers continue.
    if (!isExternalModule(owner) || !(owner instanceof JSElement)) return true;
    for (PsiElement element : JSStubBasedPsiTreeUtil.getChildrenByType(owner, DECLARATIONS)) {
      if (element instanceof ES6ExportDeclaration) {
        ES6ExportDeclaration declaration = (ES6ExportDeclaration)element;
        // Named re-export lists are skipped here; only the `export *` form is followed.
        if (!declaration.isExportAll()) continue;
        ES6FromClause clause = declaration.getFromClause();
        // `export *` without a source module has nothing to follow.
        if (clause == null) continue;

        Collection<PsiElement> elements = getFromClauseResolvedReferences(clause);
        for (PsiElement reference : elements) {
          // A target equivalent to the owner is skipped, so a module re-exporting itself does not
          // recurse. The visited set guards longer cycles.
          if (!(reference instanceof JSElement) || reference.isEquivalentTo(owner)) continue;
          // Creates the visited set lazily and reuses it for every target, so all of them share
          // one cycle guard.
          if (visited == null) visited = new HashSet<>();
          if (!processExportDeclarationInScope(reference, processor, null, false, visited)) {
            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Resolves the modules the clause points to, then replaces any module that has a TypeScript
   * `export =` with what that assignment names.
   */
  public static Collection<PsiElement> getFromClauseResolvedReferences(@NotNull ES6FromClause clause) {
    Collection<PsiElement> elements = clause.resolveReferencedElements();
    return convertWithExportAssignments(elements, clause);
  }

  /**
   * An element without an export assignment is kept as is. For an element with one, the
   * assignment's initializer name is resolved through TypeScriptImportHandler. From a TypeScript
   * place only modules and variables among the results are kept; from a JavaScript place every
   * resolved element is kept. An assignment whose initializer is not a name reference adds
   * nothing, so its element drops out entirely.
   */
  public static @NotNull Collection<PsiElement> convertWithExportAssignments(@NotNull Collection<PsiElement> elements,
                                                                             @NotNull PsiElement place) {
    Collection<PsiElement> result = new ArrayList<>(elements.size());
    // Uses the dialect of the place where the import is written, not the dialect of the target
    // module.
    boolean isFromJavaScript = DialectDetector.isJavaScript(place);
    for (PsiElement element : elements) {
      TypeScriptExportAssignment exportAssignment = TypeScriptPsiUtil.findExportAssignment(element);
      if (exportAssignment != null) {
        String name = exportAssignment.getInitializerReference();
        if (name != null) {
          JSTypeResolveResult typeResolveResult = TypeScriptImportHandler.getInstance().resolveName(name, exportAssignment);
          for (PsiElement resultElement : typeResolveResult.getElements()) {
              if (resultElement instanceof TypeScriptModule
                  || resultElement instanceof JSVariable
                  || (isFromJavaScript)) {
                result.add(resultElement);
              }
          }
        }
      }
      else {
        result.add(element);
      }
    }
    return result;
  }

  /**
   * Finds the default export of the modules a declaration imports from. A null declaration, a
   * missing from clause or an unresolved module gives an empty result. It uses
   * resolveReferencedElements directly rather than getFromClauseResolvedReferences, so a module
   * with `export =` still reaches the export-assignment branch of the private overload.
   */
  public static @NotNull Collection<PsiElement> resolveDefaultExport(@Nullable ES6ImportExportDeclaration declaration) {
    if (declaration == null) return Collections.emptyList();
    ES6FromClause clause = declaration.getFromClause();
    Collection<PsiElement> scopes = clause != null ? clause.resolveReferencedElements() : ContainerUtil.emptyList();
    if (scopes.isEmpty()) return Collections.emptyList();

    return resolveDefaultExport(scopes, declaration);
  }

  /**
   * Tries several sources for each scope in turn: explicit default exports, then a TypeScript
   * `export =` assignment. After that it tries CommonJS exports or the file itself for JavaScript
   * files, and finally the module itself as a synthetic default. Scopes that are not JSElements
   * are passed through unchanged. The dialect of context, not of the scope, decides the
   * TypeScript-only restrictions.
   */
  private static @NotNull Collection<PsiElement> resolveDefaultExport(@NotNull Collection<PsiElement> scopes, @NotNull PsiElement context) {
    boolean isTypeScript = DialectDetector.isTypeScript(context);

    List<PsiElement> result = new SmartList<>();
    for (PsiElement scope : scopes) {
      if (scope instanceof JSElement) {
        Collection<JSElement> exports = findDefaultExports(scope);
        // Explicit default exports win, and the other sources are not tried for this scope.
        if (!exports.isEmpty()) {
          result.addAll(exports);
          continue;
        }
        TypeScriptExportAssignment exportAssignment = TypeScriptPsiUtil.findExportAssignment(scope);
        if (exportAssignment != null) {
          // The tsconfig lookup happens only for a TypeScript context; otherwise config stays
          // null.
          TypeScriptConfig config = !isTypeScript ? null : TypeScriptConfigUtil.getConfigForPsiFile(scope.getContainingFile());
          VirtualFile file = PsiUtilCore.getVirtualFile(context);
          // The assignment is accepted when the context is not TypeScript, no config is found,
          // synthetic default imports are allowed, or the importing file is a definition file.
          // Example: a TypeScript file that is not a definition file imports a default from a
          // module with `export =`, and the config disables synthetic defaults; nothing is added
          // for that scope.
          if (!isTypeScript || config == null || config.allowSyntheticDefaultImports() ||
              (file != null && TypeScriptUtil.isDefinitionFile(file))) {
            result.add(exportAssignment);
          }
        }
        else if (!isTypeScript && scope instanceof JSFile) {
          JSFile jsFile = (JSFile)scope;
          // In a JavaScript context, a file without an export assignment uses its CommonJS-style
          // exported elements as the default.
          Collection<? extends PsiElement> exportedElements = JSResolveUtil.getExportedElements(jsFile);
          if (!exportedElements.isEmpty()) {
            result.addAll(exportedElements);
          }
          else {
            // With no exported elements, the file itself becomes the default only if it is
            // CommonJS, maybe CommonJS, or an ES6 definition file. Any other status adds nothing.
            JSModuleStatusOwner.ModuleStatus status = jsFile.getModuleStatus();
            if (status == JSModuleStatusOwner.ModuleStatus.COMMONJS ||
                status == JSModuleStatusOwner.ModuleStatus.MAYBE_COMMONJS ||
                (status == JSModuleStatusOwner.ModuleStatus.ES6 && TypeScriptUtil.isDefinitionFile(jsFile))) {
              result.add(scope);
            }
          }
        }
        else if (isExternalModule(scope) && !(scope instanceof TypeScriptModule && ((TypeScriptModule)scope).isAugmentation())) {
          PsiFile file = scope.getContainingFile();
          TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(file);
          // Default imports are allowed without a config, when the config allows synthetic
          // defaults, or for embedded content that is also an export scope provider.
          boolean allowDefaultImports = config == null
                                        || config.allowSyntheticDefaultImports()
                                        || (scope instanceof JSEmbeddedContent && scope instanceof JSExportScopeProvider);
          // A JavaScript context always adds the module. A TypeScript context needs the permission
          // above, and the scope must either not be a file or be a definition file.
          if (!isTypeScript || (allowDefaultImports
                                && (!(scope instanceof PsiFile) || TypeScriptUtil.isDefinitionFile(file)))) {
            result.add(scope);
          }
        }
      }
      else {
        // Scopes that are not JSElements are passed through unchanged.
        result.add(scope);
      }
    }
    return result;
  }

  public static @NotNull ResolveResult @NotNull [] resolveSymbolInModule(@NotNull String name,
                                                                         @NotNull PsiElement context,
                                                                         @NotNull JSElement scope) {
    return resolveSymbolInModules(name, context, Collections.singleton(scope), null);
  }

  public static @NotNull ResolveResult @NotNull [] resolveSymbolInModules(@NotNull String name,
                                                                          @NotNull PsiElement context,
                                                                          @NotNull Collection<PsiElement> scopes) {
    return resolveSymbolInModules(name, context, scopes, null);
  }

  /**
   * An empty scope collection returns early. The name "default" never goes through the export
   * sink; it is answered by resolveDefaultExport. Every other name is collected by a
   * ResolveResultSink during the export walk.
   */
  public static @NotNull ResolveResult @NotNull [] resolveSymbolInModules(@NotNull String name, @NotNull PsiElement context,
                                                                          @NotNull Collection<PsiElement> scopes,
                                                                          @Nullable Collection<PsiElement> visited) {
    if (scopes.isEmpty()) {
      return ResolveResult.EMPTY_ARRAY;
    }

    if (StringUtil.equals(name, DEFAULT_NAME)) {
      return JSResolveResult.toResolveResults(resolveDefaultExport(scopes, context));
    }
    ResolveResultSink sink = new ResolveResultSink(context, name, true);
    processExportedSymbols(context, scopes, sink, visited);

    return sink.getResultsAsResolveResults();
  }

  /**
   * When strictTypeContainer is set, only results whose element is a named type container
   * definition are kept.
   */
  public static ResolveResult @NotNull [] resolveSymbolForSpecifier(@NotNull ES6ImportExportSpecifier specifier,
                                                                    boolean strictTypeContainer) {
    ResolveResult[] results = resolveSymbolForSpecifier(specifier);
    if (strictTypeContainer) {
      return StreamEx.of(results).filter(el -> TypeScriptPsiUtil.isNamedTypeContainerDefinition(el.getElement())).nonNull().toArray(
        ResolveResult[]::new);
    }
    return results;
  }

  public static @NotNull ResolveResult @NotNull [] resolveSymbolForSpecifier(@NotNull ES6ImportExportSpecifier specifier) {
    return resolveSymbolForSpecifier(specifier, null);
  }

  /**
   * With a from clause, the name is looked up in the resolved modules, and "default" goes to the
   * default-export path. Without one, as in a local `export { a }`, processSpecifier resolves it
   * in the enclosing export scope. A missing name or declaration gives an empty array.
   */
  public static @NotNull ResolveResult @NotNull [] resolveSymbolForSpecifier(@NotNull ES6ImportExportSpecifier specifier,
                                                                             @Nullable Collection<PsiElement> visited) {
    // Returns no results when the backend check fails.
    if (!AppModeAssertions.checkBackend()) return ResolveResult.EMPTY_ARRAY;

    String name = specifier.getReferenceName();
    ES6ImportExportDeclaration declaration = specifier.getDeclaration();
    if (name == null || declaration == null) return ResolveResult.EMPTY_ARRAY;

    ES6FromClause clause = declaration.getFromClause();
    if (clause != null) {
      Collection<PsiElement> elements = getFromClauseResolvedReferences(clause);
      return resolveSymbolInModules(name, specifier, elements, visited);
    }

    ResolveResultSink sink = new ResolveResultSink(specifier, name, true);
    processSpecifier(specifier, sink, visited);

    return sink.getResultsAsResolveResults();
  }

  public static void processSpecifier(@NotNull ES6ImportExportSpecifier specifier, @NotNull ResultSink sink) {
    processSpecifier(specifier, sink, null);
  }

  /**
   * Feeds the sink. With a from clause it uses the exported symbols of the target modules. Without
   * one, only export specifiers are resolved, against the declarations of their export scope; an
   * import specifier without a from clause contributes nothing.
   */
  public static void processSpecifier(@NotNull ES6ImportExportSpecifier specifier,
                                      @NotNull ResultSink sink,
                                      @Nullable Collection<PsiElement> visited) {
    ES6ImportExportDeclaration declaration = specifier.getDeclaration();
    if (declaration == null) return;

    ES6FromClause clause = declaration.getFromClause();
    if (clause != null) {
      processExportedSymbols(specifier, getFromClauseResolvedReferences(clause), sink, visited);
    }
    else if (specifier instanceof ES6ExportSpecifier) {
      JSElement scope = getExportScope(specifier);
      if (scope != null) {
        QualifiedItemProcessor<?> processor = createSpecifierResolveProcessor(specifier, scope, sink);

        // Skips export specifiers and aliases, so a local `export { a }` does not resolve to
        // itself or to another specifier; only real declarations reach the processor.
        JSResolveProcessorBase delegatingProcessor = new JSResolveProcessorBase(processor.getName()) {
          @Override
          public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
            if (element instanceof ES6ExportSpecifier || element instanceof ES6ExportSpecifierAlias) {
              return true;
            }
            else {
              return processor.execute(element, state);
            }
          }
        };
        JSStubBasedPsiTreeUtil.processDeclarationsInScope(scope, delegatingProcessor, true);
      }
    }
  }

  public static void processExportedSymbols(@NotNull PsiElement context,
                                            @NotNull Collection<? extends PsiElement> scopes,
                                            @NotNull ResultSink sink) {
    processExportedSymbols(context, scopes, sink, null);
  }

  /**
   * The processor comes from the context's dialect and runs in local-resolve mode. JSFile and
   * TypeScriptModule scopes are walked through their export declarations, and JavaScript files
   * also have their CommonJS exported elements evaluated into the processor. Any other scope
   * contributes the members of its JS type. The visited collection is shared across all scopes.
   */
  public static void processExportedSymbols(@NotNull PsiElement context,
                                            @NotNull Collection<? extends PsiElement> scopes,
                                            @NotNull ResultSink sink,
                                            @Nullable Collection<PsiElement> visited) {
    JSDialectSpecificHandlersFactory factory = JSDialectSpecificHandlersFactory.forElement(context);

    QualifiedItemProcessor<? extends ResultSink> processor = factory.createQualifiedItemProcessor(sink, context);
    processor.setLocalResolve(true);

    for (PsiElement scope: scopes) {
      if (!(scope instanceof JSFile) && !(scope instanceof TypeScriptModule)) {
        // For a non-module scope, such as a variable substituted for `export =`, names come from
        // the members of its type. A scope with no type contributes nothing.
        JSType type = JSResolveUtil.getElementJSType(scope);
        if (type != null) {
          processor.process(type, new JSEvaluateContext(context.getContainingFile()));
        }
      }
      else {
        // The boolean result is not used, so every scope in the collection is visited.
        processExportDeclarationInScope(scope, processor, visited);
        if (scope instanceof JSFile) {
          List<? extends PsiElement> moduleExports = JSResolveUtil.getExportedElements((JSFile)scope);
          for (PsiElement exportedElement: moduleExports) {
            // Each exported element's type is evaluated in the requesting file, so its members
            // reach the processor.
            JSCompleteTypeEvaluationProcessor.evaluateTypes(exportedElement, context.getContainingFile(), processor, true);
          }
        }
      }
    }
  }

  /**
   * Reports the properties of a JSON object as declarations. The object is the top-level value of
   * a JSON file or the value of a JSON property. Values that are not objects, and other element
   * kinds, give nothing. Processing stops at the first property the processor rejects.
   */
  public static void processDeclarationInJsonElement(final @NotNull JsonElement element, final @NotNull JSResolveProcessor processor) {
    JsonValue value = null;

    if (element instanceof JsonFile) {
      JsonFile jsonFile = (JsonFile)element;
      // The read is wrapped in AstLoadingFilter.forceAllowTreeLoading so the value can be obtained
      // even where AST loading is otherwise restricted.
      value = AstLoadingFilter.forceAllowTreeLoading(jsonFile, jsonFile::getTopLevelValue);
    }
    else if (element instanceof JsonProperty) {
      value = ((JsonProperty)element).getValue();
    }

    if (value instanceof JsonObject) {
      final List<JsonProperty> list = ((JsonObject)value).getPropertyList();
      for (JsonProperty property : list) {
        if (!processor.execute(property, ResolveState.initial())) return;
      }
    }
  }

  /**
   * Takes the dialect from the scope being searched, while the result place is the context;
   * processExportedSymbols uses the context's dialect instead. Both local-resolve and type-context
   * modes are switched on.
   */
  public static @NotNull QualifiedItemProcessor<?> createSpecifierResolveProcessor(@NotNull PsiElement context,
                                                                                   @NotNull PsiElement scope,
                                                                                   @NotNull ResultSink sink) {
    final JSDialectSpecificHandlersFactory factory = JSDialectSpecificHandlersFactory.forElement(scope);
    final QualifiedItemProcessor<?> processor = factory.createQualifiedItemProcessor(sink, context);
    processor.setLocalResolve(true);
    processor.setTypeContext(true);
    return processor;
  }

  /**
   * Delegates to the element's dialect handler, so what counts as an export scope depends on the
   * dialect.
   */
  public static @Nullable JSElement getExportScope(@NotNull PsiElement element) {
    return JSDialectSpecificHandlersFactory.forElement(element).getExportScope(element);
  }

  /**
   * Returns the nearest export scope in the context chain, with the element itself included
   * because strict is false. Returns null for null input or when no such scope exists.
   */
  public static @Nullable JSElement getNonStrictExportScope(@Nullable PsiElement element) {
    if (element == null) return null;
    return (JSElement)PsiTreeUtil.findFirstContext(element, false, ES6PsiUtil::isExportScope);
  }

  /**
   * An export scope is a TypeScript module, a JS file, an embedded block of a recognised
   * embedded-content type, or a JSExportScope.
   */
  public static boolean isExportScope(@Nullable PsiElement scope) {
    return scope instanceof TypeScriptModule
           || scope instanceof JSFile || isEmbeddedBlock(scope)
           || scope instanceof JSExportScope;
  }

  /**
   * Checks against EMBEDDED_CONTENTS. isEmbeddedModule below uses MODULE_EMBEDDED_CONTENTS, and
   * only that narrower test feeds isExternalModule.
   */
  public static boolean isEmbeddedBlock(@Nullable PsiElement scope) {
    return scope instanceof JSEmbeddedContent
           && JSExtendedLanguagesTokenSetProvider.EMBEDDED_CONTENTS.contains(((JSEmbeddedContent)scope)
                                                                               .getIElementType());
  }
  public static boolean isEmbeddedModule(@Nullable PsiElement scope) {
    return scope instanceof JSEmbeddedContent
           && JSExtendedLanguagesTokenSetProvider.MODULE_EMBEDDED_CONTENTS.contains(((JSEmbeddedContent)scope)
                                                                               .getIElementType());
  }

  public static boolean processExportDeclarationInScope(@NotNull PsiElement scope,
                                                        @NotNull JSModuleElementsProcessor processor) {
    return processExportDeclarationInScope(scope, processor, null);
  }

  public static boolean processExportDeclarationInScope(@NotNull PsiElement scope,
                                                        @NotNull JSModuleElementsProcessor processor,
                                                        @Nullable Collection<PsiElement> visited) {
    return processExportDeclarationInScope(scope, processor, null, false, visited);
  }

  /**
   * The core export walk. It marks the scope visited, lets every registered
   * JSModuleExportsProvider feed exports, recursively walks any additional scopes a provider
   * names, and then handles `export *`. Every provider and step runs even after one returns false;
   * the result is false if any of them did.
   */
  public static boolean processExportDeclarationInScope(@NotNull PsiElement scope,
                                                        @NotNull JSModuleElementsProcessor processor,
                                                        @Nullable JSEvaluateContext evaluateContext,
                                                        boolean isFromRequire,
                                                        @Nullable Collection<PsiElement> visited) {
    // each scope is processed once to stop cycles between modules
    if (visited == null) {
      visited = new HashSet<>();
    }
    // An already visited scope returns true, so the caller continues; it would add nothing new.
    if (!visited.add(scope)) return true;

    // Lets a long walk over the module graph stop when the progress is cancelled.
    ProgressManager.checkCanceled();

    boolean isTypeScript = DialectDetector.isTypeScript(scope);
    // Weak resolve applies to non-TypeScript scopes or a non-strict evaluate context, and
    // isFromRequire also forces it at the provider call. Example: a TypeScript scope with a null
    // context, not from require, gives false.
    boolean useWeakResolve = !isTypeScript || (evaluateContext != null && !evaluateContext.isStrict());

    boolean processingResult = true;
    for (JSModuleExportsProvider provider : JSModuleExportsProvider.EP_NAME.getExtensionList()) {
      if (!provider.processExports(scope, processor, useWeakResolve || isFromRequire)) {
        processingResult = false;
      }
      // Additional scopes get the same visited set, so they are de-duplicated with everything
      // else.
      var scopes = provider.getAdditionalScopes(scope, visited);
      for (PsiElement additionalScope : scopes) {
        if (!processExportDeclarationInScope(additionalScope, processor, evaluateContext, isFromRequire, visited)){
          processingResult = false;
        }
      }
    }
    // Runs after the providers, with the same visited set.
    if (!processExportAllDeclarations(scope, processor, visited)) processingResult = false;
    return processingResult;
  }

  /**
   * Accepts attribute-list owners that can carry an export modifier, excluding type members,
   * parameters, properties, fields and TypeScript types.
   */
  public static boolean isElementCanBeExported(@NotNull PsiElement element) {
    return element instanceof JSAttributeListOwner
           && !(element instanceof TypeScriptTypeMember)
           && !(element instanceof JSParameter)
           && !(element instanceof JSProperty)
           && !(element instanceof JSField)
           && !(element instanceof TypeScriptType);
  }

  /**
   * Checked in order: a module-status owner counts only with ES6 status and is decided there even
   * if it is also a TypeScript module. Next, recognised embedded module content counts. Last, a
   * TypeScript module counts unless it is internal. Null gives false.
   */
  @Contract("null->false")
  public static boolean isExternalModule(@Nullable PsiElement element) {
    if (element instanceof JSModuleStatusOwner) return ((JSModuleStatusOwner)element).getModuleStatus() == JSModuleStatusOwner.ModuleStatus.ES6;
    if (isEmbeddedModule(element)) return true;
    if (element instanceof TypeScriptModule) return !((TypeScriptModule)element).isInternal();
    return false;
  }

  public static @Nullable PsiElement findExternalModule(@NotNull PsiElement context) {
    return findExternalModule(context, true);
  }

  /**
   * Walks outward through export scopes and returns the first external module. In strict mode the
   * context itself is not considered. The walk returns null when it reaches a file that is not
   * external or when the chain of scopes ends.
   */
  public static @Nullable PsiElement findExternalModule(@NotNull PsiElement context, boolean strict) {
    if (!strict && isExternalModule(context)) return context;
    PsiElement container = getExportScope(context);
    while (container != null) {
      if (isExternalModule(container)) return container;
      // A file is the outermost scope, so a file that is not an external module ends the search.
      if (container instanceof PsiFile) return null;
      container = getExportScope(container);
    }
    return null;
  }

  public static @Nullable ES6Decorator findDecoratorByName(@NotNull JSAttributeListOwner owner, String... names) {
    JSAttributeList attributeList = owner.getAttributeList();
    ES6Decorator[] decorators = attributeList != null ? attributeList.getDecorators() : ES6Decorator.EMPTY_ARRAY;
    return ContainerUtil.find(
      decorators,
      decorator -> {
        JSExpression expr = decorator.getExpression();
        if (expr instanceof JSCallExpression) expr = ((JSCallExpression)expr).getMethodExpression();
        JSReferenceExpression referenceExpression = ObjectUtils.tryCast(expr, JSReferenceExpression.class);
        return referenceExpression != null && JSSymbolUtil.isAccurateReferenceExpressionName(referenceExpression, names);
      }
    );
  }

  /**
   * For an element inside an import or export declaration, returns the single module its from
   * clause resolves to. Without a from clause, an export specifier maps to its own file and
   * anything else gives null. Resolving to zero or several modules also gives null.
   */
  public static @Nullable PsiElement computeFromFileForImportExport(@Nullable PsiElement element) {
    ES6ImportExportDeclaration importDeclaration = PsiTreeUtil.getContextOfType(element, ES6ImportExportDeclaration.class);
    if (importDeclaration == null) return null;

    ES6FromClause fromClause = importDeclaration.getFromClause();
    if (fromClause == null) {
      return element instanceof ES6ExportSpecifier
             ? element.getContainingFile()
             : null;
    }

    Collection<PsiElement> elements = fromClause.resolveReferencedElements();
    if (elements.size() != 1) return null;

    return elements.iterator().next();
  }

  /**
   * Returns the node that makes the element a default export. That is the element itself if it is
   * an export assignment or a specifier or alias named "default", its context if that is an export
   * assignment, and null otherwise.
   */
  public static @Nullable PsiElement getDefaultElement(PsiElement element) {
    PsiElement exportElement = null;
    if (element instanceof JSExportAssignment || isDefaultExportThroughSpecifier(element)) {
      exportElement = element;
    }
    else {
      final PsiElement parent = element.getContext();
      if (parent instanceof JSExportAssignment) {
        exportElement = parent;
      }
    }
    return exportElement;
  }

  /**
   * A specifier is matched by its declared name, an alias by its name.
   */
  private static boolean isDefaultExportThroughSpecifier(final PsiElement element) {
    return element instanceof ES6ExportSpecifier && DEFAULT_NAME.equals(((ES6ExportSpecifier)element).getDeclaredName()) ||
           element instanceof ES6ExportSpecifierAlias && DEFAULT_NAME.equals(((ES6ExportSpecifierAlias)element).getName());
  }

  /**
   * A class is treated as local when it is neither exported with default nor has an explicitly
   * declared namespace.
   */
  public static boolean isLocalClass(@NotNull JSClass jsClass) {
    return !jsClass.isExportedWithDefault() && !jsClass.isNamespaceExplicitlyDeclared();
  }

  /**
   * Renders a destructuring pattern as source-like text, recursing through
   * buildSignatureForInitializerOwner for nested patterns. Example with withInitializer true: a
   * shorthand `a`, a property `b` bound to variable `c` with initializer 1, and a rest property
   * `r` give `{a, b: c = 1, ...r}`.
   */
  public static void buildSignatureForDestructuringContainer(@NotNull JSDestructuringContainer target,
                                                             @NotNull StringBuilder builder,
                                                             boolean withInitializer) {
    if (target instanceof JSDestructuringObject) {
      builder.append('{');
      JSDestructuringProperty[] elements = ((JSDestructuringObject)target).getProperties();
      boolean isFirst = true;
      for (JSDestructuringProperty property : elements) {
        if (!isFirst) {
          builder.append(", ");
        }
        isFirst = false;
        // A rest property gets "..." and no key. A shorthand property prints only its element,
        // whose name is the key. Other properties print "key: " first.
        if (property.isRest()) {
          builder.append("...");
        }
        else if (!(property instanceof JSDestructuringShorthandedProperty)) {
          builder.append(property.getName()).append(": ");
        }
        JSInitializerOwner element = property.getDestructuringElement();
        if (element != null) {
          buildSignatureForInitializerOwner(element, builder, withInitializer);
        }
      }
      builder.append('}');
    }
    else {
      builder.append('[');
      boolean isFirst = true;
      // Array holes come through as null. The separator is still written for them, so `a`, a hole
      // and `b` render as `[a, , b]`.
      for (JSInitializerOwner element : ((JSDestructuringArray)target).getElements()) {
        if (!isFirst) {
          builder.append(", ");
        }
        isFirst = false;
        if (element != null) {
          buildSignatureForInitializerOwner(element, builder, withInitializer);
        }
      }
      // The rest element follows the regular ones. Its variable and its nested pattern are each
      // printed when present.
      JSDestructuringArrayRestElement restElement = ((JSDestructuringArray)target).getRestElement();
      if (restElement != null) {
        if (!isFirst) {
          builder.append(", ");
        }
        builder.append("...");
        JSVariable variable = restElement.getVariable();
        if (variable != null) {
          buildSignatureForInitializerOwner(variable, builder, withInitializer);
        }
        JSDestructuringElement pattern = restElement.getPattern();
        if (pattern != null) {
          buildSignatureForInitializerOwner(pattern, builder, withInitializer);
        }
      }
      builder.append(']');
    }
  }

  /**
   * For a variable it appends the name, then " = initializer" when withInitializer is set and
   * literal or reference initializer text exists. Otherwise it appends the value of a primitive
   * literal type; for example, with withInitializer false, `x` typed as literal 5 gives `x = 5`.
   * Nested destructuring elements recurse into their target, and other kinds append nothing.
   */
  private static void buildSignatureForInitializerOwner(@NotNull JSInitializerOwner initializerOwner,
                                                        @NotNull StringBuilder builder,
                                                        boolean withInitializer) {
    if (initializerOwner instanceof JSVariable) {
      builder.append(initializerOwner.getName());
      String initializer = ((JSVariable)initializerOwner).getLiteralOrReferenceInitializerText();
      if (withInitializer && initializer != null) {
        builder.append(" = ").append(initializer);
      }
      else {
        JSType type = ((JSVariable)initializerOwner).getJSType();
        if (type instanceof JSPrimitiveLiteralType) {
          builder.append(" = ").append(((JSPrimitiveLiteralType)type).getValueAsString());
        }
      }
    }
    else if (initializerOwner instanceof JSDestructuringElement) {
      JSDestructuringContainer target = ((JSDestructuringElement)initializerOwner).getTarget();
      if (target != null) {
        buildSignatureForDestructuringContainer(target, builder, withInitializer);
      }
    }
  }

  /**
   * Strips parentheses, then returns the qualified name JSSymbolUtil computes for a reference
   * expression. A non-reference expression, or a reference with no accurate name, gives null.
   */
  public static @Nullable String getInitializerReference(@NotNull JSExportAssignment exportAssignment) {
    JSExpression expression = JSUtils.unparenthesize(exportAssignment.getExpression());
    if (expression instanceof JSReferenceExpression) {
      JSQualifiedName name = JSSymbolUtil.getAccurateReferenceName((JSReferenceExpression)expression);
      return name != null ? name.getQualifiedName() : null;
    }
    return null;
  }

  /**
   * Chooses the resolver by the dialect of the context.
   */
  public static @NotNull JSQualifiedNameResolver createResolver(@NotNull PsiElement context) {
    return DialectDetector.isTypeScript(context)
           ? new TypeScriptQualifiedNameResolver(context, true)
           : new ES6QualifiedNameResolver(context, true, true);
  }

  public static @NotNull Collection<PsiElement> expandElements(@NotNull PsiElement context,
                                                               @NotNull Collection<? extends PsiElement> elements) {
    return createResolver(context).expandElements(elements);
  }

  /**
   * Compares names with Objects.equals, so two null names are equal. When both names are null and
   * both elements own computed property names, the computed expressions are compared as reference
   * names, and a missing computed name on either side gives false.
   */
  public static boolean checkNamesEquivalent(@NotNull JSElement first, @NotNull JSElement second) {
    String nameOne = first.getName();
    String nameTwo = second.getName();
    if (nameOne == null && nameTwo == null && first instanceof JSComputedPropertyNameOwner && second instanceof JSComputedPropertyNameOwner) {
      ES6ComputedName computedOne = ((JSComputedPropertyNameOwner)first).getComputedPropertyName();
      ES6ComputedName computedTwo = ((JSComputedPropertyNameOwner)second).getComputedPropertyName();
      if (computedOne != null && computedTwo != null) {
        return Objects.equals(computedOne.getExpressionAsReferenceName(), computedTwo.getExpressionAsReferenceName());
      }
      return false;
    }
    return Objects.equals(nameOne, nameTwo);
  }

  @Contract("null -> false")
  public static boolean isInsideDecorator(@Nullable PsiElement expression) {
    JSElement functionOrDecorator = PsiTreeUtil.getContextOfType(expression, ES6Decorator.class, JSFunction.class);
    while (functionOrDecorator != null) {
      if (functionOrDecorator instanceof ES6Decorator) return true;
      // Anything that is not a decorator here is a JSFunction, since only those two classes are
      // searched for.
      if (!((JSFunction)functionOrDecorator).isArrowFunction()) return false;
      functionOrDecorator = PsiTreeUtil.getContextOfType(functionOrDecorator, ES6Decorator.class, JSFunction.class);
    }
    return false;
  }

  /**
   * Returns NONE when no module-status owner encloses the element.
   */
  public static @NotNull JSModuleStatusOwner.ModuleStatus getModuleStatus(@NotNull PsiElement element) {
    JSModuleStatusOwner module = getModuleStatusOwner(element);
    JSModuleStatusOwner.ModuleStatus status = module != null ? module.getModuleStatus() : JSModuleStatusOwner.ModuleStatus.NONE;
    return status;
  }

  /**
   * Non-strict search, so the element itself counts if it is a module-status owner.
   */
  public static @Nullable JSModuleStatusOwner getModuleStatusOwner(@NotNull PsiElement element) {
    return PsiTreeUtil.getContextOfType(element, JSModuleStatusOwner.class, false);
  }

  /**
   * Returns a class only for a constructor function whose name is "constructor"; null for
   * everything else, including null input.
   */
  @Contract("null -> null")
  public static JSClass getES6ConstructorClass(@Nullable PsiElement element) {
    if (!(element instanceof JSFunction)) {
      return null;
    }

    if (JSResolveUtil.isConstructorFunction(element) && "constructor".equals(((JSFunction)element).getName())){
      return JSUtils.getMemberContainingClass(element);
    }

    return null;
  }

  /**
   * Wraps a scope processor and forwards only elements visible as named exports: namespace
   * exports, export specifiers and directly exported elements. When the delegate collects
   * candidates, other elements are reported as problem candidates instead of results.
   * Non-forwarded elements always return true, so the walk continues.
   */
  public static final class ES6ExportedElementsProcessor extends JSResolveProcessorBase {
    private final @NotNull PsiScopeProcessor myDelegate;

    public ES6ExportedElementsProcessor(@NotNull PsiScopeProcessor delegateProcessor) {
      // Takes the name from the delegate when it is a JSResolveProcessor, and null otherwise.
      super(delegateProcessor instanceof JSResolveProcessor ? ((JSResolveProcessor)delegateProcessor).getName() : null);
      myDelegate = delegateProcessor;
    }

    @Override
    public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
      if (element instanceof ES6NamespaceExport) return myDelegate.execute(element, state);
      if (element instanceof ES6ExportSpecifier) return myDelegate.execute(element, state);
      if (ES6ImportHandler.isExportedDirectly(element)) return myDelegate.execute(element, state);
      if (myDelegate instanceof JSCandidateResultProcessor) {
        JSResolveResult.ProblemKind kind = null;
        // The default check comes before the lexical-scope check, so a default-exported
        // declaration is reported only as a default-instead-of-named candidate.
        if (element instanceof JSPsiElementBase && ((JSPsiElementBase)element).isExportedWithDefault()) {
          kind = JSResolveResult.ProblemKind.JS_DEFAULT_INSTEAD_NAMED;
        }
        else if (JSUseScopeProvider.isLexicalScopeElement(element)) {
          kind = JSResolveResult.ProblemKind.JS_NEED_TO_BE_EXPORTED;
        }
        if (kind != null) {
          ((JSCandidateResultProcessor)myDelegate).executeCandidateResult(element, kind);
        }
      }
      return true;
    }
  }
}
