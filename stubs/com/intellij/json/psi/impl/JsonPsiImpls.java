// Stand-in for the host platform's JSON plug-in: the PSI classes of JSON nodes, over their syntax tree nodes.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.JsonElementTypes;
import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonLiteral;
import com.intellij.json.psi.JsonNumberLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class JsonPsiImpls {
  private JsonPsiImpls() {
  }

  public static @NotNull PsiElement create(@NotNull ASTNode node) {
    var type = node.getElementType();
    if (type == JsonElementTypes.OBJECT) return new ObjectImpl(node);
    if (type == JsonElementTypes.ARRAY) return new ArrayImpl(node);
    if (type == JsonElementTypes.PROPERTY) return new PropertyImpl(node);
    if (type == JsonElementTypes.STRING_LITERAL) return new StringLiteralImpl(node);
    if (type == JsonElementTypes.NUMBER_LITERAL) return new NumberLiteralImpl(node);
    if (type == JsonElementTypes.BOOLEAN_LITERAL) return new BooleanLiteralImpl(node);
    if (type == JsonElementTypes.NULL_LITERAL || type == JsonElementTypes.REFERENCE_EXPRESSION) return new LiteralImpl(node);
    // Unknown node types get a plain wrapper element in this stub, whereas the JSON plug-in's
    // generated element factory throws an AssertionError for them.
    return new ASTWrapperPsiElement(node);
  }

  private static <T extends PsiElement> List<T> children(PsiElement parent, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  static final class ObjectImpl extends ASTWrapperPsiElement implements JsonObject {
    ObjectImpl(ASTNode node) {
      super(node);
    }

    @Override
    public @NotNull List<JsonProperty> getPropertyList() {
      return children(this, JsonProperty.class);
    }

    @Override
    public @Nullable JsonProperty findProperty(@NotNull String name) {
      for (JsonProperty property : getPropertyList()) {
        if (property.getName().equals(name)) return property;
      }
      return null;
    }
  }

  static final class ArrayImpl extends ASTWrapperPsiElement implements JsonArray {
    ArrayImpl(ASTNode node) {
      super(node);
    }

    @Override
    public @NotNull List<JsonValue> getValueList() {
      return children(this, JsonValue.class);
    }
  }

  static final class PropertyImpl extends ASTWrapperPsiElement implements JsonProperty {
    PropertyImpl(ASTNode node) {
      super(node);
    }

    @Override
    public @NotNull JsonValue getNameElement() {
      return (JsonValue)getFirstChild();
    }

    @Override
    public @NotNull String getName() {
      JsonValue name = getNameElement();
      return name instanceof JsonStringLiteral ? ((JsonStringLiteral)name).getValue() : name.getText();
    }

    /**
     * This stub refuses every rename, unlike the JSON plug-in, whose properties rename by swapping
     * in a new name literal.
     */
    @Override
    public PsiElement setName(@NotNull String name) {
      throw new IncorrectOperationException("JSON properties cannot be renamed here");
    }

    @Override
    public @Nullable JsonValue getValue() {
      List<JsonValue> values = children(this, JsonValue.class);
      return values.size() > 1 ? values.get(1) : null;
    }
  }

  static class LiteralImpl extends ASTWrapperPsiElement implements JsonLiteral {
    LiteralImpl(ASTNode node) {
      super(node);
    }
  }

  static final class StringLiteralImpl extends LiteralImpl implements JsonStringLiteral {
    StringLiteralImpl(ASTNode node) {
      super(node);
    }

    @Override
    public @NotNull String getValue() {
      String text = getText();
      int end = text.length() > 1 && text.charAt(text.length() - 1) == text.charAt(0) ? text.length() - 1 : text.length();
      StringBuilder builder = new StringBuilder();
      JSStringLiteralEscaper.parseStringCharacters(text.substring(1, Math.max(1, end)), builder, null, false, false);
      return builder.toString();
    }
  }

  static final class NumberLiteralImpl extends LiteralImpl implements JsonNumberLiteral {
    NumberLiteralImpl(ASTNode node) {
      super(node);
    }

    @Override
    public double getValue() {
      // Text that does not parse gives NaN in this stub; the JSON plug-in parses the text the same
      // way but lets the NumberFormatException through.
      try {
        return Double.parseDouble(getText());
      }
      catch (NumberFormatException e) {
        return Double.NaN;
      }
    }
  }

  static final class BooleanLiteralImpl extends LiteralImpl implements JsonBooleanLiteral {
    BooleanLiteralImpl(ASTNode node) {
      super(node);
    }

    @Override
    public boolean getValue() {
      return getText().equals("true");
    }
  }
}
