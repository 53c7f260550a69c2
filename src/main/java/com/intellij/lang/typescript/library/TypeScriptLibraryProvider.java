package com.intellij.lang.typescript.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The library declaration files of the TypeScript compiler ({@code lib.d.ts}, {@code lib.es2015.core.d.ts}, ...), as
 * the {@code typescript} package installs them in its {@code lib} directory.
 */
public final class TypeScriptLibraryProvider {
  /**
   * The whole name must match, in lowercase: lib.d.ts and lib.es2015.core.d.ts pass, but
   * lib.DOM.d.ts and mylib.d.ts do not.
   */
  private static final Pattern LIBRARY_FILE_NAME = Pattern.compile("lib(\\.[a-z0-9.]+)?\\.d\\.ts");

  private final Set<VirtualFile> myLibraryFiles = new LibraryFiles();
  /**
   * isLibraryFile fills this as a side effect. A concurrent set lets files be added while another
   * thread iterates it.
   */
  private final Set<VirtualFile> mySeenLibraryFiles = ConcurrentHashMap.newKeySet();

  public static @NotNull TypeScriptLibraryProvider getService(@NotNull Project project) {
    return project.getService(TypeScriptLibraryProvider.class);
  }

  public boolean isLibraryFileName(@NotNull String fileName) {
    return LIBRARY_FILE_NAME.matcher(fileName).matches();
  }

  /**
   * A library file lies in the {@code lib} directory of the {@code typescript} package.
   */
  public boolean isLibraryFile(@Nullable VirtualFile file) {
    if (file == null || file.isDirectory() || !isLibraryFileName(file.getName())) return false;
    VirtualFile lib = file.getParent();
    VirtualFile typescript = lib != null ? lib.getParent() : null;
    // Only the lib directory of a typescript package counts, as in
    // node_modules/typescript/lib/lib.d.ts. A file with the right name anywhere else is rejected.
    boolean result = "lib".equals(lib != null ? lib.getName() : null) && typescript != null && "typescript".equals(typescript.getName());
    // Only accepted files are recorded, so iteration and size cover files that have been checked
    // and accepted.
    if (result) mySeenLibraryFiles.add(file);
    return result;
  }

  public static boolean checkLibraryFile(@NotNull Project project, @Nullable VirtualFile file) {
    return getService(project).isLibraryFile(file);
  }

  /**
   * The library files: membership is decided for each file; iteration gives the library files met so far.
   */
  public static @NotNull Set<VirtualFile> getAllLibraries(@NotNull Project project) {
    return getService(project).myLibraryFiles;
  }

  private final class LibraryFiles extends AbstractSet<VirtualFile> {
    @Override
    public boolean contains(Object o) {
      // Membership is tested afresh each time and, through isLibraryFile, also records the file
      // for later iteration.
      return o instanceof VirtualFile && isLibraryFile((VirtualFile)o);
    }

    @Override
    public @NotNull Iterator<VirtualFile> iterator() {
      return mySeenLibraryFiles.iterator();
    }

    @Override
    public int size() {
      return mySeenLibraryFiles.size();
    }
  }
}
