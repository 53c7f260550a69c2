package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.operations.JSApplyTypeOperationContextImpl;
import com.intellij.lang.javascript.psi.types.guard.operations.JSInferDecoratorsContext;
import com.intellij.lang.javascript.psi.types.guard.operations.JSTypeOperation;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Narrows the type of a reference by the control flow that leads to it: conditions, assignments, switch clauses
 * and calls between the declaration and the place. The dialect's {@link TypeScriptTypeGuard} turns the flow into a
 * chain of {@link JSTypeOperation}s, which is applied here to the start type.
 */
public final class JSTypeGuardChecker {
  /**
   * Tells whether a member of a narrowed type is related to the candidate type of a check, e.g. derived from the
   * class of an instanceof check.
   */
  @FunctionalInterface
  public interface TypeRelation {
    boolean isRelated(@NotNull JSType type, @NotNull JSType candidate);
  }

  /**
   * Decorations saying that the value is neither null nor undefined, as after a truthiness check.
   */
  public static final Set<TypeDecoration> NOTNULL_NOTUNDEFINED =
    Collections.unmodifiableSet(EnumSet.of(TypeDecoration.INFERRED_NOTNULL, TypeDecoration.INFERRED_NOTUNDEFINED));

  /**
   * All decorations that exclude null or undefined.
   */
  public static final Set<TypeDecoration> NOTNULL_UNDEFINED_PRIMITIVE =
    Collections.unmodifiableSet(EnumSet.of(TypeDecoration.JSDOC_NOTNULL, TypeDecoration.INFERRED_NOTNULL, TypeDecoration.INFERRED_NOTUNDEFINED));

  /**
   * All decorations that admit null or undefined, certainly or possibly.
   */
  public static final Set<TypeDecoration> NULL_UNDEFINED_ALL =
    Collections.unmodifiableSet(EnumSet.of(TypeDecoration.JSDOC_NULLABLE,
                                           TypeDecoration.INFERRED_NULL,
                                           TypeDecoration.INFERRED_UNDEFINED,
                                           TypeDecoration.INFERRED_NULL_OR_UNDEFINED,
                                           TypeDecoration.INFERRED_POSSIBLY_NULL,
                                           TypeDecoration.INFERRED_POSSIBLY_UNDEFINED,
                                           TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED));

  /**
   * The decorations saying that the value certainly is null or undefined.
   */
  public static final Set<TypeDecoration> NULL_UNDEFINED_ALL_STRICT =
    Collections.unmodifiableSet(EnumSet.of(TypeDecoration.INFERRED_NULL,
                                           TypeDecoration.INFERRED_UNDEFINED,
                                           TypeDecoration.INFERRED_NULL_OR_UNDEFINED));

  private final @NotNull PsiElement myElement;
  private final @Nullable JSType myStartType;
  private final boolean myUseAutoArrayType;
  private final boolean myUseAutoVariableType;
  private final boolean myStrictNullCheck;

  public JSTypeGuardChecker(@NotNull PsiElement element,
                            @Nullable JSType startType,
                            boolean useAutoArrayType,
                            boolean useAutoVariableType,
                            boolean strictNullCheck) {
    myElement = element;
    myStartType = startType;
    myUseAutoArrayType = useAutoArrayType;
    myUseAutoVariableType = useAutoVariableType;
    myStrictNullCheck = strictNullCheck;
  }

  /**
   * The type the element has at its place. Without flow information for the place the start type comes back
   * unchanged; null only when there is neither.
   */
  public @Nullable JSType getNarrowedType() {
    TypeScriptTypeGuard guard = JSDialectSpecificHandlersFactory.forElement(myElement).createTypeGuard(myElement);
    JSTypeOperation operation = guard.getTypeOperation();
    // Without an operation no flow reaches the place, so the start type is returned as is,
    // including null.
    if (operation == null) return myStartType;
    // Without a declared type only an auto-typed variable can get a type from its flow.
    if (myStartType == null && !myUseAutoVariableType) return null;

    // Operations start from the context's declared type, not directly from the start type; the
    // identity check below compares against that same object.
    JSApplyTypeOperationContextImpl context =
      new JSApplyTypeOperationContextImpl(myElement, myStartType, myUseAutoArrayType, myUseAutoVariableType, myStrictNullCheck);
    JSType declaredType = context.getDeclaredType();
    JSType result = operation.apply(context, declaredType);
    // An array type still evolving after the last operation is finalized before decorations are
    // applied, so null and undefined filtering works on the finished type.
    if (context.isEvolvingArrayType(result)) {
      result = context.finalizeEvolvingArrayType(result);
    }
    // A new context per call: its cache is keyed by operation (through equals and hashCode) and
    // lives only for this one inference.
    result = applyDecorators(result, operation.inferTypeDecorators(new InferDecoratorsContext()));
    // An unchanged type is reported as the very start type, so callers can see nothing was narrowed.
    if (result == declaredType && myStartType != null) return myStartType;
    return result;
  }

  /**
   * Whether the type of the element at the place can be narrowed by flow: the place must be a readable reference
   * in a flow scope, to a variable, parameter or property (functions and classes are never reassigned by flow).
   */
  public static boolean isAvailable(@NotNull PsiElement place, @NotNull PsiElement namedElement) {
    // The instanceof check also turns away this, which isNarrowableReference alone would accept.
    if (!(place instanceof JSReferenceExpression) || !isNarrowableReference(place)) return false;
    // A reference on the left of an assignment is written, not read, so it has no narrowed type.
    if (place.getParent() instanceof JSDefinitionExpression) return false;
    if (namedElement instanceof JSClass) return false;
    // Strict lookup skips the place itself; some enclosing flow scope must exist.
    return PsiTreeUtil.getContextOfType(place, JSControlFlowScope.class, true) != null;
  }

  /**
   * Whether the expression is a reference that flow analysis can follow: a name, this, or a property access chain
   * on them, such as {@code a.b.c}, possibly in parentheses.
   */
  public static boolean isNarrowableReference(@Nullable PsiElement element) {
    return getReferenceKey(element) != null;
  }

  /**
   * The text that identifies the reference for flow analysis, the same for all references to the same name or
   * property chain; null when the expression is not a narrowable reference.
   */
  static @Nullable String getReferenceKey(@Nullable PsiElement element) {
    element = unparenthesize(element);
    // Every this gets the same key, whatever function it is in.
    if (element instanceof JSThisExpression) return "this";
    if (!(element instanceof JSReferenceExpression)) return null;
    JSReferenceExpression reference = (JSReferenceExpression)element;
    String name = reference.getReferenceName();
    // A reference without a name has no key, and neither does any chain built on it.
    if (name == null) return null;
    JSExpression qualifier = reference.getQualifier();
    if (qualifier == null) return name;
    String qualifierKey = getReferenceKey(qualifier);
    // Example: (a).b.c gives "a.b.c", this.x gives "this.x", and f().x gives null because a call
    // is not a reference.
    return qualifierKey == null ? null : qualifierKey + "." + name;
  }

  static @Nullable PsiElement unparenthesize(@Nullable PsiElement element) {
    // Nested parentheses such as ((a)) are all removed; a missing inner expression ends the loop
    // with null.
    while (element instanceof JSParenthesizedExpression) {
      element = ((JSParenthesizedExpression)element).getInnerExpression();
    }
    return element;
  }

  /**
   * The type with its lazy parts evaluated, the form narrowing compares.
   */
  @Contract("null -> null; !null -> !null")
  public static @Nullable JSType getExactType(@Nullable JSType type) {
    return type == null ? null : type.substitute();
  }

  /**
   * A union holding both {@code true} and {@code false} with its boolean literals collapsed into boolean, which
   * an equality check compares as one.
   */
  @Contract("null -> null; !null -> !null")
  public static @Nullable JSType collapseBooleanLiterals(@Nullable JSType type) {
    if (!(type instanceof JSUnionType)) return type;
    List<JSType> types = ((JSUnionType)type).getTypes();
    boolean hasTrue = false;
    boolean hasFalse = false;
    for (JSType member : types) {
      if (member instanceof JSBooleanLiteralTypeImpl) {
        if (((JSBooleanLiteralTypeImpl)member).getLiteral()) hasTrue = true;
        else hasFalse = true;
      }
    }
    // Only a union holding both literals changes; true | string comes back unchanged.
    if (!hasTrue || !hasFalse) return type;
    List<JSType> result = new ArrayList<>();
    boolean booleanAdded = false;
    for (JSType member : types) {
      if (member instanceof JSBooleanLiteralTypeImpl) {
        // Boolean takes the place of the first literal and other members keep their order, e.g.
        // string | true | number | false becomes string | boolean | number.
        if (!booleanAdded) {
          result.add(JSNamedTypeFactory.createBooleanPrimitiveType(type.getSource()));
          booleanAdded = true;
        }
      }
      else {
        result.add(member);
      }
    }
    return JSCompositeTypeFactory.createUnionType(type.getSource(), result);
  }

  /**
   * The decorations a comparison with null or undefined leaves: with the comparison assumed true the value is
   * null or undefined, otherwise it is not. A loose comparison ({@code ==}) covers both null and undefined.
   * Comparisons with other values give none.
   */
  public static @NotNull Set<TypeDecoration> getDecoratorsForNullOrUndefinedExpression(boolean doubleEquals,
                                                                                     @NotNull JSExpression expression,
                                                                                     boolean assumeTrue) {
    boolean isNull = isNullExpression(expression);
    // A null literal is never also tested as undefined.
    boolean isUndefined = !isNull && isUndefinedExpression(expression);
    if (!isNull && !isUndefined) return EnumSet.noneOf(TypeDecoration.class);
    // With ==, a comparison with null and one with undefined have the same effect: both null and
    // undefined are covered.
    if (doubleEquals) {
      // Always a new modifiable set; the shared constant is unmodifiable, so it is copied.
      return assumeTrue ? EnumSet.of(TypeDecoration.INFERRED_NULL_OR_UNDEFINED) : EnumSet.copyOf(NOTNULL_NOTUNDEFINED);
    }
    if (isNull) {
      return EnumSet.of(assumeTrue ? TypeDecoration.INFERRED_NULL : TypeDecoration.INFERRED_NOTNULL);
    }
    return EnumSet.of(assumeTrue ? TypeDecoration.INFERRED_UNDEFINED : TypeDecoration.INFERRED_NOTUNDEFINED);
  }

  private static boolean isNullExpression(@NotNull JSExpression expression) {
    PsiElement element = unparenthesize(expression);
    return element instanceof JSLiteralExpression &&
           ((JSLiteralExpression)element).getExpressionKind(false) == JSLiteralExpressionKind.NULL;
  }

  private static boolean isUndefinedExpression(@NotNull JSExpression expression) {
    PsiElement element = unparenthesize(expression);
    if (element instanceof JSLiteralExpression) {
      return ((JSLiteralExpression)element).getExpressionKind(false) == JSLiteralExpressionKind.UNDEFINED;
    }
    if (element instanceof JSReferenceExpression) {
      // Only the bare name counts; a.undefined does not, and shadowing of the name is not checked.
      return ((JSReferenceExpression)element).getQualifier() == null && "undefined".equals(((JSReferenceExpression)element).getReferenceName());
    }
    if (element instanceof JSPrefixExpression) {
      IElementType sign = ((JSPrefixExpression)element).getOperationSign();
      // Any void expression counts, e.g. void 0, whatever its operand.
      return sign == JSTokenTypes.VOID_KEYWORD;
    }
    return false;
  }

  /**
   * Removes null or undefined from the type when the flow says the value cannot be null or undefined.
   */
  private @NotNull JSType applyDecorators(@NotNull JSType type, @NotNull Set<TypeDecoration> decorators) {
    if (decorators.isEmpty()) return type;
    // JSDOC_NOTNULL rules out null only, never undefined.
    boolean notNull = decorators.contains(TypeDecoration.INFERRED_NOTNULL) || decorators.contains(TypeDecoration.JSDOC_NOTNULL);
    boolean notUndefined = decorators.contains(TypeDecoration.INFERRED_NOTUNDEFINED);
    // With both facts known, all nullable components are removed in one step.
    if (notNull && notUndefined) return JSTypeUtils.removeNullableComponents(type);
    if (notNull) return TypeScriptTypeRelations.filterType(type, t -> !(t instanceof JSNullType), myElement);
    if (notUndefined) {
      // Void is removed together with undefined.
      return TypeScriptTypeRelations.filterType(type, t -> !(t instanceof JSUndefinedType) && !(t instanceof JSVoidType), myElement);
    }
    return type;
  }

  private static final class InferDecoratorsContext implements JSInferDecoratorsContext {
    private final Map<JSTypeOperation, Set<TypeDecoration>> myCache = new HashMap<>();

    @Override
    public @Nullable Set<TypeDecoration> getCachedValue(@NotNull JSTypeOperation operation) {
      return myCache.get(operation);
    }

    @Override
    public void putCachedValue(@NotNull JSTypeOperation operation, @NotNull Set<TypeDecoration> value) {
      myCache.put(operation, value);
    }
  }
}
