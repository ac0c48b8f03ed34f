/*
 * Tracks the full-screen custom view a WebView offers, lets a FullScreenListener refuse to show
 * it, and tells the listener when it is hidden; only FrameLayout views are tracked.
 */
package com.garlevio.android.voicestorm;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class BaseWebChromeClient extends WebChromeClient
{
	public interface FullScreenListener
	{
		boolean shouldShowCustomView(View view);

		void onExitFullScreen(View view);
	}

	private FullScreenListener fullScreenListener;
	private View customView;

	public void setFullScreenListener(FullScreenListener l)
	{
		fullScreenListener = l;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback)
	{
		super.onShowCustomView(view, callback);
		if (view instanceof FrameLayout)
		{
			customView = view;
			// A refusal hides the view at once through the callback, though customView stays set.
			if (fullScreenListener != null && !fullScreenListener.shouldShowCustomView(customView))
				callback.onCustomViewHidden();
		}
	}

	@Override
	public void onHideCustomView()
	{
		super.onHideCustomView();
		if (customView != null)
		{
			if (fullScreenListener != null)
				fullScreenListener.onExitFullScreen(customView);
			// Clearing makes a repeated hide call a no-op for the listener.
			customView = null;
		}
	}
}
