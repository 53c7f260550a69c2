/*
 * Wraps a JS type together with a substitutor for the generic parameters of its enclosing
 * declarations, and forwards most queries to the wrapped type. Namespace queries such as qualified
 * name, locality, declaration and type context go to the wrapped type when it is a JSNamespace,
 * and otherwise fall back to null, false or UNKNOWN. The outer substitutor takes effect only when
 * the wrapper is turned into a record type, where it is applied to the wrapped type's record form.
 * Equivalence and hashing use both the wrapped type and the substitutor, but the type text shows
 * the wrapped type alone.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.generic.JSTypeSubstitutorImpl;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Denotes an instance of some class with a set of generic parameter substitution (i.e. C&lt;String, Number&gt;),
 * where parameters substitutions apply to methods outer to this, i.e. of this class. {@code myOuterArguments}
 * is a substitutor of outer class.
 * <p>
 * For instance, given:
 * <pre><code>
 *   function Foo&lt;TFoo&gt;() {
 *     function Bar&lt;TBar&gt;() {
 *     }
 *   }
 * </code></pre>
 * <p>
 * {@code this[]} in {@code Foo&lt;String&gt;::Bar&lt;Number&gt;} would be of type {@code Bar&lt;Number&gt;} with
 * {@code myOuterArguments = Foo&lt;String&gt;}. Evaluating generic parameters of {@code TBar} of {@code this[]}
 * takes it's substitution from {@code this}, while evaluating parameters {@code TFoo} takes them from
 * {@code myOuterArguments}
 */
public final class JSTypeWithOuterGenerics extends JSTypeBaseImpl implements JSNamespace, JSWrapperType, JSCodeBasedType {
  /**
   * Never itself a JSTypeWithOuterGenerics, because the constructor unwraps any wrapper passed in,
   * so wrappers never nest.
   */
  private final @NotNull JSType myType;
  private final @NotNull JSTypeSubstitutor myOuterArguments;

  public JSTypeWithOuterGenerics(@NotNull JSType type, @NotNull JSTypeSubstitutor outer) {
    // The source is read from the argument before any unwrapping, so wrapping a wrapper keeps that
    // wrapper's source.
    this(type, outer, type.getSource());
  }

  public JSTypeWithOuterGenerics(@NotNull JSType type, @NotNull JSTypeSubstitutor outer, @NotNull JSTypeSource source) {
    super(source);
    // Nested wrappers are flattened: the given outer substitutor is combined with the inner
    // wrapper's, and the inner wrapped type is kept.
    if (type instanceof JSTypeWithOuterGenerics) {
      outer = JSTypeSubstitutorImpl.combine(outer, ((JSTypeWithOuterGenerics)type).myOuterArguments);
      type = ((JSTypeWithOuterGenerics)type).getOriginalType();
    }

    myType = type;
    myOuterArguments = outer;
  }

  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  public @Nullable JSQualifiedName getQualifiedName() {
    JSType type = getType();

    return type instanceof JSNamespace ? ((JSNamespace)type).getQualifiedName() : null;
  }

  @Override
  public boolean hasQualifiedName() {
    JSType type = getType();

    return type instanceof JSNamespace && ((JSNamespace)type).hasQualifiedName();
  }

  @Override
  public boolean isLocal() {
    final JSNamespace namespace = getNamespace();

    return namespace != null && namespace.isLocal();
  }

  @Override
  public boolean isDeclaration() {
    final JSNamespace type = getNamespace();

    return type != null && type.isDeclaration();
  }

  @Override
  public @NotNull JSTypeContext getTypeContext() {
    final JSNamespace type = getNamespace();

    return type != null ? type.getTypeContext() : JSTypeContext.UNKNOWN;
  }

  @Override
  public @NotNull JSNamespace copyWithTypeContext(@NotNull JSTypeContext typeContext) {
    // When the wrapped type is not a namespace, the current context is UNKNOWN, so asking for
    // UNKNOWN returns this here.
    if (typeContext == getTypeContext()) {
      return this;
    }

    final JSNamespace type = getNamespace();

    // A wrapped type that is not a namespace has no context to change, so the wrapper is returned
    // as is.
    if (type == null) {
      return this;
    }

    return new JSTypeWithOuterGenerics(type.copyWithTypeContext(typeContext), myOuterArguments, getSource());
  }

  @Override
  public @NotNull JSType distributeType() {
    if (myType instanceof JSDistributedType) {
      final JSType distributeType = ((JSDistributedType)myType).distributeType();
      // The identity check avoids a new object when distribution changes nothing; a new wrapper
      // takes its source from the distributed type rather than from this wrapper.
      return myType == distributeType ? this : new JSTypeWithOuterGenerics(distributeType, myOuterArguments);
    }
    return this;
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super @NotNull JSType, ? extends @NotNull JSType> childTransform, @NotNull JSTypeSource newSource) {
    final JSType newType = childTransform.fun(myType);
    // The outer values are transformed as well as the wrapped type, so a transform such as
    // substitution also reaches the outer arguments.
    final JSTypeSubstitutorImpl oldOuterArgs = new JSTypeSubstitutorImpl(getOuterArguments());
    final JSTypeSubstitutor newOuterArgs =
      oldOuterArgs.transformValues(outerType -> JSTypeUtils.transformTypeHierarchySafe(outerType, childTransform));

    // This is a reference comparison, so the outer arguments count as unchanged only when
    // transformValues returns the very object it was called on.
    final boolean hasNewOuters = oldOuterArgs != newOuterArgs;
    if (!hasNewOuters && myType == newType) {
      return this;
    }

    return new JSTypeWithOuterGenerics(newType, newOuterArgs);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSTypeWithOuterGenerics(myType, myOuterArguments, source);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Only the wrapped type decides assignability; the outer arguments play no part.
    return myType.isDirectlyAssignableType(elementType, processingContext);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Two wrappers are equivalent only when their wrapped types are equivalent and their
    // substitutors are equal.
    return myType.isEquivalentTo(((JSTypeWithOuterGenerics)type).myType, context, allowResolve) &&
           myOuterArguments.equals(((JSTypeWithOuterGenerics)type).myOuterArguments);
  }

  @Override
  protected int hashCodeImpl() {
    final JSTypeSubstitutor outer = getOuterArguments();
    // Keys and values are hashed separately and then combined with the wrapped type, so equal
    // substitutors give equal hashes.
    final int outerKeys = JSTypeHashCodeUtil.getHashCode(outer.keys());
    final int outerValues = JSTypeHashCodeUtil.getHashCode(outer.types());

    return Objects.hash(outerValues, outerKeys, myType);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The outer arguments are left out of the text, so wrappers that differ only in outer
    // arguments print the same.
    myType.buildTypeText(format, builder);
  }


  @Override
  public @NotNull JSType getOriginalType() {
    return myType;
  }

  public static @Nullable JSTypeSubstitutor getGenericArguments(@NotNull JSNamespace namespace) {
    // Any other namespace, including a bare wrapped type, gives null rather than an empty
    // substitutor.
    if (namespace instanceof JSTypeWithOuterGenerics) {
      return ((JSTypeWithOuterGenerics)namespace).getOuterArguments();
    }

    return null;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }


  private @Nullable JSNamespace getNamespace() {
    return (myType instanceof JSNamespace) ? (JSNamespace)myType : null;
  }

  public @NotNull JSTypeSubstitutor getOuterArguments() {
    return myOuterArguments;
  }

  @Override
  protected boolean useCacheForRecordType() {
    return true;
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // The wrapped type's record form is instantiated with the outer arguments; if that result is
    // not a record type, the unsubstituted record is returned instead.
    JSRecordType type = myType.asRecordType();
    JSType instantiated = JSTypeUtils.applyGenericArguments(type, myOuterArguments);
    return (instantiated instanceof JSRecordType) ? (JSRecordType)instantiated : type;
  }
}
