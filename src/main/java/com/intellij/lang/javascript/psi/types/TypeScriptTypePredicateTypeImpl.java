/*
 * Models a TypeScript type predicate such as `x is string` or `asserts x is string` as a JS type,
 * holding an optional guard type, the narrowed parameter's name and index, and an assertion flag.
 * Instances are written to and read back from a character stream in one fixed field order,
 * rendered as text, compared by equivalence and assignability, and rebuilt when their guard type
 * is transformed. Where a plain type is wanted (presentable text, qualified name, complete
 * substitution), an assertion stands for `void` and any other predicate for boolean.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypePredicateTypeImpl extends JSTypeBaseImpl implements JSNamespace, JSTypeWithIncompleteSubstitution {
  private final int myParameterIndex;
  private final boolean myIsAssertion;
  private final @Nullable JSType myType;
  private final @Nullable String myParameterName;

  public TypeScriptTypePredicateTypeImpl(@Nullable JSType type,
                                         @NotNull JSTypeSource source,
                                         @Nullable String parameterName,
                                         int parameterIndex,
                                         boolean isAssertion) {
    super(source);
    myType = type;
    myParameterName = parameterName;
    myParameterIndex = parameterIndex;
    myIsAssertion = isAssertion;
  }

  /**
   * Reads the fields in exactly the order serialize writes them: nullable guard type, a
   * name-presence flag and then the name, the index, and the assertion flag. Changing one side
   * alone breaks reading of stored types.
   */
  public TypeScriptTypePredicateTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    boolean hasParameterName = JSTypeSerializer.readBoolean(inputStream);
    myParameterName = hasParameterName ? JSTypeSerializer.readString(inputStream) : null;
    myParameterIndex = JSTypeSerializer.readInt(inputStream);
    myIsAssertion = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myType, outputStream);
    // The name is written only after a presence flag, so a null name is read back as null.
    boolean hasParameterName = myParameterName != null;
    JSTypeSerializer.writeBoolean(hasParameterName, outputStream);
    if (hasParameterName) {
      JSTypeSerializer.writeString(myParameterName, outputStream);
    }
    JSTypeSerializer.writeInt(myParameterIndex, outputStream);
    JSTypeSerializer.writeBoolean(myIsAssertion, outputStream);
  }

  public @Nullable JSType getGuardType() {
    return myType;
  }

  public @Nullable String getParameterName() {
    return myParameterName;
  }

  /**
   * True only for the literal name "this", as in `this is Foo`; a null name gives false.
   */
  public boolean isThisParameter() {
    return "this".equals(myParameterName);
  }

  public boolean isAssertion() {
    return myIsAssertion;
  }

  public int getParameterIndex() {
    return myParameterIndex;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Presentable text shows only the type the predicate stands for (`void` for an assertion,
    // `boolean` otherwise). Other formats print the whole predicate, e.g. `asserts x is string`.
    if (format == TypeTextFormat.PRESENTABLE) {
      builder.append(myIsAssertion ? "void" : "boolean");
      return;
    }
    if (myIsAssertion) {
      builder.append("asserts ");
    }
    // With no recorded name, the text reads `param is Foo`.
    String paramName = myParameterName == null ? "param" : myParameterName;
    builder.append(paramName);
    // With no guard type, as in `asserts x`, only the optional `asserts ` prefix and the name are
    // printed.
    if (myType != null) {
      builder.append(" is ");
      myType.buildTypeText(format, builder);
    }
  }

  @Override
  protected int hashCodeImpl() {
    // The parameter name is left out of the hash, just as the assignability and equivalence checks
    // below ignore it. Predicates that differ only by name therefore hash alike.
    return Objects.hash(myType, myParameterIndex, myIsAssertion);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType lType, @NotNull ProcessingContext context) {
    if (lType instanceof TypeScriptTypePredicateTypeImpl && isDirectlyAssignableTypeForPredicate((TypeScriptTypePredicateTypeImpl)lType, context)) {
      return true;
    }
    // A predicate is accepted where a boolean is expected when either side comes from JavaScript
    // or either side is not strict. Only when both are strict TypeScript does the check fall
    // through to the base rules.
    if (lType instanceof JSBooleanType) {
      if (isJavaScript() || lType.isJavaScript()) return true;
      if (!isSourceStrict() || !lType.isSourceStrict()) {
        return true;
      }
    }

    return super.isDirectlyAssignableTypeImpl(lType, context);
  }

  /**
   * Requires equal assertion flags and equal parameter indexes. When both guards exist, it calls
   * isDirectlyAssignableType on this predicate's guard with lType's guard as the argument.
   */
  private boolean isDirectlyAssignableTypeForPredicate(@NotNull TypeScriptTypePredicateTypeImpl lType,
                                                       @Nullable ProcessingContext context) {
    if (lType.myIsAssertion != this.myIsAssertion) return false;
    JSType rType = lType.getGuardType();
    JSType lGuardType = this.getGuardType();
    if (lType.getParameterIndex() == this.getParameterIndex()) {
      if (rType != null && lGuardType != null) {
        return lGuardType.isDirectlyAssignableType(rType, context);
      }
      else {
        // When at least one guard is null, this reference comparison is true only when both are
        // null. For example, `asserts x` against `asserts x is Foo` gives false.
        return rType == lGuardType;
      }
    }
    return false;
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType rType, @Nullable ProcessingContext context, boolean assumeEquality) {
    //here rType is TypeScriptTypePredicateTypeImpl
    TypeScriptTypePredicateTypeImpl rightTs = (TypeScriptTypePredicateTypeImpl)rType;
    // Same structure as the assignability check, but the guards are compared by equivalence;
    // parameter names are not compared.
    if (rightTs.myIsAssertion != this.myIsAssertion) return false;
    JSType lType = this.getGuardType();
    JSType rGuardType = rightTs.getGuardType();
    if (rightTs.getParameterIndex() == this.getParameterIndex()) {
      if (lType != null && rGuardType != null) {
        return lType.isEquivalentTo(rGuardType, context, assumeEquality);
      }
      else {
        return lType == rGuardType;
      }
    }
    return false;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    if (myType != null) {
      myType.accept(visitor);
    }
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> transform, @NotNull JSTypeSource newSource) {
    JSType oldGuard = getGuardType();
    JSType newGuardType = JSTypeUtils.transformTypeHierarchySafe(oldGuard, transform);
    // If the transform leaves the guard as the same instance, this object is returned as is rather
    // than a copy.
    if (oldGuard == newGuardType) {
      return this;
    }
    return new TypeScriptTypePredicateTypeImpl(newGuardType, newSource, getParameterName(), getParameterIndex(), isAssertion());
  }

  public @NotNull JSType asSimpleType() {
    return myIsAssertion ? JSNamedTypeFactory.createVoidType(getSource()) :
           JSNamedTypeFactory.createBooleanPrimitiveType(getSource());
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource newSource) {
    return new TypeScriptTypePredicateTypeImpl(getGuardType(), newSource, getParameterName(), getParameterIndex(), isAssertion());
  }

  @Override
  public @Nullable JSQualifiedName getQualifiedName() {
    // Mirrors asSimpleType: `void` for assertions, `Boolean` otherwise, so hasQualifiedName can
    // always answer true.
    return JSQualifiedNameImpl.create(myIsAssertion ? "void" : "Boolean", null);
  }

  @Override
  public boolean hasQualifiedName() {
    return true;
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    return asSimpleType();
  }
}
