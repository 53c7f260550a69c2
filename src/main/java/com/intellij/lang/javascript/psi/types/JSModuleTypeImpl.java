/*
 * Represents the type of a module object. The module file is carried by the type source, not by a
 * field; the type also holds a flag saying whether it came from require. Only the flag is
 * serialized. getModule reads the file back from the source element. Text building, equivalence
 * and hashing combine the flag with that file or with the source.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of a module object: what a file exports, as {@code import * as m} or {@code require} gives it.
 */
public final class JSModuleTypeImpl extends JSTypeBaseImpl {
  private final boolean myFromRequire;

  public JSModuleTypeImpl(@NotNull JSFile module, boolean fromRequire) {
    // The source is built from the file with strictness on, and getModule later finds the file
    // there.
    this(JSTypeSourceFactory.createTypeSource(module, true), fromRequire);
  }

  private JSModuleTypeImpl(@NotNull JSTypeSource source, boolean fromRequire) {
    super(source);
    myFromRequire = fromRequire;
  }

  public JSModuleTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads the single boolean that serialize writes, so the read and write formats must stay in
    // step.
    myFromRequire = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeBoolean(myFromRequire, outputStream);
  }

  /**
   * The module file.
   */
  public @Nullable PsiElement getModule() {
    // The module is whatever element the type source holds, so a type made from a file returns
    // that file.
    return getSourceElement();
  }

  public boolean isFromRequire() {
    return myFromRequire;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    PsiElement module = getModule();
    // Prints typeof import("name") with the file name, or with an empty name when the source
    // element is not a JSFile.
    builder.append("typeof import(\"").append(module instanceof JSFile ? ((JSFile)module).getName() : "").append("\")");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSModuleTypeImpl(source, myFromRequire);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Both the require flag and the module element must match, so the same file seen through
    // import and through require gives two types that are not equivalent.
    return myFromRequire == ((JSModuleTypeImpl)type).myFromRequire && Objects.equals(getModule(), ((JSModuleTypeImpl)type).getModule());
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the source hash together with the flag.
    return Objects.hash(getSourceHashCode(), myFromRequire);
  }
}
