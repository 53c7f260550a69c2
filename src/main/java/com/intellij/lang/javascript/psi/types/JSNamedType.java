/*
 * Models a JavaScript type that is identified by its name text and carries a JSTypeContext. The
 * context is fixed at construction, either passed in or read from a serialized stream, and
 * serialize writes only that context back. Equality compares the contexts, while the hash also
 * mixes in the type text. Copies with a new source or a new context go through JSNamedTypeFactory,
 * and the qualified name is parsed from the SIMPLE type text.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.structure.JSTypeReference;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSNamedType extends JSTypeBaseImpl implements JSNamespace, JSTypeReference {
  /**
   * Decides equivalence, the hash and isDeclaration; it is never reassigned, so a different
   * context always means a new object.
   */
  @NotNull private final JSTypeContext myContext;

  protected JSNamedType(@NotNull JSTypeSource source, @NotNull JSTypeContext jsTypeContext) {
    super(source);
    myContext = jsTypeContext;
  }

  protected JSNamedType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource);
    // Reads exactly what serialize writes, so subclasses that append their own data must read it
    // after this constructor returns.
    myContext = JSTypeSerializer.readTypeContext(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeTypeContext(myContext, outputStream);
  }

  @Deprecated(forRemoval = true)
  @NotNull
  public static JSType createType(@NotNull String typeString, @NotNull JSTypeSource source, @NotNull JSContext staticOrInstance) {
    return JSNamedTypeFactory.createType(typeString, source, staticOrInstance);
  }

  @Deprecated
  @NotNull
  public static JSType createType(@NotNull String typeString, @NotNull JSTypeSource source, @NotNull JSTypeContext jsContext) {
    return JSNamedTypeFactory.createType(typeString, source, jsContext);
  }

  @SuppressWarnings("deprecation")
  @NotNull
  public JSContext isStaticOrInstance() {
    return myContext.toJSContext();
  }

  @Override
  @NotNull
  public final JSTypeContext getTypeContext() {
    return myContext;
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The context goes through isStaticOrInstance, so it reaches the factory in its JSContext form
    // rather than as the JSTypeContext itself.
    return createType(getTypeText(), source, isStaticOrInstance());
  }

  @SuppressWarnings("deprecation")
  @NotNull
  public JSNamespace copyWithJSContext(@NotNull JSContext jsContext) {
    return copyWithTypeContext(JSTypeContext.fromJSContext(jsContext, true));
  }

  @NotNull
  @Override
  public JSNamespace copyWithTypeContext(@NotNull JSTypeContext typeContext) {
    // Identity comparison: asking for the current context returns this object and allocates
    // nothing.
    if (getTypeContext() == typeContext) {
      return this;
    }
    // Rebuilds from the SIMPLE-format name text and keeps the source and the isLocal() flag, so
    // only the context differs from this type.
    return JSNamedTypeFactory.createNamespace(getQualifiedNameText(), getSource(), typeContext, isLocal());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Only the contexts are compared here, and by reference; two named types with the same context
    // pass this check even if their texts differ.
    return getTypeContext() == ((JSNamedType)type).getTypeContext();
  }

  @Override
  protected int hashCodeImpl() {
    // The type text is hashed together with the context, so equal contexts with different names
    // usually land in different buckets.
    return Objects.hash(getTypeContext(), getTypeText());
  }

  @Override
  public boolean isDeclaration() {
    // Every context other than INSTANCE, for example a static one, makes the type count as a
    // declaration.
    return getTypeContext() != JSTypeContext.INSTANCE;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {

  }

  @NotNull
  @Override
  public final JSQualifiedName getQualifiedName() {
    // The SIMPLE text is parsed as a namepath, so a dotted text yields a multi-part qualified
    // name.
    return JSQualifiedNameImpl.fromNamepath(getQualifiedNameText());
  }

  @NotNull
  protected String getQualifiedNameText() {
    return getTypeText(TypeTextFormat.SIMPLE);
  }

  @Override
  public boolean hasQualifiedName() {
    return true;
  }

  public static boolean isNamedTypeWithName(@Nullable JSType type, @NotNull String name) {
    if (!(type instanceof JSNamedType)) return false;
    // Compares against the default type text; any non-JSNamedType, null included, gives false.
    return name.equals(type.getTypeText());
  }

  public static boolean isNamedTypeWithNames(@Nullable JSType type, @NotNull Set<String> names) {
    if (!(type instanceof JSNamedType)) return false;
    return names.contains(type.getTypeText());
  }

  @Override
  public boolean isPrimitive() {
    return false;
  }

  @NotNull
  protected Object getScopeId() {
    return getTypeHelper().getScopeId(this);
  }
}
