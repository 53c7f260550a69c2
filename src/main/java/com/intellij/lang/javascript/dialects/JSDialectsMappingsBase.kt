/*
 * Per-file mappings with string values, adding no members of its own.
 */
package com.intellij.lang.javascript.dialects

import com.intellij.lang.PerFileMappings

interface JSDialectsMappingsBase : PerFileMappings<String>
