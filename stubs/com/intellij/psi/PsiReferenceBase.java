// Stand-in for the host platform: a reference over a range of one element's text.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private TextRange myRangeInElement;
  protected boolean mySoft;

  public PsiReferenceBase(@NotNull T element, @Nullable TextRange rangeInElement, boolean soft) {
    myElement = element;
    myRangeInElement = rangeInElement;
    mySoft = soft;
  }

  public PsiReferenceBase(@NotNull T element, @Nullable TextRange rangeInElement) {
    this(element, rangeInElement, false);
  }

  public PsiReferenceBase(@NotNull T element, boolean soft) {
    this(element, null, soft);
  }

  public PsiReferenceBase(@NotNull T element) {
    this(element, null, false);
  }

  @Override
  public @NotNull T getElement() {
    return myElement;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    TextRange range = myRangeInElement;
    if (range == null) {
      range = calculateDefaultRangeInElement();
      myRangeInElement = range;
    }
    return range;
  }

  public void setRangeInElement(@NotNull TextRange rangeInElement) {
    myRangeInElement = rangeInElement;
  }

  /**
   * Whole text here; the platform takes the default range from the element's manipulator, which
   * can leave out delimiters such as quotes.
   */
  protected @NotNull TextRange calculateDefaultRangeInElement() {
    return new TextRange(0, myElement.getTextLength());
  }

  public @NotNull String getValue() {
    return getRangeInElement().substring(myElement.getText());
  }

  @Override
  public @NotNull String getCanonicalText() {
    return getValue();
  }

  /**
   * Always throws here; the platform base class renames through the element's manipulator instead.
   */
  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    throw new IncorrectOperationException("Rename is not supported by " + getClass().getName());
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) {
    throw new IncorrectOperationException("Binding is not supported by " + getClass().getName());
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    PsiElement resolved = resolve();
    return resolved != null && element.getManager() != null && element.getManager().areElementsEquivalent(resolved, element);
  }

  @Override
  public boolean isSoft() {
    return mySoft;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myElement + ", " + getRangeInElement() + ")";
  }
}
