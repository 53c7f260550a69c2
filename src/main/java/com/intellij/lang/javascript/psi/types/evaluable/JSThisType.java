/*
 * Works out the type that a JavaScript `this` stands for when a type evaluation is run, and prints
 * as `this` in type text. evaluate tries three sources in turn: a `this` type already held by the
 * evaluate context; then, when the reference being processed is the callee of a call that isn't
 * `new`, the type of that call's qualifier; and finally a context resolved from the source
 * element. If none of them yields a type, the result is an empty task. Equality and hash both come
 * from the source element alone.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.resolve.JSContextResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluable {@code this} JSType.
 */
public final class JSThisType extends JSEvaluableOnlyTypeBase implements JSEvaluableOnlyType {
  public JSThisType(@NotNull JSThisExpression sourceElement) {
    super(sourceElement);
  }

  public JSThisType(@NotNull JSTypeSource source) {
    super(source);
  }

  /**
   * Nothing is read from the stream, because the type holds no data beyond its source.
   */
  public JSThisType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(final @NotNull JSTypeSource source) {
    return new JSThisType(source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(final @NotNull JSType type,
                                                final @Nullable ProcessingContext context,
                                                final boolean allowResolve) {
    // Objects.equals makes two types that both lack a source element equivalent to each other.
    return Objects.equals(getSourceElement(), type.getSourceElement());
  }

  @Override
  protected int hashCodeImpl() {
    // The hash is built from the source, so it stays consistent with equality by source element.
    return getSourceHashCode();
  }

  @Override
  protected void buildTypeTextImpl(final @NotNull TypeTextFormat format, final @NotNull JSTypeTextBuilder builder) {
    builder.append("this");
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    JSType thisContext = evaluateContext.getThisContext();
    JSReferenceExpression processedExpression = evaluateContext.getProcessedExpression();
    if (thisContext != null) {
      // The result carries a context whose `this` type is cleared, so evaluations that start from
      // this result don't pick up the same value again.
      return JSEvaluationResultElement.fromType(thisContext, evaluateContext.withThisContext(null));
    }
    else if (processedExpression != null && processedExpression.getParent() instanceof JSCallExpression &&
             !(processedExpression.getParent() instanceof JSNewExpression)) {
      final JSExpression qualifier = processedExpression.getQualifier();
      // An unqualified call such as `f()` gets a static namespace with no qualified name, while
      // `a.f()` gets the type of `a`.
      final JSType type = qualifier == null
                          ? JSNamedTypeFactory.createNamespace((JSQualifiedName)null, getSource(), JSTypeContext.STATIC, false)
                          : JSCodeBasedTypeFactory.getPsiBasedType(qualifier, evaluateContext);
      return JSEvaluationResultElement.fromType(type, evaluateContext);
    }
    else {
      PsiElement sourceElement = getSourceElement();
      if (sourceElement != null) {
        // Whether AST access is allowed for the element is passed as the resolver's second
        // argument.
        boolean jsOnly = evaluateContext.isAstAccessAllowed(sourceElement);
        JSType contextType = JSContextResolver.resolveContext(sourceElement, jsOnly);
        if (contextType != null) {
          return new JSEvaluationResultElement(contextType, false, evaluateContext);
        }
      }
    }
    // This point is reached when no `this` context is set, the reference isn't a plain call
    // callee, and either there is no source element or its context can't be resolved.
    return JSEvaluationTasks.EMPTY;
  }
}
