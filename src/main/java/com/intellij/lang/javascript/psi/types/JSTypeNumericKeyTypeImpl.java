/*
 * A numeric literal type that also carries a separate name string, which getValueAsString reports
 * in place of the base class's string form. The name is serialized after the base numeric data, so
 * the stream constructor reads it back last.
 */
package com.intellij.lang.javascript.psi.types;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeNumericKeyTypeImpl extends JSNumberLiteralTypeImpl {
  private final @NotNull String myName;

  public JSTypeNumericKeyTypeImpl(@NotNull String name,
                                  double value,
                                  boolean canWidenToParentType,
                                  @NotNull JSTypeSource source,
                                  @Nullable String valueAsString) {
    super(value, canWidenToParentType, source, valueAsString);
    myName = name;
  }

  public JSTypeNumericKeyTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
    myName = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myName, outputStream);
  }

  @Override
  public @NotNull String getValueAsString() {
    // Returns the stored name no matter what value or valueAsString were given.
    return myName;
  }
}
