/*
 * Places, moves and draws one player's textured 3D paddle, and tests whether points touch its
 * face. The constructor loads the model, texture and shadow image, then builds the first pose in
 * paddleTrans. movePaddle (keys) and steerTowards (targets) add translations to paddleOffset and
 * build a candidate pose. If the moved tracked point breaks that path's limits, the old offset is
 * restored; otherwise the candidate is copied into paddleTrans. getPosition, reportStroke,
 * isOnFace and isInReach all read the committed paddleTrans, so they see the pose as of the last
 * accepted move.
 */
package ixberex;

import com.nec.mascotcapsule.v3.AffineTrans;
import com.nec.mascotcapsule.v3.Effect3D;
import com.nec.mascotcapsule.v3.Figure;
import com.nec.mascotcapsule.v3.FigureLayout;
import com.nec.mascotcapsule.v3.Graphics3D;
import com.nec.mascotcapsule.v3.Light;
import com.nec.mascotcapsule.v3.Texture;
import com.nec.mascotcapsule.v3.Vector3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pose is always rebuilt from the camera, the base translation, paddleOffset, then the Z and X
 * rotations. paddleOffset only ever holds translations, so the base and the offset may appear in
 * either order.
 */
public class Ball{
	//---------------------------------------------------------------------------
	// member field
	//---------------------------------------------------------------------------
	private Figure figure;
	/**
	 * Carries paddleTrans, the screen centre and the perspective settings into renderFigure.
	 */
	private FigureLayout figureLayout;	
	private Texture texture;	
	
	/**
	 * Fixed tilt, applied once to rotationXTrans in the constructor and never changed.
	 */
	private int tiltAngle = 1024;
	private int rotationZAngle = 3584;
	
	private Effect3D effect;	

	/**
	 * The two rotations are fixed after construction; paddleTrans holds the committed full pose
	 * and paddleOffset the accumulated player movement.
	 */
	private  AffineTrans rotationXTrans = new AffineTrans();                                         
	private  AffineTrans rotationZTrans  = new AffineTrans();                                              
	private  AffineTrans paddleTrans  = new AffineTrans();                           
	private  AffineTrans paddleOffset = new AffineTrans();
	
	private boolean moving;              
	private int playerIndex;
	/**
	 * Z of the base translation (0, 450, baseDistance) that every pose starts from.
	 */
	private int baseDistance;
	/**
	 * Power from the last movePaddle key that moved the paddle, passed on by reportStroke.
	 */
	private int pendingPower;
	
	private Vector3D originPoint;
	/**
	 * The corners A(48,60), B(-48,60), C(48,-60) and D(-48,-60) form a 96 by 120 rectangle at y 0,
	 * whose diagonals are each about 153.7 long; this is the 153 that getLocalX and getLocalY
	 * divide by.
	 */
	private Vector3D cornerA;
	/**
	 * The point that getPosition reports and that the move limits and the table check test.
	 */
	private Vector3D trackedPoint;
	private Vector3D cornerB;
	private Vector3D cornerC;
	private Vector3D cornerD;
	private PingPangCanvas gameCanvas;
	
	//Shadow
	private Image shadowImage;
	
	//---------------------------------------------------------------------------
	// constructor
	//---------------------------------------------------------------------------
	public Ball(PingPangCanvas gamecanvas, int distance, int index) throws Exception {
		gameCanvas = gamecanvas;
		originPoint = new Vector3D(0,0,0);
		cornerA = new Vector3D(48,0,60);
		cornerD = new Vector3D(-48,0,-60);
		trackedPoint = new Vector3D(0,0,-95);
		
		cornerB = new Vector3D(-48,0,60);
		cornerC = new Vector3D(48,0,-60);
		
		rotationXTrans.setRotationX(tiltAngle );				
		rotationZTrans.setRotationZ(rotationZAngle);				
		playerIndex = index;
		baseDistance = distance;
		
		figure = new Figure("/ixberex/res/qiupai.mbac");
		effect = new Effect3D( new Light(new Vector3D(0,0x1000,0x1000),0x1000,0x1000), 
								0, false,
								null);
		
		// The player index picks both the texture file and, below, the shadow image file.
		texture = new Texture("/ixberex/res/"+playerIndex+".bmp", true);

		// Shadow
		shadowImage = Image.createImage("/ixberex/res/s"+playerIndex+".png");
		
		figure.setTexture(texture);
		figureLayout = new FigureLayout();
		
		figureLayout.setCenter(GameMath.CENTER_X,GameMath.CENTER_Y);
		figureLayout.setAffineTrans(paddleTrans);
		// With an identity offset the first pose is exactly the base pose, the same state
		// resetToBase returns to.
		paddleOffset.setIdentity();
		// Builds camera × base × rotation Z × rotation X, the same order updateTrans and movePaddle
		// use.
		applyCamera(paddleTrans);//实际改变paddleTrans
		paddleTrans.mul(getBaseTransform());//实际改变paddleTrans
		paddleTrans.mul(rotationZTrans);//实际改变paddleTrans
		paddleTrans.mul(rotationXTrans);//实际改变paddleTrans
		figureLayout.setPerspective(GameMath.PERSPECTIVE_NEAR,
								GameMath.PERSPECTIVE_FAR,
								GameMath.PERSPECTIVE_ANGLE);					
	}

	//---------------------------------------------------------------------------
	// method
	//---------------------------------------------------------------------------
	private void applyCamera(AffineTrans trans){
		// Resetting first drops whatever trans held before, so each pose chain starts from the
		// camera alone.
		trans.setIdentity();
		trans.mul(GameMath.createCameraTrans());
	}
	
	private AffineTrans getBaseTransform(){
		// Returns a new matrix on each call, so callers can multiply into it without changing
		// shared state.
		return GameMath.createTranslation(0,
							  450,
							  baseDistance);
	}

	public void drawShadow(Graphics g, int x, int y){
		// The clip stays in force after return, so later drawing on g is cut to this 22 by 15 box
		// until the caller resets it.
		g.setClip(x, y, 22, 15);
		g.drawImage(shadowImage, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public void render(Graphics3D g) {	
		g.renderFigure(figure, 0, 0, figureLayout, effect);
	}
	
	public void dispose() {
		figure.dispose();
		texture.dispose();
	}			
	
	/**
	 * Shifts 30 units on one axis per mapped key. Other keys return before pendingPower changes.
	 */
	public void movePaddle(int key, int power) {                
		
		// tempTrans becomes the candidate pose and oldOffset the rollback copy if the move is
		// refused.
		AffineTrans tempTrans = new AffineTrans();
		AffineTrans oldOffset = new AffineTrans();
		
		applyCamera(tempTrans);
		
		oldOffset.set(paddleOffset);
		int moveLength=30;
		
		int offsetX=0;
		int offsetY=0;
		int offsetZ=0;
		// Keys are tested in this order and the first match wins, so one call moves only one axis
		// by 30; forward is negative Z.
		if (key == GameSettings.getInstance().keyLeft) {
			offsetX=-moveLength;
		} else if (key == GameSettings.getInstance().keyRight) {
			offsetX=moveLength;
		} else if (key == GameSettings.getInstance().keyUp) {
			offsetY=moveLength;
		} else if (key == GameSettings.getInstance().keyDown) {
			offsetY=-moveLength;
		} else if (key == GameSettings.getInstance().keyForward) {
			offsetZ=-moveLength;
		} else if (key == GameSettings.getInstance().keyBackward) {
			offsetZ=moveLength;
		} 
		// An unmapped key returns here, leaving pendingPower, paddleOffset and paddleTrans
		// untouched.
		if(offsetX==0&&offsetY==0&&offsetZ==0) {
			return ;
		}
		pendingPower = power;
		paddleOffset.mul(GameMath.createTranslation(offsetX,offsetY,offsetZ));
		// The candidate is camera × offset × base × Z × X.
		tempTrans.mul(paddleOffset);
		tempTrans.mul(getBaseTransform());                        
		tempTrans.mul(rotationZTrans);        
		tempTrans.mul(rotationXTrans);
					
		// Outside hit mode the limit is tested without the camera. Example: from the base,
		// trackedPoint maps to Y 450, so three down presses reach 360 and are accepted, while a
		// fourth gives 330 and is rolled back.
		if(!gameCanvas.match.isHitMode()){					
			AffineTrans trans = getBaseTransform();
			trans.mul(paddleOffset);
			Vector3D point = trans.transform(trackedPoint);
			if(point.getY() >= 340 && point.getZ() >= 0 ){ //移动球
				paddleTrans.set(tempTrans);
			}else{//回归
				paddleOffset.set(oldOffset);
			}
			// Runs on both accepted and refused moves and tests against paddleTrans, which still
			// holds the old pose after a refusal.
			reportStroke();
		}else{		
			// During a rally, a move is refused when the new point lands on gameCanvas.table's
			// table area. The stroke is then checked and the offset reverts.
			if(!gameCanvas.table.isOnTable(tempTrans.transform(trackedPoint))){	
				paddleTrans.set(tempTrans);
				if(gameCanvas.match.isServing()){
					// The single-axis step just applied, for example (30,0,0) for right, is passed
					// on as the launch input.
					gameCanvas.match.launchBall(offsetX,offsetY,offsetZ);
				}
			}else{
				reportStroke();
				paddleOffset.set(oldOffset);
			}
		}
	}

	public void reportStroke() {
		// A special hit is applied only when the ball is within isInReach of the committed pose
		// and the swing is forward.
		if (isInReach(gameCanvas.match.currentBallPosition())
				&& gameCanvas.match.isForwardSwing()) {
			gameCanvas.match.applySpecialHit(pendingPower);
		}

	}
	
	public Vector3D getPosition(){                
		// paddleTrans includes the camera, so the point comes back in camera space, not in the
		// world space the move limits use.
		return paddleTrans.transform(trackedPoint);
	}           
	
	public void aimAt(Vector3D farPoint) {
		// 回到初始位置
		if (!gameCanvas.match.canReturnBall()) {
			Vector3D tempV = getBaseTransform().transform(originPoint);
			steerTowards(tempV);
			return;
		}
		// 对选手有效
		if (gameCanvas.match.isPlayerOneTurn()
				&& gameCanvas.match.canReturnBall()) {
			// On player one's turn, only targets with Y above 350 and up to 500 are followed;
			// other turns follow any target.
			if (farPoint.getY() > 350 && farPoint.getY() <= 500) {
				steerTowards(farPoint);
			}
		} else {
			steerTowards(farPoint);
		}
	}
	
	private void steerTowards(Vector3D targetVector) {
		AffineTrans tempTrans = getBaseTransform();
		tempTrans.mul(paddleOffset);
		Vector3D currentVector = tempTrans.transform(originPoint);
		int offsetX = targetVector.getX() - currentVector.getX();
		int offsetY = targetVector.getY() - currentVector.getY();
		int offsetZ = targetVector.getZ() - currentVector.getZ();
		// Each call's step is capped at speed on Y and Z and twice speed on X, keeping the sign.
		// Example: with speed 8, an X gap of -50 becomes -16 and a Y gap of 5 stays 5.
		int moveCount = GameSettings.getInstance().getPaddleSpeed();
		if (Math.abs(offsetX) > moveCount * 2) {
			offsetX = (offsetX / Math.abs(offsetX)) * 2 * moveCount;
		}
		if (Math.abs(offsetY) > moveCount) {
			offsetY = (offsetY / Math.abs(offsetY)) * moveCount;
		}
		if (Math.abs(offsetZ) > moveCount) {
			offsetZ = (offsetZ / Math.abs(offsetZ)) * moveCount;
		}

		AffineTrans oldTrans = new AffineTrans();
		oldTrans.set(paddleOffset);
		paddleOffset.mul(GameMath.createTranslation(offsetX, offsetY, offsetZ));
		AffineTrans tmpMotionTrans = getBaseTransform();
		tmpMotionTrans.mul(paddleOffset);
		Vector3D tmpCurrentVector = tmpMotionTrans.transform(originPoint);
		// Refused when the new origin has Z above 0, or Z between -600 and 0 with Y below 340; at
		// Z of -600 or less any Y is allowed.
		if (tmpCurrentVector.getZ() > 0
				|| (tmpCurrentVector.getZ() > -600 && 
				tmpCurrentVector.getY() < 340)) {
			paddleOffset.set(oldTrans);
			return;
		}
		// oldTrans is only a scratch matrix now, because the rollback copy is no longer needed.
		applyCamera(oldTrans);
		oldTrans.mul(getBaseTransform());
		oldTrans.mul(paddleOffset);
		oldTrans.mul(rotationZTrans);
		oldTrans.mul(rotationXTrans);
		paddleTrans.set(oldTrans);
	}         
	
	public void updateTrans() {
		// Rebuilds paddleTrans from the current paddleOffset, with the offset ahead of the base as
		// in movePaddle.
		AffineTrans tempTrans = new AffineTrans();

		applyCamera(tempTrans);
		tempTrans.mul(paddleOffset);
		tempTrans.mul(getBaseTransform());
		tempTrans.mul(rotationZTrans);
		tempTrans.mul(rotationXTrans);
		paddleTrans.set(tempTrans);
	}

	public void resetToBase() {
		// Clearing the offset before rebuilding returns the paddle to its constructor pose.
		paddleOffset.setIdentity();
		updateTrans();
	}

	/**
	 * Projects touchPoint onto the B to C diagonal. Dividing by about that diagonal's length gives
	 * units along it, from 0 at B to about 153 at C when the transform keeps scale.
	 */
	public int getLocalX(Vector3D touchPoint) {
		Vector3D axis = GameMath.subtract(paddleTrans.transform(cornerC), paddleTrans
				.transform(cornerB));
		Vector3D offset = GameMath.subtract(touchPoint, paddleTrans.transform(cornerB));
		return Vector3D.innerProduct(offset, axis) / 153;
	}
	
	public int getLocalY(Vector3D touchPoint) {
		// Same projection along the D to A diagonal. D gives 0 and the midpoint of D and A gives
		// 11808 / 153 = 77.
		Vector3D axis = GameMath.subtract(paddleTrans.transform(cornerA), paddleTrans
				.transform(cornerD));
		Vector3D offset = GameMath.subtract(touchPoint, paddleTrans.transform(cornerD));
		return Vector3D.innerProduct(offset, axis) / 153;
	}
	
	/**
	 * True when the point is within getHitDistance() of the plane and both diagonal coordinates lie
	 * in 0 to 153.
	 */
	public boolean isOnFace(Vector3D touchPoint) {
		// The plane passes through the transformed corners C, A and B, the paddle face in its
		// committed pose.
		if( GameMath.pointPlaneDistance(touchPoint, paddleTrans.transform(cornerC),
							paddleTrans.transform(cornerA),
							paddleTrans.transform(cornerB))
						<=  GameSettings.getInstance().getHitDistance()) {			
			int localX = getLocalX(touchPoint);                   
			int localY = getLocalY(touchPoint);         						
			if(localX <= 153 && localX >= 0 
					&& localY <= 153 && localY >= 0 )	 
			return true;			
		}
		return false;
	}
	

	public boolean isHittable(Vector3D touchPoint) {
		// Gives exactly the same result as isOnFace.
		if(isOnFace(touchPoint))
		{
			return true;
		}
		return false;
	}

	/**
	 * Looser than isOnFace: within 40 of the plane, X in -20 to 180 and Y in 20 to 180.
	 */
	public boolean isInReach(Vector3D touchPoint) {
		// The 40 here is fixed, unlike isOnFace, which reads its distance from the settings.
		if (GameMath.pointPlaneDistance(touchPoint, paddleTrans.transform(cornerC),
				paddleTrans.transform(cornerA), paddleTrans.transform(cornerB)) <= 40) {
			int localX = getLocalX(touchPoint);
			int localY = getLocalY(touchPoint);
			if (localX <= 180
					&& localX >= -20// 对球的控制范围
					&& localY <= 180
					&& localY >= 20)
				return true;
		}
		return false;
	}            
}
