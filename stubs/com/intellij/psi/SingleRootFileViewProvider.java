// Stand-in for the host platform: the view of a file written in one language, with one PSI file.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

public class SingleRootFileViewProvider implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myVirtualFile;
  private final Language myLanguage;
  private final boolean myPhysical;
  private PsiFile myPsiFile;

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile virtualFile, boolean physical, @NotNull Language language) {
    myManager = manager;
    myVirtualFile = virtualFile;
    myPhysical = physical;
    myLanguage = language;
  }

  @Override
  public @NotNull PsiManager getManager() {
    return myManager;
  }

  @Override
  public @NotNull VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
  public @Nullable Document getDocument() {
    Document document = FileDocumentManager.getInstance().getDocument(myVirtualFile);
    if (document != null) PsiDocumentManager.documentOpened(document, this);
    return document;
  }

  @Override
  public @NotNull CharSequence getContents() {
    Document document = FileDocumentManager.getInstance().getCachedDocument(myVirtualFile);
    if (document == null && myVirtualFile instanceof LightVirtualFile) return ((LightVirtualFile)myVirtualFile).getContent();
    if (document == null) document = getDocument();
    return document == null ? "" : document.getCharsSequence();
  }

  @Override
  public @NotNull Language getBaseLanguage() {
    return myLanguage;
  }

  @Override
  public @NotNull Set<Language> getLanguages() {
    return Set.of(myLanguage);
  }

  @Override
  public synchronized @Nullable PsiFile getPsi(@NotNull Language target) {
    if (target != myLanguage) return null;
    if (myPsiFile == null) {
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
      if (definition == null) return null;
      myPsiFile = definition.createFile(this);
    }
    return myPsiFile;
  }

  @Override
  public @NotNull List<PsiFile> getAllFiles() {
    PsiFile file = getPsi(myLanguage);
    return file == null ? List.of() : List.of(file);
  }

  @Override
  public boolean isPhysical() {
    return myPhysical;
  }
}
