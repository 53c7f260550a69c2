// Stand-in for the host platform: the indexes of one project. On first use it lists the files under the project's
// folder (hidden folders left out); each file that has PSI is indexed by every registered stub indexer and file-based
// index extension whose input filter takes it, and indexed again once its text has changed.
package com.intellij.util.indexing;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.stubs.StubIndexer;
import com.intellij.psi.util.PsiModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Service(Service.Level.PROJECT)
public final class ProjectIndexes implements ModificationTracker {
  private static final ThreadLocal<VirtualFile> ourFileBeingIndexed = new ThreadLocal<>();

  private final Project myProject;
  private final Map<VirtualFile, FileData> myData = new LinkedHashMap<>();
  private List<VirtualFile> myFiles;
  private long myCheckedPsiCount = -1;
  private long myModificationCount;

  /** What the indexes hold for one file. */
  public static final class FileData {
    private final VirtualFile myFile;
    private final String myText;
    private final Map<StubIndexKey<?, ?>, Map<Object, List<PsiElement>>> myStubIndexes = new LinkedHashMap<>();
    private final Map<ID<?, ?>, Map<?, ?>> myValues = new LinkedHashMap<>();
    private final Set<String> mySkippedBy = new LinkedHashSet<>();

    private FileData(@NotNull VirtualFile file, @NotNull String text) {
      myFile = file;
      myText = text;
    }

    public @NotNull VirtualFile getFile() {
      return myFile;
    }

    public @NotNull List<PsiElement> getStubElements(@NotNull StubIndexKey<?, ?> indexKey, @NotNull Object key) {
      Map<Object, List<PsiElement>> index = myStubIndexes.get(indexKey);
      List<PsiElement> elements = index != null ? index.get(key) : null;
      return elements != null ? elements : Collections.emptyList();
    }

    @SuppressWarnings("unchecked")
    public <K> @NotNull Set<K> getStubKeys(@NotNull StubIndexKey<K, ?> indexKey) {
      Map<Object, List<PsiElement>> index = myStubIndexes.get(indexKey);
      return index != null ? (Set<K>)index.keySet() : Collections.emptySet();
    }

    /** Every stub index the file has entries in, with its keys and elements. */
    public @NotNull Map<StubIndexKey<?, ?>, Map<Object, List<PsiElement>>> getStubIndexes() {
      return Collections.unmodifiableMap(myStubIndexes);
    }

    @SuppressWarnings("unchecked")
    public <K, V> @NotNull Map<K, V> getValues(@NotNull ID<K, V> indexId) {
      Map<?, ?> values = myValues.get(indexId);
      return values != null ? (Map<K, V>)values : Collections.emptyMap();
    }

    public @NotNull Map<ID<?, ?>, Map<?, ?>> getAllValues() {
      return Collections.unmodifiableMap(myValues);
    }

    /** The indexers and indexes (by class or index name) whose input filter turned the file down. */
    public @NotNull Set<String> getSkippedBy() {
      return Collections.unmodifiableSet(mySkippedBy);
    }
  }

  public ProjectIndexes(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ProjectIndexes getInstance(@NotNull Project project) {
    ProjectIndexes indexes = project.getService(ProjectIndexes.class);
    if (indexes == null) throw new IllegalStateException("no indexes for " + project);
    return indexes;
  }

  static @Nullable VirtualFile getFileBeingIndexed() {
    return ourFileBeingIndexed.get();
  }

  @Override
  public synchronized long getModificationCount() {
    return myModificationCount;
  }

  /** The data of every indexed file, brought up to date first; while a file is being indexed, what is there already. */
  public synchronized @NotNull List<FileData> getFiles() {
    if (myFiles == null) myFiles = listFiles();
    long psiCount = PsiModificationTracker.MODIFICATION_COUNT.getModificationCount();
    if (ourFileBeingIndexed.get() == null && psiCount != myCheckedPsiCount) {
      PsiManager manager = PsiManager.getInstance(myProject);
      for (VirtualFile file : myFiles) {
        PsiFile psiFile = file.isValid() ? manager.findFile(file) : null;
        FileData data = myData.get(file);
        if (psiFile == null) {
          if (myData.remove(file) != null) myModificationCount++;
        }
        else if (data == null || !data.myText.equals(psiFile.getText())) {
          myData.put(file, index(file, psiFile));
          myModificationCount++;
        }
      }
      myCheckedPsiCount = PsiModificationTracker.MODIFICATION_COUNT.getModificationCount();
    }
    return new ArrayList<>(myData.values());
  }

  /** The data of one file of the project, or null when it is not indexed. */
  public @Nullable FileData getFileData(@NotNull VirtualFile file) {
    for (FileData data : getFiles()) {
      if (data.getFile().equals(file)) return data;
    }
    return null;
  }

  private @NotNull List<VirtualFile> listFiles() {
    List<VirtualFile> files = new ArrayList<>();
    String basePath = myProject.getBasePath();
    VirtualFile root = basePath != null ? LocalFileSystem.getInstance().findFileByPath(basePath) : null;
    Deque<VirtualFile> toVisit = new ArrayDeque<>();
    if (root != null) toVisit.add(root);
    while (!toVisit.isEmpty()) {
      VirtualFile file = toVisit.poll();
      if (!file.isDirectory()) files.add(file);
      else if (file == root || !file.getName().startsWith(".")) Collections.addAll(toVisit, file.getChildren());
    }
    files.sort((a, b) -> a.getPath().compareTo(b.getPath()));
    return files;
  }

  private @NotNull FileData index(@NotNull VirtualFile file, @NotNull PsiFile psiFile) {
    FileData data = new FileData(file, psiFile.getText());
    FileContent content = new FileContent() {
      @Override
      public @NotNull VirtualFile getFile() {
        return file;
      }

      @Override
      public @NotNull Project getProject() {
        return myProject;
      }

      @Override
      public @NotNull PsiFile getPsiFile() {
        return psiFile;
      }
    };
    ourFileBeingIndexed.set(file);
    try {
      for (StubIndexer indexer : StubIndexer.EP_NAME.getExtensionList()) {
        if (!indexer.getInputFilter().acceptInput(content)) {
          data.mySkippedBy.add(indexer.getClass().getSimpleName());
          continue;
        }
        Deque<PsiElement> toVisit = new ArrayDeque<>();
        toVisit.push(psiFile);
        while (!toVisit.isEmpty()) {
          PsiElement element = toVisit.pop();
          indexer.indexElement(element, new com.intellij.psi.stubs.IndexSink() {
            @Override
            public <K> void occurrence(@NotNull StubIndexKey<K, ?> indexKey, @NotNull K value) {
              List<PsiElement> elements = data.myStubIndexes.computeIfAbsent(indexKey, k -> new LinkedHashMap<>())
                .computeIfAbsent(value, k -> new ArrayList<>());
              if (!elements.contains(element)) elements.add(element);
            }
          });
          List<PsiElement> children = new ArrayList<>();
          for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
          for (int i = children.size() - 1; i >= 0; i--) toVisit.push(children.get(i));
        }
      }
      for (FileBasedIndexExtension<?, ?> extension : FileBasedIndexExtension.EXTENSION_POINT_NAME.getExtensionList()) {
        if (extension.getInputFilter().acceptInput(content)) data.myValues.put(extension.getName(), extension.getIndexer().map(content));
        else data.mySkippedBy.add(extension.getName().getName());
      }
    }
    finally {
      ourFileBeingIndexed.remove();
    }
    return data;
  }
}
