/*
 * Represents a literal key type, meaning a property name, together with the PSI elements that
 * declare that property and whether the property is optional. Instances come from the
 * createKeyType factories, which merge one name's declarations across several record types, or
 * from the constructor that takes a single property signature. Deserialization restores only the
 * literal and the optional flag, so the source elements come back empty. resolveKey turns the
 * stored source elements into resolve results, and equality and hashing compare the sources and
 * the optional flag on top of the base literal comparison.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptMergedTypeImplicitElementImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeKeyTypeImpl extends JSLiteralKeyTypeBaseImpl {
  private final @NotNull Collection<PsiElement> myKeySourceElements;
  private final boolean myOptional;

  public static @NotNull JSTypeKeyTypeImpl createKeyType(@NotNull String literal,
                                                         @NotNull List<JSRecordType> ownerTypes,
                                                         @NotNull JSTypeSource source) {
    // A set, so that a declaring element reached through several owner types is recorded once.
    final Set<PsiElement> sources = new HashSet<>();

    // The flag starts true only when there are owner types, so an empty list gives a non-optional
    // key. Each owner that declares the literal ANDs in its own flag, and owners without it are
    // skipped. For example, owners {x?} and {x} give false, while owners that all lack x leave it
    // true.
    boolean optional = !ownerTypes.isEmpty();
    for (JSRecordType ownerType : ownerTypes) {
      final JSRecordType.PropertySignature propertySignature = ownerType.findPropertySignature(literal);
      if (propertySignature == null) continue;

      final JSRecordType.MemberSource memberSource = propertySignature.getMemberSource();
      sources.addAll(memberSource.getAllSourceElements());
      optional &= propertySignature.isOptional();
    }

    return createKeyType(literal, sources, optional, source);
  }

  public static @NotNull JSTypeKeyTypeImpl createKeyType(@NotNull String literal,
                                                         @NotNull Collection<PsiElement> sources,
                                                         boolean optional,
                                                         @NotNull JSTypeSource source) {

    // With exactly one declaring element that is a TypeScript property signature, its own key type
    // is reused if it matches both literal and optional flag. In that case the passed type source
    // is not applied.
    if (sources.size() == 1) {
      PsiElement first = ContainerUtil.getFirstItem(sources);
      if (first instanceof TypeScriptPropertySignature) {
        JSType type = ((TypeScriptPropertySignature)first).getKeyType();
        if (type instanceof JSTypeKeyTypeImpl
            && ((JSTypeKeyTypeImpl)type).isOptional() == optional
            && literal.equals(((JSTypeKeyTypeImpl)type).getLiteral())) {
          return (JSTypeKeyTypeImpl)type;
        }
      }

    }

    return new JSTypeKeyTypeImpl(literal, sources, optional, source);
  }

  /**
   * A null signature yields a key with no source elements that is not optional.
   */
  public JSTypeKeyTypeImpl(@NotNull String literal, @Nullable JSRecordType.PropertySignature propertySignature, @NotNull JSTypeSource source) {
    this(literal,
         propertySignature == null ? ContainerUtil.emptyList() : propertySignature.getMemberSource().getAllSourceElements(),
         propertySignature != null && propertySignature.isOptional(),
         source);
  }

  private JSTypeKeyTypeImpl(@NotNull String literal, @NotNull Collection<PsiElement> keySourceElements, boolean optional, @NotNull JSTypeSource source) {
    super(literal, source);
    myKeySourceElements = keySourceElements;
    myOptional = optional;
  }

  /**
   * The base constructor reads the literal first, then the optional flag follows, in the same
   * order serialize writes them. Source elements are not in the stream, so resolveKey on a
   * restored key returns an empty array.
   */
  public JSTypeKeyTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);

    myKeySourceElements = ContainerUtil.emptyList();
    myOptional = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);

    // Written after the base data, matching the read order of the stream constructor.
    JSTypeSerializer.writeBoolean(myOptional, outputStream);
  }

  @Override
  protected @NotNull JSLiteralKeyTypeBaseImpl createInstance(@NotNull String newLiteral, @NotNull JSTypeSource newSource) {
    // Carries the same source elements and optional flag over to the new literal and type source.
    return new JSTypeKeyTypeImpl(newLiteral, myKeySourceElements, myOptional, newSource);
  }

  @Override
  public @NotNull String getTypeParserPrefix() {
    return "#literalkey";
  }

  @Override
  public ResolveResult[] resolveKey() {
    // A single source resolves straight to that element. With several, each becomes a merged
    // implicit element named by the literal with member source kind TypeKey, so every declaration
    // is returned.
    if (myKeySourceElements.size() == 1) {
      return new ResolveResult[]{new JSResolveResult(ContainerUtil.getFirstItem(myKeySourceElements))};
    }
    else if (myKeySourceElements.isEmpty()) return ResolveResult.EMPTY_ARRAY;

    return myKeySourceElements.stream()
      .map(
        e-> new JSResolveResult(
          new TypeScriptMergedTypeImplicitElementImpl(
            getLiteral(), null, e, false, false, true, JSRecordType.MemberSourceKind.TypeKey
          )
        )
      ).toArray(ResolveResult[]::new);
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the same fields that isEquivalentToWithSameClass compares, so equivalent keys hash
    // alike.
    return Objects.hash(super.hashCodeImpl(), JSTypeHashCodeUtil.getHashCode(myKeySourceElements), myOptional);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    // Equivalence needs the base check plus equal source collections and equal optional flags.
    return super.isEquivalentToWithSameClass(type, context, allowResolve) &&
           myKeySourceElements.equals(((JSTypeKeyTypeImpl)type).myKeySourceElements) &&
           myOptional == ((JSTypeKeyTypeImpl)type).myOptional;
  }

  public boolean isOptional() {
    return myOptional;
  }

  public @NotNull Collection<PsiElement> getKeySourceElements() {
    return myKeySourceElements;
  }
}
