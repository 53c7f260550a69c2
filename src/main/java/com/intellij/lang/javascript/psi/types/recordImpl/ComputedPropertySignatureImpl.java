/*
 * Represents a record property whose name is written as a computed expression, keeping the
 * expression text (nameRef) and resolving the actual name lazily. Name, validity and key type are
 * recomputed on each call: TypeScriptLiteralKeyUtil gives the type of nameRef in the context of
 * the member source's single PSI element, and that type is turned into a name. Type copying,
 * equivalence, hashing and text output work on the stored nameRef, type, flags and source instead.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.ecmascript6.TypeScriptLiteralKeyUtil;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeKeyTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeNumericKeyTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeMemberParser;
import com.intellij.openapi.util.text.Strings;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComputedPropertySignatureImpl implements JSRecordType.PropertySignature, JSRecordType.ComputedMember {
  /**
   * Sentinel returned when no name can be derived; hasValidName detects it by reference identity.
   */
  private static final String INVALID_NAME = "[unknown]";
  private final @NotNull String nameRef;
  private final @Nullable JSType type;
  private final boolean optional;
  private final boolean isReadonly;
  private final @NotNull JSRecordType.MemberSource mySource;

  public ComputedPropertySignatureImpl(@NotNull String propertyNameRef, @Nullable JSType type, boolean optional, boolean isReadonly,
                                       @NotNull JSRecordType.MemberSource source) {
    nameRef = propertyNameRef;
    this.type = type;
    this.optional = optional;
    this.isReadonly = isReadonly;
    mySource = source;
  }

  /**
   * Not cached; each call resolves the name again through computeValue.
   */
  @Override
  public @NotNull String getMemberName() {
    return computeValue(mySource.getSingleElement());
  }

  @Override
  public boolean isConst() {
    return isReadonly;
  }

  /**
   * Because the check is by identity, it is false only when computeValue fell back to the
   * INVALID_NAME constant itself: a missing or invalid source element, no type for the name, or no
   * name from that type.
   */
  @Override
  public boolean hasValidName() {
    return !Strings.areSameInstance(getMemberName(), INVALID_NAME);
  }

  private @NotNull String computeValue(@Nullable PsiElement context) {
    JSType type = computeTypeForComputedName(context);
    if (type == null) {
      return INVALID_NAME;
    }
    return ObjectUtils.coalesce(TypeScriptTypeMemberParser.getComputedPropNameFromType(type), INVALID_NAME);
  }

  @Override
  public @Nullable JSType getTypeForComputedName() {
    return computeTypeForComputedName(mySource.getSingleElement());
  }

  /**
   * A null or invalidated PSI element yields null, which computeValue maps to INVALID_NAME.
   */
  private @Nullable JSType computeTypeForComputedName(@Nullable PsiElement context) {
    if (context == null || !context.isValid()) {
      return null;
    }

    return TypeScriptLiteralKeyUtil.getTypeForComputedName(context, nameRef);
  }

  @Override
  public @Nullable JSType getJSType() {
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
    return "ComputedPropertySignatureImpl@" + nameRef;
  }

  /**
   * Transforms both the value type and the member source. When neither changes by identity, the
   * same instance is returned; otherwise the copy keeps nameRef and the optional and readonly
   * flags.
   */
  @Override
  public @NotNull JSRecordType.PropertySignature copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform) {
    JSType oldType = getJSType();
    JSType type = JSTypeUtils.transformTypeHierarchySafe(oldType, childTransform);

    JSRecordType.MemberSource oldMemberSource = getMemberSource();
    JSRecordType.MemberSource memberSource = JSRecordTypeImpl.getUpdatedTypeMemberSource(oldMemberSource, childTransform);
    if (oldType == type && oldMemberSource == memberSource) {
      return this;
    }
    return new ComputedPropertySignatureImpl(nameRef, type, isOptional(), isConst(), memberSource);
  }

  /**
   * Uses nameRef, the type's hash and the optional flag, each of which arePropertySignaturesEqual
   * also compares; readonly is in neither.
   */
  @Override
  public int getMemberHashCode() {
    return Objects.hash(getClass(), nameRef, JSTypeHashCodeUtil.getHashCodeSafe(getJSType()), isOptional());
  }

  /**
   * A name that resolves to a number literal produces a numeric key carrying the double value and
   * the literal's string form, so a computed name of type 1 gets value 1.0. Any other outcome,
   * including null, produces a plain key type named by getMemberName.
   */
  @Override
  public @NotNull JSType getKeyType() {
    JSType name = getTypeForComputedName();
    JSRecordType.MemberSource memberSource = getMemberSource();
    if (name instanceof JSNumberLiteralTypeImpl) {
      double value = ((JSNumberLiteralTypeImpl)name).getLiteral().doubleValue();
      JSTypeSource source = JSTypeSourceFactory.createTypeSource(memberSource.getSingleElement(), true);
      return new JSTypeNumericKeyTypeImpl(getMemberName(), value, false, source, ((JSNumberLiteralTypeImpl)name).getValueAsString());
    }
    return new JSTypeKeyTypeImpl(getMemberName(), this, JSTypeSourceFactory.createTypeSource(memberSource.getSingleElement(), true));
  }

  @Override
  public boolean isEquivalentTo(@Nullable JSRecordType.TypeMember obj, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    return arePropertySignaturesEqual(this, obj, processingContext, allowResolve);
  }

  /**
   * Only another ComputedPropertySignatureImpl can match. The source elements must be equal (both
   * null counts as equal), then nameRef, the types (equivalent, or both null) and the optional
   * flag; readonly is not compared.
   */
  static boolean arePropertySignaturesEqual(@NotNull ComputedPropertySignatureImpl first, @Nullable JSRecordType.TypeMember memberObj,
                                            @Nullable ProcessingContext processingContext, boolean allowResolve) {
    if (memberObj == first) return true;
    if (memberObj instanceof ComputedPropertySignatureImpl) {
      ComputedPropertySignatureImpl other = (ComputedPropertySignatureImpl)memberObj;
      PsiElement firstSource = first.getMemberSource().getSingleElement();
      PsiElement otherSource = memberObj.getMemberSource().getSingleElement();
      if (!Objects.equals(firstSource, otherSource)) {
        return false;
      }
      JSType firstType = first.getJSType();
      JSType otherType = other.getJSType();
      return Objects.equals(first.nameRef, other.nameRef) &&
             (firstType != null ? firstType.isEquivalentTo(otherType, processingContext, allowResolve) : otherType == null) &&
             first.isOptional() == other.isOptional();
    }
    return false;
  }

  /**
   * PRESENTABLE output shows the resolved name; other formats show the bracketed expression, so a
   * nameRef of Symbol.iterator prints as [Symbol.iterator].
   */
  @Override
  public void appendMemberPresentation(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder,
                                       @NotNull String typeSeparator, char quote) {
    PropertySignatureCommonImpl.appendPresentation(this, format, builder, typeSeparator, quote,
                                                   format == JSType.TypeTextFormat.PRESENTABLE ? getMemberName() : "[" + nameRef + "]");
  }

  /**
   * Only the value type is visited; a null type means no children.
   */
  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    JSType type = getJSType();
    if (type != null) {
      type.accept(visitor);
    }
  }

  @Override
  public @NotNull String getNameRef() {
    return nameRef;
  }
}
