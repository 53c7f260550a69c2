/*
 * Models the result type of a call as a callee type plus argument types, and works out that result
 * only when it is evaluated. Serialization writes the callee part through the base class and then
 * the argument list, which the reading constructor reads back in the same order. Each evaluate
 * builds a JSApplyCallTypeEvaluator that unwraps an evaluable callee into its concrete types,
 * picks one overload over all of them, and then applies the call to each type, collecting one task
 * per result. The chosen overload is state the evaluator shares between its steps, so
 * chooseOverload must run before applyToType.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.impl.JSFunctionBaseImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.resolve.JSEvaluableTypeResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSModuleTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type a call gives: the callee's type applied to the argument types.
 */
public class JSApplyCallType extends JSApplyTypeBase implements JSEvaluableOnlyType, JSCallItem {
  /**
   * Immutable copy of the argument types; List.copyOf rejects null elements, which is why the
   * reading constructor replaces missing arguments with any.
   */
  protected final @NotNull List<JSType> myArgumentTypes;

  public JSApplyCallType(@NotNull JSType baseType, @NotNull JSTypeSource source) {
    this(baseType, List.of(), source);
  }

  public JSApplyCallType(@NotNull JSType baseType, @NotNull List<JSType> argumentTypes, @NotNull JSTypeSource source) {
    super(baseType, source);
    myArgumentTypes = List.copyOf(argumentTypes);
  }

  public JSApplyCallType(@NotNull JSType baseType, @NotNull List<JSType> argumentTypes, @NotNull PsiElement sourceElement) {
    this(baseType, argumentTypes, JSTypeSourceFactory.createTypeSource(sourceElement, true));
  }

  public JSApplyCallType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    List<JSType> arguments = new ArrayList<>();
    for (JSType argument : JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream)) {
      // A null entry read from the stream becomes any with this type's source, since List.copyOf
      // below would throw on a null element.
      arguments.add(argument != null ? argument : JSAnyType.get(source));
    }
    myArgumentTypes = List.copyOf(arguments);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // The base part is written first, matching the reading constructor, which calls super before
    // reading the argument list.
    super.serialize(outputStream);
    JSTypeSerializer.TYPES_SERIALIZER.write(new ArrayList<>(myArgumentTypes), outputStream);
  }

  public @NotNull List<JSType> getArgumentTypes() {
    return myArgumentTypes;
  }

  @Override
  public boolean isNewExpression() {
    // Always a plain call; in applyToType this means a function with an explicitly declared return
    // type is not evaluated from its body.
    return false;
  }

  @Override
  public @Nullable PsiElement getPsiContext() {
    // When this type serves as its own call item, its source element is the context used for
    // overload choice and generic inference.
    return getSourceElement();
  }

  @Override
  protected @NotNull JSApplyTypeBase create(@NotNull JSType newBaseType, @NotNull JSTypeSource newSource) {
    return new JSApplyCallType(newBaseType, myArgumentTypes, newSource);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    // Argument lists are compared with equals element by element, not with isEquivalentTo, so this
    // part is stricter than the base comparison.
    return super.isEquivalentToWithSameClass(type, context, allowResolve) &&
           myArgumentTypes.equals(((JSApplyCallType)type).myArgumentTypes);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(super.hashCodeImpl(), myArgumentTypes);
  }

  @Override
  public @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext substitutionContext) {
    // Substitution runs the same evaluation as evaluate, using the evaluate context of the
    // evaluator it is given.
    return JSEvaluableOnlyTypeBase.substituteWithEvaluator(this, evaluator -> evaluate(evaluator.getEvaluateContext()), substitutionContext);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext context) {
    PsiElement element = getSourceElement();
    // A source element that is itself a call item is preferred so overload choice and generics see
    // the real call; otherwise this type, with its stored argument types, acts as the call item.
    JSCallItem callItem = element instanceof JSCallItem ? (JSCallItem)element : this;
    return new JSApplyCallTypeEvaluator(callItem).evaluate(getBaseType(), context);
  }

  /**
   * Applies a call to each type the callee can have.
   */
  protected class JSApplyCallTypeEvaluator {
    protected final @NotNull JSCallItem myCallItem;
    /**
     * Set by chooseOverload only when more than one overload signature is found; while null, every
     * callee type is applied as it is.
     */
    private @Nullable JSFunctionItem myChosenOverload;

    protected JSApplyCallTypeEvaluator(@NotNull JSCallItem callItem) {
      myCallItem = callItem;
    }

    public @NotNull JSEvaluationTask evaluate(@NotNull JSType baseType, @NotNull JSEvaluateContext evaluateContext) {
      List<JSEvaluationTask> tasks = new ArrayList<>();
      if (baseType instanceof JSEvaluableOnlyType) {
        // An evaluable callee is first unwrapped into the concrete types it can have; additional
        // types are skipped in both loops below.
        JSTypeEvaluationResult result = JSEvaluableTypeResolver.complete(false)
          .unwrapRecursively((JSEvaluableOnlyType)baseType, false, evaluateContext);
        List<JSType> types = new ArrayList<>();
        for (JSEvaluationResultElement element : result.getResults()) {
          if (!element.isAdditionalType()) types.add(element.getTypeOrAdditionalType());
        }
        // Runs over all callee types before any is applied, so one overload is chosen for the
        // whole call rather than one per type.
        chooseOverload(types);
        for (JSEvaluationResultElement element : result.getResults()) {
          if (element.isAdditionalType()) continue;
          // Each result is applied in the caller's context combined with the context it was found
          // in.
          applyToType(element.getTypeOrAdditionalType(), evaluateContext.combineWith(element.getEvaluateContext()), tasks);
        }
      }
      else {
        chooseOverload(List.of(baseType));
        applyToType(baseType, evaluateContext, tasks);
      }
      return JSEvaluationTasks.fromList(tasks);
    }

    /**
     * Where the callee stands for several overloads of a function, the call goes to the one the signature chooser picks.
     */
    private void chooseOverload(@NotNull List<JSType> calleeTypes) {
      // Overloads are chosen only for a call-like expression, since the signature chooser works on
      // the call's PSI.
      if (!(myCallItem.getPsiContext() instanceof JSCallLikeExpression call)) return;
      // A LinkedHashSet drops a signature reached through several callee types and keeps the order
      // the signatures were found in.
      Set<JSFunctionItem> functions = new LinkedHashSet<>();
      for (JSType type : calleeTypes) {
        // Union members are expanded one level; each member whose source is a function item adds
        // all of that function's overload signatures.
        for (JSType member : type instanceof JSUnionType ? ((JSUnionType)type).getTypes() : List.of(type)) {
          if (member.getSourceElement() instanceof JSFunctionItem function) functions.addAll(TypeScriptPsiUtil.getAllOverloadSignatures(function));
        }
      }
      // Example: a function declared with two overload signatures gives a set of size 2, so the
      // chooser picks one; a single signature leaves the field null.
      if (functions.size() > 1) myChosenOverload = TypeScriptSignatureChooser.resolveOverloads(call, new ArrayList<>(functions));
    }

    private void applyToType(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext, @NotNull List<JSEvaluationTask> tasks) {
      // A function item other than the chosen overload is dropped when the chosen overload is not
      // among its signatures, and otherwise is replaced by the chosen overload's type, keeping the
      // original type if that has none.
      if (myChosenOverload != null && type.getSourceElement() instanceof JSFunctionItem function && function != myChosenOverload) {
        // the callee stands for the overloads declared with it: the chosen one is called, with the type arguments of the qualifier
        if (!TypeScriptPsiUtil.getAllOverloadSignatures(function).contains(myChosenOverload)) return;
        type = Objects.requireNonNullElse(JSResolveUtil.getElementJSType(myChosenOverload), type);
        if (myCallItem.getPsiContext() instanceof JSCallLikeExpression call && call.getMethodExpression() instanceof JSReferenceExpression reference &&
            reference.getQualifier() != null) {
          // For a qualified call such as a.f(), the qualifier's type arguments are put into the
          // chosen overload's type.
          type = JSGenericTypesEvaluator.getEvaluator(reference).evaluateGenericsFromQualifier(type, reference.getQualifier(), reference);
        }
      }
      // A false result means processSpecialTypes has already added the tasks for this type.
      if (!processSpecialTypes(type, evaluateContext, tasks)) return;
      JSType result = null;
      PsiElement source = type.getSourceElement();
      // a declared return type of a call is that of the type, where the type arguments of the qualifier already stand
      if (type instanceof JSFunctionType && source instanceof JSFunction && evaluateContext.isAstAccessAllowed(source) &&
          (isNewExpression() || !(source instanceof JSFunctionBaseImpl<?> function && function.hasExplicitlyDeclaredReturnType()))) {
        // Reached only for a function type whose JSFunction source may be read, and for a plain
        // call not when that function is a JSFunctionBaseImpl with an explicitly declared return
        // type.
        result = applyToFunction((JSFunction)source, evaluateContext);
      }
      if (result == null) {
        // Used when the function body gave no type or was not consulted: the return type is read
        // from the callee type itself.
        result = applyToFunctionType(type);
      }
      if (result != null) {
        // A null result adds no task, so this callee type contributes nothing.
        tasks.add(JSEvaluationResultElement.fromType(result, evaluateContext));
      }
    }

    /**
     * Handles the types whose call needs no function: any gives any, a union gives the results of its members.
     *
     * @return false when the type was handled here
     */
    protected boolean processSpecialTypes(@NotNull JSType type,
                                          @NotNull JSEvaluateContext evaluateContext,
                                          @NotNull List<JSEvaluationTask> outTasks) {
      return processOptimized(type, evaluateContext, outTasks);
    }

    /**
     * @return false when the type was handled here
     */
    protected boolean processOptimized(@NotNull JSType type,
                                       @NotNull JSEvaluateContext evaluateContext,
                                       @NotNull List<JSEvaluationTask> outTasks) {
      if (type instanceof JSAnyType || type instanceof JSPrimitiveFunctionType) {
        // Calling any, or the primitive Function type, gives any with the callee type's source.
        outTasks.add(JSEvaluationResultElement.fromType(JSAnyType.get(type.getSource()), evaluateContext));
        return false;
      }
      if (type instanceof JSUnionType) {
        for (JSType member : ((JSUnionType)type).getTypes()) {
          // Each member goes through applyToType, so overload filtering and these special cases
          // apply to members too, including a member that is itself a union.
          applyToType(member, evaluateContext, outTasks);
        }
        return false;
      }
      // what require gives of a CommonJS module is called as the value the module assigns to module.exports
      if (type instanceof JSModuleTypeImpl module && module.isFromRequire() && module.getModule() instanceof JSFile file) {
        // Each exported element's module.exports value is typed and called; an element with no
        // assigned value or no type is skipped.
        for (PsiElement exported : JSResolveUtil.getExportedElements(file)) {
          JSExpression assigned = JSResolveUtil.getModuleExportsValue(exported);
          JSType value = assigned != null ? JSResolveUtil.getExpressionJSType(assigned) : null;
          if (value != null) applyToType(value, evaluateContext, outTasks);
        }
        return false;
      }
      // Not handled here, so applyToType goes on to read a return type.
      return true;
    }

    /**
     * The type a call of the function gives, evaluated from its body where its return type is not declared.
     */
    protected @Nullable JSType applyToFunction(@NotNull JSFunction function, @NotNull JSEvaluateContext evaluateContext) {
      // The return type is taken in the context of the expression being processed and of the
      // expected type kind the context carries.
      JSType returnType = JSFunctionImpl
        .getReturnTypeInContext(function, evaluateContext.getProcessedExpression(), evaluateContext.getContextualExpectedTypeKind());
      // A null return type gives null, which makes applyToType fall back to applyToFunctionType.
      return returnType != null ? applyGenerics(function, returnType) : null;
    }

    protected @Nullable JSType applyToFunctionType(@NotNull JSType type) {
      return JSTypeUtils.getReturnType(type, myCallItem);
    }

    /**
     * The type with the generic parameters of the function replaced by what the call's arguments give them.
     */
    protected @NotNull JSType applyGenerics(@Nullable JSFunction function, @NotNull JSType type) {
      // Generics are inferred with the default context of the generic evaluator chosen for the
      // call item's PSI context.
      JSType result = JSGenericTypesEvaluator.getEvaluator(myCallItem.getPsiContext())
        .evaluateGenerics(type, myCallItem, function, JSGenericTypesEvaluator.DEFAULT_CONTEXT);
      // When inference gives null, the type is returned unchanged.
      return result != null ? result : type;
    }

    /**
     * A copy of the owner type with another callee type, to be evaluated later.
     */
    protected @NotNull JSType copyOwnerType(@NotNull JSType baseType, @NotNull JSEvaluateContext evaluateContext) {
      // The copy keeps this call's argument types and the outer type's source, so only the callee
      // changes.
      return new JSApplyCallType(baseType, myArgumentTypes, getSource());
    }
  }
}
