/*
 * Shows a cover form with start and exit commands, switches to the game canvas on start, and keeps
 * three integer scores in a record store. On start it opens the store without creating it; if that
 * fails, it creates the store and seeds records 1 to 3 with the value 1. After a game, RRScore
 * stores the turn count and RMSScore reads the records, computes new values, writes them back and
 * shows them in an alert. AG_rs and storeExists are shared between these steps, so a store must be
 * opened before any read, write or close.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * 
 * The Main MIDlet for the Air Gunner game. All interface with the RMS and main
 * program is done through this class.
 * 
 * 
 */

public class Air_Gunner extends MIDlet implements CommandListener {

	private Display display;
	private Form fmMain;
	private Command cmExit, cmStart, cmBack;
	

	private AGAnimationCanvas canvas;

	/**
	 * Set by openRecStore or openRecStoreCreate and used by the read, write and close methods
	 * until the next open.
	 */
	private RecordStore AG_rs = null;
	static final String REC_STORE = "AirGunnerUserScores";

	/**
	 * Filled by readStream, with record id i going to index i - 1.
	 */
	private int[] scoreArray;
	/**
	 * Values written back to the store: index 0 and 1 get the latest turn count and index 2 the
	 * best. Also used for the initial seed values.
	 */
	private int[] TheScore;
	private int bestScore;
	private int lastScore;
	private int presentScore;
	private int Turns;
	

	private Alert alAlert;
	private boolean storeExists = true;
	int gameCounter = 0;

	public Air_Gunner() {
		display = Display.getDisplay(this);
		canvas = new AGAnimationCanvas(this);

		fmMain = new Form("");

		cmStart = new Command("开始", Command.SCREEN, 1);
		cmExit = new Command("退出", Command.EXIT, 1);
		

		// here we attempt to load the cover page
		try {
		// If the image cannot be loaded, the exception is printed and the form shows only the text
		// below.
		Image imgEdit = Image.createImage("/cover_page.png");
		ImageItem picture = new ImageItem(null, imgEdit,
                        ImageItem.LAYOUT_CENTER, null);
		
		fmMain.append(picture);
		
		
		} catch (Exception e) { System.out.println("error with image load: " + e); }

		fmMain.append("在敌军摧毁你之前利用雷达定位来击落敌方飞船. ( 1.0版)\n gamefan01汉化\n更多精彩，尽在MINISOYO !");
		
		fmMain.addCommand(cmStart);
		fmMain.addCommand(cmExit);
		

		fmMain.setCommandListener(this);
		
		scoreArray = new int[3];
		TheScore = new int[3];
	}

	public void startApp() {
		display.setCurrent(fmMain);
                
	}
        public void CloseApp(){
    
            display.setCurrent(fmMain);
            
        }
	
        public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void commandAction(Command c, Displayable s) {
		if (c == cmExit) {
			destroyApp(false);
			notifyDestroyed();
		} else if (c == cmStart) {
			display.setCurrent(canvas);
			canvas.repaint();
			
			this.openRecStore(); 
			
			// openRecStore sets storeExists false when the store does not exist yet; it is then
			// created and seeded with three records of 1.
			if(!storeExists) {
				
				for(int dp = 0; dp < 3; dp++){
					this.TheScore[dp] = 1;
				}
				
				this.openRecStoreCreate();
				this.writeFirstData(TheScore);
				this.closeRecStore();
			}else{
				
				this.closeRecStore();
			}
			gameCounter++;
			

			// The canvas runs from its creation, behind the cover form, so every start resets it.
			if (gameCounter > 0) {
				canvas.reStartAG();
			}
		} 
	}
	public void displayScore() {

		// lastScore was read from record 2 before this game's values were written, while
		// TheScore[2] already holds the updated best.
		alAlert = new Alert("成绩", "当前成绩" + Turns + "最坏成绩" + lastScore
				+ "最好成绩 " + TheScore[2], null, null);
		alAlert.setTimeout(Alert.FOREVER);
		// The alert stays until the user dismisses it, and then the cover form is shown.
		display.setCurrent(alAlert, fmMain);
	}
	/**
	 * Opens the store with creation allowed, so it succeeds even when openRecStore found no store.
	 */
	public void openRecStoreCreate() {
		try{
			AG_rs = RecordStore.openRecordStore(REC_STORE, true);
		
		} catch (Exception e) {
			
			storeExists = true;
		}
	}

	/**
	 * Each int becomes its own 4-byte record appended with addRecord. Resetting the buffer after
	 * each write keeps one int per record. A new store numbers its records from 1, so the three
	 * seeds get the ids 1 to 3 that writeStream later overwrites.
	 */
	public void writeFirstData(int[] ourStoredScores) {

		try {
			// open up an output stream
			ByteArrayOutputStream dataOutStream = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(dataOutStream);

			for (int x = 0; x < ourStoredScores.length; ++x) {

				dataOut.writeInt(ourStoredScores[x]);
				dataOut.flush();
				byte[] record = dataOutStream.toByteArray();
				AG_rs.addRecord(record, 0, record.length);
				
				dataOutStream.reset();
			}

			dataOutStream.close();
			dataOut.close();

		} catch (Exception e) {
			System.out.println(" there is an error in write streams1:  " + e);
		}
	}
	/**
	 * Must be called before RMSScore, which reads Turns for the new scores.
	 */
	public void RRScore(int T) {
		Turns = T;
	}

	public void RMSScore() {
		// Order matters: readStream loads the stored best, and calculateScore writes the new values
		// while the store is still open.
		this.openRecStore();
		this.readStream();
		this.calculateScore();
		this.writeScores();
		this.closeRecStore();

		this.displayScore();
	}

	public void openRecStore() {

		try {

			// Passing false means a missing store throws, and the catch records that as
			// storeExists = false.
			AG_rs = RecordStore.openRecordStore(REC_STORE, false);
			storeExists = true;

		} catch (Exception e) {
			storeExists = false;
		}
	}

	public void closeRecStore() {

		try {
			AG_rs.closeRecordStore();
		}

		catch (Exception e) {
			System.out.println(" there is an error closing  the RMS:  " + e);
		}

	}

	public void writeScores() {
		// Changes only the in-memory array; calculateScore has already written the store.
		TheScore[0] = Turns;
	}

	public void writeStream(int[] ourStoredScores) {

		try {

			ByteArrayOutputStream dataOutStream = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(dataOutStream);

			for (int x = 0; x < ourStoredScores.length; ++x) {

				dataOut.writeInt(ourStoredScores[x]);
				dataOut.flush();
				byte[] record = dataOutStream.toByteArray();
				// setRecord only replaces records, so ids x + 1 (1 to 3 here) must already exist
				// from writeFirstData.
				AG_rs.setRecord(x + 1, record, 0, record.length);

				dataOutStream.reset();
			}

			dataOutStream.close();
			dataOut.close();

		} catch (Exception e) {
			System.out.println(" there is an error in write streams:  " + e);
		}
	}

	public void readStream() {

		try {

			// A record holds a single 4-byte int. getRecord copies it to offset 0 of this buffer,
			// and dataInStream.reset() rewinds to position 0 so that each readInt reads the newly
			// copied bytes.
			byte[] record = new byte[50];

			ByteArrayInputStream dataInStream = new ByteArrayInputStream(record);
			DataInputStream dataIn = new DataInputStream(dataInStream);

			for (int i = 1; i <= AG_rs.getNumRecords(); i++) {
				AG_rs.getRecord(i, record, 0);
				scoreArray[i - 1] = dataIn.readInt();
				
				dataInStream.reset();
			}

			presentScore = scoreArray[0];
			lastScore = scoreArray[1];
			bestScore = scoreArray[2];

			dataInStream.close();
			dataIn.close();

		}

		catch (Exception e) {
			System.out.println(" there is an error in read streams:  " + e);

		}

	}
	
	public void calculateScore(){
		
		presentScore = Turns;
		
		TheScore[0] = Turns;
		TheScore[1] = Turns;
		
		// Example: with a stored best of 12, Turns 15 writes {15, 15, 15}, while Turns 9 writes
		// {9, 9, 12}.
		if (Turns > bestScore) {
			TheScore[2] = Turns;
		} else {
			TheScore[2] = bestScore;
		} 
		
		this.writeStream(TheScore);
		
		
	}
}
