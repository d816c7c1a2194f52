/*
 * Holds the 3D table figure and answers geometry questions about points against it. Nine reference
 * points in model units describe the tabletop (660 wide from x -330 to 330, 1200 long from z 600
 * to -600, surface at y 340), the net top 70 above the surface at z 0, and the floor at y 0.
 * worldTransform holds the camera transform, and every query passes the reference points it needs
 * through it on each call, so results follow resetTransform. The constructor loads the figure and
 * texture and sets up layout, perspective and light before render draws the figure.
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

public class TableModel {
   private Figure tableFigure;
   private FigureLayout tableLayout;
   private Effect3D tableEffect;
   private Texture tableTexture;
   /**
    * Rebuilt in place by resetTransform and read by every geometry query.
    */
   private AffineTrans worldTransform = new AffineTrans();
   private Vector3D farRightFloor;
   private Vector3D nearLeftFloor;
   private Vector3D nearRightFloor;
   private Vector3D farRightTop;
   private Vector3D nearLeftTop;
   private Vector3D nearRightTop;
   private Vector3D nearLeftMid;
   private Vector3D rightMid;
   private Vector3D rightNetTop;
   private PingPangCanvas game;

   public TableModel(PingPangCanvas game) throws Exception {
      this.game = game;
      this.farRightTop = new Vector3D(330, 340, -600);
      this.nearLeftTop = new Vector3D(-330, 340, 600);
      this.nearRightTop = new Vector3D(330, 340, 600);
      this.nearLeftMid = new Vector3D(-330, 340, 0);
      this.rightMid = new Vector3D(330, 340, 0);
      this.rightNetTop = new Vector3D(330, 340 + 70, 0);
      this.farRightFloor = new Vector3D(330, 0, -600);
      this.nearLeftFloor = new Vector3D(-330, 0, 600);
      this.nearRightFloor = new Vector3D(330, 0, 600);
      this.tableFigure = new Figure("/ixberex/res/table.mbac");
      this.tableTexture = new Texture("/ixberex/res/table.bmp", true);
      this.tableFigure.setTexture(this.tableTexture);
      this.tableLayout = new FigureLayout();
      // Screen position, in pixels, used as the projection center.
      this.tableLayout.setCenter(120, 153);
      this.tableLayout.setAffineTrans(this.worldTransform);
      this.resetTransform();
      this.tableLayout.setPerspective(GameMath.PERSPECTIVE_NEAR, GameMath.PERSPECTIVE_FAR, GameMath.PERSPECTIVE_ANGLE);
      this.tableEffect = new Effect3D(new Light(GameMath.CAMERA_UP, 4096, 4096), 0, false, null);
   }

   public void resetTransform() {
      this.worldTransform.setIdentity();
      // Identity first so repeated resets do not compound the camera transform.
      this.worldTransform.mul(GameMath.createCameraTrans());
   }

   public void render(Graphics3D g) {
      g.renderFigure(this.tableFigure, 0, 0, this.tableLayout, this.tableEffect);
   }

   public void dispose() {
      this.tableFigure.dispose();
      this.tableTexture.dispose();
   }

   public void onTick(int physicsSpeed) {
   }

   public boolean isOnTable(Vector3D v) {
      // Points on the negative side of the tabletop plane are rejected before the range check.
      if (GameMath.planeEvaluate(v, this.worldTransform.transform(this.nearRightTop), this.worldTransform.transform(this.rightMid), this.worldTransform.transform(this.nearLeftMid)) < 0) {
         return false;
      } else {
         int w = this.getWidthCoord(v);
         int l = this.getLengthCoord(v);
         // Width allows 65 units past the left edge here, while isTouchingTable requires 0.
         return w <= 660 && w >= -65 && l <= 1200 && l >= 0;
      }
   }

   public int getWidthCoord(Vector3D v) {
      Vector3D edge = GameMath.subtract(this.worldTransform.transform(this.rightMid), this.worldTransform.transform(this.nearLeftMid));
      // The edge from nearLeftMid to rightMid is 660 long in model space, so dividing the dot
      // product by 660 gives distance along it when the transform keeps lengths: a point at
      // rightMid yields 660 * 660 / 660 = 660, one at nearLeftMid yields 0.
      return Vector3D.innerProduct(GameMath.subtract(v, this.worldTransform.transform(this.nearLeftMid)), edge) / 660;
   }

   public int getLengthCoord(Vector3D v) {
      Vector3D edge = GameMath.subtract(this.worldTransform.transform(this.farRightTop), this.worldTransform.transform(this.nearRightTop));
      // Measured from the near end toward the far end of the 1200-long right edge, so the result
      // is 0 at the near edge and 1200 at the far edge when lengths are kept.
      return Vector3D.innerProduct(GameMath.subtract(v, this.worldTransform.transform(this.nearRightTop)), edge) / 1200;
   }

   public boolean isTouchingTable(Vector3D v) {
      int dif = GameMath.planeEvaluate(v, this.worldTransform.transform(this.nearRightTop), this.worldTransform.transform(this.rightMid), this.worldTransform.transform(this.nearLeftMid));
      int distance = GameMath.pointPlaneDistance(v, this.worldTransform.transform(this.nearRightTop), this.worldTransform.transform(this.rightMid), this.worldTransform.transform(this.nearLeftMid));
      // Only a point on the non-negative side and more than 500 away is rejected; a point on the
      // negative side goes to the range check however far it is.
      if (dif >= 0 && distance > 500) {
         return false;
      } else {
         int w = this.getWidthCoord(v);
         int l = this.getLengthCoord(v);
         return w <= 660 && w >= 0 && l <= 1200 && l >= 0;
      }
   }

   public int getHeight(Vector3D v) {
      Vector3D edge = GameMath.subtract(this.worldTransform.transform(this.rightNetTop), this.worldTransform.transform(this.rightMid));
      // Measured along the 70-long post from rightMid up to rightNetTop: 0 at the surface and 70
      // at the net top when lengths are kept.
      return Vector3D.innerProduct(GameMath.subtract(v, this.worldTransform.transform(this.rightMid)), edge) / 70;
   }

   public boolean isTouchingNet(Vector3D v) {
      // All three points lie at model z 0, so this is the net's vertical plane; within 20 units of
      // it and below the net top counts as touching.
      int distance = GameMath.pointPlaneDistance(v, this.worldTransform.transform(this.rightNetTop), this.worldTransform.transform(this.nearLeftMid), this.worldTransform.transform(this.rightMid));
      return distance <= 20 && this.getHeight(v) < 70;
   }

   public boolean isBelowSurface(Vector3D v) {
      // Uses the same net plane as isTouchingNet and returns true when planeEvaluate is zero or
      // negative.
      return GameMath.planeEvaluate(v, this.worldTransform.transform(this.rightNetTop), 
              this.worldTransform.transform(this.nearLeftMid), this.worldTransform.transform(this.rightMid)) <= 0;
   }

   public boolean isOnFloor(Vector3D v) {
      // The floor plane is at model y 0; a negative result counts as on the floor, otherwise the
      // point must be within 20 units of it.
      if (GameMath.planeEvaluate(v, this.worldTransform.transform(this.farRightFloor), this.worldTransform.transform(this.nearLeftFloor), 
              this.worldTransform.transform(this.nearRightFloor)) < 0) {
         return true;
      } else {
         int distance = GameMath.pointPlaneDistance(v, this.worldTransform.transform(this.farRightFloor), this.worldTransform.transform(this.nearLeftFloor), 
                 this.worldTransform.transform(this.nearRightFloor));
         return distance <= 20;
      }
   }

   public void resetView() {
      this.resetTransform();
   }
}
