// Stand-in for the host platform: a PSI file whose syntax tree is parsed from the file's text on first use.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.impl.source.tree.TreePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

/**
 * Parses its tree from the view provider's text on first use, under double-checked locking, and
 * reparse merges later text into that same tree.
 */
public abstract class PsiFileImpl extends UserDataHolderBase implements PsiFile, TreePsiElement {
  private IElementType myElementType;
  private final FileViewProvider myViewProvider;
  private volatile FileElement myTreeElement;
  private PsiFile myOriginalFile;

  protected PsiFileImpl(@NotNull IElementType elementType, @NotNull IElementType contentElementType, @NotNull FileViewProvider provider) {
    this(provider);
    init(elementType, contentElementType);
  }

  protected PsiFileImpl(@NotNull FileViewProvider provider) {
    myViewProvider = provider;
  }

  protected void init(@NotNull IElementType elementType, @NotNull IElementType contentElementType) {
    // Keeps only contentElementType and ignores elementType, unlike the platform, which stores
    // both; getElementType, getLanguage and the parse in getNode all use the content type.
    myElementType = contentElementType;
  }

  public @NotNull IElementType getElementType() {
    return myElementType;
  }

  @Override
  public @NotNull FileElement getNode() {
    FileElement tree = myTreeElement;
    if (tree == null) {
      synchronized (this) {
        tree = myTreeElement;
        if (tree == null) {
          tree = (FileElement)ASTFactory.lazy((ILazyParseableElementTypeBase)myElementType, myViewProvider.getContents());
          tree.setPsi(this);
          myTreeElement = tree;
        }
      }
    }
    return tree;
  }

  /** Brings the tree in line with the text of the file's document, keeping the nodes whose text is unchanged. */
  public void reparse(@NotNull CharSequence text) {
    com.intellij.psi.impl.source.text.BlockSupportImpl.reparse(this, text);
  }

  public @NotNull FileElement getTreeElement() {
    return getNode();
  }

  /** With no stubs built by this host, the file's tree always answers. */
  public <T> T withGreenStubOrAst(@NotNull Function<? super StubElement<?>, ? extends T> stubProcessor,
                                  @NotNull Function<? super FileElement, ? extends T> astProcessor) {
    return astProcessor.apply(getNode());
  }

  @Override
  public @NotNull FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myViewProvider.getVirtualFile();
  }

  @Override
  public @NotNull String getName() {
    return getVirtualFile().getName();
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    // Throws in this stub, unlike the platform, which renames the file.
    throw new IncorrectOperationException("Cannot rename a file here");
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public @Nullable PsiDirectory getContainingDirectory() {
    VirtualFile parent = getVirtualFile().getParent();
    return parent == null ? null : getManager().findDirectory(parent);
  }

  @Override
  public @Nullable PsiDirectory getParent() {
    return getContainingDirectory();
  }

  @Override
  public @NotNull PsiFile getOriginalFile() {
    return myOriginalFile == null ? this : myOriginalFile;
  }

  public void setOriginalFile(@NotNull PsiFile originalFile) {
    myOriginalFile = originalFile.getOriginalFile();
  }

  @Override
  public @NotNull FileType getFileType() {
    return getVirtualFile().getFileType();
  }

  @Override
  public long getModificationStamp() {
    return getVirtualFile().getModificationStamp();
  }

  @Override
  public @NotNull Language getLanguage() {
    return myElementType.getLanguage();
  }

  @Override
  public PsiManager getManager() {
    return myViewProvider.getManager();
  }

  @Override
  public @NotNull Project getProject() {
    return getManager().getProject();
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public boolean isValid() {
    return getVirtualFile().isValid();
  }

  @Override
  public boolean isPhysical() {
    return myViewProvider.isPhysical();
  }

  @Override
  public PsiElement getContext() {
    return null;
  }

  @Override
  public PsiElement getNextSibling() {
    return null;
  }

  @Override
  public PsiElement getPrevSibling() {
    return null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public PsiElement copy() {
    // Throws in this stub, unlike the platform, which returns a copy of the file.
    throw new IncorrectOperationException("Cannot copy a file here");
  }

  @Override
  public void delete() {
    // Throws in this stub, unlike the platform, which deletes the file.
    throw new IncorrectOperationException("Cannot delete a file here");
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }
}
