// Stand-in for greendroid.widget.AsyncImageView (GreenDroid): an ImageView; the app uses it only
// as a field type.
package greendroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
