/*
 * Activity base whose tag holds the runtime subclass's simple name, so each subclass logs under
 * its own name.
 */
package me.pridaria.smartcleaner.mini;

import android.app.Activity;

/**
 * Plain activity base that gives subclasses a log tag.
 */
public class BaseActivity extends Activity
{
	protected final String tag = getClass().getSimpleName();
}
