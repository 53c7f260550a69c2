/*
 * Turns a JSON PSI element into a JavaScript type. Objects and arrays become a JsonElementType
 * that keeps the element and works out its structure only when asked. Strings, numbers and
 * booleans become named primitive types, and everything else becomes any. The record form types
 * each object property by calling back into the same factory. Index lookups on arrays and objects
 * return the type of the matched entry in the same way.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonElement;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonNumberLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.evaluable.JSPropertiesOwnerType;
import com.intellij.lang.javascript.psi.types.evaluable.JSTypeOfPsiElementBase;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.psi.PsiElement;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonElementType extends JSTypeOfPsiElementBase<JsonElement> implements JSEvaluableOnlyType, JSPropertiesOwnerType {

  private JsonElementType(@NotNull JsonElement element) {
    super(element);
  }

  private JsonElementType(@NotNull JsonElement element, @NotNull JSTypeSource source) {
    super(element, source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The SIMPLE format prints the raw source text inside json(...); every other format prints the
    // record shape, so {"a": 1} shows as a record with a: number.
    if (format == JSType.TypeTextFormat.SIMPLE) {
      final PsiElement sourceElement = getSourceElement();
      builder.append("json(" + (sourceElement != null ? sourceElement.getText() : "") + ")");
    }
    else {
      JSRecordType recordType = asRecordType();
      builder.append(recordType, format);
    }
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JsonElementType(getElement(), source);
  }

  @Override
  protected boolean useCacheForRecordType() {
    // The record is cached because building it walks every property and types each value in turn.
    return true;
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    PsiElement element = getSourceElement();

    // A file is unwrapped to its top-level value, so a file holding an object yields the same
    // record as that object.
    if (element instanceof JsonFile) element = ((JsonFile)element).getTopLevelValue();
    if (element instanceof JsonObject) {
      List<JsonProperty> propertyList = ((JsonObject)element).getPropertyList();

      List<JSRecordType.PropertySignature> signatures = new SmartList<>();

      for (JsonProperty property : propertyList) {
        JsonValue value = property.getValue();

        // Passing a null context makes each value its own type source; a property with no value,
        // as in incomplete JSON, gets a signature with a null type.
        JSType type = value == null ? null : createJsonElementType(value, null);

        PropertySignatureImpl sig = new PropertySignatureImpl(property.getName(), type, false, false, property);
        signatures.add(sig);
      }

      return new JSRecordTypeImpl(getSource(), signatures);
    }

    // Arrays, scalars and files whose top level is not an object have no record form.
    return JSTypeCastUtil.NO_RECORD_TYPE;
  }

  public static @NotNull JSType createJsonElementType(@NotNull JsonElement element, @Nullable PsiElement context) {
    if (context == null) context = element;
    if (element instanceof JsonFile finalElement) {
      // Reading the top-level value of a file is allowed to load its syntax tree here.
      element = AstLoadingFilter.forceAllowTreeLoading((JsonFile)element, () -> finalElement.getTopLevelValue());
    } else if (element instanceof JsonProperty) {
      // A property is replaced by its value; a property with no value then fails the JsonValue
      // check and falls through to any.
      element = ((JsonProperty)element).getValue();
    }

    if (element instanceof JsonValue) {
      // Objects and arrays keep a JsonElementType so their structure is built lazily through
      // asRecordType; literal types are created at once.
      boolean typeCalculated = element instanceof JsonObject || element instanceof JsonArray;
      String typeName = null;

      if (element instanceof JsonBooleanLiteral) {
        typeName = "boolean";
      }
      if (element instanceof JsonStringLiteral) {
        typeName = "string";
      }
      if (element instanceof JsonNumberLiteral) {
        typeName = "number";
      }

      if (typeCalculated) return new JsonElementType(element);

      if (typeName != null) {
        // The type source points at the context, so for "x": "a" the string type is attributed to
        // the context element rather than the literal.
        JSType type = JSNamedTypeFactory.createType(typeName, JSTypeSourceFactory.createTypeSource(context,true), JSTypeContext.INSTANCE);
        return type;
      }
    }

    // Reached for a missing value, a JSON null literal or any element that is not a JsonValue.
    return JSAnyType.get(context);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext context) {
    // No evaluation work is needed, since the type is fully determined by the PSI element.
    return JSEvaluationTasks.EMPTY;
  }

  public @Nullable JSType getComponentType(@Nullable JSType index, @Nullable PsiElement collectionExpression) {
    JsonElement sourceElement = getElement();
    // Positional lookup needs an array and a numeric literal index.
    if (sourceElement instanceof JsonArray && index instanceof JSNumberLiteralTypeImpl) {
      final double literal = ((JSNumberLiteralTypeImpl)index).getLiteral();
      final int intVal = (int)literal;

      // Only whole numbers pass: 2.0 casts to 2 and matches, while 1.5 casts to 1 and is skipped.
      if (intVal == literal) {
        final List<JsonValue> valueList = ((JsonArray)sourceElement).getValueList();

        // The range check uses the double, so index 3 on a three-element array fails and returns
        // nothing here.
        if (literal >= 0 && literal < valueList.size()) {
          return createJsonElementType(valueList.get(intVal), collectionExpression);
        }
      }
    }

    // A numeric index becomes its ECMAScript string form, so obj[1] finds property "1"; a string
    // literal is used as is; any other index gives a null name.
    final String name = index instanceof JSNumberLiteralTypeImpl ? JSPsiImplUtils.convertECMAScriptNumberToString(((JSNumberLiteralTypeImpl)index).getLiteral().doubleValue()) :
                  index instanceof JSStringLiteralTypeImpl ? ((JSStringLiteralTypeImpl)index).getLiteral() :
                  null;

    if (sourceElement instanceof JsonObject && name != null) {
      JsonProperty property = ((JsonObject)sourceElement).findProperty(name);

      if (property != null) {
        return createJsonElementType(property, collectionExpression);
      }
    }
    // Null when nothing matches, for example a non-literal index or an out-of-range array index on
    // an array.
    return null;
  }
}
