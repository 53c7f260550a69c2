/*
 * The unknown type, held in two shared instances that differ only in whether their source is
 * TypeScript. copyWithNewSource picks one of these two instead of building a new object, and
 * serialize writes "T" for the TypeScript one. Every element type is assignable to it.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type {@code unknown}: every value fits it, and nothing is known of its members.
 */
public final class JSUnknownType extends JSTypeBaseImpl implements JSUtilType {
  /**
   * The constructor is private, so these two constants are the only instances.
   */
  public static final JSUnknownType JS_INSTANCE = new JSUnknownType(JSTypeSource.EMPTY);
  public static final JSUnknownType TS_INSTANCE = new JSUnknownType(JSTypeSource.EMPTY_TS);

  private JSUnknownType(@NotNull JSTypeSource source) {
    super(source);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(isTypeScript() ? "T" : "", outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("unknown");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Only the TypeScript flag of the new source is kept; every other detail of that source is
    // dropped.
    return source.isTypeScript() ? TS_INSTANCE : JS_INSTANCE;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Any two unknown types are equivalent, whatever their sources.
    return true;
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    return true;
  }

  @Override
  public @NotNull JSTypeContext getTypeContext() {
    return JSTypeContext.UNKNOWN;
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // The record view is not a record, so no members are known.
    return new JSNotARecordType(getSource());
  }
}
