/*
 * Runs a seeded two-player flight-memory game drawn into an offscreen image: a random generator
 * builds ten screens of scenery once, then each player flies a ship upward through them while the
 * other player later tries to repeat the same horizontal path. keyDown steers the ship and moves a
 * status counter from each waiting phase into its play phase. step moves the ship, records or
 * replays its x position per step and redraws the frame, and paint copies that frame to the panel.
 * After both rounds and their replays, stat compares the recorded tracks and reports which
 * follower stayed closer. keyDown and step are both synchronized on the panel, so a key press
 * never lands in the middle of a step.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Event;
import java.util.Random;

import javax.swing.JPanel;

class XCanvasFlightMemoryDistance extends JPanel {
	private static final long serialVersionUID = 7380631836121361776L;
	int startnr;
	FlightMemoryDistance sc;
	String levname;
	/**
	 * Even values 0 to 10 wait for RETURN, the odd value one above each is its active phase, and
	 * 12 means finished: 1 player 1 leads, 3 player 2 follows, 5 replay, 7 player 2 leads, 9
	 * player 1 follows, 11 replay.
	 */
	int gamestatus=0;
	Random rand;
	long seed=0;
	/**
	 * Lower scenery band per screen: x boundaries plus y from 200 to 400; startminus picks whether
	 * the first or the second segment is filled, then every other one.
	 */
	int[] startminus=new int[10];
	int[] minuscount=new int[10];
	int[][] minuspointsx=new int[10][6];
	int[][] minuspointsya=new int[10][6];
	int[][] minuspointsyb=new int[10][6];
	/**
	 * Upper scenery band per screen, with random top and bottom edges near 0 and 200.
	 */
	int[] startplus=new int[10];
	int[] pluscount=new int[10];
	int[][] pluspointsx=new int[10][6];
	int[][] pluspointsya=new int[10][6];
	int[][] pluspointsyb=new int[10][6];
	/**
	 * Filled only for the plus segments that step draws, so the other slots stay null.
	 */
	Stars[][] stars=new Stars[10][6];
	/**
	 * The ship climbs 5 pixels per step; xdrift is the steering speed, kept within -7..7 by
	 * keyDown.
	 */
	int xpos=320;
	int ypos=390;
	int xdrift=0;
	int ydrift=-5;
	/**
	 * Second ship, shown only during the replay phases.
	 */
	int xpos2=320;
	/**
	 * tracki counts steps in the current phase; track1 holds player 1 leading, track2 player 2
	 * following, track3 player 2 leading and track4 player 1 following.
	 */
	int tracki=0;
	int[] track1=new int[1200];
	int[] track2=new int[1200];
	int[] track3=new int[1200];
	int[] track4=new int[1200];
	/**
	 * Per-screen average distance for the player-2-follows round (dista) and the player-1-follows
	 * round (distb).
	 */
	double[] dista=new double[12];
	double[] distb=new double[12];
	int scree=0;
	long gamestart=0;
	boolean running=true;
	public XCanvasFlightMemoryDistance(FlightMemoryDistance sc,int startnr,long seed) {
		super();
		this.sc=sc;
		this.startnr=startnr;
		this.seed=seed;
		initWorld();		
	}

	/**
	 * Every layout value comes from rand in a fixed order, so the same seed always rebuilds the
	 * same ten screens for both players.
	 */
	public synchronized void initWorld() {
		int i;
		int j;
		gamestatus=0;
		rand=new Random(seed);
		for(j=0;j<10;j++) {
			// 5 or 6 boundary points give 4 or 5 segments; the first point is pinned to 0 and the
			// last to 640.
			minuscount[j]=5+nextInt(2);
			startminus[j]=nextInt(2);
			if (minuscount[j]==5) {
				for(i=0;i<5;i++) {
					if (i==0) minuspointsx[j][i]=0;
					if (i==4) minuspointsx[j][i]=640;
					// Inner points jitter around even spacing, e.g. i=2 gives 300 plus 0..39, so
					// 300 to 339.
					if (i!=0&&i!=4) minuspointsx[j][i]=i*160-20+nextInt(40);
					minuspointsya[j][i]=200;
					minuspointsyb[j][i]=400;
				}
			
			}
			if (minuscount[j]==6) {
				for(i=0;i<6;i++) {
					if (i==0) minuspointsx[j][i]=0;
					if (i==5) minuspointsx[j][i]=640;
					if (i!=0&&i!=5) minuspointsx[j][i]=i*128-30+nextInt(60);
					minuspointsya[j][i]=200;
					minuspointsyb[j][i]=400;
				}
			
			}
			pluscount[j]=5+nextInt(2);
			startplus[j]=nextInt(2);
			if (pluscount[j]==5) {
				for(i=0;i<5;i++) {
					if (i==0) pluspointsx[j][i]=0;
					if (i==4) pluspointsx[j][i]=640;
					if (i!=0&&i!=4) pluspointsx[j][i]=i*160-20+nextInt(40);
					pluspointsya[j][i]=nextInt(40);
					pluspointsyb[j][i]=200-nextInt(40);
				}
			
			}
			if (pluscount[j]==6) {
				for(i=0;i<6;i++) {
					if (i==0) pluspointsx[j][i]=0;
					if (i==5) pluspointsx[j][i]=640;
					if (i!=0&&i!=5) pluspointsx[j][i]=i*128-30+nextInt(60);
					pluspointsya[j][i]=nextInt(40);
					pluspointsyb[j][i]=200-nextInt(40);
				}
			
			}
			int k=0;
			// Steps through every other segment from startplus, the same pattern step uses, so
			// each drawn segment gets a Stars sized to its width and height.
			for(i=startplus[j];i<=pluscount[j]-2;i++) {
				if (k==0) {
					stars[j][i]=new Stars(this);
					stars[j][i].create(pluspointsx[j][i+1]-pluspointsx[j][i],pluspointsyb[j][i]-pluspointsya[j][i]);
				}
				k++;
				if (k==2) k=0;
			}
	
		}
		xpos=320;
		xpos2=320;
		ypos=390;
		xdrift=0;
		ydrift=-5;
		tracki=0;
		scree=0;
		sc.la.setText("Player 1 hit RETURN to start!");
		gamestart=System.currentTimeMillis();
		running=true;
	
	}
	/**
	 * Takes the absolute value of the next random int and reduces it modulo c, giving 0..c-1 for
	 * the values it sees.
	 */
	public int nextInt(int c) {
		int r;
		r=rand.nextInt();
		if (r<0) r=-r;
		return r%c;
	}
	public synchronized void keyDown(int key) {
		// Escape clears running.
		if (key==Event.ESCAPE) {
			running=false;
			if (gamestatus!=12) sc.ta.append("User exit: game stopped\n");
		}
		// RETURN (ENTER or 13) starts the active phase one above the current waiting status, from a
		// centred ship at the bottom.
		if (key==Event.ENTER||key==13) {
			if (gamestatus==0||gamestatus==2||gamestatus==4||gamestatus==6||gamestatus==8||gamestatus==10) {
				if (gamestatus==0) sc.la.setText("Screen 1 Player 1");
				if (gamestatus==2) sc.la.setText("Screen 1 Player 2 following");
				if (gamestatus==4) sc.la.setText("Screen 1 video: player 2 follows player 1");
				if (gamestatus==6) sc.la.setText("Screen 1 Player 2");
				if (gamestatus==8) sc.la.setText("Screen 1 Player 1 following");
				if (gamestatus==10) sc.la.setText("Screen 1 video: player 1 follows player 2");
				xpos=320;
				xpos2=320;
				ypos=390;
				xdrift=0;
				ydrift=-5;
				scree=0;
				gamestatus++;
			
			}
		}
		// Skips a replay: from 4 or 5 it jumps to player 2's lead round; from 10 or 11 it ends the
		// game and reports the results.
		if (key=='s'||key=='S') {
			if ((gamestatus==4)||(gamestatus==5)) {
				tracki=0;
				xpos=320;
				xpos2=320;
				ypos=390;
				xdrift=0;
				ydrift=-5;
				scree=0;
				gamestatus=6;
				sc.la.setText("Player 2 hit RETURN to start!");
			
			}
			if ((gamestatus==10)||(gamestatus==11)) {
				tracki=0;
				xpos=320;
				xpos2=320;
				ypos=390;
				xdrift=0;
				ydrift=-5;
				scree=0;
				gamestatus=12;
				stat();
			
			}
	
		}
		if (key==Event.LEFT) {
			xdrift=xdrift-1;
			if (xdrift<-7)
				xdrift=-7;
		}
		if (key==Event.RIGHT) {
			xdrift=xdrift+1;
			if (xdrift>7)
				xdrift=7;
		}
	}
	public synchronized void step() {
		int i;
		// Only the odd, active phases move the ship.
		if (gamestatus==1||gamestatus==3||gamestatus==5||gamestatus==7||gamestatus==9||gamestatus==11) {
			tracki++;
			// In play phases the player steers and each x is stored at index tracki-1; in replays
			// both ships' x values are read back from the same index.
			if (gamestatus!=5&&gamestatus!=11) {
				xpos=xpos+xdrift;
				if (gamestatus==1) track1[tracki-1]=xpos;
				if (gamestatus==3) track2[tracki-1]=xpos;
				if (gamestatus==7) track3[tracki-1]=xpos;
				if (gamestatus==9) track4[tracki-1]=xpos;
			}
			else {
				// replay the recorded tracks
				if (gamestatus==5) {
					xpos=track1[tracki-1];
					xpos2=track2[tracki-1];
				}
				if (gamestatus==11) {
					xpos2=track3[tracki-1];
					xpos=track4[tracki-1];
				}
				
			}
			ypos=ypos+ydrift;
			if (ypos<0) {
				scree++;
				// last screen passed: move on to the next phase
				if (scree>=10) { 
					gamestatus++;
					tracki=0;
					// Statuses up to 11 are waiting phases that prompt for RETURN; going past 11
					// ends the game.
					if (gamestatus<=11) {
						scree=0;
						xpos=320;
						xpos2=320;
						ypos=390;
						if (gamestatus==2) sc.la.setText("Player 2 hit RETURN to start and follow player 1!");
						if (gamestatus==4) sc.la.setText("Video of player 2 following player 1: hit RETURN to start or s to skip!");
						if (gamestatus==6) sc.la.setText("Player 2 hit RETURN to start!");
						if (gamestatus==8) sc.la.setText("Player 1 hit RETURN to start and follow player 2!");
						if (gamestatus==10) sc.la.setText("Video of player 1 following player 2: hit RETURN to start or s to skip!");
						
					}
					else {
						gamestatus=12;
						scree=0;
						xpos=320;
						xpos2=320;
						ypos=390;
						stat();
					}
				}
			}
		}
		if (gamestatus==1||gamestatus==3||gamestatus==5||gamestatus==7||gamestatus==9||gamestatus==11) {
			if (ypos<0) {
				// Wraps the ship to the bottom of the next screen, e.g. -5 becomes 395, which then
				// needs 80 steps to clear the screen.
				ypos=ypos+400;
				if (gamestatus==1) sc.la.setText("Screen "+(scree+1)+" Player 1");
				if (gamestatus==3) sc.la.setText("Screen "+(scree+1)+" Player 2 following");
				if (gamestatus==5) sc.la.setText("Screen "+(scree+1)+" video: player 2 follows player 1");
				if (gamestatus==7) sc.la.setText("Screen "+(scree+1)+" Player 2");
				if (gamestatus==9) sc.la.setText("Screen "+(scree+1)+" Player 1 following");
				if (gamestatus==11) sc.la.setText("Screen "+(scree+1)+" video: player 1 follows player 2");
			}
			// Hitting a side wall stops the ship there and zeroes its drift.
			if (xpos<0) {
				xpos=0;
				xdrift=0;
			}
			if (xpos>639) {
				xpos=639;
				xdrift=0;
			}
		}
		Graphics g=sc.imgfr.img.getGraphics();
		g.setColor(Color.black);
		g.fillRect(0,0,640,400);
		int f=0;
		// Screen 0 has no lower band.
		if (scree>0) {
			for(i=startminus[scree];i<=minuscount[scree]-2;i++) {
				if (f==0) fillMinus(g,minuspointsx[scree][i],minuspointsya[scree][i],minuspointsx[scree][i+1]-minuspointsx[scree][i],minuspointsyb[scree][i]-minuspointsya[scree][i]);
				f++;
				if (f==2) f=0;
			}
		
		}
		int k=0;
		for(i=startplus[scree];i<=pluscount[scree]-2;i++) {
			if (k==0)fillStars(g,stars[scree][i],pluspointsx[scree][i],pluspointsya[scree][i],pluspointsx[scree][i+1]-pluspointsx[scree][i],pluspointsyb[scree][i]-pluspointsya[scree][i]);
			k++;
			if (k==2) k=0;
		}
	
		// The white box marks player 2's ship: not drawn while player 1 flies, drawn in player 2's
		// phases, and drawn around xpos2 in replays because tracks 2 and 3 belong to player 2.
		if (gamestatus==0||gamestatus==1||gamestatus==8||gamestatus==9) {
			g.drawImage(sc.spacshipfm,xpos-10,ypos-10,this);
		
		}
		g.setColor(Color.white);
		if (gamestatus==2||gamestatus==3||gamestatus==6||gamestatus==7) {
			g.drawImage(sc.spacshipfm,xpos-10,ypos-10,this);
			g.drawRect(xpos-10,ypos-10,20,20);
		
		}
		if (gamestatus==4||gamestatus==5||gamestatus==10||gamestatus==11) {
			g.drawImage(sc.spacshipfm,xpos-10,ypos-10,this);
			g.drawImage(sc.spacshipfm,xpos2-10,ypos-10,this);
			g.drawRect(xpos2-10,ypos-10,20,20);
			
		}
		g.dispose();
	}
	/**
	 * Draws a checkerboard pixel by pixel: f flips after every pixel and again after every column,
	 * so with the even height of 200 each column starts on the opposite colour from the one
	 * before.
	 */
	public void fillMinus(Graphics g,int x,int y,int w,int h) {
		int i,j;
		int f=0;
		for(i=0;i<w;i++) {
			for(j=0;j<h;j++) {
				if (f==0) g.setColor(Color.white);
				else g.setColor(Color.black);
				g.drawLine(x+i,y+j,x+i,y+j);
				f++;
				if (f==2) f=0;
			}
			f++;
			if (f==2) f=0;
		}
	}
	/**
	 * Outlines the segment in white, then draws each star offset by (x,y): size 1 is a single
	 * pixel, 2 a 2x2 square, and 3 a small plus sign.
	 */
	public void fillStars(Graphics g,Stars s,int x,int y,int w,int h) {
		int k;
		g.setColor(Color.white);
		g.drawRect(x,y,w,h);
		for(k=0;k<s.count;k++) {
			if (s.sb[k]==1) {
				g.drawLine(x+s.sx[k],y+s.sy[k],x+s.sx[k],y+s.sy[k]);
			}
			if (s.sb[k]==2) {
				g.drawLine(x+s.sx[k],y+s.sy[k],x+s.sx[k],y+s.sy[k]+1);
				g.drawLine(x+s.sx[k]+1,y+s.sy[k],x+s.sx[k]+1,y+s.sy[k]+1);
			}
			if (s.sb[k]==3) {
				g.drawLine(x+s.sx[k]+1,y+s.sy[k],x+s.sx[k]+1,y+s.sy[k]+2);
				g.drawLine(x+s.sx[k],y+s.sy[k]+1,x+s.sx[k]+2,y+s.sy[k]+1);
			}
		}
	}
	/**
	 * Copies the frame built by step; nothing is drawn here directly.
	 */
	public synchronized void paint(Graphics g) {
		g.drawImage(sc.imgfr.img,0,0,this);
	}
	/**
	 * The elapsed time is measured from gamestart, which is set in initWorld.
	 */
	public void stat() {
		int i;
		long elapsed=System.currentTimeMillis()-gamestart;
		int s,t;
		double sum1;
		double sum2;
		double sum3;
		double sum4;
		t=0;
		sum1=0;
		sum2=0;
		sum3=0;
		sum4=0;
		// first screen starts at y=390 and takes 78 steps
		for(i=0;i<78;i++) {
			// Absolute x gap between leader and follower at the same step, summed for each screen.
			sum1=track1[t]-track2[t];
			if (sum1<0) sum1=-sum1;
			sum2=sum2+sum1;
			sum3=track3[t]-track4[t];
			if (sum3<0) sum3=-sum3;
			sum4=sum4+sum3;
			t++;
		}
		dista[0]=sum2/78;
		distb[0]=sum4/78;
		double sumall1=sum2;
		double sumall2=sum4;
		t=78;
		for(s=1;s<10;s++) {
			sum1=0;
			sum2=0;
			sum3=0;
			sum4=0;
			for(i=0;i<80;i++) {
				sum1=track1[t]-track2[t];
				if (sum1<0) sum1=-sum1;
				sum2=sum2+sum1;
				sum3=track3[t]-track4[t];
				if (sum3<0) sum3=-sum3;
				sum4=sum4+sum3;
				t++;
			}
			dista[s]=sum2/80;
			distb[s]=sum4/80;
			sumall1=sumall1+sum2;
			sumall2=sumall2+sum4;
		}
		// 798 is 78 plus 9 times 80, the number of step samples summed above.
		sumall1=sumall1/798;
		sumall2=sumall2/798;
		double seconds=elapsed/1000.0;
		sc.ta.append("Astro Solutions FLIGHT MEMORY DISTANCE completed\n");
		sc.ta.append("Length in seconds: "+seconds+"\n");
		// The follower with the smaller average gap wins: sumall2 measures player 1 following,
		// sumall1 measures player 2 following.
		if (sumall2<sumall1) {
			sc.ta.append("Player 1 won with the shorter average distance.\n");
			sc.la.setText("Player 1 won with the shorter average distance.\n");
		}
		if (sumall1<sumall2) {
			sc.ta.append("Player 2 won with the shorter average distance.\n");
			sc.la.setText("Player 2 won with the shorter average distance.\n");
		}
		if (sumall2==sumall1) {
			sc.ta.append("No winner, because the average distances were equal. \n");
			sc.la.setText("No winner, because the average distances were equal. \n");
		}
		// Results are printed player 1 first, so distb comes before dista.
		sc.ta.append("Player 1 - Player 2 " +sumall2+":"+sumall1+"\n");
		for(i=0;i<10;i++) {
			sc.ta.append("SCREEN "+(i+1)+" "+distb[i]+":"+dista[i]+"\n");
		}
	}
}
