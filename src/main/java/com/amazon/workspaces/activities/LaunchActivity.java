/*
 * Acts as an entry point that immediately opens the pre-session or in-session screen, passes along
 * the launch intent's data URI, and then finishes itself.
 */
package com.amazon.workspaces.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.workspaces.application.WorkspacesApplication;

public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WorkspacesApplication application = (WorkspacesApplication) getApplicationContext();

		// Goes to InSessionActivity only when the application reports a current activity that is
		// not PresessionActivity; with no current activity it opens PresessionActivity.
		Intent mainIntent = new Intent(getApplicationContext(),
                application.getCurrentActivity() != null &&
                application.getCurrentActivity().getClass() != PresessionActivity.class? InSessionActivity.class : PresessionActivity.class);

		mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        mainIntent.setData(getIntent().getData());
		startActivity(mainIntent);
		finish();
	}
}
