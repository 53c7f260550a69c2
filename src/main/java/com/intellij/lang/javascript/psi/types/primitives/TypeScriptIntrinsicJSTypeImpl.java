/*
 * Models the TypeScript 'intrinsic' type as a stateless value that keeps only its source. Every
 * instance is equivalent to every other, hashes by class alone and prints as "intrinsic".
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSUtilType;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptIntrinsicJSTypeImpl extends JSTypeBaseImpl implements JSUtilType {

  public TypeScriptIntrinsicJSTypeImpl(@NotNull JSTypeSource source) {
    super(source);
  }

  public TypeScriptIntrinsicJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator typeText) {
    super(source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("intrinsic");
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean strictMode) {
    return true;  // All intrinsic types are equivalent.
  }

  @Override
  @NotNull
  protected TypeScriptIntrinsicJSTypeImpl copyWithNewSource(@NotNull JSTypeSource newSource) {
    // Only the source differs between copies, since the type holds no other state.
    return new TypeScriptIntrinsicJSTypeImpl(newSource);
  }

  /**
   * There are no nested types to visit.
   */
  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor recursiveTypeVisitor) {

  }

  @Override
  protected int hashCodeImpl() {
    // Every instance gets the same hash, which matches equivalence always returning true.
    return getClass().hashCode();
  }
}
