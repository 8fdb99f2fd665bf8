/*
 * Checks the per-class main instance of MustFrame with a subclass whose isClosingAllowed returns
 * its allowed flag. A refused close keeps the same instance, an allowed close disposes it, and the
 * next instance takes over the stored bounds.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main instance of a frame class stays the same until it is closed; a frame that refuses
 * closing stays; a new instance gets the bounds the closed one had.
 */
class MustFrameTest {

	public static class Refusing extends MustFrame {
		private static final long serialVersionUID = 1L;
		boolean allowed;

		@Override
		public boolean isClosingAllowed(int closeConfirmId) {
			return allowed;
		}
	}

	@Test
	void mainInstanceLivesUntilClosedAndLeavesItsLayout(@TempDir Path dir) {
		// Bounds are stored under layoutStorageDir, here a fresh temporary folder, so the first
		// instance finds nothing and is not laid out.
		GlobalInWuicStd.layoutStorageDir = dir.toString();
		Refusing first = (Refusing) MustFrame.getOrCreateMainInstance(Refusing.class);
		assertSame(first, MustFrame.getOrCreateMainInstance(Refusing.class));
		assertFalse(first.isLaidOut());

		assertFalse(MustFrame.closeMainInstance(Refusing.class));
		assertSame(first, MustFrame.getOrCreateMainInstance(Refusing.class));

		first.setBounds(10, 20, 300, 200);
		first.setVisible(true);
		first.allowed = true;
		// closeMainInstance reports false while closing is refused and true once it is allowed;
		// the frame is then disposed, so the next call builds a new one.
		assertTrue(MustFrame.closeMainInstance(Refusing.class));
		assertFalse(first.isDisplayable());

		Refusing second = (Refusing) MustFrame.getOrCreateMainInstance(Refusing.class);
		assertNotSame(first, second);
		assertTrue(second.isLaidOut());
		assertEquals(new Rectangle(10, 20, 300, 200), second.getBounds());
		second.closeInstance();
	}
}
