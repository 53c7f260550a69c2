package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSUnknownType;
import com.intellij.lang.javascript.psi.types.guard.operations.JSApplyTypeOperationContext;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers of type narrowing.
 */
public final class JSTypeGuardUtil {
  /**
   * "object" and "function" are left out: they do not name primitives, and typeof null is
   * "object".
   */
  private static final Set<String> PRIMITIVE_TYPEOF_VALUES = Set.of("string", "number", "bigint", "boolean", "symbol", "undefined");

  private JSTypeGuardUtil() {
  }

  /**
   * The type an expression has as an operand of narrowing, evaluated when the operation applies; its source is the
   * expression.
   */
  public static @NotNull JSType getOperationType(@NotNull JSExpression expression) {
    return new JSPsiBasedTypeOfType(expression, false);
  }

  @Contract("null, _ -> null; !null, _ -> !null")
  public static @Nullable JSType wrapWithUndefined(@Nullable JSType type, @Nullable JSTypeSource source) {
    if (type == null) return null;
    // Undefined, any and unknown already admit undefined, so they come back unchanged.
    if (type instanceof JSUndefinedType || type instanceof JSAnyType || type instanceof JSUnknownType) return type;
    // Only a direct undefined member counts; void in a union does not, so string | void still gets
    // undefined added.
    if (type instanceof JSUnionType && ((JSUnionType)type).getTypes().stream().anyMatch(t -> t instanceof JSUndefinedType)) return type;
    // Without an explicit source, the new union takes the source of the wrapped type.
    JSTypeSource typeSource = source != null ? source : type.getSource();
    return JSCompositeTypeFactory.createUnionType(typeSource, type, new JSUndefinedType(typeSource, true));
  }

  public static @NotNull JSType getUnionType(@NotNull Collection<? extends JSType> types, @NotNull JSTypeSource source) {
    return JSCompositeTypeFactory.createUnionType(source, types);
  }

  /**
   * The type a literal type widens to: its primitive type, taken member by member for a union.
   */
  public static @NotNull JSType getBaseTypeOfLiteralType(@NotNull JSType type) {
    // Checked first: an enum member widens to its enum's named type.
    if (type instanceof TypeScriptEnumLiteralType<?>) return ((TypeScriptEnumLiteralType<?>)type).asNamedType();
    if (type instanceof JSLiteralType) return ((JSLiteralType)type).asPrimitiveType();
    // Member by member, e.g. "a" | 1 | Foo becomes string | number | Foo.
    if (type instanceof JSUnionType) return ((JSUnionType)type).transformTypes(JSTypeGuardUtil::getBaseTypeOfLiteralType);
    return type;
  }

  /**
   * Whether the type has exactly one value: a literal, an enum member, null or undefined.
   */
  public static boolean isUnitType(@Nullable JSType type) {
    if (type instanceof JSLiteralType || type instanceof TypeScriptEnumLiteralType<?>) return true;
    // Void counts as a unit type, just as undefined does.
    return type instanceof JSNullType || type instanceof JSUndefinedType || type instanceof JSVoidType;
  }

  /**
   * Whether a {@code typeof} result names a primitive type.
   */
  public static boolean isPrimitiveType(@Nullable String typeofValue) {
    return typeofValue != null && PRIMITIVE_TYPEOF_VALUES.contains(typeofValue);
  }

  /**
   * Whether narrowing any by {@code instanceof} of the target keeps any: a check against Function or Object says nothing.
   */
  public static boolean isSourceTypeAnyAndTargetTypeFunctionOrObject(@Nullable JSType sourceType, @Nullable JSType targetType) {
    // Only the source is unwrapped; the target is matched by name alone.
    if (!(JSTypeUtils.unwrapType(sourceType) instanceof JSAnyType)) return false;
    return JSNamedType.isNamedTypeWithName(targetType, "Function") || JSNamedType.isNamedTypeWithName(targetType, "Object");
  }

  /**
   * Whether the property is a discriminant of the declared union: some member declares it with a unit type.
   */
  public static boolean checkReferenceDiscriminantType(@NotNull JSApplyTypeOperationContext context,
                                                       @NotNull JSType type,
                                                       @Nullable JSType declaredType,
                                                       @NotNull String propertyName) {
    // The declared type is preferred when known, so a property stays a discriminant after the
    // current type has been narrowed to a single member.
    JSType owner = declaredType != null ? declaredType : type;
    JSType expanded = context.expandOperationType(owner);
    // When the expansion gives nothing, the unexpanded type is used.
    if (expanded != null) owner = expanded;
    if (!(owner instanceof JSUnionType)) return false;
    for (JSType member : ((JSUnionType)owner).getTypes()) {
      JSRecordType.PropertySignature property = member.asRecordType().findPropertySignature(propertyName);
      // Members without the property are skipped; one member with a unit type is enough, e.g.
      // {kind: "a"} | {kind: string} gives true.
      if (property == null) continue;
      JSType propertyType = property.getJSType();
      if (isUnitType(propertyType) || propertyType instanceof JSUnionType &&
                                      ((JSUnionType)propertyType).getTypes().stream().anyMatch(JSTypeGuardUtil::isUnitType)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The type with the property added, as a check such as {@code "p" in x} shows it is there.
   */
  public static @NotNull JSType appendProperty(@NotNull JSType type,
                                               @NotNull String propertyName,
                                               @Nullable PsiElement navigationElement,
                                               @NotNull PsiElement context) {
    // An existing property is kept, so its declared type is never replaced by unknown.
    if (type.asRecordType().findPropertySignature(propertyName) != null) return type;
    JSTypeSource source = type.getSource();
    JSRecordType.PropertySignature property =
      new PropertySignatureImpl(propertyName, JSUnknownType.TS_INSTANCE, false, false, JSRecordMemberSourceFactory.createSource(navigationElement));
    JSRecordType record = new JSRecordTypeImpl(source, List.of(property));
    // Example: A with p added becomes A & {p: unknown}.
    return JSCompositeTypeFactory.createIntersectionType(List.of(type, record), source);
  }

  /**
   * The type with its primitive members that the literal belongs to replaced by the literal, as an equality check
   * with the literal shows.
   */
  public static @NotNull JSType replacePrimitivesWithLiterals(@NotNull JSType type, @NotNull JSType literalType, @Nullable PsiElement context) {
    // A non-literal type, such as number, leaves the type unchanged.
    if (!(literalType instanceof JSLiteralType literal)) return type;
    JSType primitive = literal.asPrimitiveType();
    if (type instanceof JSUnionType) {
      List<JSType> types = new ArrayList<>();
      for (JSType member : ((JSUnionType)type).getTypes()) {
        // Example: string | number | null compared with "a" becomes "a" | number | null.
        types.add(isReplaceable(member, primitive) ? literalType : member);
      }
      return JSCompositeTypeFactory.createUnionType(type.getSource(), types);
    }
    return isReplaceable(type, primitive) ? literalType : type;
  }

  private static boolean isReplaceable(@NotNull JSType member, @NotNull JSType primitive) {
    // Literal members are excluded, so an existing "b" is never replaced by "a".
    return member instanceof JSPrimitiveType && !(member instanceof JSLiteralType) && member.isEquivalentTo(primitive, null, false);
  }

  /**
   * Whether the element is a declaration whose type narrowing follows: a variable, a parameter or an assigned name.
   */
  public static boolean isAcceptableForTypeGuard(@Nullable PsiElement element) {
    return element instanceof JSVariable || element instanceof JSParameter || element instanceof JSDefinitionExpression;
  }

  /**
   * The expression whose value the element gets: the initializer of a declaration, or the right side of an
   * assignment; null when there is none.
   */
  public static @Nullable JSExpression getInitializerExpression(@Nullable PsiElement element) {
    if (element instanceof JSInitializerOwner) return ((JSInitializerOwner)element).getInitializer();
    if (element instanceof JSAssignmentExpression) return ((JSAssignmentExpression)element).getROperand();
    if (element instanceof JSDefinitionExpression && element.getParent() instanceof JSAssignmentExpression assignment &&
        assignment.getDefinitionExpression() == element) {
      return assignment.getROperand();
    }
    return null;
  }

  public static boolean isEmptyArrayExpression(@Nullable JSExpression expression) {
    return expression instanceof JSArrayLiteralExpression && ((JSArrayLiteralExpression)expression).getExpressions().length == 0;
  }

  /**
   * Whether the element is a variable declared without a type and initializer, whose type then evolves with its
   * assignments.
   */
  public static boolean isPossibleAutoTypeDeclaration(@Nullable PsiElement element) {
    // Example: let x; qualifies, but let x: T; and let x = 1; do not.
    return element instanceof JSVariable variable && variable.getTypeElement() == null && variable.getInitializer() == null;
  }

  /**
   * Whether the declaration gets an evolving type (first) or an evolving array type (second), or null for neither.
   */
  public static @Nullable Pair<Boolean, Boolean> getAutoTypeStates(@NotNull PsiElement declaration) {
    // Parameters and declarations with a type element never evolve.
    if (!(declaration instanceof JSVariable variable) || declaration instanceof JSParameter || variable.getTypeElement() != null) return null;
    JSExpression initializer = variable.getInitializer();
    // Example: let x; gives (true, false), let x = []; gives (false, true), and let x = 1; gives
    // null.
    if (initializer == null) return Pair.create(true, false);
    if (isEmptyArrayExpression(initializer)) return Pair.create(false, true);
    return null;
  }
}
