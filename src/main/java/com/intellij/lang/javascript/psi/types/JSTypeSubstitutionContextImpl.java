/*
 * Carries what JSType.substitute needs: an optional PSI location, a ProcessingContext and the
 * generic ids in scope. substituteNested recurses by calling substitute on the nested type with
 * this same context. withGenerics makes a copy that shares the location and processing context,
 * replaces the generic set and copies user data.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeSubstitutionContextImpl extends UserDataHolderBase implements JSTypeSubstitutionContext {
  private final @Nullable PsiElement myLocation;
  private final @NotNull ProcessingContext myProcessingContext;
  private final @NotNull Set<JSTypeGenericId> myGenerics;

  public JSTypeSubstitutionContextImpl() {
    // The cast chooses the location constructor, since null fits both single-argument
    // constructors.
    this((PsiElement)null);
  }

  public JSTypeSubstitutionContextImpl(@Nullable PsiElement location) {
    this(location, new ProcessingContext(), Set.of());
  }

  public JSTypeSubstitutionContextImpl(@NotNull ProcessingContext processingContext) {
    // The location is read from the processing context under LOCATION and may be null.
    this(processingContext.get(JSTypeComparingContextService.LOCATION), processingContext, Set.of());
  }

  private JSTypeSubstitutionContextImpl(@Nullable PsiElement location,
                                        @NotNull ProcessingContext processingContext,
                                        @NotNull Set<JSTypeGenericId> generics) {
    myLocation = location;
    myProcessingContext = processingContext;
    myGenerics = generics;
  }

  @Override
  public @Nullable JSType substituteNested(@Nullable JSType type) {
    // Null stays null; any other type is substituted with this context, so generics and user data
    // carry down.
    return type == null ? null : type.substitute(this);
  }

  @Override
  public @Nullable PsiElement getLocation() {
    return myLocation;
  }

  @Override
  public @NotNull ProcessingContext getProcessingContext() {
    return myProcessingContext;
  }

  @Override
  public @NotNull Set<JSTypeGenericId> getGenerics() {
    return myGenerics;
  }

  @Override
  public @NotNull JSTypeSubstitutionContext withGenerics(@NotNull Collection<? extends JSTypeGenericId> generics) {
    // Set.copyOf rejects null elements and drops duplicates; the new set replaces the current
    // generics rather than adding to them.
    JSTypeSubstitutionContextImpl copy = new JSTypeSubstitutionContextImpl(myLocation, myProcessingContext, Set.copyOf(generics));
    copyUserDataTo(copy);
    return copy;
  }
}
