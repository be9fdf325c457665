package info.selnorex.appcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A list's icon, which AsyncImageLoader fills once it is fetched. */
public class RemoteImageView extends ImageView {
	/**
	 * Used when the view is built in code.
	 */
	public RemoteImageView(Context context) {
		super(context);
	}

	/**
	 * Used when the view is inflated from a layout.
	 */
	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
