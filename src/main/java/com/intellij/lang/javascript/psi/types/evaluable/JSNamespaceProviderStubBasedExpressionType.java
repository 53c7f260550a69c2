/*
 * An abstract type that stands for a namespace provided by one stub-based expression, which it
 * tracks through a wrapped JSStubBasedExpressionType. Serialization, equivalence, hashing and
 * visiting all delegate to that wrapped type, so two instances match when their expression types
 * match. The namespace is local: it has no qualified name, and its scope and its declarations both
 * come from the associated expression, which may be absent. In SIMPLE format the type text is "#"
 * plus the class, and in every other format it is rendered as the any type. A record type is
 * checked for direct assignability against this type's record form.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSNamespaceProviderStubBasedExpressionType extends JSTypeBaseImpl implements JSNamespace, JSTypeWithDeclarations {
  /**
   * Identifies the expression; every identity decision in this class goes through it.
   */
  @NotNull protected final JSStubBasedExpressionType myExpressionType;

  public JSNamespaceProviderStubBasedExpressionType(@NotNull StubBasedPsiElement<?> jsClass) {
    // The type source and the expression type are both derived from the same element.
    super(JSTypeSourceFactory.createTypeSource(jsClass, true));
    myExpressionType = JSStubBasedExpressionType.forExpression(jsClass);
  }

  public JSNamespaceProviderStubBasedExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // The wrapped type is read straight after the base data, matching the order that serialize
    // writes.
    myExpressionType = new JSStubBasedExpressionType(source, inputStream);
  }

  protected JSNamespaceProviderStubBasedExpressionType(@NotNull JSStubBasedExpressionType expressionType, @NotNull JSTypeSource typeSource) {
    super(typeSource);
    // Lets subclasses reuse an already built expression type with a different source.
    myExpressionType = expressionType;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    myExpressionType.serialize(outputStream);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSNamespaceProviderStubBasedExpressionType otherType = (JSNamespaceProviderStubBasedExpressionType)type;
    // This type's own source is ignored; equivalence depends only on the wrapped expression types.
    return myExpressionType.isEquivalentToWithSameClass(otherType.myExpressionType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // Delegates like the equivalence check, keeping hash codes consistent with it.
    return myExpressionType.hashCodeImpl();
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Visitors descend into the wrapped expression type, the only child.
    myExpressionType.accept(visitor);
  }

  public @NotNull JSStubBasedExpressionType getExpressionType() {
    return myExpressionType;
  }

  public @Nullable JSExpression findAssociatedExpression() {
    return myExpressionType.findAssociatedExpression();
  }

  @Override
  public @Nullable JSQualifiedName getQualifiedName() {
    // Without a qualified name, the namespace is located through getLocalScope instead.
    return null;
  }

  @Override
  public boolean isLocal() {
    return true;
  }

  @Override
  public @Nullable PsiElement getLocalScope() {
    // May be null when the associated expression cannot be found.
    return findAssociatedExpression();
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    if (format == TypeTextFormat.SIMPLE) {
      // Class.toString adds the "class " prefix, giving text like "#class " followed by the fully
      // qualified class name.
      builder.append("#" + getClass());
    } else {
      // Outside SIMPLE format, the text is rendered as the any type built from this source.
      JSAnyType.get(getSource()).buildTypeText(format, builder);
    }
  }

  @Override
  public @NotNull Collection<PsiElement> getDeclarations() {
    // Gives an empty list when no expression is found, otherwise a one-element list.
    return ContainerUtil.createMaybeSingletonList(findAssociatedExpression());
  }

  @Override
  protected @NotNull Stream<JSType> getFunctionTypesImpl(@NotNull ProcessingContext processingContext, boolean newCallSignatures) {
    // Function types are looked up the same way as for a named type.
    return JSTypeImpl.getFunctionTypesForNamedType(this, processingContext, newCallSignatures);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext typeProcessingContext) {
    if (elementType instanceof JSRecordType) {
      // A record candidate is compared structurally against this type's record form; any other
      // candidate goes to the base check.
      return asRecordType().isDirectlyAssignableType(elementType, typeProcessingContext);
    }

    return super.isDirectlyAssignableTypeImpl(elementType, typeProcessingContext);
  }
}
