// Stand-in for the host platform: the placement options of the UI DSL (alignment, gaps, row layouts, properties).
package com.intellij.ui.dsl.builder

/** How a cell fills the space of its grid cell. */
interface Align {
  companion object {
    /** Fills the cell both ways. */
    @JvmField
    val FILL: Align = object : Align {}
  }
}

sealed class AlignX : Align {
  object LEFT : AlignX()
  object FILL : AlignX()
}

enum class RightGap { SMALL, COLUMNS }

/** INDEPENDENT rows lay their cells out alone; the others share the label column with the rows around them. */
enum class RowLayout { INDEPENDENT, LABEL_ALIGNED, PARENT_GRID }

/** Client properties of components that the UI DSL reads. */
enum class DslComponentProperty {
  /** UnscaledGaps: the room the component keeps around it. */
  VISUAL_PADDINGS
}
