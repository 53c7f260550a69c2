/*
 * Literal key that also carries the PSI elements it was tagged with. Resolving the key returns
 * those elements, and equivalence and hashing take them into account alongside the literal.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A key that refers to the declarations it is tagged with, such as the literal type or enum member it was written as.
 */
public final class JSTaggedLiteralKeyTypeImpl extends JSLiteralKeyTypeBaseImpl {
  private final @NotNull Collection<PsiElement> myReferencedElements;

  public JSTaggedLiteralKeyTypeImpl(@NotNull String literal, @NotNull Collection<? extends PsiElement> referencedElements,
                                    @NotNull JSTypeSource source) {
    super(literal, source);
    // Unmodifiable copy, so the caller's collection can change without affecting the key.
    myReferencedElements = List.copyOf(referencedElements);
  }

  public JSTaggedLiteralKeyTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    // Only the literal is read from the stream, so a key read this way has no elements and
    // resolves to nothing.
    myReferencedElements = List.of();
  }

  /**
   * A key tagged with the element, or null when there is no element.
   */
  public static @Nullable JSType tryCreate(@Nullable PsiElement context, @Nullable PsiElement taggedElement, @NotNull String literal) {
    if (taggedElement == null) return null;
    // Wraps the single element; the source comes from context.
    return new JSTaggedLiteralKeyTypeImpl(literal, List.of(taggedElement), JSTypeSourceFactory.createTypeSource(context, true));
  }

  public @NotNull Collection<PsiElement> getReferencedElements() {
    return myReferencedElements;
  }

  @Override
  protected @NotNull JSLiteralKeyTypeBaseImpl createInstance(@NotNull String newLiteral, @NotNull JSTypeSource newSource) {
    // Copies keep the referenced elements while the literal and source change.
    return new JSTaggedLiteralKeyTypeImpl(newLiteral, myReferencedElements, newSource);
  }

  @Override
  public @NotNull String getTypeParserPrefix() {
    return "#taggedkey";
  }

  @Override
  public ResolveResult[] resolveKey() {
    // Turns the tagged elements into resolve results.
    return JSResolveResult.toResolveResults(myReferencedElements);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    // The lists must be equal element by element and in the same order.
    return super.isEquivalentToWithSameClass(type, context, allowResolve) &&
           myReferencedElements.equals(((JSTaggedLiteralKeyTypeImpl)type).myReferencedElements);
  }

  @Override
  protected int hashCodeImpl() {
    // Only the list size enters the hash, which equal lists always share.
    return Objects.hash(super.hashCodeImpl(), myReferencedElements.size());
  }
}
