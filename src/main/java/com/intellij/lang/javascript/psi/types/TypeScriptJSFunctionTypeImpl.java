/*
 * Extends the plain function type with a list of generic parameter declarations of its own, such
 * as the T in <T>(x: T) => T. The base class keeps the parameters, this type and return type; this
 * class adds the generics on top of each operation. It writes them after the base fields, reports
 * their ids, prints them as the angle-bracket prefix, compares them in equivalence and visits them
 * before the base children. When the base class rebuilds the function through create or
 * copyTypeHierarchy, the generics are carried into the new instance so they are not lost.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A TypeScript function type, which may declare generic parameters of its own.
 */
public final class TypeScriptJSFunctionTypeImpl extends JSFunctionTypeImpl implements JSTypeWithGenericParameters {
  /**
   * Generic declarations in declared order; this order drives the printed text, the id set and the
   * pairwise equivalence check.
   */
  private final @NotNull List<TypeScriptGenericDeclarationTypeImpl> myGenerics;

  public TypeScriptJSFunctionTypeImpl(@NotNull JSTypeSource source,
                                      @NotNull List<TypeScriptGenericDeclarationTypeImpl> generics,
                                      @NotNull List<? extends JSParameterTypeDecorator> parameters,
                                      @Nullable JSType thisType,
                                      @Nullable JSType returnType) {
    super(source, parameters, returnType, thisType);
    // An unmodifiable copy, so later changes to the caller's list do not reach this type;
    // List.copyOf throws on a null element.
    myGenerics = List.copyOf(generics);
  }

  public TypeScriptJSFunctionTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    // The base fields are read first and the generics list after them, matching the order
    // serialize writes them in; entries of any other type are dropped.
    super(source, inputStream);
    List<TypeScriptGenericDeclarationTypeImpl> generics = new ArrayList<>();
    for (JSType type : JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream)) {
      if (type instanceof TypeScriptGenericDeclarationTypeImpl) generics.add((TypeScriptGenericDeclarationTypeImpl)type);
    }
    myGenerics = List.copyOf(generics);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Written after the base fields so the reading constructor finds the generics list at the same
    // point.
    JSTypeSerializer.TYPES_SERIALIZER.write(new ArrayList<>(myGenerics), outputStream);
  }

  public @NotNull List<TypeScriptGenericDeclarationTypeImpl> getGenericParameterDeclarations() {
    return myGenerics;
  }

  /**
   * The same function type without its own generic parameters, once type arguments were put in their place.
   */
  public @NotNull JSFunctionType removeGenericParamDeclarations() {
    // The result is a plain function type, so it carries no generics and hasGenericArguments does
    // not apply to it.
    return new JSFunctionTypeImpl(getSource(), getParameters(), getReturnType(), getThisType());
  }

  @Override
  public java.util.Set<JSTypeGenericId> getGenericIds() {
    // LinkedHashSet keeps the declaration order and collapses duplicate ids into one.
    java.util.Set<JSTypeGenericId> ids = new java.util.LinkedHashSet<>();
    for (TypeScriptGenericDeclarationTypeImpl generic : myGenerics) {
      ids.add(generic.getGenericId());
    }
    return ids;
  }

  @Override
  public boolean hasGenericArguments() {
    return !myGenerics.isEmpty();
  }

  @Override
  protected @NotNull JSFunctionType create(@NotNull JSTypeSource source,
                                           @NotNull List<JSParameterTypeDecorator> parameters,
                                           @Nullable JSType thisType,
                                           @Nullable JSType returnType) {
    // Base-class rebuilds go through here, so the generics survive a change of source, parameters
    // or types.
    return new TypeScriptJSFunctionTypeImpl(source, myGenerics, parameters, thisType, returnType);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // The base copy handles parameters, this and return; a new function is built only if at least
    // one generic changed. For example, with generics [T, U] where the transform replaces only U,
    // the list becomes [T, U'] and changed is true; if none change, the base copy is returned as
    // is.
    JSType copy = super.copyTypeHierarchy(childTransform, newSource);
    List<TypeScriptGenericDeclarationTypeImpl> generics = new ArrayList<>(myGenerics.size());
    boolean changed = false;
    for (TypeScriptGenericDeclarationTypeImpl generic : myGenerics) {
      JSType newGeneric = generic.transformTypeHierarchy(childTransform);
      // A transform result that is not a generic declaration is ignored and the original generic
      // kept, so the list keeps its size.
      if (newGeneric instanceof TypeScriptGenericDeclarationTypeImpl && newGeneric != generic) {
        generics.add((TypeScriptGenericDeclarationTypeImpl)newGeneric);
        changed = true;
      }
      else {
        generics.add(generic);
      }
    }
    if (!changed) return copy;
    // The parameters, this type and return type are taken from the base copy, so their transformed
    // forms are kept.
    JSFunctionType function = (JSFunctionType)copy;
    return new TypeScriptJSFunctionTypeImpl(function.getSource(), generics, function.getParameters(), function.getThisType(),
                                            function.getReturnType());
  }

  @Override
  protected void buildGenericsText(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // No generics prints nothing; two generics print "<", the first one's text, ", ", the second
    // one's text, then ">".
    if (myGenerics.isEmpty()) return;
    builder.append("<");
    boolean first = true;
    for (TypeScriptGenericDeclarationTypeImpl generic : myGenerics) {
      if (!first) builder.append(", ");
      first = false;
      generic.buildTypeText(format, builder);
    }
    builder.append(">");
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Needs base equivalence and generics equivalent pair by pair; the cast relies on the caller
    // passing an instance of this class.
    return super.isEquivalentToWithSameClass(type, context, allowResolve) &&
           JSTypeCastUtil.areListsEquivalent(myGenerics, ((TypeScriptJSFunctionTypeImpl)type).myGenerics, context, allowResolve);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Generics are visited before the parameters and types that the base class visits.
    for (TypeScriptGenericDeclarationTypeImpl generic : myGenerics) {
      generic.accept(visitor);
    }
    super.acceptChildren(visitor);
  }
}
