/*
 * A literal type identified only by the qualified name of one declaration. Equivalence, hashing
 * and serialization all use that name, and the iterator constructor reads back exactly what
 * serialize writes. Widening is turned off, and its primitive form is the symbol primitive type.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type {@code unique symbol} of one declaration, such as {@code Symbol.iterator}; it is told apart by the
 * qualified name of that declaration.
 */
public final class JSUniqueSymbolTypeImpl extends JSTypeBaseImpl implements JSLiteralType {
  private final @NotNull String myQualifiedName;

  public JSUniqueSymbolTypeImpl(@NotNull String qualifiedName, @NotNull JSTypeSource source) {
    super(source);
    myQualifiedName = qualifiedName;
  }

  public JSUniqueSymbolTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads the single string that serialize writes.
    myQualifiedName = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myQualifiedName, outputStream);
  }

  public @NotNull String getQualifiedName() {
    return myQualifiedName;
  }

  @Override
  public boolean allowWidening() {
    // Because widening is off, JSWidenType.createWidening returns this type unwrapped, and
    // copyWithAllowWidening returns this whatever the flag.
    return false;
  }

  @Override
  public @NotNull JSType copyWithAllowWidening(boolean allowWidening) {
    return this;
  }

  @Override
  public @NotNull JSType asPrimitiveType() {
    return JSNamedTypeFactory.createSymbolPrimitiveType(getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The presentable text is "unique symbol"; other formats give, for the name Symbol.iterator,
    // "typeof Symbol.iterator".
    builder.append(format == TypeTextFormat.PRESENTABLE ? "unique symbol" : "typeof " + myQualifiedName);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSUniqueSymbolTypeImpl(myQualifiedName, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Only the names are compared, so the same symbol from two sources is equivalent.
    return myQualifiedName.equals(((JSUniqueSymbolTypeImpl)type).myQualifiedName);
  }

  @Override
  protected int hashCodeImpl() {
    return myQualifiedName.hashCode();
  }
}
