/*
 * A LinearLayout whose onInterceptTouchEvent returns a flag set from outside. While the flag is
 * true, the layout takes the touch stream away from its children.
 */
package jp.brarovo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/** onInterceptTouchEventの戻り値をフラグで切り替えるLinearLayout */
public class InterceptableLinearLayout extends LinearLayout {
	public static final String TAG = InterceptableLinearLayout.class.getSimpleName();
	/**
	 * The flag starts false, so the children receive touches until a caller sets it.
	 */
	private boolean interceptTouchEventFlag;
	
	/** コンストラクタ */	
    public InterceptableLinearLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    
    /** コンストラクタ */	
    public InterceptableLinearLayout(Context context) { super(context); }
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return interceptTouchEventFlag;
	}
	
	public boolean isInterceptTouchEventFlag() {
		return interceptTouchEventFlag;
	}
	
	public void setInterceptTouchEventFlag(boolean interceptTouchEventFlag) {
		this.interceptTouchEventFlag = interceptTouchEventFlag;
	}

}
