package fr.sydemex.scatterdice;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.media.opengl.GL2;

/**
 * Every geometric method takes the viewport size, so an implementation may store its position
 * relative to it, as SpotCursor does.
 */
public interface Widget {
	
	/**
	 * Called once inside the GL context, before the first draw.
	 */
	public void init(GL2 gl, FontManager fm);
	public void draw(GL2 g2, Dimension viewport);
    public void hover(Point2D pos, Dimension viewport);
    public void drag(Point2D pos, Dimension viewport);
    public void click(int button, Dimension viewport);
    public void mousePress(int button, Dimension viewport);
    public void mouseRelease(int button, Dimension viewport);
    public void enter();
    public void leave();

    public Rectangle2D getBounds(Dimension viewport);
    public Point2D getPosition(Dimension viewport);
    public void setPosition(Point2D position, Dimension viewport);
    /**
     * The widget's side as a fraction of the larger viewport dimension.
     */
    public void setSizeRatio(double ratio);

    public void setVisible(boolean visible);
    public boolean isVisible();

    public String getTitle();
    public boolean useDecorations();
}
