/*
 * Forwards runtime permission results to PermissionUtils with this activity as the callback
 * target; the default callbacks log how many permissions were reported, and a denial also closes
 * the screen.
 */
package me.pridaria.smartcleaner.mini;

import android.os.Bundle;

import java.util.List;

import me.pridaria.smartcleaner.mini.utils.Logger;
import me.pridaria.smartcleaner.mini.utils.PermissionUtils;

/**
 * Activity that hands runtime permission results to {@link PermissionUtils} and
 * receives the granted/denied callbacks; a denial finishes the activity by default.
 */
public class BasePermissionActivity extends BaseActivity implements PermissionUtils.PermissionCallbacks
{

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions,
	                                       int[] grantResults)
	{
		// Superclass handling runs first, then PermissionUtils sorts the results into the two
		// callbacks below.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(List<String> perms)
	{
		Logger.debug(tag, "onPermissionsGranted:" + perms.size());
	}

	@Override
	public void onPermissionsDenied(List<String> perms)
	{
		Logger.debug(tag, "onPermissionsDenied:" + perms.size());
		// Subclasses that override this callback drop the finish as well unless they call super.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
