/*
 * Checks that the "not nullable" check box of EntityFieldPanel is written into the descriptor the
 * panel returns, and is set from a descriptor the panel is given.
 */
package com.jaltelio.flow.view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.entity.EntityFieldDescriptor;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EntityFieldPanelTest {

	@Test
	void notNullableFlagIsWrittenAndLoaded() throws Exception {
		// The panels are built and used on the event thread. A failed assertion inside comes back
		// to the test wrapped in an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			EntityFieldPanel panel = new EntityFieldPanel();
			notNullableBox(panel).setSelected(true);
			assertTrue(panel.getEntityFieldDescriptor().getNotNullable());

			EntityFieldDescriptor descriptor = new EntityFieldDescriptor();
			descriptor.setName("kundennummer");
			descriptor.setNotNullable(true);
			EntityFieldPanel loaded = new EntityFieldPanel();
			loaded.setEntityFieldDescriptor(descriptor);
			assertTrue(notNullableBox(loaded).isSelected());
		});
	}

	/**
	 * Only the panel's direct children are searched, by type and by the exact text "not nullable".
	 * A box nested deeper would not be found.
	 */
	private static AbstractButton notNullableBox(EntityFieldPanel panel) {
		for (Component component : panel.getComponents()) {
			if (component instanceof AbstractButton && "not nullable".equals(((AbstractButton) component).getText()))
				return (AbstractButton) component;
		}
		throw new AssertionError("no not-nullable box");
	}
}
