package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClassProvider;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;
import java.util.ArrayList;
import java.util.List;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.util.JSTreeUtil;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolve and type-evaluation entry points shared by the PSI and the resolvers.
 */
public final class JSResolveUtil {
  /**
   * Orders elements by the path of their files.
   */
  public static final Comparator<PsiElement> FILE_PATH_COMPARATOR = Comparator.comparing(JSResolveUtil::getFilePath);

  /**
   * There is one entry per element for each value of the contextual-overload flag. The Optional
   * tells a cached null apart from a missing entry.
   */
  private static final Key<com.intellij.psi.util.CachedValue<Map<Boolean, Optional<JSType>>>> ELEMENT_TYPE_KEY = Key.create("js.element.type");

  private JSResolveUtil() {
  }

  private static @NotNull String getFilePath(@Nullable PsiElement element) {
    PsiFile file = element != null ? element.getContainingFile() : null;
    VirtualFile virtualFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
    // Elements without a file or virtual file get the empty path and sort first. The original file
    // is used, so a copy of a file sorts together with its source.
    return virtualFile != null ? virtualFile.getPath() : "";
  }

  // ---- types

  public static @Nullable JSType getElementJSType(@Nullable PsiElement element) {
    return getElementJSType(element, false);
  }

  /**
   * The type the element evaluates to, cached until the PSI changes.
   *
   * @param contextualOverloadEvaluation whether contextual types of overloaded calls are evaluated per overload
   */
  public static @Nullable JSType getElementJSType(@Nullable PsiElement element, boolean contextualOverloadEvaluation) {
    if (element == null || !element.isValid()) return null;
    // The map is synchronized because it may be read and filled by several threads at once. The
    // whole map is dropped on any PSI change.
    Map<Boolean, Optional<JSType>> cache = CachedValuesManager.getCachedValue(element, ELEMENT_TYPE_KEY, () ->
      CachedValueProvider.Result.create(Collections.synchronizedMap(new HashMap<>()), PsiModificationTracker.MODIFICATION_COUNT));
    Optional<JSType> cached = cache.get(contextualOverloadEvaluation);
    if (cached != null) return cached.orElse(null);
    // The key holds the flag, so the two evaluations of one element are not taken as recursion of
    // each other. When recursion is detected, the call gives null.
    JSType type = RecursionManager.doPreventingRecursion(Objects.hash(element, contextualOverloadEvaluation), false,
                                                         () -> evaluateElementType(element, contextualOverloadEvaluation));
    // A null for an expression is not cached, so a null caused by stopped recursion is evaluated
    // again on the next call. For other elements, null stays until the PSI changes.
    if (type != null || !(element instanceof JSExpression)) {
      cache.put(contextualOverloadEvaluation, Optional.ofNullable(type));
    }
    return type;
  }

  private static @Nullable JSType evaluateElementType(@NotNull PsiElement element, boolean contextualOverloadEvaluation) {
    JSEvaluateContext context = new JSEvaluateContext(element.getContainingFile(), contextualOverloadEvaluation).withSource(element);
    JSSimpleTypeProcessor typeProcessor = new JSSimpleTypeProcessor();
    JSCompleteTypeEvaluationProcessor processor = new JSCompleteTypeEvaluationProcessor(typeProcessor, JSEvaluableTypeResolver.complete(true));
    JSTypeEvaluator evaluator = JSTypeEvaluator.createEvaluator(element, context);
    evaluator.doEvaluateExpressionOrElementTypes(element);
    JSEvaluationTasks.fromList(Collections.unmodifiableList(evaluator.getResult().getResults())).applyWithContext(processor, context);
    JSType type = typeProcessor.getType();
    // Declarations whose evaluation gives nothing fall back to their declared type. Expressions
    // never do.
    if (type == null && element instanceof JSTypeOwner && !(element instanceof JSExpression)) {
      type = ((JSTypeOwner)element).getJSType();
    }
    return type;
  }

  public static @Nullable JSType getExpressionJSType(@Nullable JSExpression expression) {
    return getElementJSType(expression, false);
  }

  public static @Nullable JSType getExpressionJSType(@Nullable JSExpression expression, boolean contextualOverloadEvaluation) {
    return getElementJSType(expression, contextualOverloadEvaluation);
  }

  /**
   * The type the plug-in's own engine gives the element, whatever service may be enabled.
   */
  public static @Nullable JSType getBuiltInEngineType(@NotNull PsiElement element, boolean contextualOverloadEvaluation) {
    return getElementJSType(element, contextualOverloadEvaluation);
  }

  // ---- scopes and files

  public static @NotNull GlobalSearchScope getResolveScope(@NotNull PsiElement element) {
    return element.getResolveScope();
  }

  public static @Nullable PsiFile getOriginalFile(@Nullable PsiElement element) {
    PsiFile file = element != null ? element.getContainingFile() : null;
    return file != null ? file.getOriginalFile() : null;
  }

  /**
   * Passes the declarations of the children of a scope to the processor, stopping when it asks to.
   */
  public static boolean processDeclarationsInScope(@NotNull PsiElement scope,
                                                   @NotNull PsiScopeProcessor processor,
                                                   @NotNull ResolveState state,
                                                   @Nullable PsiElement lastParent,
                                                   @NotNull PsiElement place) {
    for (PsiElement child = scope.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Children that are not JS elements, such as whitespace and comments, are skipped. The child
      // the walk came up from is skipped too, as it was already processed as a scope of its own.
      // The exception is a function or class, whose own name belongs to this scope.
      if (!(child instanceof JSElement) || child == lastParent && !(child instanceof JSFunction || child instanceof JSClass)) continue;
      if (!child.processDeclarations(processor, state, null, place)) return false;
      // var declarations inside the nested blocks of other statements are hoisted to this scope,
      // so they are passed as well. A var statement already passed its variables in the call
      // above, and the child the walk came from is left out.
      if (child != lastParent && child instanceof JSStatement && !(child instanceof JSVarStatement) &&
          !processNestedVarDeclarations(child, processor, state)) return false;
    }
    return true;
  }

  /**
   * The variables declared with var in the blocks nested in the element, outside functions and classes: they belong to
   * the enclosing function or file.
   */
  private static boolean processNestedVarDeclarations(@NotNull PsiElement element, @NotNull PsiScopeProcessor processor,
                                                      @NotNull ResolveState state) {
    // Functions and classes start their own var scope, so nothing inside them is hoisted here.
    if (element instanceof JSFunction || element instanceof JSClass) return true;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSVarStatement statement) {
        for (JSVariable variable : statement.getVariables()) {
          // Variables with block scope stay in their block. Only the others are hoisted.
          if (!JSTreeUtil.hasBlockScope(variable.getNode()) && !processor.execute(variable, state)) return false;
        }
      }
      else if (!processNestedVarDeclarations(child, processor, state)) return false;
    }
    return true;
  }

  public static JSSourceElement @NotNull [] getSourceElements(@Nullable PsiElement element) {
    JSSourceElement[] elements = PsiTreeUtil.getChildrenOfType(element, JSSourceElement.class);
    // A new empty array is returned when the element is null or has no source children, so callers
    // never get null.
    return elements != null ? elements : new JSSourceElement[0];
  }

  // ---- classes

  /**
   * The class the element is written in.
   */
  public static @Nullable JSClass getClassOfContext(@Nullable PsiElement element) {
    return PsiTreeUtil.getContextOfType(element, JSClass.class, true);
  }

  /**
   * The class whose private names a reference such as {@code this.#x} sees: the nearest enclosing class.
   */
  public static @Nullable JSClass getClassOfContextForPrivateMemberReference(@Nullable PsiElement reference) {
    return getClassOfContext(reference);
  }

  public static @Nullable JSFunction getClassConstructor(@NotNull JSClass jsClass) {
    return jsClass.getConstructor();
  }

  public static boolean isConstructorFunction(@Nullable PsiElement element) {
    return element instanceof JSFunction && ((JSFunction)element).isConstructor();
  }

  /**
   * The element that holds a declaration: a variable's statement is skipped.
   */
  public static @Nullable PsiElement findParent(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    // For x in var x = 1, the parent is the var statement, so the result is the block or file that
    // holds that statement.
    return parent instanceof JSVarStatement ? parent.getParent() : parent;
  }

  // ---- references

  /**
   * The first parent that is not a part of a qualified reference.
   */
  public static @Nullable PsiElement getTopReferenceParent(@Nullable PsiElement parent) {
    // For the parent of a in a.b.c, this climbs past a.b and a.b.c to the first element that is
    // not a reference. Null stays null.
    while (parent instanceof JSReferenceExpression) {
      parent = parent.getParent();
    }
    return parent;
  }

  /**
   * Whether the element is the target of an assignment that declares it: it resolves to its own definition, there being no
   * other declaration.
   */
  public static boolean isSelfReference(@Nullable PsiElement element) {
    if (!(element instanceof JSReferenceExpression) || !(element.getParent() instanceof JSDefinitionExpression)) return false;
    PsiElement resolved = ((JSReferenceExpression)element).resolve();
    // Resolving to the definition expression around the reference counts too. This happens when
    // the assignment is the only declaration.
    return resolved == element || resolved == element.getParent();
  }

  /**
   * Whether the child of the scope is the name of the scope itself. The target of an assignment is not: it resolves to
   * the declaration it assigns, and to its own definition only when there is none.
   */
  public static boolean isSelfReference(@Nullable PsiElement scope, @Nullable PsiElement child) {
    if (!(scope instanceof JSNamedElement) || scope instanceof JSDefinitionExpression || child == null) return false;
    PsiElement nameIdentifier = ((JSNamedElement)scope).getNameIdentifier();
    // A child that contains the name identifier counts, as well as the identifier itself.
    return nameIdentifier != null && (nameIdentifier == child || PsiTreeUtil.isAncestor(child, nameIdentifier, false));
  }

  /**
   * Whether the reference resolves to the declaration it is a part of.
   */
  public static boolean isSameReference(@NotNull JSReferenceExpression reference, @NotNull PsiElement resolved) {
    return resolved == reference || PsiTreeUtil.isAncestor(resolved, reference, false);
  }

  /**
   * Whether the type of the reference can be trusted: it resolves to exactly one valid declaration.
   */
  public static boolean isResolveStrict(@NotNull JSExpression expression, ResolveResult @NotNull [] results) {
    // Only a single result that is also valid counts. Several candidates, or one with a problem
    // kind, are not strict.
    return results.length == 1 && results[0].isValidResult();
  }

  /**
   * Whether the results are declarations TypeScript merges into one, such as a class and a namespace of one name.
   */
  public static boolean isTypeScriptDeclarationMerging(ResolveResult @NotNull [] results) {
    // A single result merges with nothing. One null element, one element outside TypeScript, or
    // one of a kind other than class, namespace or function makes the whole set false.
    if (results.length < 2) return false;
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      if (element == null || !DialectDetector.isTypeScript(element)) return false;
      if (!(element instanceof JSClass || element instanceof TypeScriptModule || element instanceof JSFunction)) return false;
    }
    return true;
  }

  /**
   * Whether the element is in code of ECMAScript 5 or older, where classes and modules are not written in the language.
   */
  public static boolean isEcmaScript5(@NotNull PsiElement element) {
    return !DialectDetector.isES6(element) && !DialectDetector.isTypeScript(element) && !DialectDetector.isActionScript(element);
  }

  /**
   * Whether the reference names a type, in a type annotation or a JSDoc type.
   */
  public static boolean isExprInTypeContext(@NotNull JSReferenceExpression expression) {
    return PsiTreeUtil.getParentOfType(expression, TypeScriptType.class, JSDocComment.class) != null;
  }

  /**
   * Whether the reference is the name of a type in a type annotation, where names are resolved as types only; the
   * qualifiers of that name and the operand of {@code typeof} are not.
   */
  public static boolean isExprInStrictTypeContext(@NotNull JSReferenceExpression expression) {
    PsiElement parent = expression.getParent();
    return parent instanceof TypeScriptType && !(parent instanceof TypeScriptTypeofType);
  }
  /**
   * Resolves the reference with the resolver through the resolve cache, kept per type engine context.
   */
  public static <T extends PsiPolyVariantReference> ResolveResult @NotNull [] resolve(@NotNull PsiFile file,
                                                                                     @NotNull T reference,
                                                                                     @NotNull ResolveCache.PolyVariantResolver<T> resolver,
                                                                                     boolean incompleteCode) {
    ResolveResult[] results = JSResolveCacheKt.resolveWithCachingWithJSDependencies(resolver, reference, incompleteCode);
    return results == null ? ResolveResult.EMPTY_ARRAY : results;
  }

  /**
   * Passes the declarations of the scopes around the start element to the processor, nearest scope first, until
   * the processor stops.
   */
  public static boolean treeWalkUp(@NotNull PsiScopeProcessor processor,
                                   @NotNull PsiElement place,
                                   @Nullable PsiElement lastParent,
                                   @NotNull PsiElement start) {
    PsiElement last = lastParent;
    // The scope just left becomes the lastParent of the next one.
    for (PsiElement scope = start; scope != null; last = scope, scope = scope.getContext()) {
      // The holder event comes before each scope's declarations, so the processor sees the holder
      // of what follows.
      processor.handleEvent(PsiScopeProcessor.Event.SET_DECLARATION_HOLDER, scope);
      // Each scope gets a fresh initial state. Nothing one scope adds to the state carries over to
      // the next.
      if (!scope.processDeclarations(processor, ResolveState.initial(), last, place)) return false;
      // The walk stops after the first file, even when that file has a context of its own.
      if (scope instanceof PsiFile) break;
    }
    return true;
  }

  /**
   * The declaration the type name resolves to from the context; with {@code classesOnly}, only a class.
   */
  public static @Nullable PsiElement findType(@NotNull String type, @NotNull PsiElement context, boolean classesOnly) {
    JSTypeResolveResult result = JSDialectSpecificHandlersFactory.forElement(context).getImportHandler().resolveTypeName(type, context);
    if (result == null) return null;
    for (PsiElement element : result.getElements()) {
      // The first element in the handler's order wins. Without classesOnly, that may be any kind
      // of declaration.
      if (!classesOnly || element instanceof JSClass) return element;
    }
    return null;
  }

  /**
   * Evaluates the type of the qualifier and hands each type it may have to the processor; {@code this} hands on the
   * namespace of its context, and in a method of an object literal that literal too.
   */
  public static void evaluateQualifierType(@NotNull JSExpression qualifier, @NotNull PsiFile containingFile, @NotNull JSTypeProcessor processor) {
    JSEvaluateContext context = new JSEvaluateContext(containingFile);
    // For this, a context the resolver handles ends the work. Otherwise this falls back to its
    // evaluated type.
    if (qualifier instanceof JSThisExpression && JSContextResolver.resolveContext(qualifier, context, processor)) return;
    JSType type = getExpressionJSType(qualifier);
    if (type == null) {
      // With no type, a qualified-item processor is told the prefix is unknown, and nothing else
      // is passed.
      if (processor instanceof QualifiedItemProcessor<?>) ((QualifiedItemProcessor<?>)processor).setPrefixUnknown();
      return;
    }
    processor.process(type, context);
  }

  /**
   * The name of the ActionScript package the element is in, or the empty string.
   */
  public static @NotNull String getPackageNameFromPlace(@Nullable PsiElement element) {
    JSPackageStatement packageStatement = PsiTreeUtil.getParentOfType(element, JSPackageStatement.class);
    String name = packageStatement != null ? packageStatement.getQualifiedName() : null;
    // Outside a package, or for a package without a name, the result is the empty string rather
    // than null.
    return name != null ? name : "";
  }

  /**
   * The class declared by the XML file the JavaScript file is injected into, if any.
   */
  public static @Nullable JSClass getXmlBackedClass(@NotNull JSFile file) {
    PsiElement context = file.getContext();
    if (context == null) return null;
    PsiFile hostFile = context.getContainingFile();
    if (!(hostFile instanceof XmlFile)) return null;
    XmlTag rootTag = ((XmlFile)hostFile).getRootTag();
    if (rootTag == null) return null;
    for (XmlBackedJSClassProvider provider : XmlBackedJSClassProvider.EP_NAME.getExtensionList()) {
      // The first provider that accepts the root tag builds the class. It builds it from the tag
      // the provider names as the owner, which need not be the root.
      if (provider.canCreateClassFromTag(rootTag)) {
        return provider.createClassFromTag(provider.getClassOwnerTag(rootTag));
      }
    }
    return null;
  }

  /**
   * For a JavaScript file injected into an XML file that declares a class, that class; otherwise the scope itself.
   */
  public static PsiElement getClassReferenceForXmlFromContext(@NotNull PsiElement scope) {
    if (scope instanceof JSFile) {
      JSClass xmlBackedClass = getXmlBackedClass((JSFile)scope);
      if (xmlBackedClass != null) return xmlBackedClass;
    }
    return scope;
  }

  /**
   * Passes the members of the class declared by the XML file the reference is injected into, if any.
   */
  public static boolean tryProcessXmlFileImplicitElements(@NotNull JSReferenceExpression reference, @NotNull PsiScopeProcessor processor) {
    PsiFile file = reference.getContainingFile();
    // True means go on. A file that is not a JS file, or that has no XML-backed class, adds
    // nothing and does not stop the search.
    if (!(file instanceof JSFile)) return true;
    JSClass xmlBackedClass = getXmlBackedClass((JSFile)file);
    if (xmlBackedClass == null) return true;
    return xmlBackedClass.processDeclarations(processor, ResolveState.initial(), null, reference);
  }

  /**
   * For a file injected into a host, passes the named declarations of all the JavaScript files injected into the
   * same host to the processor; nothing for other files.
   */
  public static boolean tryProcessAllElementsInInjectedContext(@NotNull PsiFile file, @NotNull Processor<? super PsiElement> processor) {
    InjectedLanguageManager manager = InjectedLanguageManager.getInstance(file.getProject());
    PsiLanguageInjectionHost host = manager.getInjectionHost(file);
    if (host == null) return true;
    // The result is held in a Ref so the visitor can set it. Enumeration goes through every file,
    // so once the result is false the remaining files are skipped.
    Ref<Boolean> result = Ref.create(Boolean.TRUE);
    manager.enumerateEx(host, host.getContainingFile(), false, new JSInjectedFilesVisitor() {
      @Override
      protected void process(JSFile injected) {
        if (!result.get()) return;
        // Only top-level children are passed. Declarations nested in blocks or functions are not.
        for (PsiElement child = injected.getFirstChild(); child != null; child = child.getNextSibling()) {
          if (!processTopLevelDeclarations(child, processor)) {
            result.set(Boolean.FALSE);
            return;
          }
        }
      }
    });
    return result.get();
  }

  private static boolean processTopLevelDeclarations(@NotNull PsiElement element, @NotNull Processor<? super PsiElement> processor) {
    if (element instanceof JSVarStatement) {
      // A var statement contributes each of its variables, not the statement itself.
      for (PsiElement variable : ((JSVarStatement)element).getVariables()) {
        if (!processor.process(variable)) return false;
      }
      return true;
    }
    // Any other JSPsiElementBase is passed itself. Anything else is passed over.
    if (element instanceof JSPsiElementBase) return processor.process(element);
    return true;
  }

  /**
   * The CommonJS exports of the file: the targets of {@code module.exports = ...} and {@code exports.x = ...} at
   * its top level.
   */
  public static @NotNull List<? extends PsiElement> getExportedElements(@NotNull JSFile file) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof JSExpressionStatement)) continue;
      JSExpression expression = ((JSExpressionStatement)child).getExpression();
      if (!(expression instanceof JSAssignmentExpression)) continue;
      JSDefinitionExpression definition = ((JSAssignmentExpression)expression).getDefinitionExpression();
      // The definition is collected, not the assigned value. getModuleExportsValue gives the
      // value.
      if (definition != null && isCommonJSExport(definition.getExpression())) result.add(definition);
    }
    return result;
  }

  /**
   * The value assigned by the export when it is {@code module.exports = value}; null for {@code exports.x = ...}.
   */
  public static @Nullable JSExpression getModuleExportsValue(@NotNull PsiElement exported) {
    return exported instanceof JSDefinitionExpression definition && definition.getExpression() instanceof JSReferenceExpression reference &&
           JSSymbolUtil.isAccurateReferenceExpressionName(reference, "module", "exports") &&
           definition.getParent() instanceof JSAssignmentExpression assignment ? assignment.getROperand() : null;
  }

  private static boolean isCommonJSExport(@Nullable JSExpression expression) {
    if (!(expression instanceof JSReferenceExpression)) return false;
    JSReferenceExpression reference = (JSReferenceExpression)expression;
    JSExpression qualifier = reference.getQualifier();
    String name = reference.getReferenceName();
    // An unqualified reference is never an export target, so exports = value is not collected.
    if (qualifier == null) return false;
    if (qualifier instanceof JSReferenceExpression) {
      JSReferenceExpression qualifierReference = (JSReferenceExpression)qualifier;
      String qualifierName = qualifierReference.getReferenceName();
      // exports.x counts, whatever x is.
      if (qualifierReference.getQualifier() == null && "exports".equals(qualifierName)) return true;
      // This is module.exports itself.
      if (qualifierReference.getQualifier() == null && "module".equals(qualifierName) && "exports".equals(name)) return true;
      // module.exports.x counts through the check below. Forms such as a.exports or exports.x.y do
      // not.
      return isModuleExports(qualifierReference);
    }
    return false;
  }

  private static boolean isModuleExports(@NotNull JSReferenceExpression reference) {
    JSExpression qualifier = reference.getQualifier();
    // This is true only for module.exports, with module unqualified.
    return "exports".equals(reference.getReferenceName()) &&
           qualifier instanceof JSReferenceExpression &&
           ((JSReferenceExpression)qualifier).getQualifier() == null &&
           "module".equals(((JSReferenceExpression)qualifier).getReferenceName());
  }

  /**
   * Options for resolving names of the structure of the code (declarations of files, classes and namespaces),
   * which leave out the locals of function bodies.
   */
  public static class StructureProcessingOptions extends ResolveProcessor.ProcessingOptions {
    @Override
    public boolean toProcessFunctionBodyDeclarations(@Nullable PsiElement lastParent, @NotNull JSFunction fun) {
      // Declarations inside function bodies are never passed, wherever the walk came from.
      return false;
    }
  }

  /**
   * Visits the JavaScript files among the files injected into a host.
   */
  public abstract static class JSInjectedFilesVisitor implements PsiLanguageInjectionHost.InjectedPsiVisitor {
    @Override
    public void visit(@NotNull PsiFile injectedPsi, @NotNull List<? extends PsiLanguageInjectionHost.Shred> places) {
      // Files of other languages injected into the same host are ignored.
      if (injectedPsi instanceof JSFile) {
        process((JSFile)injectedPsi);
      }
    }

    protected abstract void process(JSFile file);
  }
}
