import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, as the phone does, and plays each part of it.
 */
public class AirGunnerTest {

	private Air_Gunner midlet;
	private AGAnimationCanvas canvas;

	@Before
	public void launch() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Air_Gunner"});
		midlet = (Air_Gunner) MIDletBridge.getCurrentMIDlet();
		canvas = (AGAnimationCanvas) field(midlet, "canvas");
		shown(Form.class);
	}

	// Launch: the cover form is shown with 开始 and 退出.
	@Test
	public void launchShowsCoverForm() throws Exception {
		Displayable form = shown(Form.class);
		assertSame(field(midlet, "fmMain"), form);
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		Vector commands = (Vector) getCommands.invoke(form);
		assertEquals(2, commands.size());
		assertTrue(commands.contains(command(midlet, "cmStart", "开始")));
		assertTrue(commands.contains(command(midlet, "cmExit", "退出")));
	}

	// Start: the canvas is shown, the score store is seeded {1, 1, 1}, and a later start resets the game.
	@Test
	public void startShowsCanvasSeedsStoreAndRestarts() throws Exception {
		// The game has run behind the cover form; the first start still begins a full game on one timer.
		setField(canvas, "damageTaken", -40);
		press(midlet, "cmStart", "开始");
		assertSame(canvas, shown(AGAnimationCanvas.class));
		assertScores(1, 1, 1);
		assertEquals(100, field(canvas, "damageTaken"));
		stopTimer();
		int x = canvas.enemyPosX1;
		Thread.sleep(300);
		assertEquals(x, canvas.enemyPosX1);

		setField(canvas, "totalDestroyed", 4);
		setField(canvas, "damageTaken", 30);
		press(canvas, "cmClose", "关闭");
		press(midlet, "cmStart", "开始");
		assertEquals(0, field(canvas, "totalDestroyed"));
		assertEquals(100, field(canvas, "damageTaken"));
		assertEquals("0", field(canvas, "totalDestroyedString"));
		assertEquals("100", field(canvas, "damageTakenString"));
	}

	// Flight: enemies move 2 a tick and wrap; an enemy in its drop zone drops a bomb that falls 4 a tick.
	@Test
	public void enemiesFlyWrapAndDropBombs() throws Exception {
		AGAnimateTimerTask tick = stopTimer();
		canvas.enemyPosX1 = 60;
		canvas.enemyPosX2 = 60;
		tick.run();
		assertEquals(58, canvas.enemyPosX1);
		assertEquals(62, canvas.enemyPosX2);

		canvas.enemyPosX1 = -51;
		canvas.enemyPosX2 = 151;
		tick.run();
		assertEquals(150, canvas.enemyPosX1);
		assertEquals(-50, canvas.enemyPosX2);

		canvas.enemyPosX1 = 24;
		canvas.enemyPosY1 = 50;
		canvas.dropBomb1E1 = true;
		tick.run();
		assertTrue(canvas.displayBomb1);
		assertEquals(22, canvas.enemyBomb1X);
		assertEquals(56, canvas.enemyBomb1Y);
		tick.run();
		assertEquals(60, canvas.enemyBomb1Y);
	}

	// Steering: a held key moves the background 5 and enemies and bombs 6; at the bound it is refused with the warning.
	@Test
	public void heldKeysSteerUntilTheBound() throws Exception {
		press(midlet, "cmStart", "开始");
		stopTimer();
		// action, background axis, step, enemy step, bound, plane image
		Object[][] moves = {
				{Canvas.UP, "bckgrndY", 5, 6, 150, 3},
				{Canvas.DOWN, "bckgrndY", -5, -6, -50, 4},
				{Canvas.LEFT, "bckgrndX", 5, 6, 150, 1},
				{Canvas.RIGHT, "bckgrndX", -5, -6, -50, 2}};
		for (Object[] move : moves) {
			int key = canvas.getKeyCode((Integer) move[0]);
			String axis = (String) move[1];
			boolean vertical = axis.equals("bckgrndY");
			setField(canvas, axis, 50);
			int[] before = enemiesAndBombs(vertical);
			canvas.keyRepeated(key);
			assertEquals(axis, 50 + (Integer) move[2], field(canvas, axis));
			int[] after = enemiesAndBombs(vertical);
			for (int i = 0; i < 4; i++) {
				assertEquals(axis, before[i] + (Integer) move[3], after[i]);
			}
			assertEquals(move[5], field(canvas, "planePosition"));

			setField(canvas, axis, move[4]);
			canvas.keyRepeated(key);
			assertEquals(axis, move[4], field(canvas, axis));
			assertEquals(axis, before[0] + (Integer) move[3], enemiesAndBombs(vertical)[0]);
			assertEquals(true, field(canvas, "outOfBounds"));

			canvas.keyReleased(key);
			assertEquals(0, field(canvas, "planePosition"));
			assertEquals(false, field(canvas, "outOfBounds"));
		}
	}

	// Fire: an enemy under the crosshair is destroyed by FIRE and a tick, respawns at 150, and 赢 counts one up.
	@Test
	public void fireDestroysEnemyUnderCrosshair() throws Exception {
		press(midlet, "cmStart", "开始");
		AGAnimateTimerTask tick = stopTimer();
		canvas.enemyPosX1 = 50;
		canvas.enemyPosY1 = 50;
		canvas.keyRepeated(canvas.getKeyCode(Canvas.FIRE));
		tick.run();
		assertEquals(150, canvas.enemyPosX1);
		assertEquals(1, field(canvas, "totalDestroyed"));
		assertEquals("1", field(canvas, "totalDestroyedString"));

		// A short tap, pressed and released before any repeat, fires too.
		canvas.enemyPosX1 = 50;
		canvas.enemyPosY1 = 50;
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
		tick.run();
		assertEquals(2, field(canvas, "totalDestroyed"));
	}

	@Test
	public void hitBoxIsTwentyOneByNine() throws Exception {
		AGAnimateTimerTask tick = stopTimer();
		// across, down, hit
		int[][] shots = {{10, 4, 1}, {-10, -4, 1}, {11, 0, 0}, {0, -5, 0}};
		for (int[] shot : shots) {
			canvas.enemyPosX1 = 50 + shot[0];
			canvas.enemyPosY1 = 50 + shot[1];
			canvas.enemyPosX2 = -40;
			canvas.displayBullet = true;
			tick.run();
			assertEquals(shot[0] + "," + shot[1], shot[2] == 1, canvas.enemyPosX1 == 150);
		}
	}

	@Test
	public void oneShotHitsEnemyOneOnly() throws Exception {
		AGAnimateTimerTask tick = stopTimer();
		canvas.enemyPosX1 = 50;
		canvas.enemyPosY1 = 50;
		canvas.enemyPosX2 = 50;
		canvas.enemyPosY2 = 50;
		canvas.displayBullet = true;
		int destroyed = (Integer) field(canvas, "totalDestroyed");
		tick.run();
		assertEquals(150, canvas.enemyPosX1);
		assertEquals(52, canvas.enemyPosX2);
		assertEquals(destroyed + 1, field(canvas, "totalDestroyed"));
	}

	// Bomb hit: a bomb in the plane's zone costs 10 and is removed; at 0 the game is over and stops.
	@Test
	public void bombsCostLifeUntilGameOver() throws Exception {
		press(midlet, "cmStart", "开始");
		dropBombOnPlane();
		waitFor("bomb hit", () -> !canvas.displayBomb1);
		assertEquals(90, field(canvas, "damageTaken"));
		assertEquals("90", field(canvas, "damageTakenString"));

		setField(canvas, "damageTaken", 10);
		dropBombOnPlane();
		waitFor("game over", () -> (Boolean) field(canvas, "gamefinished"));
		assertEquals(0, field(canvas, "damageTaken"));
		int x = canvas.enemyPosX1;
		Thread.sleep(500);
		assertEquals(x, canvas.enemyPosX1);
	}

	// Close: the records become {score, score, best} and the alert 成绩 shows them before the cover form.
	@Test
	public void closeStoresScoresAndShowsThem() throws Exception {
		Alert alert = playAndClose(5);
		assertEquals("成绩", alert.getTitle());
		assertEquals("当前成绩5最坏成绩1最好成绩 5", alert.getString());
		assertScores(5, 5, 5);
		dismiss(alert);
		assertSame(field(midlet, "fmMain"), shown(Form.class));
	}

	@Test
	public void bestScoreIsKeptAfterALowerOne() throws Exception {
		dismiss(playAndClose(5));
		Alert alert = playAndClose(3);
		assertEquals("当前成绩3最坏成绩5最好成绩 5", alert.getString());
		assertScores(3, 3, 5);
	}

	// Exit: 退出 destroys the MIDlet.
	@Test
	public void exitDestroysMidlet() throws Exception {
		assertTrue(MIDletBridge.getMIDletContext(midlet) != null);
		press(midlet, "cmExit", "退出");
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}

	private Alert playAndClose(int score) throws Exception {
		press(midlet, "cmStart", "开始");
		shown(AGAnimationCanvas.class);
		setField(canvas, "totalDestroyed", score);
		press(canvas, "cmClose", "关闭");
		return (Alert) shown(Alert.class);
	}

	// Dismisses the alert as its OK soft key does.
	private void dismiss(Alert alert) throws Exception {
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		((CommandListener) listener.invoke(alert)).commandAction(Alert.DISMISS_COMMAND, alert);
		shown(Form.class);
	}

	private void dropBombOnPlane() {
		canvas.enemyBomb1X = 50;
		canvas.enemyBomb1Y = 80;
		canvas.displayBomb1 = true;
	}

	private int[] enemiesAndBombs(boolean vertical) {
		if (vertical) {
			return new int[] {canvas.enemyPosY1, canvas.enemyPosY2, canvas.enemyBomb1Y, canvas.enemyBomb2Y};
		}
		return new int[] {canvas.enemyPosX1, canvas.enemyPosX2, canvas.enemyBomb1X, canvas.enemyBomb2X};
	}

	// Stops the canvas's own timer, so that the test runs each tick itself.
	private AGAnimateTimerTask stopTimer() throws Exception {
		((Timer) field(canvas, "tm")).cancel();
		Thread.sleep(200);
		return (AGAnimateTimerTask) field(canvas, "tt");
	}

	private void assertScores(int... expected) throws Exception {
		RecordStore store = RecordStore.openRecordStore(Air_Gunner.REC_STORE, false);
		int[] scores = new int[store.getNumRecords()];
		for (int i = 0; i < scores.length; i++) {
			scores[i] = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1))).readInt();
		}
		store.closeRecordStore();
		assertArrayEquals(expected, scores);
	}

	private Displayable shown(Class type) throws Exception {
		Display display = Display.getDisplay(midlet);
		waitFor(type.getName() + " shown", () -> type.isInstance(display.getCurrent()));
		return display.getCurrent();
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int wait = 0; wait < 50 && !condition.call(); wait++) {
			Thread.sleep(100);
		}
		assertTrue(what, condition.call());
	}

	// Presses a command as its soft key does: the screen's listener gets it with that screen.
	private void press(Object owner, String name, String label) throws Exception {
		((CommandListener) owner).commandAction(command(owner, name, label), Display.getDisplay(midlet).getCurrent());
	}

	private Command command(Object owner, String name, String label) throws Exception {
		Command command = (Command) field(owner, name);
		assertEquals(label, command.getLabel());
		return command;
	}

	private static Object field(Object owner, String name) throws Exception {
		return declared(owner, name).get(owner);
	}

	private static void setField(Object owner, String name, Object value) throws Exception {
		declared(owner, name).set(owner, value);
	}

	private static Field declared(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
