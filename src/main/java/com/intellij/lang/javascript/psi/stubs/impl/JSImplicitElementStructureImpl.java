/*
 * Packs an implicit element's enum and boolean settings into one int and keeps that int with the
 * name, namespace holder, type holder and user strings, so the element can be rebuilt later. Each
 * Flag fixes a shift and a bit width: type in bits 0-1, class-or-interface in bits 2-3, minor
 * importance in bit 4, lazy-typed implicit function in bit 5, and properties from bit 6 on.
 * writeFlag clears a flag's range and ORs in its encoded value, and readFlag shifts and masks that
 * value back out. toImplicitElement goes through toBuilder, then sets the provider and reads any
 * serialized type against it.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSIndexableImplicitElement;
import com.intellij.psi.PsiElement;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an implicit element keeps apart from its provider: name, namespace, type, user strings and
 * the flags packed into one int, so it can be stored and turned back into an element later.
 */
public class JSImplicitElementStructureImpl {
  /**
   * A value kept in some bits of the flags.
   */
  public abstract static class Flag<T> {
    private final int myShift;
    private final int myMask;

    Flag(int shift, int bits) {
      myShift = shift;
      // The mask has the low bits set, so two bits give 3 and an enum flag holds ordinals 0 to 3.
      myMask = (1 << bits) - 1;
    }

    abstract int encode(T value);

    abstract T decode(int bits);
  }

  private static <E extends Enum<E>> Flag<E> enumFlag(int shift, int bits, E[] values) {
    return new Flag<>(shift, bits) {
      @Override
      int encode(E value) {
        return value.ordinal();
      }

      @Override
      E decode(int bits) {
        return values[bits];
      }
    };
  }

  private static Flag<Boolean> booleanFlag(int shift) {
    return new Flag<>(shift, 1) {
      @Override
      int encode(Boolean value) {
        return value ? 1 : 0;
      }

      @Override
      Boolean decode(int bits) {
        return bits != 0;
      }
    };
  }

  public static final Flag<JSImplicitElement.Type> TYPE_FLAG = enumFlag(0, 2, JSImplicitElement.Type.values());
  public static final Flag<JSElementBase.ClassOrInterface> CLASS_OR_INTERFACE_FLAG = enumFlag(2, 2, JSElementBase.ClassOrInterface.values());
  public static final Flag<Boolean> MINOR_IMPORTANCE_FLAG = booleanFlag(4);
  public static final Flag<Boolean> IS_IMPLICIT_FUNCTION_WITH_LAZY_TYPE = booleanFlag(5);
  /**
   * Uses one bit per Property constant at its ordinal inside the field, so ordinals 0 and 2 encode
   * to 5 and are stored as 5 << 6 = 320.
   */
  public static final Flag<Set<JSImplicitElement.Property>> PROPERTIES_FLAG = new Flag<>(6, JSImplicitElement.Property.values().length) {
    @Override
    int encode(Set<JSImplicitElement.Property> value) {
      int bits = 0;
      for (JSImplicitElement.Property property : value) bits |= 1 << property.ordinal();
      return bits;
    }

    @Override
    Set<JSImplicitElement.Property> decode(int bits) {
      Set<JSImplicitElement.Property> result = EnumSet.noneOf(JSImplicitElement.Property.class);
      for (JSImplicitElement.Property property : JSImplicitElement.Property.values()) {
        if ((bits & 1 << property.ordinal()) != 0) result.add(property);
      }
      return result;
    }
  };

  public static <T> int writeFlag(int flags, @NotNull Flag<T> flag, T value) {
    // Example: flags 11 (0b1011) with a class-or-interface ordinal of 1 gives 11 & ~(3 << 2) = 3,
    // then (1 & 3) << 2 = 4, so the result is 7 and the other bits are unchanged.
    return flags & ~(flag.myMask << flag.myShift) | (flag.encode(value) & flag.myMask) << flag.myShift;
  }

  public static <T> T readFlag(int flags, @NotNull Flag<T> flag) {
    // Reading class-or-interface from 7 gives 7 >>> 2 = 1 and 1 & 3 = 1, which decodes to the
    // constant with ordinal 1.
    return flag.decode(flags >>> flag.myShift & flag.myMask);
  }

  protected final int myFlags;
  protected final @NotNull String myName;
  protected final @NotNull JSStubElementTypeHolder myNamespaceHolder;
  protected final @Nullable JSStubElementTypeHolder myTypeHolder;
  protected final @Nullable String myUserString;
  protected final @Nullable String myUserStringData;

  public JSImplicitElementStructureImpl(@NotNull JSImplicitElementImpl.Builder builder) {
    // A missing namespace becomes the EMPTY holder, so myNamespaceHolder is never null, while a
    // missing type gets a null holder from of.
    this(builder.myFlags, builder.myName,
         builder.myNamespace != null ? JSStubElementTypeHolder.of(builder.myNamespace) : JSStubElementTypeHolder.EMPTY,
         JSStubElementTypeHolder.of(builder.myJSType), builder.myUserString, builder.myUserStringData);
  }

  public JSImplicitElementStructureImpl(int flags, @NotNull String name, @NotNull JSStubElementTypeHolder namespace,
                                        @Nullable JSStubElementTypeHolder jsType, @Nullable String userString, @Nullable String userStringData) {
    myFlags = flags;
    myName = name;
    myNamespaceHolder = namespace;
    myTypeHolder = jsType;
    myUserString = userString;
    myUserStringData = userStringData;
  }

  public <T> T readFlag(@NotNull Flag<T> flag) {
    return readFlag(myFlags, flag);
  }

  public @NotNull String getName() {
    return myName;
  }

  /**
   * A builder that makes the same element again; types only kept serialized are left unset.
   */
  public @NotNull JSImplicitElementImpl.Builder toBuilder() {
    JSImplicitElementImpl.Builder builder = new JSImplicitElementImpl.Builder(myName, null).setFlags(myFlags);
    // Only a namespace held in memory is restored; a holder with no in-memory type, or with a type
    // that is not a namespace, leaves it null.
    builder.myNamespace = myNamespaceHolder.getType() instanceof JSNamespace namespace ? namespace : null;
    builder.myJSType = myTypeHolder != null ? myTypeHolder.getType() : null;
    builder.myUserString = myUserString;
    builder.myUserStringData = myUserStringData;
    return builder;
  }

  public @NotNull JSIndexableImplicitElement toImplicitElement(@Nullable PsiElement provider) {
    // The provider is set first because it becomes the source for reading a type that is kept only
    // serialized. Non-strict reading turns a broken serialized form into a null type instead of an
    // exception.
    JSImplicitElementImpl.Builder builder = toBuilder().setProvider(provider);
    if (builder.myJSType == null && myTypeHolder != null) {
      builder.myJSType = myTypeHolder.getTypeOrFromSerialized(provider, false, true);
    }
    return builder.toImplicitElement();
  }
}
