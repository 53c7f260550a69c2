package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;

import java.text.StringCharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type kept with an implicit element: the type itself while it is in memory, or its serialized
 * form, read back against the element that provides it.
 */
public final class JSStubElementTypeHolder {
  /**
   * Holds neither form, so reading it always gives null.
   */
  public static final JSStubElementTypeHolder EMPTY = new JSStubElementTypeHolder(null, null);

  private final @Nullable JSType myType;
  private final @Nullable String mySerialized;

  private JSStubElementTypeHolder(@Nullable JSType type, @Nullable String serialized) {
    myType = type;
    mySerialized = serialized;
  }

  /**
   * A null type gives a null holder, not EMPTY.
   */
  public static @Nullable JSStubElementTypeHolder of(@Nullable JSType type) {
    return type != null ? new JSStubElementTypeHolder(type, null) : null;
  }

  public static @NotNull JSStubElementTypeHolder fromSerialized(@NotNull String serialized) {
    return new JSStubElementTypeHolder(null, serialized);
  }

  public @Nullable JSType getType() {
    return myType;
  }

  /**
   * The type in memory, else the serialized one read with the provider as its source; a broken
   * serialized form gives null unless strict, then it throws.
   */
  public @Nullable JSType getTypeOrFromSerialized(@Nullable PsiElement provider, boolean strict, boolean isTypeAware) {
    // The in-memory type wins. Nothing is cached, so a serialized type is parsed again on every
    // call.
    if (myType != null || mySerialized == null) return myType;
    // The provider becomes the source of the type read, so the same string read against different
    // providers gives types with different sources.
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(provider, isTypeAware);
    try {
      return JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, new StringCharacterIterator(mySerialized));
    }
    catch (JSTypeSerializer.JSTypeDeserializationException e) {
      if (strict) throw e;
      return null;
    }
  }
}
