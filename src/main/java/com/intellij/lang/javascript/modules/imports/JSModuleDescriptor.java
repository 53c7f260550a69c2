/*
 * Identifies a module by its unquoted name and, optionally, the PSI element that defines it. The
 * default getModule returns null. SimpleModuleDescriptor keeps the element behind a smart pointer,
 * so it can still be found after PSI changes, and returns null once the element is gone.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSModuleDescriptor {
  default @Nullable PsiElement getModule() {
    return null;
  }

  @NlsSafe
  @NotNull String getModuleName();

  final class SimpleModuleDescriptor implements JSModuleDescriptor {
    private final @Nullable SmartPsiElementPointer<PsiElement> myModule;
    private final @NotNull String myUnquotedModuleName;


    public SimpleModuleDescriptor(@Nullable PsiElement module, @NotNull String unquotedModuleName) {
      // A null module leaves the pointer null, so getModule then returns null.
      myModule = module == null ? null : SmartPointerManager.createPointer(module);
      myUnquotedModuleName = unquotedModuleName;
    }

    @Override
    public @Nullable PsiElement getModule() {
      // getElement returns null once the pointed element is no longer valid.
      return myModule != null ? myModule.getElement() : null;
    }

    @Override
    public @NotNull String getModuleName() {
      return myUnquotedModuleName;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      SimpleModuleDescriptor that = (SimpleModuleDescriptor)o;
      // Compares both the pointer and the name, so two descriptors with the same name but
      // different modules are unequal.
      return Objects.equals(myModule, that.myModule) &&
             myUnquotedModuleName.equals(that.myUnquotedModuleName);
    }

    @Override
    public int hashCode() {
      // Hashes the same two fields that equals compares, keeping the two consistent.
      return Objects.hash(myModule, myUnquotedModuleName);
    }
  }
}
