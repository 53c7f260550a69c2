// Stand-in for the host platform: one component of a row of the UI DSL, with how it is placed.
package com.intellij.ui.dsl.builder

import java.awt.Dimension
import java.awt.event.ItemEvent
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

class Cell<T : JComponent> internal constructor(
  /** The component the cell holds. */
  val component: T,
  /** What the row shows: the component, or the scroll pane around it. */
  internal val view: JComponent = component,
) {
  internal var align: Align? = null
  internal var rightGap: RightGap? = null
  internal var widthGroup: String? = null
  internal var resizableColumn = false

  fun gap(rightGap: RightGap): Cell<T> = apply { this.rightGap = rightGap }

  fun align(align: Align): Cell<T> = apply { this.align = align }

  fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

  fun visible(isVisible: Boolean): Cell<T> = apply { view.isVisible = isVisible }

  /** Cells of one width group get the width of the widest of them. */
  fun widthGroup(group: String): Cell<T> = apply { widthGroup = group }

  fun resizableColumn(): Cell<T> = apply { resizableColumn = true }

  /** Calls the listener whenever the user changes the component's value. */
  fun onChanged(listener: (T) -> Unit): Cell<T> = apply {
    when (val c = component) {
      is JTextComponent -> c.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = listener(component)
        override fun removeUpdate(e: DocumentEvent) = listener(component)
        override fun changedUpdate(e: DocumentEvent) = listener(component)
      })
      is JComboBox<*> -> c.addItemListener { if (it.stateChange == ItemEvent.SELECTED) listener(component) }
      is AbstractButton -> c.addItemListener { listener(component) }
    }
  }
}

/** Makes the component as wide as the given number of characters. */
fun <T : JComponent> Cell<T>.columns(columns: Int): Cell<T> = apply {
  val width = columns * component.getFontMetrics(component.font).charWidth('m')
  component.preferredSize = Dimension(width, component.preferredSize.height)
}
