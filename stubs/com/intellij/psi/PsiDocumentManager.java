// Stand-in for the host platform: keeps documents and PSI files in step. A commit reparses the PSI from an edited
// document; the postponed operations write an edited PSI back into its document.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

public final class PsiDocumentManager {
  private static final Key<PsiDocumentManager> INSTANCE_KEY = Key.create("PsiDocumentManager");
  // document -> its view provider, and the document stamp at which PSI and document last agreed
  private static final Map<Document, FileViewProvider> ourProviders = new WeakHashMap<>();
  private static final Map<Document, Long> ourSyncedStamps = new WeakHashMap<>();

  private PsiDocumentManager() {
  }

  public static @NotNull PsiDocumentManager getInstance(@NotNull Project project) {
    synchronized (project) {
      PsiDocumentManager manager = project.getUserData(INSTANCE_KEY);
      if (manager == null) {
        manager = new PsiDocumentManager();
        project.putUserData(INSTANCE_KEY, manager);
      }
      return manager;
    }
  }

  /** Called when a view provider hands out its document: from then on the two are kept in step. */
  static synchronized void documentOpened(@NotNull Document document, @NotNull FileViewProvider provider) {
    if (ourProviders.putIfAbsent(document, provider) == null) ourSyncedStamps.put(document, document.getModificationStamp());
  }

  public @Nullable Document getDocument(@NotNull PsiFile file) {
    return file.getViewProvider().getDocument();
  }

  public @Nullable PsiFile getPsiFile(@NotNull Document document) {
    FileViewProvider provider;
    synchronized (PsiDocumentManager.class) {
      provider = ourProviders.get(document);
    }
    return provider == null ? null : provider.getPsi(provider.getBaseLanguage());
  }

  public void commitDocument(@NotNull Document document) {
    PsiFile file = getPsiFile(document);
    synchronized (PsiDocumentManager.class) {
      Long synced = ourSyncedStamps.get(document);
      if (synced != null && synced == document.getModificationStamp()) return;
      ourSyncedStamps.put(document, document.getModificationStamp());
    }
    if (file instanceof PsiFileImpl) ((PsiFileImpl)file).reparse(document.getCharsSequence());
  }

  /**
   * The maps are static, so this commits every project's documents; the platform's manager commits
   * only its own project's.
   */
  public void commitAllDocuments() {
    Document[] documents;
    synchronized (PsiDocumentManager.class) {
      documents = ourProviders.keySet().toArray(new Document[0]);
    }
    for (Document document : documents) commitDocument(document);
  }

  public boolean isCommitted(@NotNull Document document) {
    synchronized (PsiDocumentManager.class) {
      Long synced = ourSyncedStamps.get(document);
      return synced == null || synced == document.getModificationStamp();
    }
  }

  /** Writes changes made to the PSI into the document, as the smallest replacement of text. */
  public void doPostponedOperationsAndUnblockDocument(@NotNull Document document) {
    PsiFile file = getPsiFile(document);
    if (file == null || !isCommitted(document)) return;
    String psiText = file.getText();
    CharSequence docText = document.getCharsSequence();
    if (psiText.contentEquals(docText)) return;
    int prefix = 0;
    int max = Math.min(psiText.length(), docText.length());
    while (prefix < max && psiText.charAt(prefix) == docText.charAt(prefix)) prefix++;
    int suffix = 0;
    while (suffix < max - prefix && psiText.charAt(psiText.length() - 1 - suffix) == docText.charAt(docText.length() - 1 - suffix)) suffix++;
    document.replaceString(prefix, docText.length() - suffix, psiText.substring(prefix, psiText.length() - suffix));
    synchronized (PsiDocumentManager.class) {
      ourSyncedStamps.put(document, document.getModificationStamp());
    }
  }
}
