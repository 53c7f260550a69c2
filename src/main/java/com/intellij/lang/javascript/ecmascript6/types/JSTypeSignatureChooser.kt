package com.intellij.lang.javascript.ecmascript6.types

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import java.util.Comparator

/**
 * Orders function types by the file of their source element: by file name, then by file path.
 * Function types without a source element or without a file come last.
 */
private val FunctionTypeWithKindComparator: Comparator<JSTypeSignatureChooser.FunctionTypeWithKind> =
  Comparator.comparing<JSTypeSignatureChooser.FunctionTypeWithKind, PsiElement?>(
    { it.jsFunction.sourceElement },
    Comparator.nullsLast(Comparator.comparing<PsiElement, VirtualFile?>(
      { it.containingFile?.virtualFile },
      Comparator.nullsLast(Comparator.comparing<VirtualFile, String> { it.name }.thenComparing { it.path }))))
