/*
 * Static fixed-point 3D helpers and scene constants shared by the game classes. Matrices use
 * 0x1000 on the diagonal for a scale of one, so createTranslation builds a pure shift for callers
 * to multiply into a pose. createCameraTrans turns the public CAMERA_* vectors into the view
 * matrix that every paddle pose starts from. The plane routines build the same integer plane
 * equation from three points; one returns its raw signed value, the other a true distance. The
 * remaining methods are vector arithmetic, motion formulas and console dumps for debugging.
 */
package ixberex;

import com.nec.mascotcapsule.v3.AffineTrans;
import com.nec.mascotcapsule.v3.Util3D;
import com.nec.mascotcapsule.v3.Vector3D;

public class GameMath {
	//--------------------------------------------------------------------------
	//  Constants
	//--------------------------------------------------------------------------
	public static final int SCREEN_WIDTH = 240;
	public static final int MAX_COLOR = 255;
	/**
	 * Half of SCREEN_WIDTH; Ball uses it with CENTER_Y as the projection centre.
	 */
	public static final int CENTER_X = 120;
	public static final int CENTER_Y = 153;
	public static final int BALL_COUNT = 6;
	/**
	 * These vectors are public and not final, so any change to them alters every later
	 * createCameraTrans result.
	 */
	public static Vector3D CAMERA_TARGET =  new Vector3D(0, - 916, -2980);
	public static Vector3D CAMERA_POSITION = new Vector3D( 0, 1148, 2868);
	public static Vector3D CAMERA_UP = new Vector3D( 0, 4960, 0 );
	public static int PERSPECTIVE_NEAR = 1024;
	public static int PERSPECTIVE_FAR = 10240;
	public static int PERSPECTIVE_ANGLE = 276;
	public static int[][] COUNTRY_RATINGS ={ {3, 4, 3, 3, 3}, {3, 3, 4, 3, 3},
										{4, 3, 4, 3, 4}, {4, 3, 4, 3, 4},
										{5, 4, 4, 3, 4}, {5, 5, 5, 5, 5}};

	//--------------------------------------------------------------------------
	//  Method
	//--------------------------------------------------------------------------
	public static AffineTrans createTranslation(int x, int y, int z) {
		// Sets only the diagonal to 0x1000 and the last column to the shift, so Ball can multiply
		// these in either order and the product stays a translation.
		AffineTrans ret = new AffineTrans();
		ret.m00 = 0x1000;
		ret.m11 = 0x1000;
		ret.m22 = 0x1000;
		ret.m03 = x;
		ret.m13 = y;
		ret.m23 = z;
		return ret;
	}

	public static int length(Vector3D v) {
		// The sum of squares is done in int, so components above about 26,755 on all three axes
		// overflow before the square root.
		return Util3D.sqrt(v.getX() * v.getX() + v.getY() * v.getY() + v.getZ()
				* v.getZ());
	}

	public static int distance(Vector3D a, Vector3D b) {
		return Util3D.sqrt((a.getX() - b.getX()) * (a.getX() - b.getX())
				+ (a.getY() - b.getY()) * (a.getY() - b.getY())
				+ (a.getZ() - b.getZ()) * (a.getZ() - b.getZ()));
	}

	public static Vector3D add(Vector3D a, Vector3D b) {
		return new Vector3D(a.getX() + b.getX(), a.getY() + b.getY(), a.getZ()
				+ b.getZ());
	}

	public static Vector3D subtract(Vector3D a, Vector3D b) {
		return new Vector3D(a.getX() - b.getX(), a.getY() - b.getY(), a.getZ()
				- b.getZ());
	}

	/**
	 * Example: speed 10, time 5 and acceleration 3 give 25.
	 */
	public static int speedAfter(int speed, int time, int acceleration) {
		return speed + acceleration * time;
	}

	/**
	 * Computes v·t + a·t²/2 scaled down by 10, truncating at each division. Example: speed 3, time
	 * 4 and acceleration 2 give (12 + 16) / 10 = 2.
	 */
	public static int computeDelta(int speed, int time, int acceleration) {
		return (speed * time + acceleration * time * time / 2) / 10;
	}

	/**
	 * 创建相机转换矩阵。
	 * 
	 * @return 相机转换矩阵;
	 */
	public static AffineTrans createCameraTrans() {
		AffineTrans ret = new AffineTrans();
		ret.setIdentity();
		ret.lookAt(CAMERA_POSITION, CAMERA_TARGET, CAMERA_UP );
		return ret;
	}

	/*
	 * 获得一点到平面的代入值
	 */
	public static int planeEvaluate( final Vector3D targetPoint,
                final Vector3D position0,  final Vector3D position1,  final Vector3D position2) {
		// A, B and C are the unnormalised normal, the cross product of the triangle's edges, and D
		// makes p0, p1 and p2 evaluate to zero. The result is zero on the plane, its sign tells
		// the side, and its size grows with the triangle's area.
		int dotA,dotB,dotC,dotD;
		// Calc Plane
		dotA = position0.getY() *
				   (position1.getZ() - position2.getZ())
				+  position1.getY() *
				   (position2.getZ() - position0.getZ())
				+  position2.getY() *
				   (position0.getZ() - position1.getZ());
		dotB = position0.getZ() *
				   (position1.getX() - position2.getX())
				+  position1.getZ() *
				   (position2.getX() - position0.getX())
				+  position2.getZ() *
				   (position0.getX() - position1.getX());
		dotC = position0.getX() *
				   (position1.getY() - position2.getY())
				+  position1.getX() *
				   (position2.getY() - position0.getY())
				+  position2.getX() *
				   (position0.getY() - position1.getY());
		dotD = - position0.getX() *
					(position1.getY() * position2.getZ()
				  -  position2.getY() * position1.getZ())
				- position1.getX() *
					(position2.getY() * position0.getZ()
				  -  position0.getY() * position2.getZ())
				- position2.getX() *
					(position0.getY() * position1.getZ()
				 - position1.getY() * position0.getZ());
		// Calc Distance
		return dotA * targetPoint.getX()
			   + dotB * targetPoint.getY()
			   + dotC * targetPoint.getZ()
			   + dotD;
	}
	
	/**
	 * 获得一点到平面的距离。
	 * 
	 * @param targetPoint 目标点
	 * @param position0 平面上的一点
	 * @param position1 平面上的一点
	 * @param position2 平面上的一点
	 * @return 距离值
	 */
	public static int pointPlaneDistance(final Vector3D targetPoint,final Vector3D position0,
			                             final Vector3D position1,final Vector3D position2) {
		// Same plane as planeEvaluate, with the absolute value divided by the normal's length.
		// Example: (0,0,0), (1,0,0) and (0,1,0) give the normal (0,0,1) and D 0, so the point
		// (5,5,7) is 7 away. Collinear points give a zero normal, so the integer division throws.
		int dotA, dotB, dotC, dotD;
		// Calc Plane
		dotA =   position0.getY() * ( position1.getZ() - position2.getZ())
			   + position1.getY() * ( position2.getZ() - position0.getZ())
			   + position2.getY() * ( position0.getZ() - position1.getZ());
		dotB =   position0.getZ() * ( position1.getX() - position2.getX())
			   + position1.getZ() * ( position2.getX() - position0.getX())
			   + position2.getZ() * ( position0.getX() - position1.getX());
		dotC =    position0.getX() * ( position1.getY() - position2.getY())
			   + position1.getX() * ( position2.getY() - position0.getY())
			   + position2.getX() * ( position0.getY() - position1.getY());
		dotD =   - position0.getX()
				*( position1.getY() * position2.getZ() - position2.getY() * position1.getZ())
				- position1.getX()
				*( position2.getY() * position0.getZ() - position0.getY() * position2.getZ())
				- position2.getX()
				*( position0.getY() * position1.getZ() - position1.getY() * position0.getZ());
		// Calc Distance
		return Math.abs(dotA * targetPoint.getX() + dotB * targetPoint.getY()+ dotC * targetPoint.getZ()+ dotD)
				/ Util3D.sqrt(dotA * dotA + dotB * dotB + dotC * dotC);
	}
	
	public static void printTrans(AffineTrans af){
		// get fills the 12 matrix entries, printed below as 3 rows of 4.
		int[] fData = new int[12]; 
		af.get(fData);System.out.println("--------------------");
		for(int i = 0;i < 3; i++) {
			  for(int j = 0; j < 4; j++) {
			    System.out.print("   "+fData[i * 4 + j]);
			  }
			  System.out.println("");
		      System.out.println("--------------------");
		}
	}
	
	public static void printVector(Vector3D v)
	{
		System.out.println("x="+v.getX()+",y="+v.getY()+",z="+v.getZ());
	}
}
