/*
 * Holds one member-check outcome: a record-type member, which may be null, the JSElement it
 * concerns and a Kind saying whether it is incompatible, unimplemented or optional.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSRecordType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptMemberInfo {
  @Nullable private final JSRecordType.TypeMember myMember;
  @NotNull  private final JSElement myElement;
  @NotNull private final Kind myKind;

  public enum Kind { INCOMPATIBLE, UNIMPLEMENTED, OPTIONAL }

  public TypeScriptMemberInfo(@Nullable JSRecordType.TypeMember member, @NotNull JSElement element, @NotNull Kind kind) {
    myMember = member;
    myElement = element;
    myKind = kind;
  }

  @NotNull
  public static TypeScriptMemberInfo create(@Nullable JSRecordType.TypeMember member, @NotNull JSElement element) {
    // The two-argument factory defaults the kind to UNIMPLEMENTED.
    return new TypeScriptMemberInfo(member, element, Kind.UNIMPLEMENTED);
  }

  @NotNull
  public static TypeScriptMemberInfo create(@Nullable JSRecordType.TypeMember member, @NotNull JSElement element, @NotNull Kind kind) {
    return new TypeScriptMemberInfo(member, element, kind);
  }

  @Nullable
  public JSRecordType.TypeMember getMember() {
    return myMember;
  }

  @NotNull
  public JSElement getElement() {
    return myElement;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TypeScriptMemberInfo that = (TypeScriptMemberInfo)o;
    // Equality looks only at the element, so two infos for the same element but a different member
    // or kind are equal and a hash set keeps just the first; hashCode agrees by hashing the
    // element alone.
    return Objects.equals(myElement, that.myElement);
  }

  @NotNull
  public Kind getKind() {
    return myKind;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myElement);
  }
}
