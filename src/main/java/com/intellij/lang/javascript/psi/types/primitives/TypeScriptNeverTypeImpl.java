package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents the 'never' type in TS as a PSI type.
 * <p>
 * DON'T USE IT FROM THIRD PARTY CODE.
 */
public final class TypeScriptNeverTypeImpl extends JSTypeBaseImpl implements TypeScriptNeverType {
  /**
   * DON'T USE THIS CONSTRUCTOR FROM THIRD PARTY CODE. For the reference, see {@link TypeScriptNeverTypeImpl}.
   */
  @ApiStatus.Internal
  public TypeScriptNeverTypeImpl(@NotNull JSTypeSource source) {
    // The type holds only its source, so all instances are interchangeable apart from it.
    super(source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("never");
  }

  @Override
  protected int hashCodeImpl() {
    // Class-based hash matches isEquivalentToWithSameClass always returning true.
    return getClass().hashCode();
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean strictMode) {
    return true;  // All 'never' types are equivalent
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource newSource) {
    return new TypeScriptNeverTypeImpl(newSource);
  }

  /**
   * No child types to visit.
   */
  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor recursiveTypeVisitor) { }

  @NotNull
  @Override
  protected JSRecordType asRecordTypeNoCache() {
    // Viewed as a record, never has no members, so an empty record type is returned.
    return emptyRecordType();
  }
}
