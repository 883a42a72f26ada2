/*
 * Renders each combo box entry, which must be an AbstractDatum, through one reused opaque label
 * that shows one of the datum's aliases and its icon, and applies the list's selection colors.
 */
package gov.priretec.vdatum;

import gov.priretec.vdatum.referencing.AbstractDatum;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 
 * Simple ComboBox icon renderer taking Icon
 * 
 */
class ComboBoxIconRenderer extends JLabel implements ListCellRenderer
{
	private Font uhOhFont;

	public ComboBoxIconRenderer()
	{
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		AbstractDatum datum = (AbstractDatum)value;
		
		// Takes the second alias in iteration order, so a datum with fewer than two aliases throws
		// here.
		setText((String) datum.getAlias().toArray()[1]);
		setIcon(datum.getImageIcon());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

		return this;
	}
}
