/*
 * One message bar for each activity, shared through a static instance that is replaced whenever a
 * different activity asks for it. init must run before show, because show reads mContainer, which
 * init finds in the layout or inflates. Each show rewrites the text, the icon and the button, and
 * replaces the click handler.
 */
package x9.appx9.com.Other;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import x9.appx9.com.R;

/**
 * A bar at the foot of the screen with a message and one button
 *
 */
public class MessageBar {

	public interface OnMessageClickListener {
		public void onMessageClick();
	}

	/**
	 * The bar of the last activity that asked for one
	 */
	private static MessageBar instance;
	
	private final Activity activity;
	private View mContainer;
	
	private MessageBar(Activity activity) {
		this.activity = activity;
	}
	
	public static MessageBar getInstance(Activity activity) {
		// The activity is compared by identity, so a recreated activity gets a new bar rather than
		// one whose container belongs to the old view tree.
		if(instance == null || instance.activity != activity) instance = new MessageBar(activity);
		return instance;
	}
	
	/**
	 * A premade bar is the one in the activity's layout. Otherwise the bar is added to the
	 * activity's content, once.
	 */
	public void init(Activity activity, boolean premade) {
		// The lookup runs only while no container is known, so a repeated init keeps using the bar
		// it found or inflated.
		if(mContainer == null) mContainer = activity.findViewById(R.id.mbContainer);
		
		// With premade true nothing is inflated, so the layout must contain mbContainer before
		// show is called.
		if(mContainer == null && !premade) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			mContainer = activity.getLayoutInflater().inflate(R.layout.messagebar, content, false);
			content.addView(mContainer);
		}
	}
	
	/**
	 * An icon of -1 shows none. A click on the button hides the bar, then calls the listener when
	 * there is one.
	 */
	public void show(String message, String button, int icon, final OnMessageClickListener listener) {
		((TextView) mContainer.findViewById(R.id.mbMessage)).setText(message);
		
		ImageView iconView = (ImageView) mContainer.findViewById(R.id.mbIcon);
		if(icon == -1) {
			iconView.setVisibility(View.GONE);
		} else {
			iconView.setImageResource(icon);
			iconView.setVisibility(View.VISIBLE);
		}
		
		TextView buttonView = (TextView) mContainer.findViewById(R.id.mbButton);
		buttonView.setText(button);
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContainer.setVisibility(View.GONE);
				if(listener != null) listener.onMessageClick();
			}
		});
		
		mContainer.setVisibility(View.VISIBLE);
		// bringToFront raises the bar above its siblings, so that views added to the content later
		// do not cover it.
		mContainer.bringToFront();
	}
}
