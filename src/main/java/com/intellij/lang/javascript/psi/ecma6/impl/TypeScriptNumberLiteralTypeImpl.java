/*
 * Computes the type of a numeric literal written as a TypeScript type, such as 42 or 10n. The
 * literal text is tried first as a bigint and then as an ordinary number. Whichever parse succeeds
 * first gives a literal type that keeps the original text. If both fail, the type is any.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSNumberParser;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptLiteralType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNumberLiteralType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralTypeStub;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.tree.IElementType;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptNumberLiteralTypeImpl extends TypeScriptLiteralTypeBase implements TypeScriptNumberLiteralType {
  public TypeScriptNumberLiteralTypeImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptNumberLiteralTypeImpl(TypeScriptLiteralTypeStub<? extends TypeScriptLiteralType> stub, IElementType type) {
    super(stub, type);
  }

  @Override
  public @NotNull JSType calculateType() {
    String literal = this.getInnerText();
    if (literal != null) {
      // Bigint parsing runs first, so any text accepted by both parsers becomes a bigint literal
      // type.
      BigInteger bigInt = JSNumberParser.tryParseBigInt(literal);
      if (bigInt != null) {
        return new JSBigIntLiteralTypeImpl(bigInt, false, JSTypeSourceFactory.createTypeSource(this, true), literal);
      }
      Double parsedLiteral = JSNumberParser.tryParseNumericValue(literal, true);
      if (parsedLiteral != null) {
        return new JSNumberLiteralTypeImpl(parsedLiteral, false, JSTypeSourceFactory.createTypeSource(this, true), literal);
      }
    }
    // Also reached when the inner text is null, so a literal without readable text is typed as
    // any.
    return JSAnyType.get(this);
  }
}
