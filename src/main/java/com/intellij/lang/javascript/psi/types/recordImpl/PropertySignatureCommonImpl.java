/*
 * Supplies the shared behaviour of property signatures in record types. It derives the key type,
 * renders the member as text, and compares and hashes members. It widens optional types with
 * undefined and copies the member when a type transform changes its type or source. The static
 * helpers appendPresentation, arePropertySignaturesEqual and isFunctionMember take the signature
 * as a parameter, so other member types can reuse them. Copying chooses a function signature, a
 * delegating signature or a plain PropertySignatureImpl, depending on what kind of member this is
 * and on whether its source changed.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSRecordType.PropertySignature;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeKeyTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PropertySignatureCommonImpl extends JSRecordType.PropertySignature {
  @Override
  default @Nullable JSType getKeyType() {
    JSRecordType.MemberSource memberSource = getMemberSource();
    // The key type's source is built from the member's single source element, so every key type
    // returned below shares it.
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(memberSource.getSingleElement(), true);
    String name = getMemberName();
    // A numeric key whose name parses, such as "1", becomes a number literal type 1.0 that keeps
    // the original text "1"; a name that fails to parse falls through to the later cases.
    if (isNumericKey()) {
      Double doubleVal = JSStringUtil.parseDoubleSafely(name);
      if (doubleVal != null) {
        return new JSNumberLiteralTypeImpl(doubleVal, false, source, name);
      }
    }
    // For a computed name holding a numeric literal, the literal's value is used directly; a
    // non-number value or a non-literal expression logs an error and falls through to the
    // name-based key type.
    if (this instanceof JSComputedPropertyNameOwner esComputedOwner) {
      ES6ComputedName computedPropertyName = esComputedOwner.getComputedPropertyName();
      if (computedPropertyName != null && computedPropertyName.isExpressionNumericLiteral()) {
        JSExpression expr = computedPropertyName.getExpression();
        if (expr instanceof JSLiteralExpression) {
          Object expValue = ((JSLiteralExpression)expr).getValue();
          if (expValue instanceof Number) {
            return new JSNumberLiteralTypeImpl(((Number)expValue).doubleValue(), false, source, name);
          }
          else if (expValue != null) {
            Logger.getInstance(PropertySignatureCommonImpl.class).error("Expected: Number, found: " + expValue);
          }
        }
        else {
          Logger.getInstance(PropertySignatureCommonImpl.class).error("Expected: literal expression, found: " + expr);
        }
      }
    }
    // The fallback key type wraps the member name together with this signature.
    return new JSTypeKeyTypeImpl(name, this, source);
  }

  @Override
  @SuppressWarnings("StringConcatenationInFormat")
  default void appendMemberPresentation(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder, @NotNull String typeSeparator, char quote) {
    appendPresentation(this, format, builder, typeSeparator, quote, getMemberName());
  }

  static void appendPresentation(@NotNull JSRecordType.PropertySignature signature,
                                 @NotNull JSType.TypeTextFormat format,
                                 @NotNull final JSTypeTextBuilder builder,
                                 @NotNull final String typeSeparator,
                                 char quote, @NotNull String name) {
    // Parts are emitted in a fixed order: "readonly ", name, "?", then the type; a const optional
    // "x" of string type with ": " gives "readonly x?: string".
    if (signature.isConst()) {
      builder.append("readonly ");
    }

    // Private names are printed raw and followed by "~" and the depth, for example "x~1".
    if (signature.isPrivateName()) {
      builder.append(name);
      builder.append("~" + signature.getPrivateNameDepth());
    }
    else if (isNumericOrComputed(signature)) {
      builder.append(name);
    }
    else {
      builder.append(JSSymbolUtil.quoteIfSpecialPropertyName(name, false, quote));
    }
    if (signature.isOptional()) {
      builder.append("?");
    }

    JSType propertyType = signature.getJSType();
    if (propertyType != null) {
      // Function members hand off to the function type's own text builder, and typeSeparator is
      // not appended before it.
      if (isFunctionMember(signature, propertyType)) {
        ((JSFunctionTypeImpl)propertyType).buildTypeTextImpl(format, builder, false);
      }
      else {
        // Parentheses are added only for JavaScript types that JSTypeUtils reports as needing
        // wrapping for serialization.
        boolean appendBrackets = propertyType.isJavaScript() && JSTypeUtils.isNeedWrapTypeForSerialization(propertyType);

        builder.append(typeSeparator);
        if (appendBrackets) {
          builder.append("(");
        }
        propertyType.buildTypeText(format, builder);
        if (appendBrackets) {
          builder.append(")");
        }
      }
    }
  }

  private static boolean isNumericOrComputed(@NotNull PropertySignature signature) {
    // True for a numeric key, for a computed-name owner whose computed name is a numeric literal,
    // or for any ComputedMember.
    return signature.isNumericKey()
           || signature instanceof JSComputedPropertyNameOwner computedPropertyNameOwner
           && (computedPropertyNameOwner.getComputedPropertyName() != null
               && computedPropertyNameOwner.getComputedPropertyName().isExpressionNumericLiteral())
           || signature instanceof JSRecordType.ComputedMember;
  }

  @Override
  default void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    JSType type = getJSType();
    // A member without a type has no children to visit.
    if (type != null) {
      type.accept(visitor);
    }
  }

  static boolean isFunctionMember(@NotNull JSRecordType.TypeMember typeMember, @Nullable JSType propertyType) {
    // Both conditions must hold: the type is a JSFunctionTypeImpl, and the member is a
    // FunctionMember or its single source element is a JSFunction.
    return propertyType instanceof JSFunctionTypeImpl &&
           (typeMember instanceof JSRecordType.FunctionMember ||
            typeMember.getMemberSource().getSingleElement() instanceof JSFunction);
  }

  @Override
  default boolean isEquivalentTo(
    @Nullable JSRecordType.TypeMember other,
    @Nullable ProcessingContext context,
    boolean allowResolve
  ) {
    return arePropertySignaturesEqual(this, other, context, allowResolve);
  }

  /**
   * Equal when the name, the type equivalence (null-tolerant), the private-name flag and depth
   * and optionality all match. Const-ness and the source are not compared.
   */
  static boolean arePropertySignaturesEqual(@NotNull JSRecordType.PropertySignature first, @Nullable JSRecordType.TypeMember otherRaw, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    // Identity short-circuit; any member that is not a PropertySignature is never equal.
    if (otherRaw == first) {
      return true;
    }
    if (otherRaw instanceof JSRecordType.PropertySignature other) {
      // The name is checked first, which avoids the type-equivalence call when the names differ.
      if (!first.getMemberName().equals(other.getMemberName())) {
        return false;
      }
      JSType type = first.getJSType();
      JSType otherType = other.getJSType();
      return JSType.isEquivalentToSafe(type, otherType, processingContext, allowResolve)
             && first.isPrivateName() == other.isPrivateName()
             && first.getPrivateNameDepth() == other.getPrivateNameDepth()
             && first.isOptional() == other.isOptional();
    }
    return false;
  }

  @Override
  default int getMemberHashCode() {
    // Hashes the same fields that equality compares, plus the class, and leaves const-ness out
    // just as equality does; getHashCodeSafe accepts a null type.
    return Objects.hash(getClass(),
                        getMemberName(),
                        JSTypeHashCodeUtil.getHashCodeSafe(getJSType()),
                        isOptional(),
                        isPrivateName(),
                        getPrivateNameDepth());
  }

  @Override
  default @Nullable JSType getJSTypeWithOptionality() {
    JSType type = PropertySignature.super.getJSTypeWithOptionality();
    // Only optional members with a type are widened with undefined, using the type's own source;
    // otherwise the inherited result is returned unchanged.
    if (isOptional() && type != null) {
      return JSTypeGuardUtil.wrapWithUndefined(type, type.getSource());
    }
    return type;
  }

  @Override
  @SuppressWarnings({"ConstantConditions"})
  default @NotNull JSRecordType.PropertySignature copyTypeHierarchy(@NotNull Function<? super @Nullable JSType, ? extends @Nullable JSType> childTransform) {
    JSType oldType = getJSType();
    JSType type = JSTypeUtils.transformTypeHierarchySafe(oldType, childTransform);
    final JSRecordType.MemberSource oldMemberSource = getMemberSource();
    JSRecordType.MemberSource memberSource = JSRecordTypeImpl.getUpdatedTypeMemberSource(oldMemberSource, childTransform);
    // Reference comparisons: when both the type and the source come back as the same instances,
    // this object is returned.
    boolean sourcesAreSame = memberSource == oldMemberSource;
    if ((oldType != type) || !sourcesAreSame) {
      // A function member whose transformed type is still a function type stays a
      // FunctionSignatureImpl, keeping its name, privacy, const and optional flags.
      if (this instanceof JSRecordType.FunctionMember && type instanceof JSFunctionType) {
        return new FunctionSignatureImpl(
          getMemberName(), isPrivateName(), getPrivateNameDepth(), isConst(), type, isOptional(), memberSource
        );
      }
      return copyPropertySignatureWithTypeAndSource(type, sourcesAreSame, memberSource);
    }
    return this;
  }

  private @NotNull JSRecordType.PropertySignature copyPropertySignatureWithTypeAndSource(
    @Nullable JSType type,
    boolean sourcesAreSame,
    JSRecordType.@NotNull MemberSource memberSource) {
    // With an unchanged source, a PSI-backed signature is wrapped in a JSDelegatePropertySignature
    // that carries the new type, and an existing delegate is rewrapped around its parent signature
    // instead of nesting.
    if (this instanceof PsiElement && sourcesAreSame) {
      return new JSDelegatePropertySignature(this, type);
    }
    if (this instanceof JSDelegatePropertySignature && sourcesAreSame) {
      return new JSDelegatePropertySignature(((JSDelegatePropertySignature)this).getParentSignature(), type);
    }
    // The old key type is reused only when the source is unchanged; otherwise null is passed to
    // the new PropertySignatureImpl.
    JSType keyType = sourcesAreSame ? PropertySignatureCommonImpl.this.getKeyType() : null;
    return new PropertySignatureImpl(
      getMemberName(), isPrivateName(), getPrivateNameDepth(), isConst(), type, keyType, isOptional(), isNumericKey(), memberSource);
  }
}
