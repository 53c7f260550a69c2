/*
 * Models the type of a named property read from a qualifier type, worked out when it is evaluated.
 * Both getDeclarations and evaluate look the property up the same way: substitute the qualifier,
 * view it as a record type and find the property signature by name, repeated on each call.
 * Evaluation yields the signature's type when it has one, otherwise one PSI-based type per
 * declaration of the member, and nothing when the qualifier has no such property. Equivalence and
 * hashing use the name and the qualifier type.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of a named property of a qualifier type, such as the type of {@code a.b} from the type of {@code a}.
 */
public final class JSQualifiedReferenceType extends JSEvaluableOnlyTypeBase implements JSTypeWithDeclarations {
  private final @NotNull String myName;
  private final @NotNull JSType myQualifierType;

  public JSQualifiedReferenceType(@NotNull String name, @NotNull JSType qualifierType, @NotNull JSTypeSource source) {
    super(source);
    myName = name;
    myQualifierType = qualifierType;
  }

  public JSQualifiedReferenceType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myName = JSTypeSerializer.readString(inputStream);
    // The name is read before the qualifier type, the order serialize writes them in after the
    // base part.
    myQualifierType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myName, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myQualifierType, outputStream);
  }

  /**
   * The type a property is read with: its declared type, widened with undefined when it is optional.
   */
  public static @Nullable JSType getTypeFromPropertySignature(@NotNull JSRecordType.PropertySignature signature) {
    return signature.getJSTypeWithOptionality();
  }

  private @Nullable JSRecordType.PropertySignature findSignature() {
    return myQualifierType.substitute().asRecordType().findPropertySignature(myName);
  }

  @Override
  public @NotNull Collection<PsiElement> getDeclarations() {
    JSRecordType.PropertySignature signature = findSignature();
    // No matching property gives an empty list.
    return signature != null ? signature.getMemberSource().getAllSourceElements() : List.of();
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    JSRecordType.PropertySignature signature = findSignature();
    // No property of that name on the qualifier gives the empty task, not any.
    if (signature == null) return JSEvaluationTasks.EMPTY;
    JSType type = getTypeFromPropertySignature(signature);
    // A property with a type gives a single result in the caller's context.
    if (type != null) return JSEvaluationResultElement.fromType(type, evaluateContext);
    List<JSEvaluationTask> tasks = new ArrayList<>();
    // Without a type on the signature, each source element of the member is typed from its PSI, so
    // a property declared in two places yields two results.
    for (PsiElement declaration : signature.getMemberSource().getAllSourceElements()) {
      tasks.add(JSEvaluationResultElement.fromType(JSCodeBasedTypeFactory.getPsiBasedType(declaration, evaluateContext), evaluateContext));
    }
    return JSEvaluationTasks.fromList(tasks);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSQualifiedReferenceType(myName, myQualifierType, source);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType qualifier = myQualifierType.transformTypeHierarchy(childTransform);
    // Returns this when the qualifier is unchanged and the source is the same object.
    return qualifier == myQualifierType && newSource == getSource() ? this : new JSQualifiedReferenceType(myName, qualifier, newSource);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSQualifiedReferenceType other = (JSQualifiedReferenceType)type;
    // Example: a.b and c.b are equivalent only when the types of a and c are equivalent; the names
    // must match exactly.
    return myName.equals(other.myName) && myQualifierType.isEquivalentTo(other.myQualifierType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myName, myQualifierType);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myQualifierType.accept(visitor);
  }
}
