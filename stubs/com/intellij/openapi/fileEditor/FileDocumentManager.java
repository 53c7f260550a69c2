// Stand-in for the host platform: one document per text file, loaded from the file on first request.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();
  private static final Key<Document> DOCUMENT_KEY = Key.create("FileDocumentManager.document");

  public static @NotNull FileDocumentManager getInstance() {
    return INSTANCE;
  }

  /** The document already loaded for the file, or null. */
  public @Nullable Document getCachedDocument(@NotNull VirtualFile file) {
    return file.getUserData(DOCUMENT_KEY);
  }

  /** Null for folders and binary files. */
  public synchronized @Nullable Document getDocument(@NotNull VirtualFile file) {
    Document document = getCachedDocument(file);
    // Unlike the platform, which gives no document for a file too large to load, this gives any
    // text file a document.
    if (document == null && !file.isDirectory() && !file.getFileType().isBinary()) {
      CharSequence text = LoadTextUtil.loadText(file);
      document = new DocumentImpl(text);
      file.putUserData(DOCUMENT_KEY, document);
    }
    return document;
  }
}
