package com.intellij.lang.javascript.formatter.chainedMethods;

/**
 * @see ChainedBlocksSpacingStrategy
 */
public interface CallChainDotBlock {
}
