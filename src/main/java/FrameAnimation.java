/*
 * Steps through frames of a sprite sheet laid out in one strip and draws the current frame clipped
 * to a single cell; nothing is drawn or advanced until start makes it visible.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameAnimation {
    final static int frameCount = 10;
    final static int columnCount = 5;
    Image sheet;
    int row;
    int frame;
    boolean visible;

    public FrameAnimation() {
    }

    public FrameAnimation(Image sheet) {
        this.sheet = sheet;
    }

    public void nextFrame() {
        if (visible) {
            // The frame stops at the last column instead of wrapping, so the animation holds its
            // final frame, which isLastFrame detects.
            if (frame < columnCount - 1) {
                frame++;
            }
        }
    }

    public void draw(Graphics g, int x, int y) {
        if (visible) {
            // Clip to a single frame cell and shift the sheet so the current frame falls inside it
            g.setClip(x, y, sheet.getWidth() / frameCount, sheet.getHeight());
            // With a 200-pixel-wide sheet each cell is 20 pixels wide, so row 1, frame 2 shifts
            // the sheet left by (1*5+2)*20 = 140.
            g.drawImage(sheet, x - (row * columnCount + frame) * (sheet.getWidth() / frameCount), y,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    public void start(int row) {
        visible = true;
        setRow(row);
        frame = 0;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void dispose() {
        sheet = null;
    }

    public boolean isLastFrame(){
        if (frame == columnCount - 1) {
            return true;
        }
        return false;
    }
}
