// Stand-in for the host platform: virtual files over the files and folders on disk, one object per path.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.SystemInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

public final class LocalFileSystem extends VirtualFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();
  private final Map<Path, LocalFile> myFiles = new ConcurrentHashMap<>();
  /** The id of each path ever handed out; kept over a refresh, so that a path keeps its id. */
  private final Map<Path, Integer> myIds = new ConcurrentHashMap<>();
  private final AtomicInteger myLastId = new AtomicInteger();

  public static @NotNull LocalFileSystem getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean isCaseSensitive() {
    return SystemInfo.isFileSystemCaseSensitive;
  }

  @Override
  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    return findFileByNioFile(Path.of(path));
  }

  public @Nullable VirtualFile findFileByNioFile(@NotNull Path path) {
    Path normalized = path.toAbsolutePath().normalize();
    return Files.exists(normalized) ? myFiles.computeIfAbsent(normalized, LocalFile::new) : null;
  }

  /** Syncs with the disk: forgets the files handed out so far, so that a later look-up reads each file afresh. */
  public void refresh(boolean asynchronous) {
    // The asynchronous flag is ignored and nothing is read from disk or announced; the platform's
    // refresh scans the disk, asynchronously when asked, and fires change events.
    myFiles.clear();
  }

  private final class LocalFile extends VirtualFile implements VirtualFileWithId {
    private final Path myPath;
    private final int myId;

    private LocalFile(Path path) {
      myPath = path;
      myId = myIds.computeIfAbsent(path, p -> myLastId.incrementAndGet());
    }

    @Override
    public int getId() {
      return myId;
    }

    @Override
    public @NotNull String getName() {
      Path name = myPath.getFileName();
      return name != null ? name.toString() : myPath.toString();
    }

    @Override
    public @NotNull String getPath() {
      return myPath.toString().replace('\\', '/');
    }

    @Override
    public @Nullable VirtualFile getParent() {
      Path parent = myPath.getParent();
      return parent != null ? findFileByNioFile(parent) : null;
    }

    @Override
    public VirtualFile @NotNull [] getChildren() {
      if (!isDirectory()) return EMPTY_ARRAY;
      try (Stream<Path> children = Files.list(myPath)) {
        return children.sorted().map(LocalFileSystem.this::findFileByNioFile).filter(Objects::nonNull).toArray(VirtualFile[]::new);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }

    @Override
    public boolean isDirectory() {
      return Files.isDirectory(myPath);
    }

    @Override
    public boolean isValid() {
      return Files.exists(myPath);
    }

    @Override
    public long getLength() {
      try {
        return Files.size(myPath);
      }
      catch (IOException e) {
        return 0;
      }
    }

    @Override
    public byte @NotNull [] contentsToByteArray() throws IOException {
      return Files.readAllBytes(myPath);
    }

    @Override
    public long getModificationStamp() {
      try {
        // Gives the disk time in milliseconds; in the platform this stamp is a change counter
        // unrelated to the file's modification time.
        return Files.getLastModifiedTime(myPath).toMillis();
      }
      catch (IOException e) {
        return 0;
      }
    }

    @Override
    public boolean isInLocalFileSystem() {
      return true;
    }
  }
}
