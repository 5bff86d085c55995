/*
 * Turns a source and a target matrix cell into a queue of steps and plays them as the plot reports
 * animation events. moveTo fills the queue with unit moves from createStepList, and jumpTo fills
 * it with at most two jumps from createJumpList. update pops one step per event and passes it to
 * scatterMatrix.move or jump. Indices wrap around getAxisCount, so each axis is walked the shorter
 * way round.
 */
package fr.sydemex.scatterdice;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Queues navigation through the matrix cells, and each start or end of an animation plays one
 * queued step. Two-element steps {dx, dy} are moves, and three-element steps {dx, dy, target}
 * are jumps.
 */
public class TransitionManager implements Observer {
    /**
     * True while the queue is played as jumps. A two-element step popped in update clears it.
     */
    private boolean hyperJump = false;

    private ScatterPlotMatrix scatterMatrix;

    private ArrayList<int[]> stepList = new ArrayList<int[]>();

    public TransitionManager(ScatterPlotMatrix scatterMatrix) {
        this.scatterMatrix = scatterMatrix;
    }

    /**
     * Returns the live queue, not a copy.
     */
    public ArrayList<int[]> getCurrentStepList() {
        return stepList;
    }
    
    /**
     * The list is taken by reference. Since hyperJump is cleared, any three-element steps in it
     * play as moves.
     */
    public void setCurrentStepList(ArrayList<int[]> stepList){
    	this.stepList = stepList;
    	this.hyperJump = false;
    }
    
    public boolean isHyperJump() {
        return hyperJump;
    }

    /**
     * Returns +1 or -1 for the shorter way round a cycle of size indices. With size 5, src 1 and
     * dst 4, the direct distance 3 loses to the wrapped 2, so -1 goes 1, 0, 4. With equal
     * distances, size 4 from 0 to 2 gives -1, and from 2 to 0 gives +1.
     */
    private int generateStep(int src, int dst, int size) {
        if (dst < src) {
            return (src - dst < dst + size - src) ? -1 : 1;
        } else {
            return (dst - src < src + size - dst) ? 1 : -1;
        }
    }

    public void clear() {
        stepList.clear();
    }

    public boolean isAnimating() {
        return stepList.size() != 0;
    }

    private void generateMoves(int src, int dst, int size, int coord,
            ArrayList<int[]> steps) {
        // Appends one {dx, dy} step per index crossed, wrapping src into 0..size-1, with the step
        // placed in slot coord (0 for x, 1 for y).
        while (src != dst) {
            int dir = generateStep(src, dst, size);
            src += dir;
            if (src < 0)
                src += size;
            if (src >= size)
                src -= size;

            int[] dirPair = new int[2];
            dirPair[1] = 0;
            dirPair[0] = 0;
            dirPair[coord] = dir;

            steps.add(dirPair);
        }
    }

    /**
     * Does nothing if source equals destination, which leaves any queued steps in place.
     */
    public void moveTo(int srcX, int srcY, int dstX, int dstY) {
        if (srcX!=dstX||srcY!=dstY) {
        	stepList = createStepList(srcX, srcY, dstX, dstY);
            hyperJump = false;        	
        }
    }

    public void jumpTo(int srcX, int srcY, int dstX, int dstY) {
        if (srcX!=dstX||srcY!=dstY) {
        	stepList = createJumpList(srcX, srcY, dstX, dstY);
        	hyperJump = true;
        }
    }

    public ArrayList<int[]> createStepList(int srcX, int srcY, int dstX, int dstY){
    	ArrayList<int[]> steps = new ArrayList<int[]>();
    	
        int diffX = Math.abs(srcX - dstX);
        int diffY = Math.abs(srcY - dstY);

        // The axis with the smaller linear difference is walked first, and on a tie y goes first.
        // For (0,0) to (1,3) with 8 axes, the queue holds one x step, then three y steps.
        if (diffX < diffY) {
            generateMoves(srcX, dstX, scatterMatrix.getAxisCount(), 0, steps);
            generateMoves(srcY, dstY, scatterMatrix.getAxisCount(), 1, steps);
        } else {
            generateMoves(srcY, dstY, scatterMatrix.getAxisCount(), 1, steps);
            generateMoves(srcX, dstX, scatterMatrix.getAxisCount(), 0, steps);
        }
        return steps;
    }
    
    public ArrayList<int[]> createJumpList(int srcX, int srcY, int dstX, int dstY){
    	
    	ArrayList<int[]> steps = new ArrayList<int[]>();
    	
        int diffX = Math.abs(srcX - dstX);
        int diffY = Math.abs(srcY - dstY);

        // Follows the same order rule as createStepList. Each changed axis yields one step
        // carrying its direction and target index, so the list has zero to two entries.
        if (diffX < diffY) {
        	if (diffX != 0) {
                int dirX = generateStep(srcX, dstX, scatterMatrix.getAxisCount());
                steps.add(new int[] { dirX, 0, dstX });
            }
        	if (diffY != 0) {
                int dirY = generateStep(srcY, dstY, scatterMatrix.getAxisCount());
                steps.add(new int[] { 0, dirY, dstY });
            }
        } else {
        	if (diffY != 0) {
                int dirY = generateStep(srcY, dstY, scatterMatrix.getAxisCount());
                steps.add(new int[] { 0, dirY, dstY });
            }
        	if (diffX != 0) {
                int dirX = generateStep(srcX, dstX, scatterMatrix.getAxisCount());
                steps.add(new int[] { dirX, 0, dstX });
            }
        }
        return steps;

    }

    @Override
    public void update(Observable observable, Object arg) {
        // Each notification of an animation (it has no argument) consumes exactly one step from the
        // head of the queue; a new axis or selection of the plot consumes none.
        if (stepList.size() != 0 && arg == null) {
            int[] dir = stepList.get(0);
            stepList.remove(0);
            // A two-element step ends jump mode, so any later three-element steps play as moves.
            if (dir.length == 2)
                hyperJump = false;
            if (!hyperJump)
                scatterMatrix.move(dir[0], dir[1], ScatterPlot.getDefaultAnimationTime());
            else
                scatterMatrix.jump(dir[2], dir[0], dir[1],
                        ScatterPlot.getDefaultAnimationTime());
        }
    }

}
