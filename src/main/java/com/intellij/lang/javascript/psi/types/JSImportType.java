/*
 * Models a JSDoc import type as a module name plus an optional exported name, built from strings
 * alone and never resolved here. Both strings are serialized in order, with a missing qualifier
 * written as an empty string and read back as null. Equivalence and hash compare the two strings
 * only. The type text rebuilds the import("module").Name syntax.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A JSDoc import type, {@code import("module").Name}: a name exported by a module.
 */
public final class JSImportType extends JSTypeBaseImpl {
  private final @NotNull String myModuleName;
  /**
   * Null when the import names only the module; a null and an empty qualifier serialize the same
   * way.
   */
  private final @Nullable String myQualifier;

  public JSImportType(@NotNull String moduleName, @Nullable String qualifier, @NotNull JSTypeSource source) {
    super(source);
    myModuleName = moduleName;
    myQualifier = qualifier;
  }

  public JSImportType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myModuleName = JSTypeSerializer.readString(inputStream);
    String qualifier = JSTypeSerializer.readString(inputStream);
    // Maps the empty string written for a missing qualifier back to null.
    myQualifier = qualifier.isEmpty() ? null : qualifier;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myModuleName, outputStream);
    JSTypeSerializer.writeString(myQualifier != null ? myQualifier : "", outputStream);
  }

  public @NotNull String getModuleName() {
    return myModuleName;
  }

  public @Nullable String getQualifier() {
    return myQualifier;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Module fs with qualifier Stats prints import("fs").Stats; without a qualifier the text ends
    // after the closing parenthesis.
    builder.append("import(\"").append(myModuleName).append("\")");
    if (myQualifier != null) builder.append(".").append(myQualifier);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSImportType(myModuleName, myQualifier, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSImportType other = (JSImportType)type;
    // Plain string equality; allowResolve and the context play no part.
    return myModuleName.equals(other.myModuleName) && Objects.equals(myQualifier, other.myQualifier);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myModuleName, myQualifier);
  }
}
