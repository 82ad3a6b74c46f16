/*
 * Shows its image through a matrix and lets the user drag it with one finger and pinch-zoom it
 * with two, with zoom capped at MAX_SCALE. Each gesture first copies imgMatrix into baseMatrix.
 * Every later event rebuilds imgMatrix from that snapshot plus either the drag offset since
 * touch-down or the detector's scale factor, and onTouchEvent applies the result. Setting a new
 * image or resizing the view refits the image, centred.
 */
package jp.brarovo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 直接ImageViewに対して行ってしまっているので、
 * このクラスを継承した場合は、
 * 子クラスのインスタンスに対して拡大縮小を行ってしまう。
 *
 */
public class PinchInOutView extends ImageView {
	public static final String TAG = PinchInOutView.class.getSimpleName();
	/**
	 * MAX_SCALE limits both the initial fit and any zoom, as a multiple of the drawable's
	 * intrinsic size.
	 */
	private static final float MAX_SCALE = 5f;
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SINGLE = 1;
	private static final int TOUCH_MULTI = 2;
	
	private ScaleGestureDetector scaleGestureDetector;
	private GestureDetector gestureDetector;
	/**
	 * baseMatrix is the snapshot taken at gesture start; imgMatrix is the matrix currently drawn.
	 */
	private Matrix baseMatrix;
	private Matrix imgMatrix;
	private PointF downPoint;
	/**
	 * touchMode keeps a drag and a pinch apart: a drag starts only from TOUCH_NONE, and a pinch
	 * switches the mode to TOUCH_MULTI.
	 */
	private int touchMode = TOUCH_NONE;
	
	public PinchInOutView(Context context) {
        this(context, null);
    }
	
	public PinchInOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
	
	/**
	 * 拡大率を初期化する
	 */
	public void resetScale() {
		// Without a drawable there is nothing to measure, since resetImgMatrix reads its intrinsic
		// size.
		if (isDrawable()) {
			imgMatrix = resetImgMatrix();
			setImageMatrix(imgMatrix);
		}
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetScale();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetScale();
	}
	
	private void init(Context context, AttributeSet attrs) {
		baseMatrix = new Matrix();
		imgMatrix = new Matrix();
		downPoint = new PointF();
		
		scaleGestureDetector = new ScaleGestureDetector(context, onScaleGestureListener);
		gestureDetector = new GestureDetector(context, onGestureListener);
		// The MATRIX scale type is required for setImageMatrix to affect drawing.
		setScaleType(ScaleType.MATRIX);
	}
	
	private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = 
		new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			
			float sx = detector.getScaleFactor();
			float sy = detector.getScaleFactor();
			float x = detector.getFocusX();
			float y = detector.getFocusY();
			
			// A step that would exceed MAX_SCALE is ignored, leaving imgMatrix at the last
			// accepted scale. There is no lower bound, so shrinking is never refused.
			if (isScale(sx)) {
				imgMatrix.set(baseMatrix); // baseMatrixを直接変更しちゃだめだよー
				imgMatrix.postScale(sx, sy, x, y);
			}
			
			return super.onScale(detector);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Snapshotting here makes every onScale of this pinch start from the same matrix.
			baseMatrix.set(imgMatrix);
			touchMode = TOUCH_MULTI;
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Once a pinch ends, a remaining finger doesn't drag until a new ACTION_DOWN arrives.
			touchMode = TOUCH_NONE;
			super.onScaleEnd(detector);
		}
	};
	
	private final GestureDetector.SimpleOnGestureListener onGestureListener = 
		new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// onDoubleTapEvent fires for the down, move and up events of the second tap. Each call
			// rebuilds from baseMatrix, which the second tap's ACTION_DOWN has just snapshotted,
			// so the repeats don't compound and the net result is 1.5 times that snapshot.
			float sx = 1.5f;
			float sy = 1.5f;
			float x = e.getX();
			float y = e.getY();
			if (isScale(sx)) {
				imgMatrix.set(baseMatrix);
				imgMatrix.postScale(sx, sy, x, y);
			}
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
	};
	
	private Matrix resetImgMatrix() {
		// For example, a 1000×500 view and a 200×200 drawable give s = min(5, 5, 2.5) = 2.5, an
		// image drawn at 500×500, x = 250 and y = 0. Before layout, w and h are 0, so s is 0 until
		// onSizeChanged refits the image.
		float w = this.getWidth();
		float h = this.getHeight();
		float dw = getDrawable().getIntrinsicWidth();
		float dh = getDrawable().getIntrinsicHeight();
		
		float s = Math.min(MAX_SCALE, Math.min(w / dw, h / dh));
		
		float x = (w - dw * s) * 0.5f;
		float y = (h - dh * s) * 0.5f;
		
		Matrix m = new Matrix();
		m.postScale(s, s);
		m.postTranslate(x, y);
		
		return m;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetScale();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (isDrawable()) {
			// The mask strips the pointer-index bits, so secondary pointer down and up events
			// compare correctly.
			int action = (event.getAction() & MotionEvent.ACTION_MASK);
			int count = event.getPointerCount();
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Only a first finger from the idle state starts a drag, and the snapshot is taken
				// at that moment.
				if (touchMode == TOUCH_NONE && count == 1) {
					downPoint.set(event.getX(), event.getY());
					baseMatrix.set(imgMatrix);
					touchMode = TOUCH_SINGLE;
				}
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touchMode == TOUCH_SINGLE) {
					touchMode = TOUCH_NONE;
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (touchMode == TOUCH_SINGLE) {
					imgMatrix.set(baseMatrix); // baseMatrixを直接変更しちゃだめだよー
					// The offset is measured from the down point, not from the previous move, so
					// rebuilding from baseMatrix avoids accumulating it twice.
					final float dx = event.getX() - downPoint.x;
					final float dy = event.getY() - downPoint.y;
					imgMatrix.postTranslate(dx, dy);
				}
				break;
			}
			
			// Events with two or more pointers go only to the scale detector; single-pointer
			// events go to the gesture detector.
			if (count >= 2) {
				scaleGestureDetector.onTouchEvent(event);				
			} else {
				gestureDetector.onTouchEvent(event);
			}
			
			setImageMatrix(imgMatrix);			
		}
		
		
		// The view consumes every event, even with no drawable, so the later events of each
		// gesture keep arriving.
		return true;
	}
	
	/**
	 * For example, a snapshot scale of 2.5 with factor 1.5 gives 3.75 and is allowed, while a
	 * snapshot scale of 4 with factor 1.5 gives 6 and is refused.
	 */
	private boolean isScale(float ps){
		float[] value;
		
		value = new float[9];
		// The factor applies to the snapshot in baseMatrix, as onScale and onDoubleTapEvent do.
		baseMatrix.getValues(value);
		final float ms = value[Matrix.MSCALE_X];
		return (ms * ps <= MAX_SCALE);
	}
	
	private boolean isDrawable() {
		return (getDrawable() != null);
	}
}
