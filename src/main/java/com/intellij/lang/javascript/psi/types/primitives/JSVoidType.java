/*
 * Represents the void type, with one boolean that marks an instance standing for TypeScript's
 * never. serialize writes the flag after the base output, and the stream constructor reads it
 * back, so the two must keep the same order. Every instance hashes to 0 and counts as equivalent
 * to any other instance of this class. The flag therefore does not separate types in equality, and
 * only isForTypeScriptNever exposes it.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.javascript.types.TSVoidType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSUtilType;
import com.intellij.lang.javascript.psi.types.structure.JSTypeReference;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSVoidType extends JSTypeBaseImpl implements JSUtilType, JSTypeReference, TSVoidType {

  private final boolean myIsForTypeScriptNever;

  @ApiStatus.Internal
  public JSVoidType(@NotNull JSTypeSource source) {
    this(source, false);
  }

  public JSVoidType(@NotNull JSTypeSource source, boolean isForTypeScriptNever) {
    super(source);
    myIsForTypeScriptNever = isForTypeScriptNever;
  }

  public JSVoidType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource);
    // Reads the boolean that serialize writes. This read must mirror that write exactly, or the
    // stream falls out of step.
    myIsForTypeScriptNever = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Appended after the base output so that the stream constructor can read it back.
    JSTypeSerializer.writeBoolean(myIsForTypeScriptNever, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("void");
  }

  @Override
  protected int hashCodeImpl() {
    // The hash is constant, matching isEquivalentToWithSameClass, which treats all instances as
    // equal regardless of the never flag.
    return 0;
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    return true;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
  }

  @Override
  protected @NotNull JSVoidType copyWithNewSource(@NotNull JSTypeSource source) {
    // Carries over the never flag so that a copy with a new source still reports the same
    // isForTypeScriptNever.
    return new JSVoidType(source, myIsForTypeScriptNever);
  }

  public boolean isForTypeScriptNever() {
    return myIsForTypeScriptNever;
  }

  @Override
  public boolean isPrimitive() {
    return true;
  }
}
