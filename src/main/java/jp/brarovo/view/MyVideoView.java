/*
 * A VideoView that adds only debug logging; because the one-argument constructor delegates to the
 * two-argument one, it logs twice.
 */
package jp.brarovo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
	
    public static final String TAG = MyVideoView.class.getSimpleName(); 
    
	public MyVideoView(Context context) {
		this(context, null);
        Log.d(TAG, "MyVideoView");
	}
    
    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "MyVideoView");
    }
}
