/*
 * Runs the game screen: a 100 ms timer task mutates the package fields here and calls
 * drawToMemory, which composes each frame in an off-screen image and requests a repaint, while
 * paint just copies that image. Key callbacks scroll the world through performAction, either
 * directly or by handing the held action to the timer task. drawToMemory also advances small state
 * machines, showing each explosion for one frame, launching bombs, alternating sprites and
 * applying bomb damage, so it has to run once per tick. When damage reaches zero, paint stops the
 * periodic timer, and the close command stops it and hands the score to the midlet.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AGAnimationCanvas extends Canvas implements CommandListener {
	private Air_Gunner midlet;
	private Command cmClose,cmStart;
	private Image crosshairHorizontal = null;
	private Image crosshairVertical = null;
	private Image buffer = null;
	private Image radarCentre = null;
	private Image EX = null;
	private Image bckgrnd = null;
	private Image planeNorm = null;
	private Image planeLeft = null;
	private Image planeRight = null;
	private Image planeUp = null;
	private Image planeDown = null;
	private Image bulletExp1 = null;
	private Image bulletExp2 = null;
	private Image bck_bottom = null;
	private Image enemy1 = null;
	private Image enemy2 = null;
	private Image planeExplode = null;
	private Image colBomb1 = null;
	private Image colBomb2 = null;
	private Image dotEnemy1 = null;

	private Timer tm;
	private Timer m_scheduler;
	private AGAnimateTimerTask tt;

	/**
	 * Read once in the constructor and used only to size the frame buffer.
	 */
	private int width, height;
	/**
	 * Crosshair centre that shots aim at; the timer task compares it with each enemy's hit box.
	 */
	int position1X = 50;
	int position1Y = 50;
	
	int enemyPosX1 = -40;
	int enemyPosY1 = 50;
	int enemyPosX2 = 140;
	int enemyPosY2 = 40;
	
	//boolean to check if enemy1 should be redisplayed or show EX
	boolean flagToDisplay1=true;
	boolean flagToDisplay2=true;
	/**
	 * After a hit clears flagToDisplay1 or 2 and sets the matching flagEX, the next frame draws
	 * the explosion at the saved explode coordinates instead of the enemy.
	 */
	boolean flagEX1 = false;
	boolean flagEX2 = false;	
	//explode co-ordinate holders
	int explodeX1,explodeY1;
	int explodeX2,explodeY2;
	
	private int planeX=50;
	private int planeY=90;
	private int totalDestroyed=0;
	private String totalDestroyedString="0";
	private boolean changeDisplay=false;
	
	boolean displayBullet = false;
	//for bullet firing animation
	private int swapBullets =1;

	/**
	 * Background centre, moved 5 per step and kept within -50..150 on each axis: from 50, nineteen
	 * UP steps reach 145, one more reaches 150, and the next is refused.
	 */
	private int bckgrndX = 50;
	private int bckgrndY = 50;

	/**
	 * 0 level, 1 LEFT, 2 RIGHT, 3 UP, 4 DOWN; it picks the plane sprite and the bullet origins,
	 * and keyReleased returns it to 0.
	 */
	private int planePosition = 0;
	private boolean outOfBounds = false;
	
	//following for the bombs on enemy planes
	int enemyBomb1X,enemyBomb1Y;
	int enemyBomb2X,enemyBomb2Y;
	/**
	 * dropBomb1E1 and dropBomb1E2 are true while that enemy may release a bomb; each is cleared on
	 * release and set again when the bomb lands, hits the plane, or the enemy is shot.
	 */
	boolean dropBomb1E1 =true;
	boolean dropBomb2E1 =true;
	boolean dropBomb1E2 =true;
	boolean dropBomb2E2 =true;
	boolean displayBomb1 = false;
	boolean displayBomb2 = false;
	/**
	 * Starts at 100 and drops by 10 per bomb hit, so ten hits end the game.
	 */
	private int damageTaken = 100;
	private String damageTakenString="100";
	private boolean damageChanged=false;
	private boolean gamefinished =false;
	
	/**
	 * Toggled on each frame the enemy or bomb is drawn, to alternate between its two sprite
	 * images.
	 */
	private boolean enemy1DisplaySwitch =true;
	private boolean enemy2DisplaySwitch =true;
	private boolean bomb1DisplaySwitch =true;
	private boolean bomb2DisplaySwitch =true;

	public AGAnimationCanvas(Air_Gunner midlet) {
		this.midlet = midlet;
		width = getWidth();
		height = getHeight();
		//add command to close & read scores 
		cmClose=new Command("关闭", Command.SCREEN,1); 
		addCommand(cmClose);
		setCommandListener(this);
		initialiseItems();
		// Rendering one frame before the timer starts gives paint a buffer to copy.
		drawToMemory();
		(tm = new Timer()).schedule(tt = new AGAnimateTimerTask(this), 0, 100);
	}

	public void initialiseItems() {

		// The crosshair, radar centre and red radar dot are drawn in code; the rest come from PNG
		// resources.
		crosshairHorizontal = Image.createImage(11, 1);
		Graphics g = crosshairHorizontal.getGraphics();
		g.setColor(0, 0, 0);
		g.drawLine(0, 0, 11, 0);

		crosshairVertical = Image.createImage(1, 11);
		g = crosshairVertical.getGraphics();
		g.setColor(0, 0, 0);
		g.drawLine(0, 0, 0, 11);
		radarCentre = Image.createImage(2, 2);
		g = radarCentre.getGraphics();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 2, 2);
		dotEnemy1 = Image.createImage(2, 2);
		g = dotEnemy1.getGraphics();
		g.setColor(255, 0, 0);
		g.fillRect(0, 0, 2, 2);


		// One try covers all loads, so an exception stops at the failing image, leaving it and
		// every later one null, and is only printed.
		try{
			bckgrnd = Image.createImage("/bck300_clouds2.png");
			planeNorm = Image.createImage("/plane1.png");
			planeLeft = Image.createImage("/plane_right.png");
			planeRight = Image.createImage("/plane_right2.png");
			planeUp = Image.createImage("/plane_up.png");
			planeDown = Image.createImage("/plane_down.png");
			EX = Image.createImage("/EX2.png");
			//load two separate bullets for animation
			bulletExp1 = Image.createImage("/bullet1.png");
			bulletExp2 = Image.createImage("/bullet2.png");
			bck_bottom = Image.createImage("/bottom_bck.png");
			enemy1 = Image.createImage("/en1.png");
			enemy2 = Image.createImage("/en2.png");
			//add explosion of plane destroyed
			planeExplode= Image.createImage("/planeEx.png");
			colBomb1 = Image.createImage("/bomb1.png");
			colBomb2 = Image.createImage("/bomb2.png");

			}catch (Exception e){
			System.out.println("error with image load: " + e);
				}

	}
		
		public void drawToMemory() {
		// Each call allocates a fresh buffer and draws into it in order, later images covering
		// earlier ones: background, enemies or explosions, crosshair, plane, bombs, bullets, radar
		// and text.
		buffer = Image.createImage(width, height);
		Graphics g = buffer.getGraphics();
		g.setClip(0, 0, 96, 100);
		g.drawImage(bckgrnd, bckgrndX,bckgrndY, Graphics.VCENTER | Graphics.HCENTER);

		if(flagToDisplay1){
				if(enemy1DisplaySwitch){
					g.drawImage(enemy1, enemyPosX1,enemyPosY1, Graphics.VCENTER | Graphics.HCENTER);
					//switch off flag to alternate the enemy plane images
					enemy1DisplaySwitch = false;
					}else if (!enemy1DisplaySwitch){
					g.drawImage(enemy2, enemyPosX1,enemyPosY1, Graphics.VCENTER | Graphics.HCENTER);
				
					enemy1DisplaySwitch = true;
					}
					//drop a bomb when the enemy passes the drop zone
					if((enemyPosX1>20)&(enemyPosX1<24)&(dropBomb1E1)){
					// The drop window is x 21..23 for enemy 1 and 71..73 for enemy 2, and a drop
					// happens once per arming; the bomb starts 6 pixels below the enemy and the
					// timer task moves it from there.
					dropBomb1E1 = false;
					displayBomb1=true;
					enemyBomb1X=enemyPosX1;
					enemyBomb1Y=enemyPosY1+6;
					}
				
		}else if(flagEX1){
			// Shown for this one frame only: the flag is restored so the enemy, already moved to
			// x=150, reappears next frame, and the kill is counted here rather than in the timer
			// task.
			g.drawImage(EX, explodeX1,explodeY1, Graphics.VCENTER | Graphics.HCENTER);
			flagEX1=false;
			flagToDisplay1=true;
			totalDestroyed++;
			changeDisplay=true;
			}//end of if check for enemy 1

		if(flagToDisplay2){
				if(enemy2DisplaySwitch){
					g.drawImage(enemy1, enemyPosX2,enemyPosY2, Graphics.VCENTER | Graphics.HCENTER);
					//switch off flag to alternate the enemy plane images
					enemy2DisplaySwitch = false;
					}else if (!enemy2DisplaySwitch){
					g.drawImage(enemy2, enemyPosX2,enemyPosY2, Graphics.VCENTER | Graphics.HCENTER);
					enemy2DisplaySwitch = true;
					}
					//drop a bomb when the enemy passes the drop zone
					if((enemyPosX2>70)&(enemyPosX2<74)&(dropBomb1E2)){
					dropBomb1E2 = false;
					displayBomb2=true;
					enemyBomb2X=enemyPosX2;
					enemyBomb2Y=enemyPosY2+6;
					}
				
		}else if(flagEX2){
			g.drawImage(EX, explodeX2,explodeY2, Graphics.VCENTER | Graphics.HCENTER);
			flagEX2=false;
			flagToDisplay2=true;
			totalDestroyed++;
			changeDisplay=true;
			}//end of if check for enemy 2

		g.drawImage(crosshairHorizontal, position1X, position1Y, Graphics.VCENTER
				| Graphics.HCENTER);
		g.drawImage(crosshairVertical, position1X, position1Y, Graphics.VCENTER
				| Graphics.HCENTER);

		g.drawImage(bck_bottom, planeX, planeY, Graphics.VCENTER | Graphics.HCENTER);
		//select proper plane orientation
		g.drawImage(selectPlanePosition(planePosition), planeX, planeY, Graphics.VCENTER | Graphics.HCENTER);
				
		//falling bomb either hits our plane or is drawn
		if(displayBomb1){
			// The plane's hit box is x 35..65 and y 81..89, tested before drawing, so a hitting
			// bomb is not shown; a bomb at y=77 falls to 81 on the next tick and, if x is in
			// range, costs 10 damage and re-arms its enemy's drop.
			if((enemyBomb1X >= 35)&(enemyBomb1X <=65)&(enemyBomb1Y > 80)&(enemyBomb1Y < 90)){
				damageTaken-=10;
				displayBomb1 = false;
				dropBomb1E1 =true;
				damageChanged =true;
				}else if (bomb1DisplaySwitch ){
				g.drawImage(colBomb1, enemyBomb1X, enemyBomb1Y , Graphics.VCENTER | Graphics.HCENTER);
				bomb1DisplaySwitch = false;
				}else if(!bomb1DisplaySwitch){
				g.drawImage(colBomb2, enemyBomb1X, enemyBomb1Y , Graphics.VCENTER | Graphics.HCENTER);
				bomb1DisplaySwitch = true;
				}
		}
		if(displayBomb2){
			if((enemyBomb2X >= 35)&(enemyBomb2X <=65)&(enemyBomb2Y > 80)&(enemyBomb2Y < 90)){
				damageTaken-=10;
				displayBomb2 = false;
				dropBomb1E2 =true;
				damageChanged =true;
				}else if(bomb2DisplaySwitch ){
				g.drawImage(colBomb1, enemyBomb2X, enemyBomb2Y , Graphics.VCENTER | Graphics.HCENTER);
				bomb2DisplaySwitch = false;
				}else if(!bomb2DisplaySwitch){
				g.drawImage(colBomb2, enemyBomb2X, enemyBomb2Y , Graphics.VCENTER | Graphics.HCENTER);
				bomb2DisplaySwitch = true;
				}
		}

		//display bullets
		if(displayBullet){
			// swapBullets chooses bulletExp1 or bulletExp2; planePosition 1 and 2 tilt the pair of
			// bullets, and any other value draws them level at y=82.
			if (swapBullets==1){
				if(planePosition==1){
				//draw two bullets from each side of wings
				g.drawImage(bulletExp1, 35, 85, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(bulletExp1, 63, 75, Graphics.VCENTER | Graphics.HCENTER);
				}else if(planePosition==2){
				g.drawImage(bulletExp1, 38, 77, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(bulletExp1, 67, 87, Graphics.VCENTER | Graphics.HCENTER);
				}else {
				//draw two bullets from each side of wings
				g.drawImage(bulletExp1, 35, 82, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(bulletExp1, 65, 82, Graphics.VCENTER | Graphics.HCENTER);
				}
			}else if(swapBullets==2){
				if(planePosition==1){
				//draw two bullets from each side of wings
				g.drawImage(bulletExp2, 35, 85, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(bulletExp2, 63, 75, Graphics.VCENTER | Graphics.HCENTER);
				}else if(planePosition==2){
				g.drawImage(bulletExp2, 38, 77, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(bulletExp2, 67, 87, Graphics.VCENTER | Graphics.HCENTER);
				}else{
				//draw two bullets from each side of wings
				g.drawImage(bulletExp2, 35, 82, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(bulletExp2, 65, 82, Graphics.VCENTER | Graphics.HCENTER);
				}
					
				}
			// Cleared after drawing, so one FIRE gives one frame of bullets; the timer task tests
			// this flag for hits earlier in the same tick.
			displayBullet = false;
		}//end of if check for firing
	
		//draw radar centre
		g.drawImage(radarCentre, 85, 90, Graphics.VCENTER | Graphics.HCENTER);

		//show enemy direction dots on the radar
		if(enemyPosX1 >100){
			// Dot beside the centre at (85,90): to the right when the enemy is past x=100, to the
			// left below 0, otherwise above or below the centre depending on whether y is at most
			// 70.
			g.drawImage(dotEnemy1, 90, 90, Graphics.VCENTER | Graphics.HCENTER);
		}else if (enemyPosX1 < 0){
			g.drawImage(dotEnemy1, 80, 90, Graphics.VCENTER | Graphics.HCENTER);
		}else if((enemyPosX1 >0)&(enemyPosX1<100)&(enemyPosY1 <=70)){
		//attaching co-ords, take 5 from y for space between icons
			g.drawImage(dotEnemy1, 85, 85, Graphics.VCENTER | Graphics.HCENTER);
		}else if ((enemyPosX1 >0)&(enemyPosX1<100)&(enemyPosY1 > 70)){
			g.drawImage(dotEnemy1, 85, 95, Graphics.VCENTER | Graphics.HCENTER);
		}
		//for second plane
		if(enemyPosX2 >100){
			g.drawImage(dotEnemy1, 90, 90, Graphics.VCENTER | Graphics.HCENTER);
		}else if (enemyPosX2 < 0){
			g.drawImage(dotEnemy1, 80, 90, Graphics.VCENTER | Graphics.HCENTER);
		}else if((enemyPosX2 >0)&(enemyPosX2<100)&(enemyPosY2 <=70)){
		//attaching co-ords, take 5 from y for space between icons
			g.drawImage(dotEnemy1, 85, 85, Graphics.VCENTER | Graphics.HCENTER);
		}else if ((enemyPosX2 >0)&(enemyPosX2<100)&(enemyPosY2 > 70)){
			g.drawImage(dotEnemy1, 85, 95, Graphics.VCENTER | Graphics.HCENTER);
		}

		//draw text
		g.setColor(0, 0, 0);
		// Rebuilt only when a kill or bomb hit set the change flag, so Integer.toString is not run
		// each frame.
		if(changeDisplay){
			totalDestroyedString =Integer.toString(totalDestroyed);
			changeDisplay =false;
			}
		if (damageChanged){
			damageTakenString=Integer.toString(damageTaken);
			damageChanged=false;
			}
		g.drawString("赢:", 0, -4, Graphics.TOP | Graphics.LEFT);
		g.drawString(totalDestroyedString, 15, -4, Graphics.TOP | Graphics.LEFT);
		g.drawString("生命:", 40, -4, Graphics.TOP | Graphics.LEFT);
		g.drawString(damageTakenString, 75, -4, Graphics.TOP | Graphics.LEFT);
		// Set by performAction at a scroll limit and cleared by keyReleased, so the warning shows
		// while the key is held.
		if(outOfBounds){
			g.setColor(255, 0, 0);
			g.drawString("无飞行空间", 20, 40, Graphics.TOP | Graphics.LEFT);
			g.drawString("请转换方向", 10, 60, Graphics.TOP | Graphics.LEFT);
		}
		//if our plane is destroyed, draw it exploding
		if(damageTaken <=0){
			//replace plane with white to erase it
			g.drawImage (bck_bottom, planeX,planeY,Graphics.VCENTER | Graphics.HCENTER);
			//display our exploded plane
			g.drawImage(planeExplode, planeX,planeY, Graphics.VCENTER | Graphics.HCENTER);
			g.setColor(255, 0, 0);
			g.drawString("游戏结束！", 20, 20, Graphics.TOP | Graphics.LEFT);
			}
		repaint();
	}

	public void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, 0);
		// Each paint with damage at or below zero calls gameOver, which replaces the 100 ms
		// schedule with a single run 10 seconds later; that run renders and repaints, so the next
		// paint sets up another delayed run.
		if(damageTaken <=0){
			gameOver();
		}
	}

	public void reStartAG(){
		// Puts the scoring, enemy, scroll and bomb state back to its declared starting values,
		// then swaps in a fresh task, which also resets the enemy directions and any held action.
		enemyPosX1 = -40;
		enemyPosY1 = 50;
		enemyPosX2 = 140;
		enemyPosY2 = 40;
		
		//boolean to check if enemy1 should be redisplayed or show EX
		flagToDisplay1=true;
		flagToDisplay2=true;
		flagEX1 = false;
		flagEX2 = false;	

		totalDestroyed=0;
		totalDestroyedString ="0";
		changeDisplay=false;
		
		displayBullet = false;
		//for bullet firing animation
		swapBullets =1;

		bckgrndX = 50;
		bckgrndY = 50;
		planePosition = 0;
		outOfBounds = false;
	
		//following for the bombs on enemy planes
		dropBomb1E1 =true;
		dropBomb2E1 =true;
		dropBomb1E2 =true;
		dropBomb2E2 =true;
		displayBomb1 = false;
		displayBomb2 = false;
		damageTaken = 100;
		damageTakenString="100";
		damageChanged=false;
		gamefinished =false;	
		// A cancelled Timer cannot schedule again, so a new Timer and task are created.
		tm.cancel();
		(tm = new Timer()).schedule(tt = new AGAnimateTimerTask(this), 0, 100);
	}



	public void gameOver(){
		tt.cancel();
		tm.cancel();
		(tm = new Timer()).schedule(tt = new AGAnimateTimerTask(this), 10000);
		gamefinished=true;
	}

	public void commandAction(Command c, Displayable d) {
		// Stops the animation before handing totalDestroyed to the midlet's RRScore and then
		// RMSScore.
		if (c==cmClose){
			tt.cancel();
			tm.cancel();
			midlet.RRScore(totalDestroyed);
			midlet.RMSScore();
		}
	}

		protected void keyRepeated(int keyCode){
			// With repeat events keyPressed and keyRepeated move directly; otherwise keyPressed hands
			// the action to the timer task, which repeats it each tick until release.
			if (hasRepeatEvents()) performAction(getGameAction(keyCode));
		}

		protected void keyPressed(int keyCode){
			if (!hasRepeatEvents()) tt.startRepeat(getGameAction(keyCode));
			else performAction(getGameAction(keyCode));
		}

		
		protected void keyReleased(int keyCode){
			if (!hasRepeatEvents()) tt.stopRepeat(getGameAction(keyCode));
			// Runs in both key modes, restoring the level plane sprite and clearing the warning.
			planePosition = 0;
			outOfBounds=false;
			
		}
		
		public void performAction(int action){
			// A scroll moves the background 5 pixels and the enemies and their bombs 6 pixels in
			// the same direction; at a limit nothing moves and outOfBounds is set, but
			// planePosition still changes.
			switch (action) {
			case UP:
				if (bckgrndY>145){
					bckgrndY =bckgrndY;
					outOfBounds=true;
					}else {
					bckgrndY+=5;
					//enemy move equivalently
					enemyPosY1+=6;
					enemyPosY2+=6;
					enemyBomb1Y+=6;
					enemyBomb2Y+=6;
					}
				planePosition = 3;
				break;
			case LEFT:
				if (bckgrndX > 145){
					bckgrndX =bckgrndX;
					outOfBounds=true;
					}else {	
					bckgrndX+= 5;
					//enemy move equivalently
					enemyPosX1+=6;
					enemyPosX2+=6;
					enemyBomb1X+=6;
					enemyBomb2X+=6;
					}
				planePosition = 1;
				break;
			case RIGHT:
				if (bckgrndX <-45){
					bckgrndX =bckgrndX;
					outOfBounds=true;
					}else {	
					bckgrndX-= 5;
					//enemy move equivalently
					enemyPosX1-=6;
					enemyPosX2-=6;
					enemyBomb1X-=6;
					enemyBomb2X-=6;
					}
				planePosition = 2;
				break;
			case DOWN:			
				if (bckgrndY < -45){
					bckgrndY =bckgrndY;
					outOfBounds=true;
					}else {	
					bckgrndY-= 5;
					//enemy move equivalently
					enemyPosY1-=6;
					enemyPosY2-=6;
					enemyBomb1Y-=6;
					enemyBomb2Y-=6;
					}
				planePosition = 4;
				break;
			case FIRE:
				displayBullet = true;
				//bullet animation identifier
				if(swapBullets==2){
					swapBullets =1;
					}else{ swapBullets+=1;}
				break;
			}
		}

		//used to return correct image icon for the plane
		public Image selectPlanePosition(int position){
			Image tempImage=null;
			// Maps 0..4 to the level, LEFT, RIGHT, UP and DOWN sprites; any other value returns
			// null.
			if(position==0){
				tempImage=planeNorm;
			}else if(position==1){
				tempImage=planeLeft;
			}else if(position==2){
				tempImage=planeRight;
			}else if(position==3){
				tempImage=planeUp;
			}else if(position==4){
				tempImage=planeDown;
			}
			return tempImage;	
		}

}
