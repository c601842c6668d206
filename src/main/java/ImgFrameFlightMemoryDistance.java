/*
 * Frame whose only job is to own a 640 by 440 offscreen image.
 */
import java.awt.Frame;
import java.awt.Image;

class ImgFrameFlightMemoryDistance extends Frame {
    Image img;
    public ImgFrameFlightMemoryDistance () {
        pack();
        img = createImage(640, 440);
    }
}
