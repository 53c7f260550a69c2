/*
 * Models the type produced by applying `new` to a base type with a list of argument types, and
 * evaluates it to the type of the constructed value. evaluate hands the base type to a nested
 * evaluator. Its processSpecialTypes handles unresolved references and class expressions before
 * deferring to the inherited call-type logic. Its applyToFunction merges a name-derived
 * constructor type with the function's non-primitive return types. The public static
 * getTypeFromConstructorName derives a named type from a constructor's class, an anonymous default
 * export or the namespace the function provides. Copies keep the argument list and are rebuilt
 * only when the base or an argument actually changes.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSWrapperType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSApplyNewType extends JSApplyCallType implements JSCodeBasedType {
  public JSApplyNewType(@NotNull JSType baseType, @NotNull JSTypeSource source) {
    super(baseType, source);
  }

  public JSApplyNewType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  JSApplyNewType(@NotNull JSType baseType, @NotNull List<JSType> argumentTypes, @NotNull JSTypeSource source) {
    super(baseType, argumentTypes, source);
  }

  public JSApplyNewType(@NotNull JSType baseType, @NotNull List<JSType> argumentTypes, @NotNull JSNewExpression sourceElement) {
    super(baseType, argumentTypes, sourceElement);
  }

  @Override
  public boolean isNewExpression() {
    return true;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Only the source changes; the base type and the same argument list object are passed to the
    // new instance.
    return new JSApplyNewType(getBaseType(), myArgumentTypes, source);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull final Function<? super JSType, ? extends JSType> childTransform, @NotNull final JSTypeSource newSource) {
    final JSType baseType = getBaseType();

    final JSType newBaseType = baseType.transformTypeHierarchy(childTransform);
    final List<JSType> oldArguments = myArgumentTypes;
    final List<JSType> newArguments = ContainerUtil.map(oldArguments, argument -> argument.transformTypeHierarchy(childTransform));

    // The check is by identity, so the type is reused only when the transform returned the very
    // same base and argument instances; newSource is then ignored.
    if (ContainerUtil.equalsIdentity(oldArguments, newArguments) && newBaseType == baseType) return this;

    return new JSApplyNewType(newBaseType, newArguments, newSource);
  }

  @Override
  public @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext substitutionContext) {
    JSType baseType = getBaseType();

    // A generic-parameter base is returned as is, skipping the inherited substitution entirely.
    if (baseType instanceof JSGenericParameterImpl) {
      return this;
    }
    return super.substituteImpl(substitutionContext);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext context) {
    PsiElement element = getSourceElement();
    // A call-item source element, such as the new expression given to the fourth constructor,
    // supplies the call; otherwise this type acts as the call item itself.
    JSCallItem callItem = element instanceof JSCallItem ? (JSCallItem)element : this;
    return new JSApplyNewTypeEvaluator(callItem).evaluate(getBaseType(), context);
  }

  final class JSApplyNewTypeEvaluator extends JSApplyCallTypeEvaluator {
    JSApplyNewTypeEvaluator(@NotNull JSCallItem callItem) {
      super(callItem);
    }

    @Override
    protected boolean processSpecialTypes(@NotNull JSType type,
                                          @NotNull JSEvaluateContext evaluateContext,
                                          @NotNull List<JSEvaluationTask> outTasks) {
      // A false result from processOptimized means the type was already handled, so processing
      // stops there too.
      if (!processOptimized(type, evaluateContext, outTasks)) return false;

      if (type instanceof JSPsiBasedTypeOfType) {
        PsiElement element = ((JSPsiBasedTypeOfType)type).getElement();
        // When the reference resolves to nothing, a namespace built from the reference expression
        // is emitted, so `new X()` on an unresolved X still yields a named type; returning false
        // marks the type as handled.
        if (element instanceof JSReferenceExpression &&
            ((JSReferenceExpression)element).multiResolve(false).length == 0) {

          JSNamespace ns = JSSymbolUtil
            .createNamespaceFromReferenceExpression((JSReferenceExpression)element, JSContext.INSTANCE, true, false);
          if (ns != null) {
            outTasks.add(new JSEvaluationResultElement(ns, false, evaluateContext));
            return false;
          }
        }
      }

      // applying new on class by instance (actual constructor type)
      if (type instanceof JSClassExpressionType && ((JSClassExpressionType)type).getTypeContext() != JSTypeContext.INSTANCE) {
        // A class expression in a non-instance context is switched to its instance form, and
        // generics are applied with no function, so `new` on the class value yields an instance.
        JSType newType = ((JSClassExpressionType)type).copyWithTypeContext(JSTypeContext.INSTANCE);
        newType = applyGenerics(null, newType);
        outTasks.add(new JSEvaluationResultElement(newType, false, evaluateContext));
        return false;
      }

      // Any other type falls through to the inherited special-type handling.
      return super.processSpecialTypes(type, evaluateContext, outTasks);
    }

    /**
     * Calculates type when base type is resolved to javascript function. The result starts from the type of the function as a
     * constructor (any type if there is none). If the return type of the function is known, its non-void, non-undefined and
     * non-primitive parts are kept; if some parts were dropped, the constructor type is added to them.
     */
    @Override
    protected @Nullable JSType applyToFunction(@NotNull JSFunction function, @NotNull JSEvaluateContext evaluateContext) {
      JSType typeFromConstructorName = getTypeFromConstructorName(function, evaluateContext, true, true);
      // Without AST access the name-derived type, which may be null, is the whole result, and
      // return-type analysis is skipped.
      if (!evaluateContext.isAstAccessAllowed(function, true)) return typeFromConstructorName;

      if (typeFromConstructorName == null) {
        // From here on the constructor type is never null, since its source is read below.
        typeFromConstructorName = JSAnyType.get(function);
      }

      JSType jsType = JSFunctionImpl
        .getReturnTypeInContext(function, evaluateContext.getProcessedExpression(), evaluateContext.getContextualExpectedTypeKind());
      // A union return type is split into its members; with no return type, the list holds only
      // the constructor type.
      List<JSType> types = jsType instanceof JSUnionType ? ((JSUnionType)jsType).getTypes() :
                           Collections.singletonList(jsType != null ? jsType : typeFromConstructorName);
      List<JSType> newTypes = ContainerUtil.filter(types, candidate -> {
        JSType unwrapped = candidate;
        // Wrappers are unwrapped, so the check sees the underlying kind while the kept candidate
        // stays wrapped.
        if (unwrapped instanceof JSWrapperType) {
          unwrapped = ((JSWrapperType)unwrapped).getOriginalType();
        }
        return !(unwrapped instanceof JSVoidType) &&
               !(unwrapped instanceof JSUndefinedType) &&
               !(unwrapped instanceof JSPrimitiveType && ((JSPrimitiveType)unwrapped).isPrimitive());
      });

      // Example: a return type `Foo | undefined` filters to [Foo], one shorter than the two
      // members, so the list becomes [constructor type, Foo]; a `number` return filters to [] and
      // becomes [constructor type].
      if (newTypes.size() < types.size()) {
        //noinspection unchecked
        newTypes = ContainerUtil.prepend(newTypes, typeFromConstructorName);
      }

      // The common type takes its source from the constructor type, and generics are then applied
      // using the function.
      jsType = JSCompositeTypeFactory.getCommonType(newTypes, typeFromConstructorName.getSource(), false);
      jsType = applyGenerics(function, jsType);

      return jsType;
    }

    @Override
    protected @Nullable JSType applyToFunctionType(@NotNull JSType type) {
      // For a function type, a known non-void return type is the result of `new`.
      JSType returnType = JSTypeUtils.getReturnType(type, myCallItem);
      if (returnType != null && !(returnType instanceof JSVoidType)) {
        return returnType;
      }

      // a named type outside instance context becomes its instance
      if (type instanceof JSNamedType && ((JSNamedType)type).getJSContext() != JSContext.INSTANCE) {
        return ((JSNamedType)type).copyWithJSContext(JSContext.INSTANCE);
      }

      return null;
    }

    @Override
    protected @NotNull JSType copyOwnerType(@NotNull JSType baseType, @NotNull JSEvaluateContext evaluateContext) {
      // The owner copy keeps the enclosing type's arguments and source but takes the new base, so
      // it remains a `new` application.
      return new JSApplyNewType(baseType, JSApplyNewType.this.myArgumentTypes, JSApplyNewType.this.getSource());
    }
  }

  /**
   * Evaluating type of constructor referenced by its name.
   */
  public static @Nullable JSType getTypeFromConstructorName(@NotNull JSFunction function,
                                                           @NotNull JSEvaluateContext context,
                                                           boolean isConstructorByContext,
                                                           boolean makeInstance) {
    // makeInstance chooses the instance or static context for every named type returned below.
    JSContext jsContext = makeInstance ? JSContext.INSTANCE : JSContext.STATIC;
    JSClass parentClass = JSUtils.getMemberContainingClass(function);
    // When the call site doesn't mark the function as a constructor, a non-void declared return
    // type or membership in a class without being its constructor rules it out.
    if (!isConstructorByContext) {
      if (function.getReturnType() != null && !(function.getReturnType() instanceof JSVoidType)) return null;
      if (!function.isConstructor() && parentClass != null) return null;
      // we may try to get function type from the element initialized by the function expression
      if (function instanceof JSFunctionExpression && context.isAstAccessAllowed(function)) {
        PsiElement ownNameIdentifier = ((JSFunctionExpression)function).getOwnNameIdentifier();
        // For a named function expression, the type comes from the element it initializes; if none
        // is found, the result is null.
        if (ownNameIdentifier != null) {
          JSQualifiedNamedElement initializedElement = JSPsiImplUtils.getInitializedElement((JSFunctionExpression)function);
          if (initializedElement == null) return null;
          // todo consider any type context, for forward imports there is no Instance type context
          JSNamespace type = JSNamedTypeFactory.buildProvidedNamespace(initializedElement, false);
          if (type != null) return JSNamedTypeFactory.copyWithJSContext(type, jsContext);
        }
      }
    }
    // A class constructor yields the type named by the class's qualified name.
    if (function.isConstructor() && parentClass != null) {
      String qName = parentClass.getQualifiedName();
      if (qName != null) {
        return JSNamedTypeFactory.createType(qName, JSTypeSourceFactory.createTypeSource(parentClass, isConstructorByContext), jsContext);
      }
    }
    else if (function instanceof JSFunctionExpression
             && function.getName() == null
             && function.getContext() instanceof ES6ExportDefaultAssignment) {
      // An anonymous function expression that is a default export gets a type named "default".
      JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(function, isConstructorByContext);
      return JSNamedTypeFactory.createType("default", typeSource, jsContext);
    }
    else {
      // Otherwise the namespace the function itself provides is used, in the chosen context.
      JSNamespace type = JSNamedTypeFactory.buildProvidedNamespace(function, isConstructorByContext);
      if (type != null) return JSNamedTypeFactory.copyWithJSContext(type, jsContext);
    }
    return null;
  }
}
