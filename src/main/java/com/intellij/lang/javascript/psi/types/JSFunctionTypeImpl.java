/*
 * Models a function signature as an immutable parameter list plus optional return and this types,
 * with serialization, text rendering, structural equivalence and assignability. All copy methods
 * route through create, which subclasses can override to keep their own class. buildGenericsText
 * is an empty hook where subclasses can print type parameters ahead of the parameter list.
 * Assignability compares arity, pairs parameters by position and checks return types, and other
 * types are matched through their call signatures. As a record type the function exposes its own
 * call signature plus any members reported for function objects at its source element.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of a function: its parameters, return type and the type of {@code this} in it.
 */
public class JSFunctionTypeImpl extends JSTypeBaseImpl implements JSFunctionType {
  /**
   * Immutable copy; List.copyOf rejects null entries.
   */
  private final @NotNull List<JSParameterTypeDecorator> myParameters;
  /**
   * Null means no return type is known, and the text then shows any for TypeScript or * otherwise.
   */
  private final @Nullable JSType myReturnType;
  /**
   * Null means no explicit this, and the text then omits the this pseudo-parameter.
   */
  private final @Nullable JSType myThisType;

  public JSFunctionTypeImpl(@NotNull JSTypeSource source, @NotNull List<? extends JSParameterTypeDecorator> parameters,
                            @Nullable JSType returnType) {
    this(source, parameters, returnType, null);
  }

  public JSFunctionTypeImpl(@NotNull JSTypeSource source, @NotNull List<? extends JSParameterTypeDecorator> parameters,
                            @Nullable JSType returnType, @Nullable JSType thisType) {
    super(source);
    myParameters = List.copyOf(parameters);
    myReturnType = returnType;
    myThisType = thisType;
  }

  public JSFunctionTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // The read order must match serialize: parameters, then return type, then this type.
    myParameters = List.copyOf(JSTypeSerializer.PARAMETER_LIST.read(source, inputStream));
    myReturnType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    myThisType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.PARAMETER_LIST.write(myParameters, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myReturnType, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myThisType, outputStream);
  }

  @Override
  public @NotNull List<JSParameterTypeDecorator> getParameters() {
    return myParameters;
  }

  @Override
  public @Nullable JSType getReturnType() {
    return myReturnType;
  }

  @Override
  public @Nullable JSType getThisType() {
    return myThisType;
  }

  @Override
  public boolean hasGenericArguments() {
    return false;
  }

  /**
   * The argument order differs from the constructor's, with the this type before the return type.
   */
  protected @NotNull JSFunctionType create(@NotNull JSTypeSource source,
                                           @NotNull List<JSParameterTypeDecorator> parameters,
                                           @Nullable JSType thisType,
                                           @Nullable JSType returnType) {
    return new JSFunctionTypeImpl(source, parameters, returnType, thisType);
  }

  @Override
  public @NotNull JSFunctionType copyWithReturnType(@NotNull JSType newReturnType) {
    return create(getSource(), myParameters, myThisType, newReturnType);
  }

  @Override
  public @NotNull JSFunctionType copyWithParameters(@NotNull List<JSParameterTypeDecorator> parameters) {
    return create(getSource(), parameters, myThisType, myReturnType);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return create(source, myParameters, myThisType, myReturnType);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    List<JSParameterTypeDecorator> parameters = new ArrayList<>(myParameters.size());
    boolean changed = false;
    for (JSParameterTypeDecorator parameter : myParameters) {
      JSParameterTypeDecorator newParameter = parameter.copyTypeHierarchy(childTransform);
      changed |= newParameter != parameter;
      parameters.add(newParameter);
    }
    JSType returnType = JSTypeUtils.transformTypeHierarchySafe(myReturnType, childTransform);
    JSType thisType = JSTypeUtils.transformTypeHierarchySafe(myThisType, childTransform);
    changed |= returnType != myReturnType || thisType != myThisType;
    // With nothing changed, this object is reused when the source is identical; otherwise a copy
    // with only the new source is made.
    if (!changed) return newSource == getSource() ? this : copyWithNewSource(newSource);
    return create(newSource, parameters, thisType, returnType);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    return this;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    buildTypeTextImpl(format, builder, true);
  }

  /**
   * @param asArrow whether the text is the arrow form {@code (a: T) => R}, not the method form {@code (a: T): R}
   */
  public void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder, boolean asArrow) {
    // The hook's output comes first, so a subclass's type parameters print before the opening
    // parenthesis.
    buildGenericsText(format, builder);
    builder.append("(");
    boolean first = true;
    // An explicit this prints as a leading pseudo-parameter, as in (this: Foo, x: T) => R.
    if (myThisType != null) {
      builder.append("this: ");
      myThisType.buildTypeText(format, builder);
      first = false;
    }
    int index = 0;
    for (JSParameterTypeDecorator parameter : myParameters) {
      if (!first) builder.append(", ");
      first = false;
      if (parameter.isRest()) builder.append("...");
      String name = parameter.getName();
      // Unnamed parameters get positional names, and the index counts only real parameters, so two
      // unnamed numbers print as (p0: number, p1: number) even after a this entry.
      builder.append(name != null ? name : "p" + index);
      // A rest parameter never gets a question mark, even when marked optional.
      if (parameter.isOptional() && !parameter.isRest()) builder.append("?");
      JSType type = parameter.getSimpleType();
      // A parameter without a type prints only its name.
      if (type != null) {
        builder.append(": ");
        type.buildTypeText(format, builder);
      }
      index++;
    }
    builder.append(")");
    builder.append(asArrow ? " => " : ": ");
    if (myReturnType != null) {
      myReturnType.buildTypeText(format, builder);
    }
    else {
      builder.append(isTypeScript() ? "any" : "*");
    }
  }

  protected void buildGenericsText(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSFunctionTypeImpl other = (JSFunctionTypeImpl)type;
    // Parameters must match one-to-one by position, including the optional and rest flags; names
    // are not compared.
    if (myParameters.size() != other.myParameters.size()) return false;
    for (int i = 0; i < myParameters.size(); i++) {
      JSParameterTypeDecorator p1 = myParameters.get(i);
      JSParameterTypeDecorator p2 = other.myParameters.get(i);
      if (p1.isOptional() != p2.isOptional() || p1.isRest() != p2.isRest()) return false;
      if (!JSType.isEquivalentToSafe(p1.getSimpleType(), p2.getSimpleType(), context, allowResolve)) return false;
    }
    return JSType.isEquivalentToSafe(myReturnType, other.myReturnType, context, allowResolve) &&
           JSType.isEquivalentToSafe(myThisType, other.myThisType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // The hash folds in the return type and then each parameter's decorator hash with multiplier
    // 31, leaving out the this type, which equivalence still compares.
    int hash = Objects.hashCode(myReturnType);
    for (JSParameterTypeDecorator parameter : myParameters) {
      hash = 31 * hash + parameter.getDecoratorHashCode();
    }
    return hash;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    for (JSParameterTypeDecorator parameter : myParameters) {
      JSType type = parameter.getSimpleType();
      if (type != null) type.accept(visitor);
    }
    if (myReturnType != null) myReturnType.accept(visitor);
    if (myThisType != null) myThisType.accept(visitor);
  }

  /**
   * A function fits when it needs no more arguments than this one gets, its parameters fit this one's in either
   * direction, and its return type fits this one's; other types fit through their call signatures.
   */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A strict verdict from the shared common check is final; function shapes are compared only
    // when it isn't strict.
    JSTypeCastUtil.AssignableResult result = isDirectlyAssignableTypeCommon(elementType, processingContext);
    if (result.isStrict()) return result.isAssignable();
    if (elementType instanceof JSFunctionType other) return isFunctionAssignable(other, processingContext);
    JSRecordType record = elementType.asRecordType();
    for (JSRecordType.CallSignature signature : record.getCallSignatures()) {
      // Construct signatures are skipped, and one fitting plain call signature is enough.
      if (!signature.hasNew() && isFunctionAssignable(signature.getFunctionType(), processingContext)) return true;
    }
    return false;
  }

  private boolean isFunctionAssignable(@NotNull JSFunctionType other, @NotNull ProcessingContext processingContext) {
    List<JSParameterTypeDecorator> otherParameters = other.getParameters();
    // Counts the arguments the other function requires, so (a, b, c?) requires 2 and can't fit a
    // one-parameter TypeScript function here unless that function's last parameter is rest;
    // outside TypeScript arity isn't checked.
    int required = 0;
    for (JSParameterTypeDecorator parameter : otherParameters) {
      if (!parameter.isOptional() && !parameter.isRest()) required++;
    }
    boolean thisHasRest = !myParameters.isEmpty() && myParameters.get(myParameters.size() - 1).isRest();
    if (required > myParameters.size() && !thisHasRest && isTypeScript()) return false;
    // Only positions both sides have are compared, so extra parameters on either side go
    // unchecked.
    int count = Math.min(myParameters.size(), otherParameters.size());
    for (int i = 0; i < count; i++) {
      JSType type = getParameterType(myParameters.get(i), otherParameters.get(i));
      JSType otherType = getParameterType(otherParameters.get(i), myParameters.get(i));
      // A position is skipped when either side has no type there.
      if (type == null || otherType == null) continue;
      // Either direction suffices, so the check fails only when neither parameter type accepts the
      // other.
      if (!otherType.isDirectlyAssignableType(type, processingContext) && !type.isDirectlyAssignableType(otherType, processingContext)) {
        return false;
      }
    }
    JSType otherReturn = other.getReturnType();
    // A missing return type on either side, or a void return here, accepts any return.
    if (myReturnType == null || otherReturn == null || myReturnType instanceof JSVoidType) return true;
    // Otherwise this return type must accept the other's.
    return myReturnType.isDirectlyAssignableType(otherReturn, processingContext);
  }

  /**
   * A rest parameter facing a plain one is compared by its element type.
   */
  private static @Nullable JSType getParameterType(@NotNull JSParameterTypeDecorator parameter, @NotNull JSParameterTypeDecorator facing) {
    // A rest ...args: number[] facing a plain x: number compares number with number, while two
    // rest parameters compare their full types.
    return parameter.isRest() && !facing.isRest() ? JSTypeUtils.getIndexableComponentType(parameter.getSimpleType()) : parameter.getSimpleType();
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    // The function's own call signature comes first, created without new.
    members.add(new CallSignatureImpl(false, this));
    JSRecordType functionMembers = com.intellij.lang.javascript.ecmascript6.TypeScriptUtil.getFunctionTypeMembers(getSourceElement());
    // Function-object members are added only when some are found for the source element.
    if (functionMembers != null) members.addAll(functionMembers.getTypeMembers());
    return new JSRecordTypeImpl(getSource(), members);
  }
}
