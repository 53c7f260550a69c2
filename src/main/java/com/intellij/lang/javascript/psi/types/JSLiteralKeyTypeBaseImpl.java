package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

/**
 * A string literal type used as a property key, which remembers where the key comes from.
 */
public abstract class JSLiteralKeyTypeBaseImpl extends JSStringLiteralTypeImpl implements JSLiteralKeyType {
  protected JSLiteralKeyTypeBaseImpl(@NotNull String literal, @NotNull JSTypeSource source) {
    super(literal, false, source);
  }

  protected JSLiteralKeyTypeBaseImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  /**
   * Must return an instance of the subclass, so copies keep their class and what it remembers.
   */
  protected abstract @NotNull JSLiteralKeyTypeBaseImpl createInstance(@NotNull String newLiteral, @NotNull JSTypeSource newSource);

  /**
   * The prefix the key is written with in type texts that the type parser reads back.
   */
  public abstract @NotNull String getTypeParserPrefix();

  @Override
  protected @NotNull JSLiteralKeyTypeBaseImpl copyWithNewSource(@NotNull JSTypeSource source) {
    // A copy keeps the literal and takes only the new source.
    return createInstance(getLiteral(), source);
  }

  @Override
  public @NotNull JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    // The flag is ignored and the same instance is returned, so a key type keeps its literal form.
    return this;
  }

  /**
   * Only the literal is compared here; subclasses compare what they remember of the key.
   */
  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, com.intellij.util.ProcessingContext processingContext, boolean allowResolve) {
    // Literals are compared by exact text. Source and resolved declarations play no part here.
    return getLiteral().equals(((JSLiteralKeyTypeBaseImpl)type).getLiteral());
  }
}
