/*
 * Represents a TypeScript generic type parameter that adds a const flag to the base generic
 * parameter and carries it through serialization, hierarchy copies and copies with a new source or
 * applying state. Assignability is decided either by the constraint type or by the shared common
 * check, depending on whether the context is a call environment or a JavaScript one. When no
 * explicit constraint is stored, the raw constraint can be recovered from the declaring type
 * parameter, provided the source element is a bare reference to this parameter's name.
 */
package com.intellij.lang.javascript.psi.types.typescript;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParameterGenericId;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptGenericParameterImpl extends JSGenericParameterImpl {
  /**
   * The const flag is written after the base fields in serialize and read back after them in the
   * stream constructor, so those two orders must stay matched.
   */
  private final boolean myConst;

  public TypeScriptGenericParameterImpl(@NotNull JSTypeGenericId id,
                                        @NotNull JSTypeSource source,
                                        final @Nullable JSType constraintType,
                                        boolean isConst) {
    // Starts in the NON applying state, so every copy built through this constructor drops any
    // applying state it had.
    this(id, source, constraintType, JSGenericParameterType.JSGenericState.NON, isConst);
  }

  public TypeScriptGenericParameterImpl(@NotNull JSTypeSource source, final @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    // Must run after super has consumed its own fields, mirroring serialize, which appends the
    // flag last.
    myConst = JSTypeSerializer.readBoolean(inputStream);
  }

  public TypeScriptGenericParameterImpl(final @NotNull JSTypeGenericId id,
                                           @NotNull JSTypeSource source, final @Nullable JSType constraintType,
                                           @NotNull JSGenericState isApplying,
                                           boolean isConst) {
    super(id, source, isApplying, constraintType);
    myConst = isConst;
  }

  @Override
  public void serialize(@NotNull final StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(myConst, outputStream);
  }

  @Override
  protected boolean isDirectlyAssignableTypeWithoutApplying(@NotNull final JSType elementType,
                                                            @NotNull final ProcessingContext processingContext) {
    final JSType constraintType = getConstraintType();
    final boolean currentCallEnv = isCallEnvironment(processingContext);
    // With no constraint inside a call environment, every element type is accepted.
    if (constraintType == null && currentCallEnv) return true; // don't infer twice xxx<XXX extends xxx<X>>
    // need to allow uninferred constraint in non-ts context for property access purposes (unwrapped type)
    final boolean isJavaScriptContext = !isTypeScript() || !elementType.isTypeScript();
    // A constraint decides alone in a call environment or when either side is not TypeScript; e.g.
    // a plain JavaScript element checked against a TypeScript parameter constrained to string is
    // judged by string's own check.
    if (constraintType != null && (currentCallEnv || isJavaScriptContext)) {
      return constraintType.isDirectlyAssignableType(elementType, processingContext);
    }
    // Reached only outside a call environment, either when there is no constraint or when both
    // sides are TypeScript.
    return isDirectlyAssignableTypeCommon(elementType, processingContext).isAssignable();
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // Returning this both here and when the transform leaves the constraint identical means an
    // unchanged hierarchy yields this very instance.
    if(getConstraintType() == null) return this;
    JSType transformedConstraint = getConstraintType().transformTypeHierarchy(childTransform);
    if (transformedConstraint == getConstraintType())
      return this;
    else {
      if (transformedConstraint instanceof JSGenericParameterImpl genericParameterImplConstrain
          && getGenericId().equals(genericParameterImplConstrain.getGenericId())
      ) {
        // it is possible that a referenced type with generic parameters, after substitutor
        // application, contains generic parameter itself as its constraint type with the same generic id
        // in this case we unwrap it to eliminate triggered circularity
        transformedConstraint = genericParameterImplConstrain.getConstraintType();
      }
      // The copy takes the new source and keeps the const flag, but goes through the four-argument
      // constructor and so resets the applying state to NON.
      return new TypeScriptGenericParameterImpl(getGenericId(), newSource, transformedConstraint, myConst);
    }
  }

  @Override
  protected @Nullable JSType getRawConstraintType() {
    final JSType explicitType = getConstraintType();
    if (explicitType != null) {
      return explicitType;
    }
    // Fallback only for a bare reference such as `T` whose qualified name equals this parameter's
    // name; `T<X>` or a different name returns null.
    PsiElement element = getSourceElement();
    if (element instanceof TypeScriptSingleType) {
      if (((TypeScriptSingleType)element).getTypeArgumentList() == null &&
          getName().equals(((TypeScriptSingleType)element).getQualifiedTypeName())) {
        TypeScriptTypeParameter ourParameter = resolveGenericParameterStubSafe();
        if (ourParameter != null) {
          TypeScriptType constraint = ourParameter.getTypeConstraint();
          if (constraint != null) {
            return constraint.getJSType();
          }
        }
      }
    }

    return null;
  }

  /**
   * Goes from the generic id to its owner and takes the first type parameter with this name;
   * returns null when the id or owner has the wrong kind or no name matches.
   */
  private @Nullable TypeScriptTypeParameter resolveGenericParameterStubSafe() {
    final JSTypeGenericId id = getGenericId();
    if (!(id instanceof TypeScriptTypeParameterGenericId)) return null;
    PsiElement owner = ((TypeScriptTypeParameterGenericId)id).getOwner();
    if (!(owner instanceof TypeScriptTypeParameterListOwner)) return null;
    for (TypeScriptTypeParameter parameter : ((TypeScriptTypeParameterListOwner)owner).getTypeParameters()) {
      if (getName().equals(parameter.getName())) {
        return parameter;
      }
    }
    return null;
  }


  public boolean isConst() {
    return myConst;
  }

  @Override
  public @NotNull JSGenericParameterImpl copyWithSourceAndApplying(@NotNull JSTypeSource source, @NotNull JSGenericState state) {
    // Unlike copyTypeHierarchy, this keeps the requested state and reuses the stored constraint
    // field directly instead of transforming it.
    return new TypeScriptGenericParameterImpl(getGenericId(), source, myConstraintType, state, myConst);
  }
}
