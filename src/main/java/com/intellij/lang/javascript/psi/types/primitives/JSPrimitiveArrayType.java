/*
 * Models the mutable primitive Array type, and checks assignability in two layers. The first
 * override accepts null, non-primitive arrays and generic types whose base is an array, and passes
 * anything else to the superclass. The second refines a non-strict result from the superclass by
 * comparing named types through the type helper. asGenericType turns the type into a generic array
 * of any, carrying over the readonly flag that the readonly subclass overrides.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil.AssignableResult;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

import static com.intellij.lang.javascript.psi.types.JSTypeCastUtil.toStrictAssignable;

public class JSPrimitiveArrayType extends JSSpecialNamedTypeImpl implements JSArrayType {

  public JSPrimitiveArrayType(@NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(source, staticOrInstance);
  }

  public JSPrimitiveArrayType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull final JSType elementType, @NotNull final ProcessingContext processingContext) {
    // null and any non-primitive array type are always accepted
    if (elementType instanceof JSNullType ||
        (elementType instanceof JSArrayType && !((JSArrayType)elementType).isPrimitive())) {
      // A primitive array does not take another primitive array here; that case falls through to
      // the superclass.
      return true;
    }
    else if (elementType instanceof JSGenericTypeImpl) {
      final JSType type = ((JSGenericTypeImpl)elementType).getType();
      // For a generic type such as Array<T>, only its base type is checked, so any array base
      // matches whatever its type arguments are.
      if (type instanceof JSArrayType) return true;
    }

    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @NotNull
  @Override
  protected AssignableResult isDirectlyAssignableTypeCommon(@NotNull final JSType elementType,
                                                            @NotNull final ProcessingContext processingContext) {
    final AssignableResult oldResult = super.isDirectlyAssignableTypeCommon(elementType, processingContext);
    // A strict result from the superclass is final; only weaker results are refined below.
    if (oldResult.isStrict()) return oldResult;

    if (elementType instanceof JSGenericTypeImpl) {
      JSType type = ((JSGenericTypeImpl)elementType).getType();
      if (type instanceof JSNamedType) {
        // A generic type is compared through its base named type, ignoring type arguments, and the
        // helper's boolean becomes a strict result.
        return toStrictAssignable(getTypeHelper().areNamedTypesAssignable(this, (JSNamedType)type, processingContext));
      }
    }
    if (elementType instanceof JSTypeImpl) {
      // The arguments object type named IArguments is accepted as ASSIGNABLE, which is not the
      // strict result that toStrictAssignable gives.
      if (JSNamedType.isNamedTypeWithName(elementType, "IArguments")) {
        return AssignableResult.ASSIGNABLE;
      }
      // Any other JSTypeImpl is compared by name against this array type.
      return toStrictAssignable(getTypeHelper().areNamedTypesAssignable(this, (JSNamedType)elementType, processingContext));
    }
    // Types that match no case above keep the superclass's non-strict result.
    return oldResult;
  }

  @NotNull
  @Override
  public JSGenericTypeImpl asGenericType() {
    // The element type is any for the source's language, and isReadonly is virtual, so
    // JSPrimitiveReadonlyArrayType gets a readonly generic from this same code.
    return GenericArrayBuilder.getGenericType(this, JSAnyType.getWithLanguage(getSource().getLanguage()), isReadonly());
  }

  @Override
  public boolean isPrimitive() {
    return true;
  }

  @Override
  public boolean isReadonly() {
    return false;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Uses getTypeName rather than a fixed literal, so the text follows whatever name the type
    // carries.
    builder.append(getTypeName());
  }
}
