package com.intellij.lang.javascript.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * The identity of a type for caches: ids of types that are equivalent without resolving are equal.
 * A type keeps its id, so caches with weak keys keep an entry while the type lives. Types of different projects resolve
 * apart, so their ids differ.
 */
public final class JSResolvedTypeId {
  private final @NotNull JSType myOwnerType;
  private final int myHashCode;
  private final Project myProject;

  public JSResolvedTypeId(@NotNull JSType ownerType) {
    myOwnerType = ownerType;
    // The hash is taken once. equals checks it first, so equivalent types with different hash
    // codes never get equal ids.
    myHashCode = ownerType.hashCode();
    PsiElement source = ownerType.getSourceElement();
    // With no source element, or an invalid one, the project is null. Such ids equal only other
    // ids without a project.
    PsiFile file = source != null && source.isValid() ? source.getContainingFile() : null;
    myProject = file != null ? file.getProject() : null;
  }

  public @NotNull JSType getOwnerType() {
    return myOwnerType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Hash and project are compared first, the project by identity, before the structural
    // comparison.
    if (!(o instanceof JSResolvedTypeId other) || myHashCode != other.myHashCode || myProject != other.myProject) return false;
    // Compared without resolving, so equality does not depend on resolve results.
    return myOwnerType.isEquivalentTo(other.myOwnerType, null, false);
  }

  @Override
  public int hashCode() {
    return myHashCode;
  }

  @Override
  public String toString() {
    return myOwnerType.getTypeText(JSType.TypeTextFormat.RESOLVED);
  }
}
