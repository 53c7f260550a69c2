/*
 * Serves as the base for evaluable types tied to a single PSI element, which subclasses read
 * through the element field or getElement. Equivalence and hash codes come from that element
 * rather than from the type source, so two such types built on the same element match even when
 * their sources differ.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for evaluable types bound to a PSI element.
 */
public abstract class JSTypeOfPsiElementBase<T extends PsiElement> extends JSEvaluableOnlyTypeBase implements JSEvaluableOnlyType {
  protected final @NotNull T myElement;

  protected JSTypeOfPsiElementBase(@NotNull T element) {
    // The type source is derived from the element itself.
    this(element, JSTypeSourceFactory.createTypeSource(element, true));
  }

  protected JSTypeOfPsiElementBase(@NotNull T element, @NotNull JSTypeSource source) {
    super(source);
    myElement = element;
  }

  public @NotNull T getElement() {
    return myElement;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(final @NotNull JSType type,
                                                final @Nullable ProcessingContext context,
                                                final boolean allowResolve) {
    // The cast relies on callers passing a type of this same class.
    return myElement.equals(((JSTypeOfPsiElementBase<?>)type).myElement);
  }

  @Override
  protected int hashCodeImpl() {
    return myElement.hashCode();
  }
}
