/*
 * Evaluates the type of a require call by holding the module specifier as a child type. On
 * evaluation it substitutes the specifier to a string literal, resolves it against the containing
 * file, and turns each resolved module's type into a result task. When resolution finds nothing,
 * or more modules than a registry limit, it falls back: JavaScript sources get the unknown-element
 * task, and otherwise a require call gets an apply-call type built from its callee. The specifier
 * also drives serialization, visiting, transformation, hashing and equivalence, so two instances
 * match only with the same source element and an equivalent specifier.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.ecmascript6.resolve.JSFileReferenceCacheSupport;
import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diagnostic.ThrottledLogger;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSRequireCallExpressionType extends JSEvaluableOnlyTypeBase implements JSEvaluableOnlyType {
  /**
   * Throttled with a one-minute interval, so many over-limit require calls do not flood the log
   * with the same warning.
   */
  private static final ThrottledLogger TOO_MANY_MODULES_LOGGER =
    new ThrottledLogger(Logger.getInstance(JSRequireCallExpressionType.class), TimeUnit.MINUTES.toMillis(1));

  public JSRequireCallExpressionType(@NotNull String referencedModule, @NotNull JSTypeSource source) {
    // Wraps a plain module name in a string literal type, which resolveReferencedModule later
    // reads back through substitution.
    this(new JSStringLiteralTypeImpl(referencedModule, false, source), source);
  }

  // `require(<x>)`. `<x>` is inside `myReferencedModule`.
  private final @NotNull JSType myReferencedModule;

  public JSRequireCallExpressionType(@NotNull JSType referencedModule, @NotNull JSTypeSource source) {
    super(source);
    myReferencedModule = referencedModule;
  }

  /**
   * Read from the registry on each call, so a changed value applies to the next evaluation; a
   * resolved count above it is treated as too many modules.
   */
  public static int getMaxModulesToEvaluateCount() {
    return Registry.intValue("js.max.modules.to.process");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // The specifier is the only child, so visitors reach any nested types through it.
    myReferencedModule.accept(visitor);
  }

  /**
   * Deserializing constructor: the specifier is read from the position where serialize writes it,
   * right after the base data.
   */
  public JSRequireCallExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myReferencedModule = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Must stay in step with the deserializing constructor, which reads the specifier after the
    // base data.
    JSTypeSerializer.TYPE_SERIALIZER.write(myReferencedModule, outputStream);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType newModule = myReferencedModule.transformTypeHierarchy(childTransform);
    // When the transform leaves the specifier unchanged, the existing instance is returned as it
    // is and no new object is made.
    if (newModule == myReferencedModule) return this;
    return new JSRequireCallExpressionType(newModule, newSource);
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the same two parts that isEquivalentToWithSameClass compares, so equivalent instances
    // hash alike.
    return Objects.hash(getSourceElement(), myReferencedModule);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    // The cast relies on callers passing only a JSRequireCallExpressionType here.
    return Objects.equals(getSourceElement(), type.getSourceElement()) &&
           myReferencedModule
             .isEquivalentTo(((JSRequireCallExpressionType)type).myReferencedModule, processingContext, allowResolve);
  }

  public @NotNull String resolveReferencedModule() {
    // Substitution lets a specifier that is not itself a literal reduce to one; anything that does
    // not end up as a string literal type gives the empty string, which evaluate then tries to
    // resolve.
    JSType substitute = myReferencedModule.substitute();
    if (substitute instanceof JSStringLiteralTypeImpl) {
      return ((JSStringLiteralTypeImpl)substitute).getLiteral();
    }
    return "";
  }

  @Override
  protected @NotNull JSRequireCallExpressionType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSRequireCallExpressionType(myReferencedModule, source);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    String referencedModule = resolveReferencedModule();
    final PsiFile scope = getScope();
    // Without a containing file there is nothing to resolve the module name against.
    if (scope == null) return JSEvaluationTasks.EMPTY;

    Collection<PsiElement> elements =
      JSFileReferenceCacheSupport.getInstance().resolveModuleReference(scope, referencedModule, false);
    int maxModulesToEvaluateCount = getMaxModulesToEvaluateCount();
    // Example: with a limit of 10, three resolved files give three tasks combined into one set,
    // while zero or eleven files take the fallback branch.
    if (elements.size() <= maxModulesToEvaluateCount && !elements.isEmpty()) {
      // Each module's type is copied with this type's source strictness before it is wrapped as a
      // result.
      List<JSEvaluationTask> tasks = ContainerUtil
        .map(elements, element -> JSEvaluationResultElement.fromType(
          ES6ImportCallType.getTypeFromModuleReferenceResolveResult(evaluateContext, element, true)
            .copyWithStrict(isSourceStrict()), evaluateContext));
      return JSEvaluationTasks.fromSet(tasks, isJavaScript());
    }
    else {
      // Only an overflow is logged; an empty resolution falls back silently.
      if (elements.size() > maxModulesToEvaluateCount) {
        TOO_MANY_MODULES_LOGGER.warn("Too many resolved modules (" + elements.size() + ") for " + referencedModule);
      }

      PsiElement sourceElement = getSourceElement();
      // JavaScript sources use the generic unknown-element task for the call; other sources get a
      // result only for an actual require call, typed as applying its callee.
      if (isJavaScript()) {
        return getTaskForUnknownElement(sourceElement, evaluateContext);
      }
      else if (sourceElement instanceof JSCallExpression && ((JSCallExpression)sourceElement).isRequireCall()) {
        JSExpression methodExpression = ((JSCallExpression)sourceElement).getMethodExpression();
        if (methodExpression != null) {
          return JSEvaluationResultElement.fromType(
            new JSApplyCallType(JSCodeBasedTypeFactory.getPsiBasedType(methodExpression, evaluateContext),
                                JSTypeSourceFactory.createTypeSource(sourceElement, true)), evaluateContext);
        }
      }
    }

    // Also reached when a non-JavaScript source is not a require call or has no callee expression.
    return JSEvaluationTasks.EMPTY;
  }
}
