// Stand-in for the host platform: the Kotlin UI DSL. panel { row { checkBox(...) } } builds a plain Swing panel:
// each row is a line of a grid (its label in the first column), a group is a titled panel of its own rows.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.ComboBoxModel
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextField
import javax.swing.ListCellRenderer

fun panel(init: Panel.() -> Unit): DialogPanel {
  val result = DialogPanel()
  val builder = Panel()
  builder.init()
  builder.build(result)
  return result
}

class Panel internal constructor() {
  internal val rows = mutableListOf<Row>()

  fun row(label: String? = null, init: Row.() -> Unit): Row {
    val row = Row(label)
    rows.add(row)
    row.init()
    return row
  }

  /** A titled panel of its own rows, as one row of this panel. */
  fun group(title: String, init: Panel.() -> Unit): Row {
    val inner = Panel()
    inner.init()
    val container = JPanel(GridBagLayout())
    container.border = BorderFactory.createTitledBorder(title)
    inner.build(container)
    val row = Row(null)
    row.cell(container).align(AlignX.FILL)
    rows.add(row)
    return row
  }

  /**
   * No ButtonGroup is made here, so radio buttons placed in it do not exclude one another, unlike
   * the platform's buttonsGroup.
   */
  fun buttonsGroup(title: String? = null, init: Panel.() -> Unit): Row =
    if (title != null) group(title, init) else row { cell(JPanel(GridBagLayout()).also { Panel().apply(init).build(it) }).align(AlignX.FILL) }

  internal fun build(container: JPanel) {
    val groups = rows.flatMap { it.cells }.filter { it.widthGroup != null }.groupBy { it.widthGroup }
    for (cells in groups.values) {
      val width = cells.maxOf { it.view.preferredSize.width }
      for (cell in cells) cell.view.preferredSize = Dimension(width, cell.view.preferredSize.height)
    }
    var y = 0
    for (row in rows) {
      var x = 0
      if (row.label != null) {
        container.add(row.labelComponent!!, constraints(0, y, null, row.labelComponent))
        x = 1
      }
      for ((index, cell) in row.cells.withIndex()) {
        val c = constraints(x++, y, cell, cell.view)
        // All rows share one grid, so cells line up in columns whatever the RowLayout; here it
        // only decides whether the last cell of a row without a label spans the rest, while the
        // platform aligns columns by it.
        if (index == row.cells.size - 1 && row.rowLayout == RowLayout.INDEPENDENT && row.label == null) c.gridwidth = GridBagConstraints.REMAINDER
        if (row.resizable) c.weighty = 1.0
        container.add(cell.view, c)
      }
      y++
    }
    if (rows.none { it.resizable }) {
      container.add(JPanel(), GridBagConstraints().apply { gridx = 0; gridy = y; weighty = 1.0; fill = GridBagConstraints.VERTICAL })
    }
  }

  private fun constraints(x: Int, y: Int, cell: Cell<*>?, view: JComponent?): GridBagConstraints {
    val c = GridBagConstraints()
    c.gridx = x
    c.gridy = y
    c.anchor = GridBagConstraints.WEST
    val gaps = view?.getClientProperty(DslComponentProperty.VISUAL_PADDINGS) as? UnscaledGaps
    c.insets = if (gaps != null) Insets(gaps.top, gaps.left, gaps.bottom, gaps.right)
    else Insets(2, 4, 2, if (cell?.rightGap == RightGap.SMALL) 6 else 4)
    when (cell?.align) {
      Align.FILL -> { c.fill = GridBagConstraints.BOTH; c.weightx = 1.0; c.weighty = 1.0 }
      AlignX.FILL -> { c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 1.0 }
      else -> if (cell?.resizableColumn == true) c.weightx = 1.0
    }
    return c
  }
}

class Row internal constructor(internal val label: String?) {
  internal val labelComponent: JLabel? = label?.let { JLabel(it) }
  internal val cells = mutableListOf<Cell<*>>()
  internal var rowLayout = RowLayout.INDEPENDENT
  internal var resizable = false

  fun layout(rowLayout: RowLayout): Row = apply { this.rowLayout = rowLayout }

  fun visible(isVisible: Boolean): Row = apply {
    labelComponent?.isVisible = isVisible
    for (cell in cells) cell.view.isVisible = isVisible
  }

  /** The row takes the height the panel has to spare. */
  fun resizableRow(): Row = apply { resizable = true }

  fun <T : JComponent> cell(component: T): Cell<T> = add(Cell(component))

  /** The component in a scroll pane. */
  fun <T : JComponent> scrollCell(component: T): Cell<T> = add(Cell(component, JScrollPane(component)))

  fun checkBox(text: String): Cell<JBCheckBox> = cell(JBCheckBox(text))

  fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T>? = null): Cell<ComboBox<T>> {
    val box = ComboBox(model)
    if (renderer != null) box.renderer = renderer
    return cell(box)
  }

  fun textField(): Cell<JTextField> = cell(JTextField(20))

  fun expandableTextField(parser: (String) -> List<String>, joiner: (List<String>) -> String): Cell<ExpandableTextField> =
    cell(ExpandableTextField({ parser(it) }, { joiner(it) }))

  /** A mark whose tool tip gives the help text. */
  fun contextHelp(description: String, title: String? = null): Cell<JLabel> =
    cell(JLabel("?").apply { toolTipText = if (title != null) "<html><b>$title</b><br>$description</html>" else description })

  private fun <T : JComponent> add(cell: Cell<T>): Cell<T> {
    cells.add(cell)
    return cell
  }
}
