/*
 * A translucent circular spot widget whose position is kept as a fraction of the viewport. The
 * stored point is the top-left of a square of side twice SPOT_SIZE. setPosition converts a pixel
 * centre to that fraction, getBounds converts it back to pixels, and setVisible(false) parks the
 * spot far off-screen. Input callbacks do nothing.
 */
package fr.sydemex.scatterdice;

import fr.sydemex.scatterdice.opengl.GLUtils;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.media.opengl.GL2;

public class SpotCursor implements Widget {
    private double SPOT_SIZE = 30;

    private Point2D position = new Point2D.Double(0, 0);

    private boolean  visible = false;

    /**
     * draw uses these components with a fixed alpha of 0.1.
     */
    private double[] color = {0,0,0};

    @Override
    public void draw(GL2 gl, Dimension viewport) {
        gl.glColor4d(color[0], color[1], color[2], 0.1);
        GLUtils.drawCircle(gl, SPOT_SIZE, SPOT_SIZE, SPOT_SIZE, 100,
                true);
    }

    public void init(GL2 gl, FontManager fontManager) {

    }

    @Override
    public Rectangle2D getBounds(Dimension viewport) {
        // Pixel box from the stored fraction; for example, fraction 0.0875 in an 800-wide viewport
        // gives x 70.
        return new Rectangle2D.Double(viewport.getWidth()*position.getX(), viewport.getHeight()*position.getY(), 2*SPOT_SIZE, 2*SPOT_SIZE);
    }

    @Override
    public Point2D getPosition(Dimension viewport) {
        // Returns the stored fraction object itself, not pixels, so changing it moves the spot.
        return position;
    }

    @Override
    public String getTitle() {
        return "Cursor spot";
    }

    @Override
    public void setPosition(Point2D position, Dimension viewport) {
        // Given pixel (100, 50) in an 800 by 600 viewport, the stored fraction is (0.0875, about
        // 0.033). That is the top-left of the box centred on the pixel.
        double px = (position.getX()-SPOT_SIZE)/viewport.getWidth();
        double py = (position.getY()-SPOT_SIZE)/viewport.getHeight();
        this.position.setLocation(px, py);
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        // -60 taken as a fraction puts the bounds dozens of viewport widths away.
        if (!visible)
            position.setLocation(-2*SPOT_SIZE, -2*SPOT_SIZE);
    }

    @Override
    public boolean useDecorations() {
        return false;
    }
    
    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void hover(Point2D pos, Dimension viewport) {}

    @Override
    public void enter() {}

    @Override
    public void leave() {}

    @Override
    public void mouseRelease(int button, Dimension viewport) {}

    @Override
    public void drag(Point2D pos, Dimension viewport) {}

    @Override
    public void mousePress(int button, Dimension viewport) {}

    @Override
    public void click(int button, Dimension viewport) {}

    @Override
    public void setSizeRatio(double ratio) {}
}
