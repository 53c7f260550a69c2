package com.intellij.lang.javascript.psi.resolve;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows one way a module name is turned into files or modules (relative paths, packages, path mappings, ...). Of the
 * contributors that find something, those of the highest weight win.
 */
public abstract class JSModuleReferenceContributor {
  /**
   * Contributors are registered under this extension point name.
   */
  public static final ExtensionPointName<JSModuleReferenceContributor> EP_NAME =
    ExtensionPointName.create("JavaScript.moduleReferenceContributor");

  /**
   * A contributor that adds elements to what the others found, as the declaration files of found packages.
   */
  public interface JSModuleReferenceMergeContributor {
    @NotNull Collection<PsiElement> resolveReferences(@NotNull PsiElement context,
                                                      @NotNull String path,
                                                      @NotNull Collection<PsiElement> resolvedElements);
  }

  public abstract boolean isApplicable(@NotNull PsiElement context);

  /**
   * Contributors sort by this weight, highest first. Equal weights keep their registration order.
   */
  public int getDefaultWeight() {
    return 0;
  }

  /**
   * The files, directories or modules the unquoted module name stands for, seen from the context.
   */
  public abstract @NotNull Collection<PsiElement> resolveReferences(@NotNull PsiElement context, @NotNull String path);

  /**
   * References to the parts of the module name in the host, the name starting at the offset.
   */
  public PsiReference @NotNull [] getAllReferences(@NotNull String unquotedModuleName,
                                                @NotNull PsiElement host,
                                                int offset,
                                                @Nullable PsiReferenceProvider provider) {
    // By default a contributor adds no references to the module name.
    return PsiReference.EMPTY_ARRAY;
  }

  /**
   * What the resolve of the module name depends on, for caching.
   */
  public @NotNull Collection<?> getDependencies(@NotNull String unquotedModuleName, @NotNull PsiElement host) {
    // By default a contributor adds no cache dependencies.
    return Collections.emptyList();
  }

  /**
   * The contributors, those of the highest weight first.
   */
  public static @NotNull List<JSModuleReferenceContributor> getSortedExtensions() {
    // The extension list is copied, so sorting never reorders the registered list.
    List<JSModuleReferenceContributor> result = new ArrayList<>(EP_NAME.getExtensionList());
    // List.sort is stable: weights 0, 10, 0 give the 10 first, then the two zeros in registration
    // order.
    result.sort(Comparator.comparingInt(JSModuleReferenceContributor::getDefaultWeight).reversed());
    return result;
  }

  public static PsiReference @NotNull [] getReferences(@NotNull String unquotedModuleName,
                                                      @NotNull PsiElement host,
                                                      int offset,
                                                      @Nullable PsiReferenceProvider provider) {
    List<PsiReference> result = new ArrayList<>();
    for (JSModuleReferenceContributor contributor : getSortedExtensions()) {
      // Contributors that do not apply are skipped. The references of all the others are combined
      // in weight order.
      if (contributor.isApplicable(host)) {
        Collections.addAll(result, contributor.getAllReferences(unquotedModuleName, host, offset, provider));
      }
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }

  public static @NotNull Collection<?> getAllDependencies(@NotNull String unquotedModuleName, @NotNull PsiElement host) {
    // The linked set drops dependencies that several contributors report, keeping the order they
    // were first seen in.
    Collection<Object> result = new LinkedHashSet<>();
    for (JSModuleReferenceContributor contributor : getSortedExtensions()) {
      if (contributor.isApplicable(host)) result.addAll(contributor.getDependencies(unquotedModuleName, host));
    }
    return result;
  }

  /**
   * The elements one module reference resolves to.
   */
  public static @NotNull Collection<PsiElement> resolveModuleReference(@NotNull PsiReference reference) {
    if (reference instanceof PsiPolyVariantReference) {
      ResolveResult[] results = ((PsiPolyVariantReference)reference).multiResolve(false);
      List<PsiElement> elements = new ArrayList<>(results.length);
      for (ResolveResult result : results) {
        PsiElement element = result.getElement();
        // Only results that are valid and carry an element are kept.
        if (element != null && result.isValidResult()) elements.add(element);
      }
      return elements;
    }
    PsiElement element = reference.resolve();
    // A single-target reference yields one element or none.
    return element != null ? Collections.singletonList(element) : Collections.emptyList();
  }
}
