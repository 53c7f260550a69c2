package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.impl.JSCachingNamespaceOwner;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.psi.PsiComment;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.util.ArrayUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptExpressionWithTypeArgumentsTypeEvaluator;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyResolveResultsWithOverloadsType;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.javascript.psi.types.JSModuleTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.impl.JSPropertyImpl;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConstType;
import com.intellij.lang.javascript.psi.TypeScriptExpressionWithTypeArguments;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNotNullExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.evaluable.JSNumericIndexerAccessType;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.evaluable.ES6ImportCallType;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyIndexedAccessType;
import com.intellij.lang.javascript.psi.types.evaluable.JSThisType;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.types.JSWidenType;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReferenceItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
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
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluates the types of expressions and of declarations into a result of typed elements. An expression is given the
 * type its code says; a reference is resolved and given the types of what it resolves to.
 */
public class JSTypeEvaluator {
  protected final @NotNull JSEvaluateContext myContext;
  /**
   * Every add call appends here and nothing clears it, so one evaluator gathers the types of all
   * the elements it is given.
   */
  private final JSTypeEvaluationResult myResult = new JSTypeEvaluationResult();

  public JSTypeEvaluator(@NotNull JSEvaluateContext context) {
    myContext = context;
  }

  /**
   * The evaluator of the dialect of the element.
   */
  public static @NotNull JSTypeEvaluator createEvaluator(@Nullable PsiElement element, @NotNull JSEvaluateContext context) {
    // The dialect's handler factory picks the evaluator subclass, so dialect-specific evaluation
    // applies.
    return JSDialectSpecificHandlersFactory.forElement(element).newTypeEvaluator(context);
  }

  public @NotNull JSEvaluateContext getEvaluateContext() {
    return myContext;
  }

  public @NotNull JSTypeEvaluationResult getResult() {
    return myResult;
  }

  /**
   * A null type is dropped and adds nothing.
   */
  protected void addType(@Nullable JSType type) {
    if (type != null) myResult.addResultElement(JSEvaluationResultElement.fromType(type, myContext));
  }

  protected void addTask(@NotNull JSEvaluationTask task) {
    // Each type of the task goes in with the context it carries, which may differ from myContext.
    // Main and additional types stay marked apart.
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
    // Function and class expressions are typed as the declarations they form, through
    // addTypeFromElement.
    return !(expression instanceof JSFunctionExpression) && !(expression instanceof JSClassExpression);
  }

  public void doEvaluateExpressionOrElementTypes(@NotNull PsiElement element) {
    if (element instanceof JSReferenceExpression) {
      addTask(new JSReferenceExpressionType((JSReferenceExpression)element).evaluate(myContext));
    }
    else if (element instanceof JSExpression && isEvaluatedAsExpression((JSExpression)element)) {
      // The context decides whether the syntax tree may be read; without it only stubs are used.
      JSType type = JSCodeBasedTypeFactory.getCodeBasedType((JSExpression)element, myContext.isAstAccessAllowed(element),
                                                             myContext.isContextualOverloadEvaluation());
      // a deferred type of the expression itself would only lead back here: it is evaluated from its parts
      if (type instanceof JSPsiBasedTypeOfType && ((JSPsiBasedTypeOfType)type).getElement() == element) {
        addType(getTypeFromParts((JSExpression)element));
        // Returning here keeps the deferred type itself out of the result.
        return;
      }
      addType(type);
    }
    else {
      addTypeFromElement(element);
    }
  }

  /**
   * The type of an expression that the code-based types leave to evaluation: an element access, an array literal, a
   * conditional, a sum (a string where an operand is one), this, a dynamic import, a TypeScript cast, instantiation
   * expression or non-null assertion; null for another expression.
   */
  private @Nullable JSType getTypeFromParts(@NotNull JSExpression expression) {
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(expression, true);
    if (expression instanceof JSIndexedPropertyAccessExpression) {
      JSExpression qualifier = ((JSIndexedPropertyAccessExpression)expression).getQualifier();
      // The index is the first expression child other than the qualifier. `a[]` has none and gives
      // null.
      PsiElement index = ContainerUtil.find(expression.getChildren(), child -> child instanceof JSExpression && child != qualifier);
      return qualifier != null && index != null ? new JSApplyIndexedAccessType(getPartType(qualifier), getPartType((JSExpression)index), source) : null;
    }
    if (expression instanceof JSArrayLiteralExpression) {
      // Under `as const` the elements keep their literal types and form a tuple. Otherwise they
      // are joined into one element type and widened, so `[1, 2]` is an array of number.
      boolean isConst = isInConstContext(expression);
      List<JSType> elements = new ArrayList<>();
      for (JSExpression element : ((JSArrayLiteralExpression)expression).getExpressions()) {
        if (element instanceof JSSpreadExpression) {
          JSExpression spread = ((JSSpreadExpression)element).getExpression();
          JSType component = spread != null ? JSTypeUtils.getIterableComponentType(getPartType(spread)) : null;
          // A spread of a missing or non-iterable operand contributes any for its place.
          elements.add(component != null ? component : JSAnyType.get(source));
          continue;
        }
        JSType type = getPartType(element);
        elements.add(isConst && type instanceof JSLiteralType ? ((JSLiteralType)type).copyWithAllowWidening(false) : type);
      }
      if (isConst) return JSCompositeTypeFactory.createTupleType(source, elements, true, -1, true);
      // An empty `[]` is an array of any.
      JSType element = elements.isEmpty() ? JSAnyType.get(source) : JSCompositeTypeFactory.getCommonType(elements, source, false);
      return new JSArrayTypeImpl(JSTypeUtils.widenLiteralTypes(element), source);
    }
    if (expression instanceof JSConditionalExpression) {
      JSExpression thenBranch = ((JSConditionalExpression)expression).getThenBranch();
      JSExpression elseBranch = ((JSConditionalExpression)expression).getElseBranch();
      // An incomplete conditional such as `a ? b :` gives no type.
      if (thenBranch == null || elseBranch == null) return null;
      return JSCompositeTypeFactory.createUnionType(source, getPartType(thenBranch), getPartType(elseBranch));
    }
    // Any binary expression with both operands gets here. It is a string when either side is
    // string-like, else a number: `1 + "a"` is a string, `a - b` a number.
    if (expression instanceof JSBinaryExpression binary && binary.getLOperand() != null && binary.getROperand() != null) {
      boolean isString = TypeScriptTypeRelations.isStringLike(getPartType(binary.getLOperand())) ||
                         TypeScriptTypeRelations.isStringLike(getPartType(binary.getROperand()));
      return isString ? JSNamedTypeFactory.createStringPrimitiveType(source) : JSNamedTypeFactory.createNumberPrimitiveType(source);
    }
    if (expression instanceof JSThisExpression) return new JSThisType((JSThisExpression)expression);
    if (expression instanceof ES6ImportCall) return new ES6ImportCallType((ES6ImportCall)expression);
    if (expression instanceof TypeScriptCastExpression) {
      TypeScriptType type = PsiTreeUtil.getChildOfType(expression, TypeScriptType.class);
      return type != null ? type.getJSType() : null;
    }
    if (expression instanceof TypeScriptExpressionWithTypeArguments) {
      return TypeScriptExpressionWithTypeArgumentsTypeEvaluator.INSTANCE.evaluate((TypeScriptExpressionWithTypeArguments)expression);
    }
    if (expression instanceof TypeScriptNotNullExpression) {
      JSExpression operand = ((TypeScriptNotNullExpression)expression).getExpression();
      // The operand's type loses its null and undefined parts: `x!` with x of `string | null` is
      // string.
      JSType type = operand != null ? JSResolveUtil.getExpressionJSType(operand) : null;
      return type != null ? JSTypeUtils.removeNullableComponents(type) : null;
    }
    return null;
  }

  private static @NotNull JSType getPartType(@NotNull JSExpression expression) {
    JSType type = JSResolveUtil.getExpressionJSType(expression);
    // Any stands in for a part without a type, so the composite types built from the parts never
    // get a null component.
    return type != null ? type : JSAnyType.get(expression);
  }

  /**
   * Whether the array literal or object literal property stands, directly or inside other array and object literals,
   * under {@code as const}.
   */
  public static boolean isInConstContext(@NotNull PsiElement element) {
    // The walk climbs through parentheses, literals and properties: in `{ a: [1] } as const` the
    // inner `[1]` is in a const context.
    PsiElement parent = element.getParent();
    while (parent instanceof JSParenthesizedExpression || parent instanceof JSArrayLiteralExpression ||
           parent instanceof JSObjectLiteralExpression || parent instanceof JSProperty) parent = parent.getParent();
    // Only a cast whose type is `const` counts; `x as T` does not.
    return parent instanceof TypeScriptCastExpression && PsiTreeUtil.getChildOfType(parent, TypeScriptConstType.class) != null;
  }

  /**
   * Evaluates from the stubs only, without loading the syntax tree.
   */
  public void doEvaluateTypesStubSafely(@NotNull JSExpression expression) {
    // Passing false forbids reading the syntax tree, so only stubs are used.
    addType(JSCodeBasedTypeFactory.getCodeBasedType(expression, false, myContext.isContextualOverloadEvaluation()));
  }

  public void addTypeFromResolveResult(@NotNull String referenceName, @NotNull ResolveResult resolveResult) {
    PsiElement element = resolveResult.getElement();
    // Imported names get their types from what they import and stop here; a result without an
    // element adds nothing.
    if (element == null || addTypeFromImportedElements(element)) return;
    JSType type = getDeclarationType(element);
    JSTypeSubstitutor substitutor = resolveResult instanceof JSResolveResult ? ((JSResolveResult)resolveResult).getTypeSubstitutor() : null;
    // The generic arguments bound during resolution are applied to the declared type.
    if (substitutor != null && !substitutor.isEmpty()) type = JSTypeUtils.applyGenericArguments(type, substitutor);
    JSReferenceExpression expression = myContext.getProcessedExpression();
    JSExpression qualifier = expression != null ? expression.getQualifier() : null;
    // Generic arguments come from the qualifier too: for `a.b`, b's type is specialised by the
    // type of `a`.
    if (qualifier != null) type = JSGenericTypesEvaluator.getEvaluator(expression).evaluateGenericsFromQualifier(type, qualifier, expression);
    // in an optional chain the access is undefined where what it is made on may be null or undefined: `a?.b`, `a?.b.c`
    if (qualifier != null && JSPsiImplUtils.isElvisOrInOptChain(expression) && JSDialectSpecificHandlersFactory.forElement(expression).strictNullChecks(expression)) {
      JSType qualifierType = JSResolveUtil.getExpressionJSType(qualifier);
      // removeNullableComponents returning a different instance means the qualifier's type had a
      // null or undefined part.
      if (qualifierType != null && JSTypeUtils.removeNullableComponents(qualifierType) != qualifierType) type = JSTypeGuardUtil.wrapWithUndefined(type, null);
    }
    // The context's source becomes the resolved element, not the reference.
    myResult.addResultElement(JSEvaluationResultElement.fromType(type, myContext.withSource(element)));
  }

  /**
   * The type of a declaration: the type it declares or infers (an undeclared parameter from the doc comment or from the
   * function type expected in its place, a for-of variable from what is iterated), else the type of its initializer,
   * else any.
   */
  protected void addTypeFromElement(@NotNull PsiElement element) {
    if (!addTypeFromImportedElements(element)) addType(getDeclarationType(element));
  }

  private @NotNull JSType getDeclarationType(@NotNull PsiElement element) {
    // Later steps run only while the type is still null, except the accessor, property widening
    // and class steps, which replace it.
    JSType type = element instanceof JSTypeOwner ? ((JSTypeOwner)element).getJSType() :
                  element instanceof JSImplicitElement ? ((JSImplicitElement)element).getJSType() : null;
    // an accessor is read as a property: a getter has its return type, a setter the type of its parameter
    if (element instanceof JSFunction function && (function.isGetProperty() || function.isSetProperty())) {
      type = TypeScriptTypeParser.buildTypeFromClassMember(element);
    }
    // a property of an object literal is mutable: `{ a: 1 }.a` is a number, unless under `as const`
    if (type != null && element instanceof JSPropertyImpl property && !property.isConst()) type = JSWidenType.createWidening(type, element);
    // A class reference stands for the class itself, not an instance, so it gets the static side.
    // Interfaces and unnamed classes keep the earlier type.
    if (element instanceof JSClass clazz && !(element instanceof TypeScriptInterface) && clazz.getQualifiedName() != null) {
      type = JSNamedTypeFactory.createType(clazz.getQualifiedName(), JSTypeSourceFactory.createTypeSource(element, true), JSContext.STATIC);
    }
    if (type == null && element instanceof JSVariable variable && JSDestructuringUtil.isDestructuring(element.getParent())) {
      // the outermost pattern destructures the type written after it, else the type of its initializer: `function f({ a }: T)`, else
      // what the loop iterates: `for (const [k, v] of pairs)`
      PsiElement pattern = element;
      while (JSDestructuringUtil.isDestructuring(pattern.getParent())) pattern = pattern.getParent();
      JSType declared = pattern instanceof JSDestructuringElement outer ? outer.getJSType() : null;
      // A type written on the pattern wins over its initializer. With neither, a for-of variable
      // takes the component type of what is iterated.
      Function<JSExpression, JSType> initializerType = e -> declared != null ? declared : e != null ? JSCodeBasedTypeFactory.getPsiBasedType(e, myContext)
                                                                                           : getForOfComponentType(JSDestructuringUtil.getParentSkippingDestructuring(variable));
      type = JSDestructuringUtil.getTypeFromInitializer(element, initializerType);
      // `...rest` takes the elements from its position on: the rest of a tuple, else an array of the element type there
      if (type != null && element.getParent() instanceof JSDestructuringArrayRestElement) {
        // With `const [a, ...r] = t` and t of `[string, number, boolean]`, r gets `[number,
        // boolean]`. An index into something other than a tuple gives an array of the element
        // type.
        JSType rest = type instanceof JSNumericIndexerAccessType access && access.getQualifierType().substitute() instanceof JSTupleType tuple
                      ? tuple.excludePrefix(access.getIndex()) : null;
        type = rest != null ? rest : new JSArrayTypeImpl(type, type.getSource());
      }
      // an object's `...rest` takes the members that the other properties do not name
      if (type != null && element.getParent() instanceof JSDestructuringProperty rest && rest.isRest() &&
          rest.getParent() instanceof JSDestructuringObject object) {
        JSType objectType = JSDestructuringUtil.getTypeFromInitializer(object, initializerType);
        // Properties without a name, such as computed ones, remove nothing from the rest.
        List<String> names = ContainerUtil.mapNotNull(object.getProperties(), property -> property != rest ? property.getName() : null);
        // Only property signatures named by a sibling are removed; every other member stays in the
        // rest type.
        type = objectType == null ? null : new JSRecordTypeImpl(type.getSource(), ContainerUtil.filter(objectType.substitute().asRecordType().getTypeMembers(),
          member -> !(member instanceof JSRecordType.PropertySignature property && names.contains(property.getMemberName()))));
      }
    }
    // The remaining fallbacks apply in order: namespace, @param, @type, contextual type,
    // initializer.
    if (type == null && element instanceof TypeScriptModule) type = JSNamedTypeFactory.buildProvidedNamespace(element, true);
    if (type == null && element instanceof JSParameter) type = getJSDocParameterType((JSParameter)element);
    // Only plain JavaScript variables read @type. Parameters use @param, and TypeScript variables
    // have their own annotations.
    if (type == null && element instanceof JSVariable && !(element instanceof JSParameter) && DialectDetector.isJavaScript(element)) {
      type = getJSDocTagType(JSDocumentationUtils.findDocComment(element), "type", null);
    }
    if (type == null && element instanceof JSVariable) type = getContextualType((JSVariable)element);
    if (type == null && element instanceof JSInitializerOwner) {
      JSExpression initializer = ((JSInitializerOwner)element).getInitializer();
      if (initializer != null) type = JSCodeBasedTypeFactory.getPsiBasedType(initializer, myContext);
      // a mutable variable takes the widened type of its initializer: `let s = "a"` is a string
      if (type != null && element instanceof JSVariable variable && !variable.isConst()) type = JSWidenType.createWidening(type, element);
    }
    // The result is never null: any when no step gives a type.
    return type != null ? type : JSAnyType.get(element);
  }

  /**
   * The type a {@code @param} tag of the doc comment of a JavaScript function gives the parameter.
   */
  public static @Nullable JSType getJSDocParameterType(@NotNull JSParameter parameter) {
    JSFunction function = parameter.getDeclaringFunction();
    // Functions whose owner does not read types from JSDoc take no @param type.
    if (!(function instanceof JSCachingNamespaceOwner owner) || !owner.useTypesFromJSDoc()) return null;
    // For `const f = function (a) {}` the doc comment sits on the variable, not on the function.
    PsiComment comment = JSDocumentationUtils.findDocComment(function.getParent() instanceof JSVariable ? function.getParent() : function);
    return getJSDocTagType(comment, "param", parameter.getName());
  }

  /**
   * The type written in the first tag of the name in the doc comment, of the namepath when one is given: the
   * {@code @type} of a variable, the {@code @param} of a parameter, the {@code @typedef} of a type name.
   */
  public static @Nullable JSType getJSDocTagType(@Nullable PsiComment comment, @NotNull String tagName, @Nullable String namepath) {
    // A comment that is not JSDoc has no tags and gives null. The first matching tag decides: if
    // it has no type, null is returned without looking further.
    for (JSDocTag tag : comment instanceof JSDocComment ? ((JSDocComment)comment).getTags() : new JSDocTag[0]) {
      if (tag.is(tagName) && (namepath == null || Objects.equals(tag.getNamepathText(), namepath))) {
        JSTypeDeclaration declaration = PsiTreeUtil.getChildOfType(tag.getType(), JSTypeDeclaration.class);
        return declaration != null ? declaration.getJSType() : null;
      }
    }
    return null;
  }

  /**
   * The type an undeclared parameter of a function expression takes from the function type expected in its place, as
   * {@code v} in {@code nums.map(v => v)}; the type a variable of {@code for...of} takes from what is iterated.
   */
  private static @Nullable JSType getContextualType(@NotNull JSVariable variable) {
    if (variable instanceof JSParameter parameter && parameter.getDeclaringFunction() instanceof JSFunctionExpression function) {
      JSType expected = JSDialectSpecificHandlersFactory.findExpectedType(function, JSExpectedTypeKind.CONTEXTUAL);
      // An index of -1 for a parameter not found falls outside the guard below and gives null.
      int index = ArrayUtil.indexOf(function.getParameters(), parameter);
      // Only the first function type found in the expected type supplies the parameter types.
      List<JSParameterTypeDecorator> parameters = JSTypeUtils.getFunctionType(expected, true, function).filter(JSFunctionType.class::isInstance)
        .map(type -> ((JSFunctionType)type).getParameters()).findFirst().orElse(List.of());
      // A parameter past the expected function's parameter count gets no contextual type.
      return index >= 0 && index < parameters.size() ? parameters.get(index).getSimpleType() : null;
    }
    return getForOfComponentType(variable.getParent());
  }

  /**
   * The type the declarations of a var statement take when it is the variable part of {@code for...of}: the component type
   * of what is iterated.
   */
  private static @Nullable JSType getForOfComponentType(@Nullable PsiElement varStatement) {
    PsiElement statement = varStatement instanceof JSVarStatement ? varStatement.getParent() : null;
    // JSForInStatement covers both loop kinds; only the `of` keyword tells them apart, so
    // `for...in` gives null.
    JSExpression collection = statement instanceof JSForInStatement forOf && forOf.getNode().findChildByType(JSTokenTypes.OF_KEYWORD) != null
                              ? forOf.getCollectionExpression() : null;
    return collection != null ? JSTypeUtils.getIterableComponentType(JSResolveUtil.getExpressionJSType(collection)) : null;
  }

  /**
   * An imported name has the types of what it imports: a specifier or its alias those of the specifier's targets, as a
   * reference to them would; a default binding those of the default export; a namespace binding the type of the module;
   * a TypeScript import statement those of what it names.
   */
  private boolean addTypeFromImportedElements(@NotNull PsiElement element) {
    // An alias stands for its specifier, so `import { a as b }` resolves the same as `a`.
    if (element instanceof ES6ImportExportSpecifierAlias alias) element = alias.findSpecifierElement();
    if (element instanceof ES6ImportExportSpecifier) {
      // With no results nothing is added, yet true is still returned, so no declaration type is
      // tried for the specifier.
      List<ResolveResultSink.JSResolveResultForSymbolProcessor> results = ResolveResultSink.resolveImportExportSpecifier(element, null, null, 0);
      if (results != null) addType(new JSApplyResolveResultsWithOverloadsType(results, JSTypeSourceFactory.createTypeSource(element, true)));
      return true;
    }
    if (element instanceof TypeScriptImportStatement statement) {
      // `import x = require("m")` has the type of what the module assigns to `export =`, else the type of the module
      for (PsiElement target : statement.findReferencedElements()) {
        TypeScriptExportAssignment assignment = TypeScriptPsiUtil.findExportAssignment(target);
        JSExpression assigned = assignment != null ? assignment.getExpression() : null;
        if (assigned != null) addType(JSCodeBasedTypeFactory.getPsiBasedType(assigned, myContext));
        else if (target instanceof JSFile file) addType(new JSModuleTypeImpl(file, true));
        else addType(getDeclarationType(target));
      }
      return true;
    }
    // False lets the caller fall back to the declared type of the element.
    if (!(element instanceof ES6ImportedExportedDefaultBinding binding)) return false;
    for (PsiElement target : binding.findReferencedElements()) {
      // `export default` of an expression exports the value of the expression
      if (target instanceof JSExportAssignment assignment && assignment.getExpression() != null) target = assignment.getExpression();
      // so does `module.exports = value` of a CommonJS module
      if (JSResolveUtil.getModuleExportsValue(target) != null) target = JSResolveUtil.getModuleExportsValue(target);
      if (target instanceof JSFile file) addType(new JSModuleTypeImpl(file, false));
      else if (!(target instanceof ES6ImportedExportedDefaultBinding)) addType(JSCodeBasedTypeFactory.getPsiBasedType(target, myContext));
    }
    return true;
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
        // Every handler registered for the context's language contributes, each type as an
        // additional one.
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
    // Only where source.isEcma() does a whole number get int: `3` and `3.0` are int, `3.5` a
    // literal 3.5. rint leaves infinity unchanged, so infinity is excluded explicitly. NaN never
    // equals itself, so it also stays a literal.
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
    // The results are copied before they are replayed to the processor, each element with its own
    // context.
    JSEvaluationTasks.fromList(new ArrayList<>(evaluator.getResult().getResults())).applyWithContext(processor, context);
  }
}
