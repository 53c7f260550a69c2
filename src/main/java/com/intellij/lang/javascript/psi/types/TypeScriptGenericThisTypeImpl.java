/*
 * A TypeScript polymorphic this type, optionally bound to the owner type it stands for. The owner
 * drives most behavior: hashing, equivalence, assignability and record conversion all defer to it
 * when present. Without an owner, hashing falls back to the source hash and substitution yields
 * the any type. Copying rebuilds the instance only when a transform actually changes the owner.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.types.evaluable.JSThisType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptGenericThisTypeImpl extends JSTypeBaseImpl implements JSTypeWithIncompleteSubstitution {
  /**
   * The qualifier is ignored, so every qualifier gets the same shared id, the one getGenericId
   * also returns.
   */
  @NotNull
  public static JSTypeGenericId createThisTypeGenericId(@NotNull JSType qualifierType) {
    return THIS_TYPE_GENERIC_ID;
  }
  public static final JSTypeSubstitutor.StringGenericId THIS_TYPE_GENERIC_ID = new JSTypeSubstitutor.StringGenericId("this");
  @Nullable private final JSType myOwnerType;

  public TypeScriptGenericThisTypeImpl(@NotNull JSTypeSource source, @Nullable JSType ownerType) {
    super(source);
    myOwnerType = ownerType;
  }

  /**
   * The stream is not read here; a type built this way always has a null owner.
   */
  TypeScriptGenericThisTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myOwnerType = null;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
  }

  @Override
  @NotNull
  protected JSType copyTypeHierarchy(@NotNull Function<? super JSType,? extends JSType> childTransform, @NotNull JSTypeSource newSource) {
    // The reference comparison lets an unchanged owner return this instead of allocating; a null
    // owner is passed through the safe transform as is.
    final JSType newType = JSTypeUtils.transformTypeHierarchySafe(myOwnerType, childTransform);
    return myOwnerType == newType
           ? this
           : new TypeScriptGenericThisTypeImpl(newSource, newType);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("this");
  }

  @Override
  protected int hashCodeImpl() {
    // Equal owners give equal hashes; ownerless instances hash by their source instead.
    return myOwnerType == null ? getSourceHashCode() : myOwnerType.hashCode();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Any other generic this type is accepted before the owner is consulted.
    if (elementType instanceof TypeScriptGenericThisTypeImpl) return true;
    final JSType substitute = myOwnerType;
    if (substitute != null) {
      return substitute.isDirectlyAssignableType(elementType, processingContext);
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    // The cast relies on the caller passing an instance of this same class. Two null owners match
    // through the reference check; exactly one null does not.
    final JSType t = ((TypeScriptGenericThisTypeImpl)type).myOwnerType;
    if (myOwnerType == t) return true;
    if (myOwnerType != null && t != null) return myOwnerType.isEquivalentTo(t, processingContext, allowResolve);
    return false;
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // A JavaScript source turns the copy into a plain JSThisType, which drops the owner.
    return source.isJavaScript() ? new JSThisType(source) : new TypeScriptGenericThisTypeImpl(source, myOwnerType);
  }

  public JSTypeSubstitutor.StringGenericId getGenericId() {
    return THIS_TYPE_GENERIC_ID;
  }

  @Override
  @NotNull
  public JSType substituteCompletely() {
    if (myOwnerType != null) return myOwnerType;
    // With no owner known, full substitution falls back to the any type from the same source.
    return JSAnyType.get(this.getSource());
  }

  @Override
  @NotNull
  protected JSRecordType asRecordTypeNoCache() {
    // The record form is taken from the substituted type, so it is the owner's record or the any
    // type's.
    return substituteCompletely().asRecordType();
  }

  @Nullable
  public JSType getOwnerType() {
    return myOwnerType;
  }
}
