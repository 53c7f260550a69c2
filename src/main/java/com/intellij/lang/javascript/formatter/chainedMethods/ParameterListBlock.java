/*
 * Block that exposes its parameter blocks so their wraps and alignments can be set.
 */
package com.intellij.lang.javascript.formatter.chainedMethods;

import java.util.List;

public interface ParameterListBlock {
  List<ParameterBlock> getParameterBlocks();
}
