/**
 * Holds the positions and one-to-three brightness values of a star field; create(w, h) draws all
 * values from the canvas's nextInt, giving one star per 1000 pixels, e.g. 640 by 400 gives 256.
 */
class Stars {
    XCanvasFlightMemoryDistance xc;
    int sx[];
    int sy[];
    int sb[];
    int count;

    public Stars(XCanvasFlightMemoryDistance xc) {
        this.xc = xc;
    }

    public void create(int w, int h) {
        count = (w * h) / 1000;
        sx = new int[count];
        sy = new int[count];
        sb = new int[count];
        for (int i = 0; i < count; i++) {
            sx[i] = xc.nextInt(w - 5) + 1;
            sy[i] = xc.nextInt(h - 5) + 1;
            sb[i] = xc.nextInt(3) + 1;
        }
    }
}
