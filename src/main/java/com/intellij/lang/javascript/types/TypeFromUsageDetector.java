/*
 * Infers a type for a variable-like element from its initializer, or for a function from the
 * values it returns or yields. For a function, detectTypeFromUsage calls getFunctionType twice and
 * collects the expected types at its yields; getReturnTypeInContext then wraps the result for
 * async and generator functions. getFunctionType walks the body without entering nested functions
 * and dedupes the types it finds by their text. It then resolves each type to a class. The classes
 * are either folded into one shared ancestor through calcCommonType and
 * processNontrivialAncestors, or the result falls back to a union, void, any or null.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSYieldExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSAsyncReturnType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSGeneratorReturnType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.JSWidenType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.util.Processor;

import it.unimi.dsi.fastutil.Hash;
import it.unimi.dsi.fastutil.objects.ObjectOpenCustomHashSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeFromUsageDetector {

  private TypeFromUsageDetector() {
  }

  /**
   * An initializer owner whose initializer is null does not return here but falls through to the
   * function check; anything that is neither kind gives null.
   */
  @Nullable
  public static JSType detectTypeFromUsage(@NotNull final PsiElement parent) {
    if (parent instanceof JSInitializerOwner) {
      final JSExpression expression = ((JSInitializerOwner)parent).getInitializer();
      if (expression != null) {
        // ActionScript takes the initializer's computed type as is; other dialects get a typeof
        // type of the expression wrapped in a widening type tied to the element.
        if (DialectDetector.isActionScript(parent)) {
          return JSResolveUtil.getExpressionJSType(expression);
        }
        final JSTypeSource source = JSTypeSourceFactory.createTypeSource(parent, true);
        return JSWidenType.createWidening(new JSTypeofTypeImpl(expression, source), parent);
      }
    }

    if (parent instanceof JSFunction) {
      final JSFunction function = (JSFunction)parent;
      // For a non-generator both calls scan return statements and give the same type; for a
      // generator the first call scans yield operands and the second scans return statements.
      final JSType functionType = getFunctionType(function, false);
      final JSType generatorReturn = getFunctionType(function, true);
      // The expected type at each yield of this function's own body (nested functions are
      // skipped), with nulls and any dropped, intersected into one type.
      final JSType typeForYield = JSCompositeTypeFactory.createIntersectionType(
        SyntaxTraverser.psiTraverser(function)
          .forceIgnore(Conditions.instanceOf(JSFunction.class))
          .filter(JSYieldExpression.class)
          .map(e -> JSDialectSpecificHandlersFactory.findExpectedType(e, JSExpectedTypeKind.EXPECTED))
          .filter(Conditions.notNull())
          .filter(t -> !(t instanceof JSAnyType))
          .toList(), JSTypeSourceFactory.createTypeSource(function, true));

      return getReturnTypeInContext(functionType, generatorReturn, typeForYield, function);
    }
    return null;
  }

  /**
   * With a null functionType the result is null for a plain or async non-generator function and a
   * generator return wrapper for any generator.
   */
  @Contract("!null, _, _, _ -> !null")
  @Nullable
  public static JSType getReturnTypeInContext(@Nullable JSType functionType,
                                              @Nullable JSType generatorReturn,
                                              @Nullable JSType typeForYield,
                                              @NotNull JSFunction function) {
    final boolean isGenerator = function.isGenerator();
    final boolean isAsync = function.isAsync();

    // An async non-generator function has its found type wrapped as an async return type.
    if (isAsync && !isGenerator) {
      if (functionType == null) return null;
      return new JSAsyncReturnType(JSTypeSourceFactory.createTypeSource(function, true), functionType);
    }
    else if (isAsync) {
      JSType returnType = new JSGeneratorReturnType(JSTypeSourceFactory.createTypeSource(function, true), functionType, generatorReturn, typeForYield, true);
      return returnType;
    }
    else if (isGenerator && (functionType == null || !isValidGeneratorReturn(functionType.substitute()))) {
      JSType returnType = new JSGeneratorReturnType(JSTypeSourceFactory.createTypeSource(function, true), functionType, generatorReturn, typeForYield, false);
      return returnType;
    }

    return functionType;
  }

  /**
   * Accepts a type only if it has an iterable component type and is not a string, array, tuple,
   * record or generic array type, so string[] does not count even though it is iterable.
   */
  private static boolean isValidGeneratorReturn(@NotNull JSType functionType) {
    if (JSTypeUtils.getIterableComponentType(functionType) == null) return false;

    return !(functionType instanceof JSStringType) &&
           !(functionType instanceof JSArrayType) &&
           !(functionType instanceof JSTupleType) &&
           !(functionType instanceof JSRecordType) &&
           !(functionType instanceof JSGenericTypeImpl && JSArrayType.isGenericArray((JSGenericTypeImpl)functionType));

  }

  /**
   * Types the function from its arrow expression body, or else from return operands (yield
   * operands in a generator's first pass); null means no type could be decided, and a missing
   * block also gives null.
   */
  @Nullable
  private static JSType getFunctionType(@NotNull final JSFunction parent,
                                        boolean forGeneratorReturnOnly) {
    final JSExpression arrowFunctionReturnExpression = JSPsiImplUtils.tryGetArrowFunctionReturnExpression(parent);
    if (arrowFunctionReturnExpression != null) {
      JSType jsType = JSResolveUtil.getExpressionJSType(arrowFunctionReturnExpression);
      // A literal is widened as for a return statement below, so () => "s" gives string.
      return jsType instanceof JSLiteralType ? JSTypeUtils.widenLiteralTypes(jsType) : jsType;
    }

    final JSBlockStatement body = parent.getBlock();
    if (body == null) {
      return null;
    }

    // Types are deduplicated by their SIMPLE text rather than identity, so two distinct type
    // objects that print alike count once and only the first is resolved to a class.
    final Set<JSType> usedTypes = new ObjectOpenCustomHashSet<>(4,
      new Hash.Strategy<JSType>() {
        @Override
        public int hashCode(@Nullable JSType object) {
          return object == null ? 0 : object.getTypeText(JSType.TypeTextFormat.SIMPLE).hashCode();
        }

        @Override
        public boolean equals(JSType o1, JSType o2) {
          if (o1 == o2) {
            return true;
          }
          if (o1 == null || o2 == null) {
            return false;
          }
          return o1.getTypeText(JSType.TypeTextFormat.SIMPLE)
            .equals(o2.getTypeText(JSType.TypeTextFormat.SIMPLE));
        }
      });

    // The list holds one resolved class per distinct type; both Refs stay null until set to true,
    // and the checks below test them for null.
    final List<JSClass> classesList = new ArrayList<>();
    final Ref<Boolean> hasUnresolvedTypes = new Ref<>();

    final Ref<Boolean> hasValuelessReturns = new Ref<>();


    final boolean isGenerator = parent.isGenerator();
    body.acceptChildren(new JSRecursiveElementVisitor() {
      @Override
      public void visitJSReturnStatement(@NotNull JSReturnStatement node) {
        super.visitJSReturnStatement(node);

        // In a generator's first pass returns are ignored and yields are read instead; the second
        // pass and any non-generator read returns.
        if (isGenerator && !forGeneratorReturnOnly) return;

        tryAddTypeFromExpression(node.getExpression());
      }

      private void tryAddTypeFromExpression(@Nullable JSExpression expression) {
        if (expression != null) {
          JSType jsType = JSResolveUtil.getExpressionJSType(expression);
          if (jsType instanceof JSLiteralType) {
            jsType = JSTypeUtils.widenLiteralTypes(jsType);
          }
          // An expression whose type cannot be computed counts as any, so it still takes part in
          // the union below.
          if (jsType == null) {
            jsType = JSAnyType.get(expression);
          }
          // A type already seen is skipped before resolution, so equal-text types add no second
          // class and no second unresolved mark.
          if (!usedTypes.add(jsType)) {
            return;
          }

          // The CODE text is resolved as a type name from the function's scope; anything that does
          // not resolve to a class marks the result as unresolved.
          String type = jsType.getTypeText(JSType.TypeTextFormat.CODE);
          final PsiElement psiElement = JSResolveUtil.findType(type, parent, true);
          if (psiElement instanceof JSClass) {
            classesList.add((JSClass)psiElement);
          }
          else {
            hasUnresolvedTypes.set(true);
          }
        }
        else {
          // A bare return, or a yield without an operand in the first pass, is recorded so the
          // single-class result below is not used when some paths give no value.
          hasValuelessReturns.set(true);
        }
      }

      @Override
      public void visitJSYieldExpression(@NotNull JSYieldExpression statement) {
        super.visitJSYieldExpression(statement);

        // Yield operands count only in a generator's first pass; everywhere else yields are
        // ignored.
        if (isGenerator && !forGeneratorReturnOnly) {
          tryAddTypeFromExpression(statement.getExpression());
          return;
        }
      }

      // Overriding without calling super stops the walk here, so returns and yields of nested
      // functions do not affect this function's type.
      @Override
      public void visitJSFunctionExpression(@NotNull JSFunctionExpression node) {
        // do not go inside
      }

      @Override
      public void visitJSFunctionDeclaration(@NotNull JSFunction node) {
         // do not go inside
      }

      @Override
      public void visitJSFunctionProperty(@NotNull JSFunctionProperty node) {
        // a method of an object literal returns for itself: do not go inside
      }

    });

    // No class and nothing unresolved means no valued operand was seen, at most bare ones: a
    // generator gets null so its caller wraps it, and any other function gets void.
    if (classesList.isEmpty() && hasUnresolvedTypes.get() == null) {
      if (parent.isGenerator()) return null;
      JSTypeSource source = JSTypeSourceFactory.createTypeSource(parent, false);
      return JSNamedTypeFactory.createVoidType(source);
    }
    // Every type resolved to a class and every return has a value, so the classes are folded to
    // their shared ancestor.
    if (!classesList.isEmpty() && hasUnresolvedTypes.get() == null && hasValuelessReturns.get() == null) {
      return calcCommonType(classesList);
    }
    // If any type did not resolve to a class, the result is the union of every distinct type
    // found, including those that did resolve.
    if (hasUnresolvedTypes.get() != null && !usedTypes.isEmpty()) {
      final JSTypeSource source = JSTypeSourceFactory.createTypeSource(parent, false);
      return JSCompositeTypeFactory.createUnionType(source, new ArrayList<>(usedTypes));
    }
    // The only case left is resolved classes alongside bare returns: ActionScript gives any, other
    // dialects null.
    if (DialectDetector.isActionScript(parent)) {
      return JSAnyType.get(parent);
    }
    return null;
  }

  /**
   * Collects the qualified names of the first class and its ancestors, then walks each later
   * class's ancestors depth first and takes the first name found in that set; for example, B and C
   * both extending A give {B, A}, C's walk visits C then A, so the result is A.
   */
  @NotNull
  private static JSType calcCommonType(@NotNull List<JSClass> aClasses) {
    if (aClasses.isEmpty()) return JSAnyType.getSimple();

    final Ref<JSClass> classRef = new Ref<>(aClasses.get(0));
    final Set<String> descendantClasses = new HashSet<>();
    processNontrivialAncestors(aClasses.get(0), new Processor<JSClass>() {
      @Override
      public boolean process(JSClass jsClass) {
        descendantClasses.add(jsClass.getQualifiedName());
        return true;
      }
    }, new HashSet<>());

    for (JSClass clazz : aClasses.subList(1, aClasses.size())) {
      // A class equal to the current candidate is skipped without a walk, for example the same
      // class reached from two different type texts.
      if (classRef.get().equals(clazz)) continue;
      final Set<JSClass> visitedClasses = new HashSet<>();

      boolean res = processNontrivialAncestors(clazz, new Processor<JSClass>() {
        @Override
        public boolean process(JSClass jsClass) {
          final String qName = jsClass.getQualifiedName();

          if (descendantClasses.contains(qName)) {
            classRef.set(jsClass);
            // Returning false stops this walk at the first match, so the earliest shared ancestor
            // in depth-first order becomes the candidate.
            return false;
          }
          return true;
        }
      }, visitedClasses);

      // A true result means the walk finished without the processor stopping it, so no ancestor
      // name matched.
      if (res) {
        // no common ancestor stop search
        classRef.set(null);
        break;
      }
    }

    final JSClass aClass = classRef.get();
    final String qualifiedName = aClass != null ? aClass.getQualifiedName() : null;
    // A null candidate or one without a qualified name falls back to any tied to the first class.
    final JSType result = qualifiedName == null
                          ? JSAnyType.get(aClasses.get(0))
                          : JSNamedTypeFactory.createType(qualifiedName, JSTypeSourceFactory.createTypeSource(aClasses.get(0), true), JSTypeContext.INSTANCE);

    return result;
  }

  /**
   * Depth first over supers and interfaces, stopping at Object; returns false as soon as the
   * processor asks to stop, and skips a class already visited, which also guards against cycles.
   */
  private static boolean processNontrivialAncestors(JSClass aClass, final Processor<? super JSClass> processor,
                                                    final Set<? super JSClass> visited) {
    if (!visited.add(aClass)) {
      return true;
    }

    // The class itself is processed before its supers, so a class whose own name is in the set
    // matches at once.
    if (!processor.process(aClass)) {
      return false;
    }
    for (JSClass superClazz : aClass.getSupers()) {
      // The loop ends at the first super named Object, so Object and any supers after it are never
      // processed or walked.
      if ("Object".equals(superClazz.getQualifiedName())) {
        break;
      }
      // The super is processed here and again at the start of the recursive call, since it is not
      // yet marked visited.
      if (!processor.process(superClazz)) {
        return false;
      }
      if (!processNontrivialAncestors(superClazz, processor, visited)) {
        return false;
      }
    }
    for (JSClass superClazz : aClass.getImplementedInterfaces()) {
      if ("Object".equals(superClazz.getQualifiedName())) {
        break;
      }
      // The interface is marked visited before recursing, so the recursive call returns true at
      // once and interfaces are not walked further.
      visited.add(superClazz);
      if (!processor.process(superClazz)) {
        return false;
      }
      if (!processNontrivialAncestors(superClazz, processor, visited)) {
        return false;
      }
    }
    // Reaching here means every processor call returned true.
    return true;
  }
}
