/*
 * Runs the same game inside an applet. init() builds the start panel, loads the ship image
 * relative to the document base, waits for it and starts the worker thread. The event thread and
 * the worker share startb, code and keycode. handleEvent only records button presses and keys, and
 * run() picks them up by polling between games and through control() during one. The quit button
 * is visible only while a game runs.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;

public class FlightMemoryDistanceApplet extends Applet implements Runnable {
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
    static FlightMemoryDistanceApplet app;
    Thread t;

	public void init () {
		resize(660, 520);
		setLayout(null);
		app = this;
        la = new Label("Use cursor keys and RETURN to play!");
        add(la);
        la.reshape(10,40,460, 27);
        quit = new Button("quit"); add(quit); quit.reshape(140, 480, 120, 27); quit.hide();
        p = new Panel();
        p.setLayout(null);
        add(p);
        p.reshape(10, 70, 560, 400);
        ta = new TextArea(); randomseedla = new Label("random seed: "); randomseedtf = new TextField("971"); start = new Button("start game");
        p.add(ta); p.add(start); p.add(randomseedla); p.add(randomseedtf);
        ta.reshape(10, 220, 500, 100); randomseedla.reshape(10, 340, 200, 27); randomseedtf.reshape(220, 340, 200, 27); start.reshape(10, 370, 440, 27);
		spacshipfm = getImage (getDocumentBase(), "spacshipfm.gif");
        tracker = new MediaTracker(this);
        tracker.addImage(spacshipfm, 0);
        try {
            // The wait blocks until the image has loaded or failed; if it failed or the wait is
            // interrupted, the message is shown and init() carries on.
            tracker.waitForID(0); if (tracker.isErrorID(0)) la.setText("fatal error loading images");
        } catch (Exception e) { e.printStackTrace(System.out);
            la.setText("fatal error loading images");
        }
        imgfr = new ImgFrameFlightMemoryDistance();
        show();
        t = new Thread(this); t.start();
	}
	// The host calls destroy when the page is left: it ends the worker thread and any running game.
	public void destroy () {running = false; if (xc != null) xc.running = false;}
    public void run () {
        requestFocus();
        while (running) {
            // Idle polling: startb is set by handleEvent on the event thread and checked here
            // every 100 ms.
            try {Thread.sleep(100);}catch(Exception e){}
            startnr = 0; long l = 0L;
            if (startb) { startnr = 1;
                // Non-integer seed text throws, which cancels this start and clears startb, so the
                // error stays shown.
                try {l = Long.parseLong(randomseedtf.getText());}catch(Exception e){startnr=0;startb=false;la.setText("Error: random seed must be integer");}
            }
            if (startnr > 0) {
                p.hide(); startb = false;
                if (startnr == 1) la.setText("Use cursor keys and RETURN to play!");
                // The first start creates the canvas; later ones reuse it, assigning startnr and
                // seed before initWorld().
                if (xc == null) { xc = new XCanvasFlightMemoryDistance(new FlightMemoryDistance(this), startnr, l); add(xc); xc.reshape(10, 70, 640, 400); }
                else {xc.startnr = startnr; xc.seed = l; xc.initWorld(); xc.show();}
                // Quit becomes visible only for the length of the game loop and is hidden again
                // once it ends.
                quit.show();
                requestFocus();
                while (xc.running) {
                    try {
                        // Ten polls 5 ms apart per frame let input reach the canvas between step()
                        // calls.
                        for (int i=0;i<10;i++) {control(); Thread.sleep(5);}
                        xc.step(); xc.repaint();
                    } catch (Exception e) { e.printStackTrace(System.out); la.setText("error occured");}
                }
                quit.hide(); xc.hide(); p.show();
            }
        }
    }
    // code 2 stops the running game; pending keys are passed on to the canvas
    public synchronized void control() { if (code != 0) {if (code == 2) xc.running = false; code = 0;}
        if (keycode > 0) {xc.keyDown(keycode); keycode = 0;}
    }
	// Does the applet host's part: a frame that holds the applet and hands its close on, and a stub
	// whose document base is the working directory and whose context loads images. As in the
	// window, input methods stay off, or their listeners would keep the close from the frame.
	public static void main (String args[]) {
		final Frame f = new Frame("FlightMemoryDistanceApplet") {
			public boolean handleEvent(Event e) {return e.id == Event.WINDOW_DESTROY && app.handleEvent(e);}
		};
		FlightMemoryDistanceApplet a = new FlightMemoryDistanceApplet();
		a.setStub((AppletStub) Proxy.newProxyInstance(a.getClass().getClassLoader(), new Class[] {AppletStub.class, AppletContext.class},
			(o, m, v) -> m.getName().equals("getImage") ? f.getToolkit().getImage((URL) v[0])
				: m.getName().equals("getDocumentBase") ? new File(".").toURI().toURL() : m.getName().equals("getAppletContext") ? o : null));
		f.add(a); a.init(); a.ta.enableInputMethods(false); a.randomseedtf.enableInputMethods(false); a.start(); f.pack(); f.show();
	}
    /**
     * Synchronized with control() so the shared fields change as a unit.
     */
    public synchronized boolean handleEvent(Event e) {
	    if (e.id == Event.WINDOW_DESTROY) {System.exit(0);}
        if (e.id == Event.ACTION_EVENT) {
		    if (e.target == start) {startb = true;}
		    if (e.target == quit) {
                // Quit pressed after the game has stopped exits; during a game, code 2 makes
                // control() clear xc.running.
                if (xc == null || !xc.running) System.exit(0);
                if (xc != null && xc.gamestatus != 12) ta.appendText("User exit: game stopped\n");
                code = 2;
            }
		}
        if (e.id == Event.KEY_PRESS ||
            e.id == Event.KEY_ACTION) { keycode = e.key;}
		return false;
	}
}
