/*
 * Holds the outcome of resolving a module path as an ordered chain of virtual files, plus two
 * flags: whether the chain reached its final target and whether the path was remapped. Callers
 * read the chain, ask for the resolved target, or turn one chain position into a PSI resolve
 * result against a context element. Instances compare by value over all three fields, so equal
 * chains with equal flags are interchangeable.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveResult;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSPathResolution {
  /**
   * Has no files and neither flag set, so resolvedTarget gives null and getResolveResults gives an
   * empty array for any index.
   */
  public static final JSPathResolution EMPTY = new JSPathResolution(Collections.emptyList(), false, false);

  @NotNull
  private final List<VirtualFile> myFiles;
  private final boolean myFullChainResolved;
  private final boolean myRemapped;

  public JSPathResolution(@NotNull List<VirtualFile> files, boolean fullChainResolved, boolean remapped) {
    myFiles = files;
    myFullChainResolved = fullChainResolved;
    myRemapped = remapped;
  }

  @NotNull
  public List<VirtualFile> getChain() {
    return myFiles;
  }

  public int size() {
    return myFiles.size();
  }

  @Nullable
  public VirtualFile resolvedTarget() {
    // The last file counts as the target only when the full chain resolved; a chain of three files
    // yields the file at index 2.
    return myFullChainResolved ? myFiles.get(myFiles.size() - 1) : null;
  }

  public boolean isFullChainResolved() {
    return myFullChainResolved;
  }

  public boolean isRemapped() {
    return myRemapped;
  }

  public ResolveResult @NotNull [] getResolveResults(@NotNull PsiElement context, final int index) {
    if (myFiles.isEmpty()) {
      return ResolveResult.EMPTY_ARRAY;
    }
    if (!myFullChainResolved && index >= myFiles.size()) {
      return ResolveResult.EMPTY_ARRAY;
    }
    // Any index at or past the end yields no result, whether or not the chain is complete.
    if (myFiles.size() <= index) {
      return ResolveResult.EMPTY_ARRAY;
    }
    VirtualFile file = myFiles.get(index);
    PsiManager manager = context.getManager();
    // Directories map to a PSI directory and other files to a PSI file; when the manager finds
    // neither, the result is empty.
    PsiElement psiEl = file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
    if (psiEl == null) {
      return ResolveResult.EMPTY_ARRAY;
    }
    return new ResolveResult[]{new PsiElementResolveResult(psiEl)};
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final JSPathResolution that = (JSPathResolution)o;
    // List equality compares the files pairwise in order.
    return myFullChainResolved == that.myFullChainResolved && myRemapped == that.myRemapped && myFiles.equals(that.myFiles);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myFiles, myFullChainResolved, myRemapped);
  }
}
