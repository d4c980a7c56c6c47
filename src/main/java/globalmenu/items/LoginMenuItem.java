/*
 * Drives one menu row that switches between logging in and logging out, depending on
 * LoginManager's current state. Binding draws the row through buildLoginMenuItem, which is public
 * static and can therefore be re-run on a row without a bound instance. A tap while logged in
 * queues a LogoutAsyncTask through the context's ActivityHelper and the connectivity-checked
 * dispatcher. Otherwise the tap opens LoginActivity.
 */
package globalmenu.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import asynctasks.LogoutAsyncTask;

import com.telterel.ActivityHelper;
import com.telterel.ISupportActivityHelper;
import com.telterel.LoginActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import globalmenu.IGlobalMenuCallBackListener;
import globalmenu.IGlobalMenuItem;

import loginmanager.LoginManager;

import networking.ConnectivityManager;
import networking.TaskDispatcherHolder;

public class LoginMenuItem implements IGlobalMenuItem {
	IGlobalMenuCallBackListener globalMenuCallBackListener = null;

	@Override
	public void BindMenuItemViewToMenu(final View iBaseView,
			IGlobalMenuCallBackListener globalMenuCallBackListener) {
		this.globalMenuCallBackListener = globalMenuCallBackListener;
		buildLoginMenuItem(iBaseView);
		iBaseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// check if user is already logged in or not, if logged in than
				// call the logout API
				// else go to log in screen
				if (LoginManager.IsUserLoggedIn()) {
					// Logout proceeds only when the hosting context supplies an ActivityHelper;
					// otherwise a tap while logged in does nothing.
					if (iBaseView.getContext() instanceof ISupportActivityHelper) {
						ActivityHelper ah = ((ISupportActivityHelper) iBaseView.getContext())
								.GetActivityHelper();
						
						// The task is first registered on the helper and then fetched back by
						// class, so the instance dispatched is the one the helper holds.
						ah.SetTask(new LogoutAsyncTask(iBaseView.getContext(), true));
						// Passes no task parameters.
						ConnectivityManager.DispatchNewTaskWithConnectivityCheck(new TaskDispatcherHolder(iBaseView.getContext(),ah.GetTask(LogoutAsyncTask.class), (Object[])null));						
					}
					
				} else {
					final Context ctx = iBaseView.getContext();
					// The context is cast to Activity to start the login screen, so this branch
					// expects the row to live inside an activity.
					Intent intent = new Intent(ctx, LoginActivity.class);
					((Activity) ctx).startActivity(intent);
				}
			}
		});
	}

	/**
	 * The label and icon reflect the login state only as of this call, so it must run again after
	 * a login or logout to update them.
	 */
	public static void buildLoginMenuItem(View iBaseView) {
		ImageView iv = (ImageView) iBaseView.findViewById(R.id.itemimage);
		TextView tv = (TextView) iBaseView.findViewById(R.id.itemtext);
		if (LoginManager.IsUserLoggedIn()) {
			tv.setText(R.string.logOut);
			iv.setImageResource(R.drawable.ic_logout);
		} else {
			tv.setText(R.string.logIn);
			iv.setImageResource(R.drawable.ic_login);
		}
	}
}
