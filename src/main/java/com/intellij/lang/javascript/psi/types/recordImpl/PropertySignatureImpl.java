/*
 * Holds one property of an object (record) type: its name, value type, optional setter type,
 * private-name flag and depth, readonly flag, numeric-key flag and the member source it came from.
 * Every constructor funnels into the ten-argument one, which assigns fields that never change
 * afterwards. The one exception is the key type, which is worked out on first request and then
 * cached. Readers get either the raw value type or, for optional members, that type widened with
 * undefined.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertySignatureImpl implements PropertySignatureCommonImpl {
  private final @NotNull String name;
  private final @Nullable JSType type;
  private final @Nullable JSType setterType;
  private final boolean optional;
  private final boolean privateName;
  private final int privateNameDepth;
  private final boolean isReadonly;
  /**
   * Supplied by the caller, or built from a single PSI element, or empty when a convenience
   * constructor has no element.
   */
  private final @NotNull JSRecordType.MemberSource mySource;
  private final boolean myIsNumericKey;
  /**
   * Lazily filled cache for getKeyType; volatile so a value computed on one thread is seen whole
   * by others.
   */
  private volatile JSType myKeyType;

  public PropertySignatureImpl(@NotNull String name,
                               @Nullable JSType type,
                               boolean optional,
                               boolean isReadonly,
                               @Nullable PsiElement singleSource) {
    // Converts the single PSI element, which may be null, into a MemberSource before delegating.
    this(name, type, optional, isReadonly, JSRecordMemberSourceFactory.createSource(singleSource));
  }

  public PropertySignatureImpl(@NotNull String name,
                               boolean privateName,
                               int privateNameDepth,
                               boolean isReadonly,
                               @Nullable JSType type,
                               boolean optional,
                               @Nullable PsiElement singleSource) {
    this(name, privateName, privateNameDepth, isReadonly, type, null, optional, false,
         JSRecordMemberSourceFactory.createSource(singleSource));
  }

  public PropertySignatureImpl(@NotNull String name,
                               @Nullable JSType type,
                               boolean optional,
                               boolean isReadonly,
                               final @NotNull JSRecordType.MemberSource source) {
    // Defaults shared by the shorter constructors: not a private name, depth -1, no key type, no
    // separate setter type and not a numeric key.
    this(name, false, -1, isReadonly, type, null, optional, false, source);
  }

  public PropertySignatureImpl(@NotNull String name,
                               boolean privateName,
                               int privateNameDepth,
                               boolean isReadonly,
                               @Nullable JSType type,
                               @Nullable JSType keyType,
                               boolean optional,
                               boolean isNumericKey,
                               @NotNull JSRecordType.MemberSource source) {
    this(name, privateName, privateNameDepth, isReadonly, type, keyType, null, optional, isNumericKey, source);
  }

  /**
   * Only constructor that assigns fields; a keyType given here pre-fills the cache, so the
   * inherited computation is never run for it.
   */
  public PropertySignatureImpl(@NotNull String name,
                        boolean privateName,
                        int privateNameDepth,
                        boolean isReadonly,
                        @Nullable JSType type,
                        @Nullable JSType keyType,
                        @Nullable JSType setterType,
                        boolean optional,
                        boolean isNumericKey,
                        @NotNull JSRecordType.MemberSource source) {
    this.name = name;
    this.privateName = privateName;
    this.privateNameDepth = privateNameDepth;
    this.type = type;
    this.setterType = setterType;
    this.optional = optional;
    this.isReadonly = isReadonly;
    mySource = source;
    myIsNumericKey = isNumericKey;
    myKeyType = keyType;
  }

  public PropertySignatureImpl(@NotNull String name, boolean privateName, int privateNameDepth, boolean isReadonly, @Nullable JSType type, boolean optional) {
    this(name, privateName, privateNameDepth, isReadonly, type, null, optional, false, JSRecordMemberSourceFactory.createEmptySource());
  }

  public PropertySignatureImpl(@NotNull String name, @Nullable JSType type, boolean optional, boolean isReadonly) {
    this(name, false, -1, isReadonly, type, null, optional, false, JSRecordMemberSourceFactory.createEmptySource());
  }

  @Override
  public @NotNull String getMemberName() {
    return name;
  }

  @Override
  public @Nullable JSType getJSType() {
    return type;
  }

  @Override
  public @Nullable JSType getSetterJSType() {
    // A null setterType means reads and writes share one type, so the value type is returned
    // instead, which may itself be null.
    return setterType != null ? setterType : type;
  }

  @Override
  public boolean isPrivateName() {
    return privateName;
  }

  @Override
  public int getPrivateNameDepth() {
    return privateNameDepth;
  }

  /**
   * Computes at most once per non-null result; if the inherited computation yields null, the next
   * call tries again. Two threads may both compute, and the later write wins.
   */
  @Override
  public @Nullable JSType getKeyType() {
    if (myKeyType == null) {
      myKeyType = getKeyTypeImpl();
    }
    return myKeyType;
  }

  private @Nullable JSType getKeyTypeImpl() {
    // Calls the interface's default getKeyType, which getKeyType overrides only to add caching.
    return PropertySignatureCommonImpl.super.getKeyType();
  }

  @Override
  public @Nullable JSType getJSTypeWithOptionality() {
    // Goes through getJSType rather than the field, so a subclass override of getJSType also
    // affects this result.
    JSType type = getJSType();
    if (isOptional() && type != null) {
      // Only optional members with a known type are widened; the wrapped type keeps the original
      // type's source. A null type stays null even when the member is optional.
      return JSTypeGuardUtil.wrapWithUndefined(type, type.getSource());
    }
    return type;
  }

  @Override
  public boolean isOptional() {
    return optional;
  }

  @Override
  public @NotNull JSRecordType.MemberSource getMemberSource() {
    return mySource;
  }

  @Override
  public String toString() {
    return "PropertySignatureImpl@" + name;
  }

  /**
   * Maps the readonly flag from the constructor onto the interface's const notion.
   */
  @Override
  public boolean isConst() {
    return isReadonly;
  }

  @Override
  public boolean isNumericKey() {
    return myIsNumericKey;
  }
}
