/*
 * Plays the game in its own window and in the applet, handing presses in as AWT events the way a
 * user's keys and clicks arrive. Needs a display, so it runs under Xvfb.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.security.Permission;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Drives one shared game window through its whole cycle: start panel, seeded screens, steering,
 * following, replays, the results table, and exiting. The helpers start, key and click send input,
 * and until polls for its effect, so each test continues only once the game has reacted. Tests
 * that need exact numbers hold the canvas's monitor and call step or keyDown by hand instead of
 * waiting on the game's own timing. The start-panel check runs first, before any game exists, and
 * the applet test runs last; the tests in between leave the window in any state, which start
 * recovers from.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FlightMemoryDistanceTest {
    /**
     * A single window for every test, so state carries over from one test to the next.
     */
    static FlightMemoryDistance w = new FlightMemoryDistance();

    static void until(BooleanSupplier c) throws InterruptedException {
        // Polls every 10 ms and fails after 20 seconds rather than hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!c.getAsBoolean()) { assertTrue(System.currentTimeMillis() < end, "timed out"); Thread.sleep(10); }
    }
    static void key(Component c, int code, char ch) throws InterruptedException {
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, ch));
        // The game's keycode falling back to 0 is taken as the press having been handled; the
        // applet's own canvas is watched when the target is not the window.
        until(() -> (c == w ? w.keycode : FlightMemoryDistanceApplet.app.keycode) == 0);
    }
    static void click(Component b) {
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ""));
    }
    /** Stops a running game, then starts one with the seed typed into the field. */
    static XCanvasFlightMemoryDistance start(String seed) throws InterruptedException {
        // A running game must be stopped with Escape first, because the seed field and start
        // button sit on the panel it hides.
        if (w.xc != null && w.xc.running) { key(w, KeyEvent.VK_ESCAPE, (char) 27); until(() -> w.p.isVisible()); }
        w.randomseedtf.requestFocus();
        until(() -> w.randomseedtf.hasFocus());
        w.randomseedtf.setText(seed);
        click(w.start);
        // The panel hides only once the new canvas is running, so waiting on both avoids reading
        // the previous game's fields.
        until(() -> w.xc != null && w.xc.running && !w.p.isVisible());
        assertEquals("Player 1 hit RETURN to start!", w.la.getText());
        return w.xc;
    }
    static void assertExits(Runnable r) {
        // checkPermission allows everything, which also lets the finally block remove the manager
        // again; only exit is turned into an exception carrying its status.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try { assertEquals("exit 0", assertThrows(SecurityException.class, r::run).getMessage()); }
        finally { System.setSecurityManager(null); }
    }

    @Test @Order(1)
    void opensWithTheStartPanel() {
        assertEquals("Use cursor keys and RETURN to play!", w.la.getText());
        // The seed field is prefilled with 971, the same seed most tests use.
        assertEquals("971", w.randomseedtf.getText());
        assertEquals("random seed: ", w.randomseedla.getText());
        assertEquals("start game", w.start.getLabel());
        assertEquals("quit", w.quit.getLabel());
        assertTrue(w.p.isShowing() && w.ta.isShowing());
    }

    @Test
    void theSeedBuildsTheScreens() throws Exception {
        XCanvasFlightMemoryDistance x = start("971");
        assertTrue(x.isShowing());
        // The minus and plus point tables plus some star x positions serve as a fingerprint of the
        // screens one seed generates.
        Supplier<String> screens = () -> Arrays.deepToString(x.minuspointsx) + Arrays.deepToString(x.pluspointsyb) + Arrays.toString(x.stars[0][x.startplus[0]].sx);
        String first = screens.get();
        start("971");
        assertEquals(first, screens.get());
        start("972");
        assertNotEquals(first, screens.get());
    }

    @Test
    void aBadSeedStartsNoGame() throws Exception {
        // A game is started first so that xc exists when the bad-seed case is checked.
        start("5");
        key(w, KeyEvent.VK_ESCAPE, (char) 27);
        until(() -> w.p.isVisible());
        w.randomseedtf.setText("abc");
        click(w.start);
        until(() -> w.la.getText().equals("Error: random seed must be integer"));
        // The pause gives a wrongly started game time to show itself before the panel and running
        // flag are checked.
        Thread.sleep(300);
        assertTrue(w.p.isVisible() && !w.xc.running);
    }

    @Test
    void cursorKeysSteerTheClimbingShipUntilAWall() throws Exception {
        XCanvasFlightMemoryDistance x = start("971");
        key(w, KeyEvent.VK_ENTER, '\n');
        until(() -> w.la.getText().equals("Screen 1 Player 1"));
        for (int i = 0; i < 3; i++) key(w, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        // Each left press lowers xdrift by one, so three presses give -3.
        assertEquals(-3, x.xdrift);
        // Stepping by hand under the canvas's lock keeps the expected one-step change exact.
        synchronized (x) {
            int xpos = x.xpos, ypos = x.ypos;
            x.step();
            assertEquals(xpos - 3, x.xpos);
            // One step moves x by xdrift and y up by 5, and the new x is stored in the track at
            // tracki - 1.
            assertEquals(ypos - 5, x.ypos);
            assertEquals(x.xpos, x.track1[x.tracki - 1]);
        }
        for (int i = 0; i < 6; i++) key(w, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        // Nine presses in total still give -7, so the drift stops at that bound.
        assertEquals(-7, x.xdrift);
        // At the left wall x settles at 0 and the drift is cleared; the right wall at 639 does the
        // same.
        until(() -> x.xpos == 0 && x.xdrift == 0);
        for (int i = 0; i < 8; i++) key(w, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
        assertEquals(7, x.xdrift);
        until(() -> x.xpos == 639 && x.xdrift == 0);
        assertTrue(w.la.getText().matches("Screen ([2-9]|10) Player 1"));
    }

    @Test
    void theFollowerIsBoxedAndRecorded() throws Exception {
        XCanvasFlightMemoryDistance x = start("971");
        // Setting gamestatus to 2 jumps straight to player 2's following phase.
        x.gamestatus = 2;
        key(w, KeyEvent.VK_ENTER, '\n');
        assertEquals("Screen 1 Player 2 following", w.la.getText());
        key(w, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
        synchronized (x) {
            x.step();
            BufferedImage img = (BufferedImage) w.imgfr.img;
            // A white pixel at (-10, -10) from the ship with grey just inside it shows the box
            // drawn around the follower.
            assertEquals(0xffffffff, img.getRGB(x.xpos - 10, x.ypos - 10));
            assertEquals(0xff808080, img.getRGB(x.xpos - 9, x.ypos - 9));
            assertEquals(x.xpos, x.track2[x.tracki - 1]);
            assertTrue(x.xpos > 320);
        }
    }

    @Test
    void aReplayDrawsBothTracksAndSSkipsIt() throws Exception {
        XCanvasFlightMemoryDistance x = start("971");
        // Status 4 is the first replay; distinct track values let both replayed ships be told
        // apart.
        synchronized (x) { x.gamestatus = 4; x.track1[0] = 100; x.track2[0] = 500; }
        key(w, KeyEvent.VK_ENTER, '\n');
        synchronized (x) {
            x.tracki = 0;
            x.step();
            assertEquals(100, x.xpos);
            assertEquals(500, x.xpos2);
            BufferedImage img = (BufferedImage) w.imgfr.img;
            assertEquals(0xff808080, img.getRGB(100, x.ypos));
            // The white pixel at 490, ten left of the second track's 500, is the box around the
            // followed ship.
            assertEquals(0xffffffff, img.getRGB(490, x.ypos - 10));
        }
        key(w, KeyEvent.VK_S, 's');
        assertEquals("Player 2 hit RETURN to start!", w.la.getText());
        assertEquals(6, x.gamestatus);
    }

    @Test
    void thePhasesFollowInOrderToTheResults() throws Exception {
        XCanvasFlightMemoryDistance x = start("971");
        String[] prompts = {"Player 2 hit RETURN to start and follow player 1!",
            "Video of player 2 following player 1: hit RETURN to start or s to skip!", "Player 2 hit RETURN to start!",
            "Player 1 hit RETURN to start and follow player 2!", "Video of player 1 following player 2: hit RETURN to start or s to skip!"};
        w.ta.setText("");
        synchronized (x) {
            // Each even status waits for RETURN (code 10); the odd status after it lasts exactly
            // 799 steps, and six such rounds end at status 12.
            for (int s = 0; s < 12; s += 2) {
                assertEquals(s, x.gamestatus);
                x.keyDown(10);
                int n = 0;
                while (x.gamestatus == s + 1 && n < 1000) { x.step(); n++; }
                assertEquals(799, n);
                // After the last round there is no prompt to check, because the results replace
                // it.
                if (s < 10) assertEquals(prompts[s / 2], w.la.getText());
            }
            assertEquals(12, x.gamestatus);
        }
        assertTrue(w.ta.getText().startsWith("Astro Solutions FLIGHT MEMORY DISTANCE completed\n"));
    }

    @Test
    void theCloserFollowerWins() throws Exception {
        XCanvasFlightMemoryDistance x = start("971");
        String[] won = {"Player 1 won", "Player 2 won", "No winner"};
        // Each pair is {player 1's gap, player 2's gap}; the first gives a player 1 win, the
        // second a player 2 win, and the equal pair gives no winner.
        int[][] gaps = {{0, 2}, {3, 1}, {4, 4}};
        for (int c = 0; c < 3; c++) {
            for (int t = 0; t < 799; t++) {
                // Gaps are doubled from step 78 on, so each screen's average is either the gap or
                // twice it.
                x.track1[t] = 320; x.track2[t] = 320 + gaps[c][1] * (t < 78 ? 1 : 2);
                x.track3[t] = 320; x.track4[t] = 320 - gaps[c][0] * (t < 78 ? 1 : 2);
            }
            w.ta.setText("");
            // Skipping the last replay from status 10 goes straight to the results.
            x.gamestatus = 10;
            key(w, KeyEvent.VK_S, 's');
            String[] lines = w.ta.getText().split("\n");
            assertEquals("Astro Solutions FLIGHT MEMORY DISTANCE completed", lines[0]);
            assertTrue(lines[1].startsWith("Length in seconds: "));
            assertTrue(lines[2].startsWith(won[c]), lines[2]);
            assertTrue(w.la.getText().startsWith(won[c]));
            // Expected totals average 798 entries, 78 at the gap and 720 at twice it: (78 + 1440)
            // / 798 = 1518 / 798 per unit of gap.
            assertEquals("Player 1 - Player 2 " + gaps[c][0] * 1518 / 798.0 + ":" + gaps[c][1] * 1518 / 798.0, lines[3]);
            assertEquals("SCREEN 1 " + (double) gaps[c][0] + ":" + (double) gaps[c][1], lines[4]);
            assertEquals("SCREEN 10 " + 2.0 * gaps[c][0] + ":" + 2.0 * gaps[c][1], lines[13]);
        }
    }

    @Test
    void escOrQuitStopsTheGameAndANewSeedPlaysOn() throws Exception {
        XCanvasFlightMemoryDistance x = start("971");
        w.ta.setText("");
        key(w, KeyEvent.VK_ENTER, '\n');
        x.gamestatus = 3;
        key(w, KeyEvent.VK_ESCAPE, (char) 27);
        until(() -> w.p.isVisible() && !x.isVisible());
        assertEquals("User exit: game stopped\n", w.ta.getText());
        // Starting again reuses the same canvas object with the new seed.
        assertSame(x, start("4711"));
        assertEquals(4711, x.seed);
        key(w, KeyEvent.VK_ENTER, '\n');
        assertEquals("Screen 1 Player 1", w.la.getText());
        click(w.quit);
        until(() -> w.p.isVisible());
        // Quit during a game appends the same stop message as Escape.
        assertEquals("User exit: game stopped\nUser exit: game stopped\n", w.ta.getText());
    }

    @Test
    void quitOrCloseWithNoGameEndsTheProgram() throws Exception {
        start("12");
        click(w.quit);
        until(() -> w.p.isVisible());
        // With no game running, quit ends the program with status 0.
        assertExits(() -> click(w.quit));
        w.ta.requestFocus();
        until(() -> w.ta.hasFocus());
        // Closing the window also exits with status 0.
        assertExits(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    @Test @Order(Integer.MAX_VALUE)
    void theAppletPlaysTheSameGame() throws Exception {
        FlightMemoryDistanceApplet.main(new String[0]);
        FlightMemoryDistanceApplet a = FlightMemoryDistanceApplet.app;
        until(() -> a.isShowing());
        // A width of 20 confirms the ship image has loaded.
        assertEquals(20, a.spacshipfm.getWidth(null));
        // Quit is shown only while a game is running.
        assertFalse(a.quit.isVisible());
        a.randomseedtf.setText("971");
        click(a.start);
        until(() -> a.xc != null && a.xc.running && a.quit.isVisible());
        assertEquals("Player 1 hit RETURN to start!", a.la.getText());
        key(a, KeyEvent.VK_ENTER, '\n');
        assertEquals("Screen 1 Player 1", a.la.getText());
        key(a, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        assertEquals(-1, a.xc.xdrift);
        click(a.quit);
        until(() -> a.p.isVisible() && !a.quit.isVisible());
        assertEquals("User exit: game stopped\n", a.ta.getText());
        a.ta.requestFocus();
        until(() -> a.ta.hasFocus());
        // Closing the applet's enclosing window exits with status 0 just as the window version
        // does.
        assertExits(() -> a.getParent().dispatchEvent(new WindowEvent((java.awt.Window) a.getParent(), WindowEvent.WINDOW_CLOSING)));
    }
}
