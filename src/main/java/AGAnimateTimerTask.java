/*
 * Advances the game one frame per timer tick for the canvas it holds: it tests a shot against both
 * enemies, moves the shown enemies and falling bombs, has the canvas render the next frame, and
 * then replays any held key action. All the game state it changes lives in package fields of the
 * canvas, which the canvas's own drawing and key handlers also read and write.
 */
import java.util.Random;
import java.util.TimerTask;

/////////TIMER TASK FOR ANIMATION///////////////////////////////////////
public class AGAnimateTimerTask extends TimerTask {

		private AGAnimationCanvas canvas;
		private Random random;
		private int damageZoneX1, damageZoneX2, damageZoneY1, damageZoneY2;
		private int damageZone2X1, damageZone2X2, damageZone2Y1, damageZone2Y2;
		private int resetX1, resetX2, resetY1, resetY2;

		/**
		 * Travel direction passed to resetEnemy, 0 leftward and 1 rightward; it is re-rolled to 0
		 * or 1 when that enemy is shot.
		 */
		int direcEnemy1 =0;
		int direcEnemy2 =1;
		private int m_gameAction = 0;

		public AGAnimateTimerTask(AGAnimationCanvas canvas){
			this.canvas=canvas;
			random = new Random();
		}

		public void startRepeat(int action){
				m_gameAction = action;
		}
		/**
		 * Clears only when the released action matches the held one, so releasing another key
		 * leaves the current repeat running.
		 */
		public void stopRepeat(int action){
				if (action == m_gameAction) 
						m_gameAction = 0;
		}

		public final void run(){

			if(canvas.displayBullet){
				//calculate collision with enemy1
				damageZoneX1 = canvas.enemyPosX1 - 10;
				damageZoneX2 = canvas.enemyPosX1 + 10;
				damageZoneY1 = canvas.enemyPosY1 - 4; 
				damageZoneY2 = canvas.enemyPosY1 + 4;
				//for enemy2
				damageZone2X1= canvas.enemyPosX2 - 10;
				damageZone2X2= canvas.enemyPosX2 + 10;
				damageZone2Y1=canvas.enemyPosY2 - 4; 
				damageZone2Y2=canvas.enemyPosY2 + 4;

				// The box is 21 by 9 pixels around the enemy centre, so an enemy at (40,50) is hit
				// by a crosshair at (50,54) but not at (51,50); with else-if, one shot hits at
				// most one enemy.
				if((canvas.position1X <=damageZoneX2)&(canvas.position1X >=damageZoneX1)&(canvas.position1Y <=damageZoneY2)&(canvas.position1Y >= damageZoneY1)){
					//hit enemy 1
					canvas.flagToDisplay1 = false;
					canvas.flagEX1 = true;
					canvas.explodeX1= canvas.enemyPosX1;
					canvas.explodeY1= canvas.enemyPosY1;
					//reset for other side			
					canvas.enemyPosX1= 150;
					// Clearing flagToDisplay1 keeps the enemy from moving this tick while
					// drawToMemory shows the explosion, and x=150 is the wrap point; nextInt >>> 1
					// is non-negative, so y is one of 0, 10, ..., 110.
					canvas.enemyPosY1 = ((random.nextInt() >>> 1) % 12) * 10;
					direcEnemy1= (random.nextInt() >>> 1) % 2;
					canvas.dropBomb1E1 = true;
					}
				else if((canvas.position1X <= damageZone2X2)&(canvas.position1X >= damageZone2X1)&(canvas.position1Y <= damageZone2Y2)&(canvas.position1Y >= damageZone2Y1)){
					//hit enemy 2
					canvas.flagToDisplay2 = false;
					canvas.flagEX2 = true;
					canvas.explodeX2= canvas.enemyPosX2;
					canvas.explodeY2= canvas.enemyPosY2;
					//reset for other side
					canvas.enemyPosX2= 150;
					canvas.enemyPosY2 = ((random.nextInt() >>> 1) % 12) * 10;
					direcEnemy2= (random.nextInt() >>> 1) % 2;
					canvas.dropBomb1E2 = true;
					}

			}

			if(canvas.flagToDisplay1){
				canvas.enemyPosX1= resetEnemy(canvas.enemyPosX1,direcEnemy1);
			}
			if(canvas.flagToDisplay2){
				canvas.enemyPosX2=resetEnemy(canvas.enemyPosX2,direcEnemy2);

			}
            if(canvas.displayBomb1){
				// Bombs fall 4 pixels per tick while drifting 2 sideways; past y=145 the bomb is
				// hidden and its enemy may drop again.
				if(canvas.enemyBomb1Y > 145){
				canvas.displayBomb1 = false;
				canvas.dropBomb1E1 =true;
				}else{
				canvas.enemyBomb1Y+=4;
				canvas.enemyBomb1X+=2;
				}
				
				}
            if(canvas.displayBomb2){
				if(canvas.enemyBomb2Y > 145){
				canvas.displayBomb2 = false;
				canvas.dropBomb1E2 =true;
				}else{
				canvas.enemyBomb2Y+=4;
				canvas.enemyBomb2X-=2;
				}
				}
			canvas.drawToMemory();
			if (m_gameAction != 0) canvas.performAction(m_gameAction);
			}
		//pass in the enemy position, wraps it around when it leaves the screen
		public int resetEnemy(int x,int direction){
			// Moves 2 pixels per call and wraps between -50 and 150, so x=-51 going left becomes
			// 150; a direction other than 0 or 1 leaves x unchanged.
			if(direction == 0){
				if(x<-50){
					x=150;
					}else{ x-= 2;}
			}else if(direction == 1){
					if(x>150){
					x=-50;
					}else{ x+= 2;}

					}
		
			return x;
			}
	}
