/*
 * Represents one reference to a generic parameter: its id, whether it is being inferred (APPLYING)
 * or not (NON), and an optional constraint. The stream constructor and serialize use one field
 * order, so a written parameter reads back with the same id, state and constraint. Equivalence and
 * hashing use only the id and the state; the constraint is carried through copies and transforms
 * but never compared. In assignability checks an applying parameter records the offered type under
 * its id and accepts it, provided the context holds generic mappings. Otherwise the common check,
 * then an id match against another parameter, then the language decide.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference to a generic parameter. While a call is evaluated, an applying parameter records each type it is
 * matched with, which is how its argument is inferred.
 */
public class JSGenericParameterImpl extends JSTypeBaseImpl implements JSGenericParameterType {
  /**
   * Identifies the parameter; two references with equal ids and equal states are equivalent
   * whatever their constraints.
   */
  private final @NotNull JSTypeGenericId myGenericId;
  private final @NotNull JSGenericState myState;
  /**
   * Absent when the parameter has no constraint; it is visited and transformed, but left out of
   * equivalence and the hash.
   */
  protected final @Nullable JSType myConstraintType;

  public JSGenericParameterImpl(@NotNull JSTypeGenericId id, @NotNull JSTypeSource source, @Nullable JSType constraintType) {
    // A parameter built from its declaration starts out not applying, so it records no candidate
    // types.
    this(id, source, JSGenericState.NON, constraintType);
  }

  protected JSGenericParameterImpl(@NotNull JSTypeGenericId id,
                                   @NotNull JSTypeSource source,
                                   @NotNull JSGenericState state,
                                   @Nullable JSType constraintType) {
    super(source);
    myGenericId = id;
    myState = state;
    myConstraintType = constraintType;
  }

  /**
   * Reads id, applying flag and constraint in the order serialize writes them; changing either
   * side alone misreads every later value in the stream.
   */
  public JSGenericParameterImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myGenericId = JSTypeSerializer.readGenericId(inputStream);
    // The state is stored as one flag, which is enough because the enum has only NON and APPLYING.
    myState = JSTypeSerializer.readBoolean(inputStream) ? JSGenericState.APPLYING : JSGenericState.NON;
    // The nullable serializer is needed because a parameter may have no constraint.
    myConstraintType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeGenericId(myGenericId, outputStream);
    JSTypeSerializer.writeBoolean(myState == JSGenericState.APPLYING, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myConstraintType, outputStream);
  }

  @Override
  public @NotNull JSTypeGenericId getGenericId() {
    return myGenericId;
  }

  public @NotNull String getName() {
    return myGenericId.getName();
  }

  @Override
  public @Nullable JSType getConstraintType() {
    return myConstraintType;
  }

  /**
   * The constraint the parameter was declared with, found from its declaration when it was not given.
   */
  protected @Nullable JSType getRawConstraintType() {
    // Here it is simply getConstraintType, so an override of that method changes this result too.
    return getConstraintType();
  }

  @Override
  public boolean isApplying() {
    return myState == JSGenericState.APPLYING;
  }

  public @NotNull JSGenericParameterImpl copyWithSourceAndApplying(@NotNull JSTypeSource source, @NotNull JSGenericState state) {
    // Keeps the id and the constraint, replacing only the source and the state; copyWithNewSource
    // passes the current state to keep it.
    return new JSGenericParameterImpl(myGenericId, source, state, myConstraintType);
  }

  /**
   * Whether the comparison is made while the arguments of a call are inferred.
   */
  public static boolean isCallEnvironment(@Nullable ProcessingContext context) {
    return JSGenericTypesEvaluator.isGenericProcessingInProgress(context);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Only the name is printed; the constraint does not appear in the type text.
    builder.append(getName());
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return copyWithSourceAndApplying(source, myState);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // With no constraint there is nothing to transform, so only a different source forces a copy;
    // an identical source returns this.
    if (myConstraintType == null) return newSource == getSource() ? this : copyWithNewSource(newSource);
    JSType constraint = myConstraintType.transformTypeHierarchy(childTransform);
    // Transforms return the same instance when nothing changed, so the identity test avoids
    // building an equal copy.
    if (constraint == myConstraintType) return newSource == getSource() ? this : copyWithNewSource(newSource);
    // Id and state are kept; only the constraint and the source are new.
    return new JSGenericParameterImpl(myGenericId, newSource, myState, constraint);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // Substitution leaves the parameter, and its constraint, as they are.
    return this;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSGenericParameterImpl other = (JSGenericParameterImpl)type;
    // Constraints are ignored, and an applying and a non-applying reference to the same id are not
    // equivalent.
    return myGenericId.equals(other.myGenericId) && myState == other.myState;
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes exactly the two fields compared above, so equivalent parameters share a hash.
    return Objects.hash(myGenericId, myState);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Only the constraint is a child type; the id is not visited.
    if (myConstraintType != null) myConstraintType.accept(visitor);
  }

  /**
   * An applying parameter in a call takes the type as a candidate for its argument.
   */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Recording happens only for applying parameters and only when the context carries mappings;
    // anything else falls through to the ordinary check.
    if (isApplying()) {
      JSGenericMappings mappings = JSGenericTypesEvaluator.getGenericMappings(processingContext);
      if (mappings != null) {
        // Adds elementType under this id and accepts it whatever the constraint, e.g. T matched
        // with string in one argument and number in another records both.
        mappings.getMapping().putValue(myGenericId, elementType);
        return true;
      }
    }
    return isDirectlyAssignableTypeWithoutApplying(elementType, processingContext);
  }

  protected boolean isDirectlyAssignableTypeWithoutApplying(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A strict common result decides outright; only a non-strict one goes on to the checks below.
    JSTypeCastUtil.AssignableResult result = isDirectlyAssignableTypeCommon(elementType, processingContext);
    if (result.isStrict()) return result.isAssignable();
    if (elementType instanceof JSGenericParameterType) {
      // Another generic parameter fits only when its id is equal; its state is not compared here.
      return myGenericId.equals(((JSGenericParameterType)elementType).getGenericId());
    }
    // outside TypeScript a parameter stands for whatever it is given
    return !isTypeScript();
  }
}
