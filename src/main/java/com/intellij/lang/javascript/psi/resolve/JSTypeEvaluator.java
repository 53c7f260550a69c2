package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReferenceItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceExpressionType;
import com.intellij.lang.javascript.psi.types.primitives.JSIntType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluates the types of expressions and of declarations into a result of typed elements. An expression is given the
 * type its code says; a reference is resolved and given the types of what it resolves to.
 */
public class JSTypeEvaluator {
  protected final @NotNull JSEvaluateContext myContext;
  private final JSTypeEvaluationResult myResult = new JSTypeEvaluationResult();

  public JSTypeEvaluator(@NotNull JSEvaluateContext context) {
    myContext = context;
  }

  /**
   * The evaluator of the dialect of the element.
   */
  public static @NotNull JSTypeEvaluator createEvaluator(@Nullable PsiElement element, @NotNull JSEvaluateContext context) {
    return JSDialectSpecificHandlersFactory.forElement(element).newTypeEvaluator(context);
  }

  public @NotNull JSEvaluateContext getEvaluateContext() {
    return myContext;
  }

  public @NotNull JSTypeEvaluationResult getResult() {
    return myResult;
  }

  protected void addType(@Nullable JSType type) {
    if (type != null) myResult.addResultElement(JSEvaluationResultElement.fromType(type, myContext));
  }

  protected void addTask(@NotNull JSEvaluationTask task) {
    task.applyWithContext(new JSTypeProcessor() {
      @Override
      public void process(@NotNull JSType type, @NotNull JSEvaluateContext context) {
        myResult.addResultElement(JSEvaluationResultElement.fromType(type, context));
      }

      @Override
      public void processAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext context) {
        myResult.addResultElement(JSEvaluationResultElement.fromAdditionalType(type, context));
      }
    }, myContext);
  }

  /**
   * Whether the type of the expression comes from the expression's own code, not from a declaration it stands for.
   */
  public static boolean isEvaluatedAsExpression(@NotNull JSExpression expression) {
    return !(expression instanceof JSFunctionExpression) && !(expression instanceof JSClassExpression);
  }

  public void doEvaluateExpressionOrElementTypes(@NotNull PsiElement element) {
    if (element instanceof JSReferenceExpression) {
      addTask(new JSReferenceExpressionType((JSReferenceExpression)element).evaluate(myContext));
    }
    else if (element instanceof JSExpression && isEvaluatedAsExpression((JSExpression)element)) {
      JSType type = JSCodeBasedTypeFactory.getCodeBasedType((JSExpression)element, myContext.isAstAccessAllowed(element),
                                                             myContext.isContextualOverloadEvaluation());
      // a deferred type of the expression itself would only lead back here
      if (type instanceof JSPsiBasedTypeOfType && ((JSPsiBasedTypeOfType)type).getElement() == element) return;
      addType(type);
    }
    else {
      addTypeFromElement(element);
    }
  }

  /**
   * Evaluates from the stubs only, without loading the syntax tree.
   */
  public void doEvaluateTypesStubSafely(@NotNull JSExpression expression) {
    addType(JSCodeBasedTypeFactory.getCodeBasedType(expression, false, myContext.isContextualOverloadEvaluation()));
  }

  public void addTypeFromResolveResult(@NotNull String referenceName, @NotNull ResolveResult resolveResult) {
    PsiElement element = resolveResult.getElement();
    if (element != null) addTypeFromElement(element);
  }

  /**
   * The type of a declaration: the type it declares or infers, else the type of its initializer, else any.
   */
  protected void addTypeFromElement(@NotNull PsiElement element) {
    JSType type = element instanceof JSTypeOwner ? ((JSTypeOwner)element).getJSType() : null;
    if (type == null && element instanceof JSInitializerOwner) {
      JSExpression initializer = ((JSInitializerOwner)element).getInitializer();
      if (initializer != null) type = JSCodeBasedTypeFactory.getPsiBasedType(initializer, myContext);
    }
    addType(type != null ? type : JSAnyType.get(element));
  }

  /**
   * The types the frameworks of the element add for a reference, as additional types.
   */
  public static @NotNull JSEvaluationTask getAdditionalTypes(@NotNull PsiElement context,
                                                             @NotNull JSReferenceItem qualifier,
                                                             @NotNull JSEvaluateContext evaluateContext) {
    List<JSEvaluationTask> tasks = new ArrayList<>();
    for (JSFrameworkSpecificHandler handler : JSFrameworkSpecificHandler.EP_NAME.allForLanguage(context.getLanguage())) {
      for (JSType type : handler.getAdditionalTypes(context, qualifier, evaluateContext)) {
        tasks.add(JSEvaluationResultElement.fromAdditionalType(type, evaluateContext));
      }
    }
    return JSEvaluationTasks.fromList(tasks);
  }

  /**
   * The type of a numeric constant: int for a whole number, otherwise its literal type.
   */
  public static @Nullable JSType getTypeFromConstant(@NotNull JSExpression expression) {
    if (!(expression instanceof JSLiteralExpression)) return null;
    Object value = ((JSLiteralExpression)expression).getValue();
    if (!(value instanceof Number)) return null;
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(expression, true);
    double number = ((Number)value).doubleValue();
    if (source.isEcma() && number == Math.rint(number) && !Double.isInfinite(number)) {
      return new JSIntType(true, source, JSTypeContext.INSTANCE);
    }
    return new JSNumberLiteralTypeImpl(number, false, source, expression.getText());
  }

  /**
   * Evaluates the expression as seen from the file and passes its types to the processor.
   */
  public static void evaluateTypes(@NotNull JSExpression expression, @Nullable PsiFile file, @NotNull JSTypeProcessor processor) {
    JSEvaluateContext context = new JSEvaluateContext(file);
    JSTypeEvaluator evaluator = createEvaluator(expression, context);
    evaluator.doEvaluateExpressionOrElementTypes(expression);
    JSEvaluationTasks.fromList(new ArrayList<>(evaluator.getResult().getResults())).applyWithContext(processor, context);
  }
}
