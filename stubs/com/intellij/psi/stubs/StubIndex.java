// Stand-in for the host platform: the stub indexes, from keys to the PSI elements the registered stub indexers put
// under them, over the files of the project's folder (see ProjectIndexes).
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.ProjectIndexes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class StubIndex {
  private static final StubIndex INSTANCE = new StubIndex();

  private StubIndex() {
  }

  public static @NotNull StubIndex getInstance() {
    return INSTANCE;
  }

  /** Hands the elements under the key, in the files of the scope, to the processor until it returns false. */
  public <K, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<K, Psi> indexKey, @NotNull K key,
                                                            @NotNull Project project, @Nullable GlobalSearchScope scope,
                                                            @NotNull Class<Psi> requiredClass, @NotNull Processor<? super Psi> processor) {
    for (ProjectIndexes.FileData data : ProjectIndexes.getInstance(project).getFiles()) {
      if (scope != null && !scope.contains(data.getFile())) continue;
      for (PsiElement element : data.getStubElements(indexKey, key)) {
        // Elements of another class are skipped silently here, while the platform reports them as
        // an index inconsistency.
        if (requiredClass.isInstance(element) && !processor.process(requiredClass.cast(element))) return false;
      }
    }
    return true;
  }

  public static <K, Psi extends PsiElement> @NotNull Collection<Psi> getElements(@NotNull StubIndexKey<K, Psi> indexKey, @NotNull K key,
                                                                                @NotNull Project project, @Nullable GlobalSearchScope scope,
                                                                                @NotNull Class<Psi> requiredClass) {
    List<Psi> result = new ArrayList<>();
    getInstance().processElements(indexKey, key, project, scope, requiredClass, result::add);
    return result;
  }

  public <K> @NotNull Iterator<VirtualFile> getContainingFilesIterator(@NotNull StubIndexKey<K, ?> indexKey, @NotNull K key,
                                                                      @NotNull Project project, @NotNull GlobalSearchScope scope) {
    List<VirtualFile> files = new ArrayList<>();
    for (ProjectIndexes.FileData data : ProjectIndexes.getInstance(project).getFiles()) {
      if (scope.contains(data.getFile()) && !data.getStubElements(indexKey, key).isEmpty()) files.add(data.getFile());
    }
    return files.iterator();
  }

  /** An upper bound of the number of files that hold the key, the scope left aside. */
  public <K> int getMaxContainingFileCount(@NotNull StubIndexKey<K, ?> indexKey, @NotNull K key, @NotNull Project project,
                                           @NotNull GlobalSearchScope scope) {
    int count = 0;
    for (ProjectIndexes.FileData data : ProjectIndexes.getInstance(project).getFiles()) {
      if (!data.getStubElements(indexKey, key).isEmpty()) count++;
    }
    return count;
  }

  public <K> @NotNull Collection<K> getAllKeys(@NotNull StubIndexKey<K, ?> indexKey, @NotNull Project project) {
    Set<K> keys = new LinkedHashSet<>();
    for (ProjectIndexes.FileData data : ProjectIndexes.getInstance(project).getFiles()) keys.addAll(data.getStubKeys(indexKey));
    return keys;
  }

  public @NotNull ModificationTracker getStubIndexModificationTracker(@NotNull Project project) {
    return ProjectIndexes.getInstance(project);
  }
}
