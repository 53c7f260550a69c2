package com.intellij.lang.javascript.psi.types;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * An element, such as a super class, together with the substitutor of the generic arguments it is used with and
 * whether it is reached through its static side (its constructor) rather than its instances.
 */
public final class JSElementWithSubstitutor<T extends PsiElement> {
  public final @NotNull T myElement;
  public final @NotNull JSTypeSubstitutor myTypeSubstitutor;
  /**
   * Part of equality and hashing, so one element reached from both its static and instance sides
   * gives two distinct keys.
   */
  private final boolean myStaticContext;

  public JSElementWithSubstitutor(@NotNull T element, @NotNull JSTypeSubstitutor typeSubstitutor, boolean staticContext) {
    myElement = element;
    myTypeSubstitutor = typeSubstitutor;
    myStaticContext = staticContext;
  }

  public JSElementWithSubstitutor(@NotNull T element, @NotNull JSTypeSubstitutor typeSubstitutor) {
    // Defaults to the instance side.
    this(element, typeSubstitutor, false);
  }

  public @NotNull T getElement() {
    return myElement;
  }

  public @NotNull JSTypeSubstitutor getTypeSubstitutor() {
    return myTypeSubstitutor;
  }

  public boolean isStaticContext() {
    return myStaticContext;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSElementWithSubstitutor<?>)) return false;
    JSElementWithSubstitutor<?> that = (JSElementWithSubstitutor<?>)o;
    // Equal only when the element, the substitutor and the side all match.
    return myStaticContext == that.myStaticContext && myElement.equals(that.myElement) && myTypeSubstitutor.equals(that.myTypeSubstitutor);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myElement, myTypeSubstitutor, myStaticContext);
  }

  @Override
  public String toString() {
    // An empty substitutor is left out of the text; the static side adds " (static)".
    return myElement + (myTypeSubstitutor.isEmpty() ? "" : " with " + myTypeSubstitutor) + (myStaticContext ? " (static)" : "");
  }
}
