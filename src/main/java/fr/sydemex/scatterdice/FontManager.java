package fr.sydemex.scatterdice;

import com.jogamp.opengl.util.awt.TextRenderer;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * The two fonts of the view: small for tick and node labels, large for axis titles. Drawing with
 * them needs a current GL context; their metrics do not.
 */
public class FontManager {

	private final TextRenderer smallFont = createRenderer(new Font("SansSerif", Font.PLAIN, 16));
	private final TextRenderer largeFont = createRenderer(new Font("SansSerif", Font.BOLD, 24));

	public FontManager() {
	}

	public TextRenderer getSmallFont() {
		return smallFont;
	}

	public TextRenderer getLargeFont() {
		return largeFont;
	}

	/**
	 * TextRenderer takes its FontRenderContext from its GL backing store; an equal one made from
	 * the same hints lets Java2D drawing and getBounds work outside a GL context.
	 */
	private static TextRenderer createRenderer(Font font) {
		final FontRenderContext frc = new FontRenderContext(null, true, true);
		return new TextRenderer(font, true, true) {
			@Override
			public FontRenderContext getFontRenderContext() {
				return frc;
			}
		};
	}
}
