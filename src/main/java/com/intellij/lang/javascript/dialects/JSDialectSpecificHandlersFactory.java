/*
 * Chooses a handler factory for each JavaScript-family dialect and supplies the default resolve,
 * type-evaluation, indexing, control-flow and visibility helpers that dialects may override. The
 * static forElement and forLanguage methods map an element or language to a factory registered
 * under a language extension, and fall back to one shared default instance. Callers then invoke
 * instance methods on the returned factory, so an override in a registered subclass changes
 * behaviour for that dialect alone. The static findExpectedType helpers do both steps inside a
 * type-evaluation location scope.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.ecmascript6.TypeScriptTypeEvaluator;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.findUsages.JSDefaultReadWriteAccessDetector;
import com.intellij.lang.javascript.findUsages.JSDialectSpecificReadWriteAccessDetector;
import com.intellij.lang.javascript.index.JSCustomIndexer;
import com.intellij.lang.javascript.index.JSFileCachedDataEvaluator;
import com.intellij.lang.javascript.index.JSIndexContentBuilder;
import com.intellij.lang.javascript.psi.ExpectedTypeEvaluator;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExportScopeProvider;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.controlflow.JSControlFlowBuilder;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSReferenceExpressionResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveProcessorEx;
import com.intellij.lang.javascript.psi.resolve.JSSinkResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeGuardEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeHelper;
import com.intellij.lang.javascript.psi.resolve.JavaScriptQualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.JavaScriptTypeHelper;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.processors.JSQualifiedItemProcessor;
import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData;
import com.intellij.lang.javascript.psi.types.guard.JavaScriptTypeGuard;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeGuard;
import com.intellij.lang.javascript.psi.util.JSPsiHelper;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedScopeHandler;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.xml.XmlElement;

import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance method is a default hook; a dialect factory found through EP_NAME inherits these
 * defaults and overrides only what differs.
 */
public class JSDialectSpecificHandlersFactory {
  /**
   * Registry queried by forLanguage; a null result from it is treated as no registration for that
   * language.
   */
  public static final LanguageExtension<JSDialectSpecificHandlersFactory> EP_NAME =
    new LanguageExtension<>("JavaScript.dialectSpecificHandlersFactory");

  /**
   * Stateless fallback returned whenever no dialect or no registered factory is found, so callers
   * never receive null.
   */
  private static final JSDialectSpecificHandlersFactory DEFAULT_INSTANCE = new JSDialectSpecificHandlersFactory();

  /**
   * Use #forElement when operating with elements with unknown physical injected language
   */
  @NotNull
  public static JSDialectSpecificHandlersFactory forElement(@Nullable PsiElement element) {
    if (element instanceof LeafPsiElement && element instanceof XmlElement) {
      // XML leaf tokens take the dialect of their parent element
      element = element.getParent();
    }
    // A null element produces a null dialect, which forLanguage turns into the default instance.
    Language dialect = element != null ? DialectDetector.languageOfElement(element) : null;
    return forLanguage(dialect);
  }

  @NotNull
  public static JSDialectSpecificHandlersFactory forLanguage(@Nullable Language dialect) {
    //noinspection unchecked
    JSDialectSpecificHandlersFactory dialectSpecificFactory = dialect != null ? EP_NAME.forLanguage(dialect) : null;
    // Both a null dialect and a missing registration end here with DEFAULT_INSTANCE.
    return dialectSpecificFactory != null ? dialectSpecificFactory : DEFAULT_INSTANCE;
  }

  @NotNull
  public JSTypeEvaluator newTypeEvaluator(@NotNull JSEvaluateContext context) {
    // Even the default factory hands out the TypeScript evaluator, so dialects that do not
    // override this share it.
    return new TypeScriptTypeEvaluator(context);
  }

  /**
   * Protected hook reached only through the static findExpectedType helpers, which pick the
   * factory from the element being evaluated.
   */
  @NotNull
  protected ExpectedTypeEvaluator newExpectedTypeEvaluator(@NotNull PsiElement parent, @NotNull JSExpectedTypeKind expectedTypeKind) {
    return new ExpectedTypeEvaluator(parent, expectedTypeKind);
  }

  @Nullable
  public static JSType findExpectedType(@NotNull final JSExpression parent) {
    // Shorthand for the plain EXPECTED kind.
    return findExpectedType(parent, JSExpectedTypeKind.EXPECTED);
  }

  @Nullable
  public static JSType findExpectedType(@NotNull final JSExpression parent, @NotNull final JSExpectedTypeKind expectedTypeKind) {
    // The factory is resolved from parent itself, so a dialect override of
    // newExpectedTypeEvaluator applies, and evaluation runs with parent registered as the type
    // evaluation location; the lambda's result is returned unchanged.
    return JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(parent, () -> {
      return forElement(parent).newExpectedTypeEvaluator(parent, expectedTypeKind).findExpectedType();
    });
  }

  /**
   * Same flow as the JSExpression overload; ExpectedTypeEvaluator accepts any PsiElement, so
   * properties need no separate evaluator.
   */
  @Nullable
  public static JSType findExpectedType(@NotNull final JSProperty parent, @NotNull final JSExpectedTypeKind expectedTypeKind) {
    return JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(parent, () -> {
      return forElement(parent).newExpectedTypeEvaluator(parent, expectedTypeKind).findExpectedType();
    });
  }

  /**
   * @return true here means - use built-in type engine even if other registered typeEvaluator providers can provide type for an element
   */
  public boolean shouldForceBuiltInTypeEngine(@NotNull PsiElement element) {
    // Any dialect not detected as JavaScript or ActionScript gets false here, which leaves room
    // for other registered providers to supply the type.
    return DialectDetector.isJavaScript(element) || DialectDetector.isActionScript(element);
  }

  @NotNull
  public JSFileCachedDataEvaluator newFileCachedDataEvaluator(@NotNull JSFileCachedData outCachedData) {
    // The evaluator writes its results into the caller-owned outCachedData rather than returning a
    // new object.
    return new JSFileCachedDataEvaluator(outCachedData);
  }

  @NotNull
  public ResolveCache.PolyVariantResolver<JSReferenceExpressionImpl> createReferenceExpressionResolver(@NotNull JSReferenceExpressionImpl referenceExpression,
                                                                                                       boolean ignorePerformanceLimits) {
    // ignorePerformanceLimits is passed through unchanged; the resolver itself decides what the
    // limits are.
    return new JSReferenceExpressionResolver(referenceExpression, ignorePerformanceLimits);
  }

  @Nullable
  public JSLookupPriority getSpecificCompletionVariantPriority(@NotNull PsiElement element) {
    // Null means no dialect-specific priority, leaving ranking to the default completion logic.
    return null;
  }

  public boolean shouldForceCompleteMatchesInCompletion(@NotNull PsiElement element) {
    // Default false; dialects that want complete matches forced must override.
    return false;
  }



  //Below specific hooks
  @NotNull
  public JSClassResolver getClassResolver() {
    // These getters return shared singletons rather than new objects per call, so overrides must
    // also return objects that can be shared.
    return JSClassResolver.getInstance();
  }

  @NotNull
  public JSImportHandler getImportHandler() {
    return JSImportHandler.getInstance();
  }

  @NotNull
  public JSTypeHelper getTypeHelper() {
    return JavaScriptTypeHelper.getInstance();
  }

  @NotNull
  public JSCustomIndexer createCustomIndexer(@NotNull PsiFile file, @NotNull JSIndexContentBuilder indexBuilder) {
    // A new indexer is built per call, bound to the given file and index builder.
    return new JSCustomIndexer(file, indexBuilder);
  }

  @NotNull
  public AccessibilityProcessingHandler createAccessibilityProcessingHandler(@Nullable PsiElement place) {
    // place may be null, and it is forwarded as is.
    return new AccessibilityProcessingHandler(place);
  }

  @NotNull
  public JSPsiHelper getPsiHelper() {
    return JSPsiHelper.INSTANCE;
  }

  @NotNull
  @Deprecated(forRemoval = true)
  public QualifiedItemProcessor<? extends ResultSink> createCompletionItemProcessor(@NotNull ResultSink sink, @NotNull PsiFile file) {
    // Deprecated path that delegates with the file as place, so overriding
    // createQualifiedItemProcessor changes this result too.
    return createQualifiedItemProcessor(sink, file);
  }

  @NotNull
  public JSResolveProcessorEx createJSResolveProcessorEx(@Nullable String name,
                                                         @Nullable PsiElement place,
                                                         @NotNull BiFunction<? super @NotNull PsiElement, ? super @NotNull ResolveState, Boolean> executeHandler) {
    // Anonymous processor whose execute forwards each candidate and its state to executeHandler;
    // under the PsiScopeProcessor contract a false result stops further processing.
    return new ResolveProcessor(name, place) {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        return executeHandler.apply(element, state);
      }
    };
  }

  @NotNull
  public JSSinkResolveProcessor createSinkResolveProcessor(@NotNull ResultSink resultSink) {
    // Wraps the sink so that resolve results flow into it.
    return new SinkResolveProcessor<>(resultSink);
  }

  /**
   * Generic factory for qualified item processors; createJSQualifiedItemProcessor and
   * createCompletionItemProcessor both route through it, so one override covers all three.
   */
  public <T extends ResultSink> QualifiedItemProcessor<T> createQualifiedItemProcessor(@NotNull T sink, @NotNull PsiElement place) {
    return new JavaScriptQualifiedItemProcessor<>(sink, place);
  }

  @NotNull
  public JSQualifiedItemProcessor createJSQualifiedItemProcessor(@NotNull ResultSink sink, @NotNull PsiElement place) {
    // The generic processor is returned under the JSQualifiedItemProcessor type with the sink's
    // type parameter inferred as ResultSink.
    return createQualifiedItemProcessor(sink, place);
  }

  @NotNull
  public ControlFlow getControlFlow(@NotNull JSControlFlowScope scope) {
    // Builds a fresh control flow on every call; nothing here caches the result, so repeated calls
    // repeat the work.
    return new JSControlFlowBuilder().buildControlFlow(scope);
  }

  @NotNull
  public JSDialectSpecificReadWriteAccessDetector getReadWriteAccessDetector() {
    // Default detector shared by every dialect that does not override it.
    return JSDefaultReadWriteAccessDetector.INSTANCE;
  }

  @NotNull
  public JSTypeGuardEvaluator getTypeGuardEvaluator() {
    // Shared default type-guard evaluator.
    return JSTypeGuardEvaluator.DEFAULT;
  }

  @NotNull
  public TypeScriptTypeGuard createTypeGuard(@NotNull PsiElement element) {
    // TypeScript elements get a TypeScriptTypeGuard; every other element gets a
    // JavaScriptTypeGuard, which must be assignable to the declared TypeScriptTypeGuard return
    // type.
    return DialectDetector.isTypeScript(element) ? new TypeScriptTypeGuard(element) : new JavaScriptTypeGuard(element);
  }

  @NotNull
  public JSGenericTypesEvaluator getGenericTypeEvaluator() {
    // The TypeScript generic evaluator is the default for all dialects.
    return TypeScriptGenericTypesEvaluator.getInstance();
  }

  /**
   * Returns the export scope of the element; null for files and embedded blocks
   */
  @Nullable
  public JSElement getExportScope(@NotNull PsiElement element) {
    // Checks run in order: an element that provides its own export scope answers directly;
    // otherwise files and embedded blocks give null; anything else is resolved from the element's
    // context, not the element itself.
    return element instanceof JSExportScopeProvider ?
           ((JSExportScopeProvider)element).getContextExportScope() :
           element instanceof PsiFile || ES6PsiUtil.isEmbeddedBlock(element) ? null :
           ES6PsiUtil.getNonStrictExportScope(element.getContext());
  }


  @Nullable
  public PsiElement adjustStatementAnchor(@Nullable JSSourceElement currentAnchor, @NotNull PsiElement referenceExpression) {
    // Default leaves the anchor unchanged; dialects override this to move where a statement is
    // placed relative to the reference.
    return currentAnchor;
  }

  @Nullable
  public PsiElement adjustFunctionAnchor(@Nullable PsiElement currentAnchor, @NotNull PsiElement scope, @NotNull PsiElement originalAnchor) {
    // Identity default; scope and originalAnchor are ignored here.
    return currentAnchor;
  }

  public boolean strictNullChecks(@NotNull PsiElement context) {
    // Strict null checking is only ever reported for TypeScript; every other dialect returns false
    // here.
    if (!DialectDetector.isTypeScript(context)) {
      return false;
    }
    // The setting is read from the tsconfig that applies to the containing file; when no config is
    // found, the result is false.
    TypeScriptConfig file = TypeScriptConfigUtil.getConfigForPsiFile(context.getContainingFile());
    return file != null && file.strictNullChecks();
  }

  public JSStubBasedScopeHandler getStubBasedScopeHandler() {
    // Shared default handler for stub-based scope walking.
    return JSStubBasedScopeHandler.INSTANCE;
  }

  @Nullable
  public PsiElement resolveLimited(@NotNull final PsiPolyVariantReference reference, @NotNull final String referenceName) {
    // Resolves by name using local stub-based lookup only, a cheaper path than full resolution;
    // null when nothing is found.
    return JSStubBasedPsiTreeUtil.resolveReferenceLocally(reference, referenceName);
  }

  public boolean isAccessible(@NotNull PsiElement subject,
                              @NotNull JSAttributeList.AccessType accessType,
                              @Nullable JSClass subjectClass,
                              @NotNull PsiElement from,
                              @NotNull JSVisibilityUtil.Options options) {
    // Checks visibility by access type and delegates the whole decision to JSVisibilityUtil.
    return JSVisibilityUtil.isAccessibleImpl(subject, accessType, subjectClass, from, options);
  }

  public boolean isAccessible(@NotNull PsiElement subject,
                              @NotNull String namespace,
                              @Nullable JSClass subjectClass,
                              @NotNull PsiElement from,
                              @NotNull JSVisibilityUtil.Options options) {
    // Same check keyed by a namespace string instead of an access type, also delegated to
    // JSVisibilityUtil.
    return JSVisibilityUtil.isAccessibleImpl(subject, namespace, subjectClass, from, options);
  }
}
