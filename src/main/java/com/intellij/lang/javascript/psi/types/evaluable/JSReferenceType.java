/*
 * Represents a reference by name, anchored to a source PSI element, whose type is only known by
 * evaluating it. The name is the only extra state: serialize writes it after the base data, and
 * equality and hashing pair it with the source element. getDeclarations finds targets through the
 * source's own multiResolve, or through a local and then a global lookup run under the complexity
 * tracker. evaluate turns those declarations into tasks: types of named elements, resolved
 * import/export specifiers, and provided namespaces. It adds an unknown-element task for ambiguous
 * JavaScript results, and a namespace built from the bare name when no declaration is named.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReferenceItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.resolve.JSComplexityAwareRecursionGuard;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluatorComplexityTracker;
import com.intellij.lang.javascript.psi.resolve.JSReferenceExpressionResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.resolve.complexity.JSNamedEvaluationTask;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSReferenceType extends JSEvaluableOnlyTypeBase implements JSEvaluableOnlyType, JSTypeWithDeclarations, JSReferenceItem {

  @NotNull private final String myReferencedName;

  public JSReferenceType(@NotNull final String referencedName, @NotNull final JSReferenceExpression source) {
    super(source);
    myReferencedName = referencedName;
  }

  public JSReferenceType(@NotNull final String referencedName, @NotNull final JSTypeSource source) {
    super(source);
    myReferencedName = referencedName;
  }

  public JSReferenceType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Must mirror serialize: the name is the only field this class reads from the stream.
    myReferencedName = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myReferencedName, outputStream);
  }

  @Override
  protected int hashCodeImpl() {
    // Uses the same pair as isEquivalentToWithSameClass, so equivalent types hash alike.
    return Objects.hash(getSourceElement(), myReferencedName);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull final JSType type, @Nullable final ProcessingContext context, boolean allowResolve) {
    // Two references match only when they share the source element (two nulls count as equal) and
    // the exact name.
    return Objects.equals(getSourceElement(), type.getSourceElement()) && myReferencedName.equals(((JSReferenceType)type).myReferencedName);
  }

  @Override
  public @NotNull String getReferenceName() {
    return myReferencedName;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull final JSTypeSource source) {
    return new JSReferenceType(myReferencedName, source);
  }

  /**
   * Nothing to visit: the type holds only a name, no child types.
   */
  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
  }

  @Override
  public @NotNull Collection<PsiElement> getDeclarations() {
    final PsiElement sourceElement = getSourceElement();
    // Without an anchor element there is nothing to resolve against.
    if (sourceElement == null) return Collections.emptySet();

    // When matchesSourceElement holds, the source is cast to a reference expression and its
    // multiResolve results are returned without going through the tracker.
    if (matchesSourceElement()) {
      return JSResolveResult.toElements(((JSReferenceExpression)sourceElement).multiResolve(false));
    }

    // Otherwise the lookup runs as a task through the default complexity tracker; the toString
    // text labels that task.
    final JSComplexityAwareRecursionGuard.JSComplexityAwareCachedValue<Collection<PsiElement>> value =
      JSEvaluatorComplexityTracker.getDefaultInstance().runTask(1, new JSNamedEvaluationTask<>() {
      @Override
      public Collection<PsiElement> get() {
        // A local declaration of the name wins; global resolution is tried only when none is
        // found.
        final PsiElement element = JSStubBasedPsiTreeUtil.resolveLocally(getReferenceName(), sourceElement);
        if (element != null) return Collections.singleton(element);

        return JSResolveResult.toElements(
          JSReferenceExpressionResolver.resolveGlobalReference(myReferencedName, sourceElement, false, false));
      }

      @Override
      public String toString() {
        return "Get declarations of JSReferenceType[" + myReferencedName + "]";
      }
    });

    // The tracker may give back no value, or a value holding null; both become an empty list.
    final Collection<PsiElement> declarations = value != null ? value.getValue() : null;
    return declarations != null ? declarations : Collections.emptyList();
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull final JSEvaluateContext evaluateContext) {
    final PsiElement sourceElement = getSourceElement();
    if (sourceElement == null) return JSEvaluationTasks.EMPTY;

    // Tasks are kept in order: the unknown-element task first, then the resolved-element task,
    // then the fallback namespace.
    final List<JSEvaluationTask> tasks = new ArrayList<>();
    final Collection<PsiElement> resolveResults = getDeclarations();

    // For example, a JavaScript source with two candidate declarations, one of them JavaScript,
    // adds the unknown-element task.
    if (JSReferenceType.addUnknownElementFromResolveResults(sourceElement, resolveResults)) {
      final JSEvaluationTask taskForUnknownElement = getTaskForUnknownElement(sourceElement, evaluateContext);
      tasks.add(taskForUnknownElement);
    }

    // Above the resolver's keep limit, per-declaration tasks are skipped and only the
    // unknown-element task, if added, is returned.
    if (resolveResults.size() > JSReferenceExpressionResolver.MAX_RESULTS_COUNT_TO_KEEP) {
      return JSEvaluationTasks.fromList(tasks);
    }

    // If no declaration is a named element or an import/export specifier, a namespace built from
    // the bare name is appended at the end.
    final boolean addedFromResolveResult = ContainerUtil.exists(
        resolveResults, e -> e instanceof JSNamedElement || e instanceof ES6ImportExportSpecifier
    );
    final List<JSEvaluationTask> resolvedElementsTasks = ContainerUtil.map(
      resolveResults,
      resolvedElement -> {
        final List<JSEvaluationTask> result = new ArrayList<>();
        // Named elements contribute their own type. Specifiers contribute a type applying what
        // they resolve to, and add nothing when that resolution is null.
        if (resolvedElement instanceof JSNamedElement || resolvedElement instanceof ES6ImportExportSpecifier) {
          if (resolvedElement instanceof JSNamedElement) {
            final JSType resolvedElementType =
              getTypeFromResolvedElement(resolvedElement, evaluateContext);
            result.add(JSEvaluationResultElement.fromType(resolvedElementType, evaluateContext));
          } else if (resolvedElement instanceof ES6ImportExportSpecifier) {
            final List<ResolveResultSink.JSResolveResultForSymbolProcessor> specifierResolveResults =
              ResolveResultSink.resolveImportExportSpecifier(resolvedElement, null, null, 0);
            if (specifierResolveResults != null) {
              final JSType resolveResultsType =
                new JSApplyResolveResultsWithOverloadsType(specifierResolveResults,
                                                           JSTypeSourceFactory.createTypeSource(resolvedElement, true ));
              result.add(JSEvaluationResultElement.fromType(resolveResultsType, evaluateContext));
            }
          }
        }

        // Independent of the branch above, any JSElementBase that provides a namespace also adds
        // it as a result element.
        if (resolvedElement instanceof JSElementBase) {
          final JSNamespace resolvedElementNamespace =
            JSNamedTypeFactory.buildProvidedNamespace((JSElementBase)resolvedElement, false);
          if (resolvedElementNamespace != null) {
            result.add(new JSEvaluationResultElement(resolvedElementNamespace, true, evaluateContext));
          }
        }

        return JSEvaluationTasks.fromList(result);
      }
    );

    // Per-declaration tasks are combined as a set, with isJavaScript() passed along.
    final JSEvaluationTask resolvedElementTask = JSEvaluationTasks.fromSet(resolvedElementsTasks, isJavaScript());

    tasks.add(resolvedElementTask);

    if (!addedFromResolveResult) {
      // Fallback: a static namespace named by the reference and anchored at the source element,
      // added as an additional type.
      final JSQualifiedNameImpl name = JSQualifiedNameImpl.create(getReferenceName(), null);
      final JSNamespace referenceNamespace = JSNamedTypeFactory.createNamespace(name, JSContext.STATIC, sourceElement, false, true, false);
      tasks.add(JSEvaluationResultElement.fromAdditionalType(referenceNamespace, evaluateContext));
    }
    return JSEvaluationTasks.fromList(tasks);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // SIMPLE format prints, for a name foo, #referenceType(foo); every other format uses the base
    // text.
    if (format == TypeTextFormat.SIMPLE) {
      builder.append("#referenceType(" + myReferencedName + ")");
    } else {
      super.buildTypeTextImpl(format, builder);
    }
  }

  /**
   * True only for a JavaScript source with more than one declaration, at least one of which is
   * JavaScript; a single declaration always gives false.
   */
  public static boolean addUnknownElementFromResolveResults(@NotNull  final PsiElement sourceElement,
                                                            @NotNull  final Collection<PsiElement> resolveResults) {
    return  DialectDetector.isJavaScript(sourceElement) && resolveResults.size() > 1 && ContainerUtil.exists(resolveResults,
                                                                                                            DialectDetector::isJavaScript);
  }
}
