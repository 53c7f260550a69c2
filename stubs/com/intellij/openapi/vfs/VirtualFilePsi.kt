// Stand-in for the host platform: the PSI of a virtual file, as a Kotlin extension.
@file:JvmName("VirtualFilePsi")
package com.intellij.openapi.vfs

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

/** The PSI file of the file in the project, or null when it has none (a directory, an unknown file). */
fun VirtualFile.findPsiFile(project: Project): PsiFile? = PsiManager.getInstance(project).findFile(this)
