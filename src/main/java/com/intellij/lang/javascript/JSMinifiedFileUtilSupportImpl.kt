package com.intellij.lang.javascript

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiFile

/**
 * A file is taken for minified when its code runs on long lines: at least [MIN_LENGTH] characters, with lines
 * [MIN_AVERAGE_LINE_LENGTH] characters long on average. Inline source map comments are left out, since a file of
 * short lines may end in one very long one.
 */
class JSMinifiedFileUtilSupportImpl : JSMinifiedFileUtilSupport {
  override fun isFileContentMinified(file: PsiFile): Boolean {
    var length = 0
    // Starts at one, since n line breaks make n + 1 lines.
    var lines = 1
    // An explicit stack instead of recursion, so a deep tree cannot overflow the call stack.
    val toVisit = ArrayDeque<ASTNode>()
    toVisit.add(file.node)
    while (toVisit.isNotEmpty()) {
      val node = toVisit.removeLast()
      if (SourceMapUtil.isSourceMapsComment(node)) continue
      val first = node.firstChildNode
      if (first == null) {
        val chars = node.chars
        length += chars.length
        lines += chars.count { it == '\n' }
        continue
      }
      val children = generateSequence(first) { it.treeNext }.toList()
      for (i in children.indices.reversed()) toVisit.add(children[i])
    }
    // Integer division: 1000 characters on 4 lines average 250 and count as minified, while 1000
    // on 6 lines average 166 and do not.
    return length >= MIN_LENGTH && length / lines >= MIN_AVERAGE_LINE_LENGTH
  }

  private companion object {
    const val MIN_LENGTH = 500
    const val MIN_AVERAGE_LINE_LENGTH = 200
  }
}
