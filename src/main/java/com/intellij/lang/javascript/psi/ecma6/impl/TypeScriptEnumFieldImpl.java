/*
 * Represents one enum member: it computes the member's constant value and literal type and fixes
 * its modifiers as const, public, static context, and never optional, local or block-scoped.
 * getConstantValue evaluates the initializer or, without one, finds the previous member among the
 * owning enum's fields and increments that member's value. getJSType turns the value into a
 * numeric, string or named enum literal type. The owning enum is found by walking up the tree.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.ecmascript6.EnumTypeConstValue;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumNumberLiteralType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumStringLiteralType;
import com.intellij.lang.javascript.psi.util.ExpressionUtil;
import com.intellij.psi.util.PsiTreeUtil;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A member of an enum, `Name` or `Name = value`.
 */
public class TypeScriptEnumFieldImpl extends TypeScriptVariableImpl implements TypeScriptEnumField {
  public TypeScriptEnumFieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable TypeScriptEnum getOwner() {
    return PsiTreeUtil.getParentOfType(this, TypeScriptEnum.class);
  }

  /**
   * The value of the initializer, computed as a constant; without one, the previous member's
   * number plus one, or 0 for the first member.
   */
  @Override
  public @Nullable EnumConstantValue getConstantValue() {
    JSExpression initializer = getInitializer();
    if (initializer != null) {
      // The initializer is folded to a constant; a BigInteger keeps its exact digits as text.
      Object value = ExpressionUtil.computeConstantExpression(initializer);
      if (value instanceof BigInteger bigInt) return EnumTypeConstValue.createForBigInt(bigInt, bigInt.toString(), this);
      if (value instanceof Number number) {
        // Other numbers go through double, and their text comes from the ECMAScript number
        // formatter.
        return EnumTypeConstValue.createForNumber(number.doubleValue(), JSPsiImplUtils.convertECMAScriptNumberToString(number.doubleValue()), this);
      }
      if (value instanceof String string) {
        // A string constant becomes a string literal type wrapped as the member's value.
        return new EnumTypeConstValue(new JSStringLiteralTypeImpl(string, false, JSTypeSourceFactory.createTypeSource(this, true)));
      }
      // Any other result, including an initializer that is not constant, gives no value;
      // uninitialized members after it then also get null, because each of them derives its value
      // from its predecessor.
      return null;
    }
    TypeScriptEnumField previous = null;
    TypeScriptEnum owner = getOwner();
    if (owner != null) {
      // Fields are scanned in order up to this member, and the last enum member seen before it is
      // kept as the predecessor.
      for (JSField field : owner.getFields()) {
        if (field == this) break;
        if (field instanceof TypeScriptEnumField enumField) previous = enumField;
      }
    }
    // The first member, or a member with no enclosing enum, starts at 0.
    if (previous == null) return EnumTypeConstValue.createForNumber(0, "0", this);
    // The predecessor's value comes from a recursive call: for `A, B, C`, C asks B, which asks A
    // for 0, so B is 1 and C is 2, and a run of n uninitialized members recurses n deep.
    EnumConstantValue previousValue = previous.getConstantValue();
    return previousValue != null ? previousValue.increaseNumericDelta(1) : null;
  }

  /**
   * A member, with or without an initializer, has its own literal type, `Color.Red`; one with a constant value widens to
   * its enum where a mutable location gets it.
   */
  @Override
  public @Nullable JSType getJSType() {
    TypeScriptEnum owner = getOwner();
    String enumName = owner != null ? owner.getQualifiedName() : null;
    String name = getName();
    // Without the enum's qualified name or the member's own name, no type is produced.
    if (enumName == null || name == null) return null;
    EnumConstantValue value = getConstantValue();
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(this, true);
    // A numeric value is checked first and gives a number literal type carrying the value's text
    // form.
    if (value != null && value.getNumericValue() != null) {
      return new TypeScriptEnumNumberLiteralType(value.getNumericValue(), enumName, name, source, value.getAsString());
    }
    if (value != null && value.getStringValue() != null) return new TypeScriptEnumStringLiteralType(value.getStringValue(), enumName, name, source);
    // With no value, or one that is neither numeric nor a string, the type is keyed only by enum
    // and member name.
    return TypeScriptEnumLiteralType.createNamedType(enumName, name, this);
  }

  @Override
  public boolean isOptional() {
    return false;
  }

  @Override
  public boolean isConst() {
    // Members are constants and cannot be reassigned.
    return true;
  }

  @Override
  public boolean isLocal() {
    return false;
  }

  @Override
  public boolean hasBlockScope() {
    return false;
  }

  /**
   * The members of an enum are reached through the enum itself, as static members are.
   */
  @Override
  public @NotNull JSContext getJSContext() {
    return JSContext.STATIC;
  }

  @Override
  protected @NotNull JSAttributeList.AccessType calcAccessType() {
    // Members take no access modifiers, so their access is fixed as public.
    return JSAttributeList.AccessType.PUBLIC;
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    return JSElementBase.ClassOrInterface.NONE;
  }
}
