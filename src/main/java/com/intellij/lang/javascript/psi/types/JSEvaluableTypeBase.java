package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type evaluated from an element of the source file, which it finds again by its text range.
 */
public abstract class JSEvaluableTypeBase extends JSTypeBaseImpl implements JSEvaluableType, JSCodeBasedType {
  /**
   * A range is kept rather than the element, so the type can be serialized. The element is found
   * again in the file of the source.
   */
  protected final @NotNull Segment myRange;

  protected JSEvaluableTypeBase(@NotNull JSTypeSource source, @NotNull Segment range) {
    super(source);
    myRange = range;
  }

  protected JSEvaluableTypeBase(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myRange = JSTypeSerializer.readSegment(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeSegment(myRange, outputStream);
  }

  /**
   * The text range of the code the type is evaluated from.
   */
  public @NotNull Segment getSegment() {
    return myRange;
  }

  protected abstract String getPrefix();

  protected abstract String getPostfix();

  /**
   * Whether the element found at the range is the one the type is evaluated from.
   */
  protected abstract boolean isElementAcceptable(@NotNull PsiElement element);

  /**
   * The innermost acceptable element that covers the range exactly, in the file of the type's source.
   */
  protected @Nullable PsiElement findElementToProcess(@Nullable Segment range) {
    if (range == null) return null;
    PsiFile file = getSource().getScope();
    if (file == null) return null;
    // The search starts at the leaf at the start offset and climbs through its parents.
    PsiElement element = file.findElementAt(range.getStartOffset());
    TextRange textRange = TextRange.create(range.getStartOffset(), range.getEndOffset());
    while (element != null && !(element instanceof PsiFile)) {
      TextRange elementRange = element.getTextRange();
      // For range (10,20), leaf (10,12) climbs to parent (10,20); that parent is returned if
      // acceptable.
      if (elementRange.equals(textRange) && isElementAcceptable(element)) return element;
      // Parents only grow, so once one is longer than the range no exact match can follow. For
      // example, (8,25) ends the search with null.
      if (elementRange.getLength() > textRange.getLength()) return null;
      element = element.getParent();
    }
    return null;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Shows as prefix(start,end)postfix, for example "#ctypeof(10,20)".
    builder.append(getPrefix()).append("(").append(String.valueOf(myRange.getStartOffset())).append(",")
      .append(String.valueOf(myRange.getEndOffset())).append(")").append(getPostfix());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSEvaluableTypeBase other = (JSEvaluableTypeBase)type;
    // Same offsets in the same file are equivalent; the rest of the source is not compared.
    return myRange.getStartOffset() == other.myRange.getStartOffset() &&
           myRange.getEndOffset() == other.myRange.getEndOffset() &&
           Objects.equals(getSource().getScope(), other.getSource().getScope());
  }

  @Override
  protected int hashCodeImpl() {
    // Offsets alone, which equivalent types always share, so the hash agrees with equivalence.
    return Objects.hash(myRange.getStartOffset(), myRange.getEndOffset());
  }
}
