/*
 * Runs the game in its own window. The constructor lays out the start panel at fixed coordinates,
 * waits for the ship image and starts a worker thread in run(). The AWT event thread and the
 * worker share startb, code and keycode. handleEvent only records presses, and the worker polls
 * them, through control() while a game runs.
 */
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;

public class FlightMemoryDistance extends Frame implements Runnable {
    Image spacshipfm;
    Label la;
    Panel p;
    TextArea ta;
    Label randomseedla;
    TextField randomseedtf;
    Button start;
    Button quit;
    ImgFrameFlightMemoryDistance imgfr;
    MediaTracker tracker;
    XCanvasFlightMemoryDistance xc;
    int startnr;
    int keycode;
    boolean running = true;
    boolean startb = false;
    int code;
    static FlightMemoryDistance app;
    Thread t;

	public FlightMemoryDistance () {
        super("Nebula Games Flight Memory Distance");
        pack();
		resize(660, 520);
		setLayout(null);
		app = this;
        la = new Label("Use cursor keys and RETURN to play!");
        add(la);
        la.reshape(10,40,460, 27);
        quit = new Button("quit"); add(quit); quit.reshape(140, 480, 120, 27);
        p = new Panel();
        p.setLayout(null);
        add(p);
        p.reshape(10, 70, 560, 400);
        ta = new TextArea(); randomseedla = new Label("random seed: "); randomseedtf = new TextField("971"); start = new Button("start game");
        p.add(ta); p.add(start); p.add(randomseedla); p.add(randomseedtf);
        // Input methods would add listeners to the frame, which then stops getting keys and its close.
        ta.enableInputMethods(false); randomseedtf.enableInputMethods(false);
        ta.reshape(10, 220, 500, 100); randomseedla.reshape(10, 340, 200, 27); randomseedtf.reshape(220, 340, 200, 27); start.reshape(10, 370, 440, 27);
		spacshipfm = getToolkit().getImage ("spacshipfm.gif");
        tracker = new MediaTracker(this);
        tracker.addImage(spacshipfm, 0);
        // waitForID blocks until the image has loaded or failed; if it failed or the wait is
        // interrupted, the message is shown and construction still continues.
        try {
            tracker.waitForID(0); if (tracker.isErrorID(0)) la.setText("fatal error loading images");
        } catch (Exception e) { e.printStackTrace(System.out);
            la.setText("fatal error loading images");
        }
        imgfr = new ImgFrameFlightMemoryDistance();
        show();
        t = new Thread(this); t.start();
	}
    public void run () {
        requestFocus();
        while (running) {
            // Between games the worker checks every 100 ms whether handleEvent has set startb.
            try {Thread.sleep(100);}catch(Exception e){}
            startnr = 0; long l = 0L;
            if (startb) { startnr = 1;
                // A non-integer seed such as "abc" throws; startnr goes back to 0 and startb is
                // cleared, so no game starts and the message stays until start is pressed again.
                try {l = Long.parseLong(randomseedtf.getText());}catch(Exception e){startnr=0;startb=false;la.setText("Error: random seed must be integer");}
            }
            if (startnr > 0) {
                p.hide(); startb = false;
                if (startnr == 1) la.setText("Use cursor keys and RETURN to play!");
                // The canvas is built on the first start only and covers the hidden panel's area;
                // later starts set startnr and seed before initWorld() so it sees the new values.
                if (xc == null) { xc = new XCanvasFlightMemoryDistance(this, startnr, l); add(xc); xc.reshape(10, 70, 640, 400); }
                else {xc.startnr = startnr; xc.seed = l; xc.initWorld(); xc.show();}
                requestFocus();
                while (xc.running) {
                    try {
                        // Ten control() calls with 5 ms sleeps run per step(), so a key or stop
                        // request waits at most about 5 ms, while frames come roughly every 50 ms
                        // or more.
                        for (int i=0;i<10;i++) {control(); Thread.sleep(5);}
                        xc.step(); xc.repaint();
                    } catch (Exception e) { e.printStackTrace(System.out); la.setText("error occured");}
                }
                xc.hide(); p.show();
            }
        }
    }
    // code 2 stops the running game; pending keys are passed on to the canvas
    public synchronized void control() { if (code != 0) {if (code == 2) xc.running = false; code = 0;}
        if (keycode > 0) {xc.keyDown(keycode); keycode = 0;}
    }
	// Holds the applet's label, text area, image frame and ship for the canvas; opens no window.
	FlightMemoryDistance (FlightMemoryDistanceApplet a) {la = a.la; ta = a.ta; imgfr = a.imgfr; spacshipfm = a.spacshipfm;}
	public static void main (String args[]) {
		new FlightMemoryDistance();
	}
    /**
     * Synchronized with control(), so the worker never reads code or keycode halfway through an
     * update.
     */
    public synchronized boolean handleEvent(Event e) {
	    if (e.id == Event.WINDOW_DESTROY) {System.exit(0);}
        if (e.id == Event.ACTION_EVENT) {
		    if (e.target == start) {startb = true;}
		    if (e.target == quit) {
                // With no game running, quit ends the program; otherwise code 2 asks control() to
                // stop the game on its next call.
                if (xc == null || !xc.running) System.exit(0);
                if (xc != null && xc.gamestatus != 12) ta.appendText("User exit: game stopped\n");
                code = 2;
            }
		}
        // Only one key is buffered: a second press before control() runs replaces the first, and a
        // key value of 0 is never forwarded.
        if (e.id == Event.KEY_PRESS ||
            e.id == Event.KEY_ACTION) { keycode = e.key;}
		// Returning false leaves every event to the default handling as well.
		return false;
	}
}
