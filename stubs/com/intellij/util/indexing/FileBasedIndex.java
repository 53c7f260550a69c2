// Stand-in for the host platform: the file-based indexes, from keys to the values that the registered index extensions
// compute per file, over the files of the project's folder (see ProjectIndexes).
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FileBasedIndex {
  private static final FileBasedIndex INSTANCE = new FileBasedIndex();

  /** Decides whether an index takes a file. */
  @FunctionalInterface
  public interface InputFilter {
    boolean acceptInput(@NotNull IndexedFile file);
  }

  @FunctionalInterface
  public interface ValueProcessor<V> {
    boolean process(@NotNull VirtualFile file, V value);
  }

  private FileBasedIndex() {
  }

  public static @NotNull FileBasedIndex getInstance() {
    return INSTANCE;
  }

  /** The file whose content an indexer is computing on this thread, if any. */
  public @Nullable VirtualFile getFileBeingCurrentlyIndexed() {
    return ProjectIndexes.getFileBeingIndexed();
  }

  public <K> @NotNull Collection<K> getAllKeys(@NotNull ID<K, ?> indexId, @NotNull Project project) {
    Set<K> keys = new LinkedHashSet<>();
    for (ProjectIndexes.FileData data : ProjectIndexes.getInstance(project).getFiles()) keys.addAll(data.getValues(indexId).keySet());
    return keys;
  }

  /** Hands the value of the key in each file of the scope (or only in the given file) to the processor until it returns false. */
  public <K, V> boolean processValues(@NotNull ID<K, V> indexId, @NotNull K dataKey, @Nullable VirtualFile inFile,
                                      @NotNull ValueProcessor<? super V> processor, @NotNull GlobalSearchScope filter) {
    Project project = filter.getProject();
    if (project == null) return true;
    for (ProjectIndexes.FileData data : ProjectIndexes.getInstance(project).getFiles()) {
      if (inFile != null && !inFile.equals(data.getFile()) || !filter.contains(data.getFile())) continue;
      if (data.getValues(indexId).containsKey(dataKey) && !processor.process(data.getFile(), data.getValues(indexId).get(dataKey))) {
        return false;
      }
    }
    return true;
  }
}
