/*
 * Immutable record of a parameter's type plus its name and its optional, rest and
 * explicitly-declared flags. Derived variants come from the copy constructor, withName or
 * copyTypeHierarchy, and each builds a new instance instead of changing fields. getInferredType
 * widens the stored type with undefined when the parameter is optional.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.util.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSParameterTypeDecoratorImpl implements JSParameterTypeDecorator {
  /**
   * Shared instance with no name, no type and every flag false.
   */
  public static final JSParameterTypeDecorator EMPTY = new JSParameterTypeDecoratorImpl(null, false, false, false);

  @Nullable
  private final JSType myType;
  private final boolean myOptional;
  private final boolean myRest;
  private final boolean myExplicitlyDeclared;
  private final @Nullable String myName;

  public JSParameterTypeDecoratorImpl(@NotNull JSParameterTypeDecorator toCopy, @Nullable JSType newType) {
    // Keeps the name and all three flags of toCopy and replaces only the type with newType.
    this(toCopy.getName(), newType, toCopy.isOptional(), toCopy.isRest(), toCopy.isExplicitlyDeclared());
  }

  public JSParameterTypeDecoratorImpl(@Nullable JSType type, boolean isOptional, boolean isRest, boolean isExplicitlyDeclared) {
    this(null, type, isOptional, isRest, isExplicitlyDeclared);
  }

  public JSParameterTypeDecoratorImpl(
    @Nullable String _name,
    @Nullable JSType type,
    boolean isOptional,
    boolean isRest,
    boolean isExplicitlyDeclared
  ) {
    myName = _name;
    myType = type;
    myOptional = isOptional;
    myRest = isRest;
    myExplicitlyDeclared = isExplicitlyDeclared;
  }

  @NotNull
  public static JSParameterTypeDecoratorImpl withName(@NotNull JSParameterTypeDecorator p, @Nullable String _name) {
    // Reads getSimpleType rather than getInferredType, so the undefined wrapping of an optional
    // parameter is not baked into the copied type.
    return new JSParameterTypeDecoratorImpl(_name, p.getSimpleType(), p.isOptional(), p.isRest(), p.isExplicitlyDeclared());
  }

  @Override
  public @Nullable String getName() {
    return myName;
  }

  @Override
  public @Nullable JSType getSimpleType() {
    return myType;
  }

  @Override
  public @Nullable JSType getInferredType() {
    JSType type = getSimpleType();
    // An optional parameter's stored type goes through wrapWithUndefined with a null second
    // argument; a non-optional parameter returns the stored type as is, which may be null.
    return isOptional() ? JSTypeGuardUtil.wrapWithUndefined(type,null) : type;
  }

  @Override
  public boolean isOptional() {
    return myOptional;
  }

  @Override
  public boolean isRest() {
    return myRest;
  }

  @Override
  public @NotNull JSParameterTypeDecorator copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform) {
    JSType type = getSimpleType();
    JSType newType = JSTypeUtils.transformTypeHierarchySafe(type, childTransform);

    // Identity check: if the transform hands back the same type object, this instance is reused;
    // otherwise a copy with the new type and the same name and flags is built.
    return newType == type ? this : new JSParameterTypeDecoratorImpl(this, newType);
  }

  @Override
  public @NotNull JSParameterTypeDecorator getTypeDecorator() {
    return this;
  }

  @Override
  public boolean isExplicitlyDeclared() {
    return myExplicitlyDeclared;
  }
}
