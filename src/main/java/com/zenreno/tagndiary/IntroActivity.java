/*
 * Runs a three-page first-launch intro: a welcome page, a page whose button requests storage,
 * audio, location and account permissions, and a page whose button starts Google account
 * selection. Page changes reach the adapter's onPageSelected, which updates currentPosition and
 * calls setIndicator to refresh the dots and swap the next arrow for the skip text. An account
 * result saves the name and opens RestoreSyncGDrive, and an OK result from it, like a skip tap,
 * calls nfinish to store the intro flags and close. Denied permissions go through a
 * PermissionDialog, and its dismissal decides what is requested next.
 */
package com.zenreno.tagndiary;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.zenreno.permission.PermissionClass;
import com.zenreno.permission.PermissionDialog;
import com.zenreno.permission.PermissionListener;
import com.zenreno.sync.RestoreSyncGDrive;
import com.zenreno.sync.SyncActivity;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.util.ArrayList;

public class IntroActivity extends SyncActivity {
	private PermissionDialog permissionDialog;

	/**
	 * Time of the last back press in milliseconds; a second press within 2000 ms of it exits.
	 */
	private long pressTime;

	/**
	 * These are dialog action codes passed as rCode to checkRationaleDialog, not activity request
	 * codes, although the value 21 also labels an account result in onActivityResult.
	 */
	public static final int REQ_CODE_REQUEST_DENIED_PERMISSION 	= 21;
	public static final int REQ_CODE_REQUEST_DENIED_WRITESTORAGE 	= 22;
	public static final int REQ_CODE_REQUEST_DENIED_GETACCONTS 	= 23;
	public static final int REQ_CODE_REQUEST_RATIONALE 				= 24;

	/**
	 * Index of the page now shown, 0 to 2; written by onPageSelected and read by the next button
	 * and setIndicator.
	 */
	private int currentPosition;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intro_activity);

		intro_next = (ImageView) findViewById(R.id.intro_next);
		indicator1 = (ImageView) findViewById(R.id.intro_indicator1);
		indicator2 = (ImageView) findViewById(R.id.intro_indicator2);
		indicator3 = (ImageView) findViewById(R.id.intro_indicator3);
		intro_skip = (TextView) findViewById(R.id.intro_skip);

		mPager = (ViewPager) findViewById(R.id.intro_pager);
		mAdapter = new IntroPagerAdapter(IntroActivity.this);
		mPager.setAdapter(mAdapter);
		// The adapter doubles as the page listener so that swiping also updates currentPosition
		// and the indicators.
		mPager.addOnPageChangeListener(mAdapter);

		intro_next.setOnClickListener(mClickListener);
		intro_skip.setOnClickListener(mClickListener);

		// Starting at page 0 selects the first dot, shows the next arrow and hides skip.
		currentPosition = 0;
		setIndicator();
	}

	private IntroPagerAdapter mAdapter;
	private ViewPager mPager;

	private ImageView indicator1, indicator2, indicator3;
	private TextView intro_skip;
	private ImageView intro_next;

	private OnClickListener mClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
				case R.id.intro_next:
					// Next only advances from page 0 or 1; on page 2 setIndicator hides the arrow,
					// and a click there would do nothing.
					if(currentPosition == 0) mPager.setCurrentItem(1);
					else if(currentPosition == 1) mPager.setCurrentItem(2);
					break;
				case R.id.intro_skip:
					// Skip is visible only on the last page, so the intro can end without an
					// account being chosen.
					nfinish();
					break;
			}
		}
	};

	private class IntroPagerAdapter extends PagerAdapter implements OnPageChangeListener
	{
		private LayoutInflater mInflater;

		private IntroPagerAdapter(Context c)
		{
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = null;

			// Pages 1 and 2 wire their buttons as soon as they are inflated; getCount keeps
			// positions to 0..2, so every case assigns a view.
			switch(position)
			{
				case 0:
					view = mInflater.inflate(R.layout.intro_01, null);
					break;
				case 1:
					view = mInflater.inflate(R.layout.intro_02, null);
					IntroPermission(view);
					break;
				case 2:
					view = mInflater.inflate(R.layout.intro_03, null);
					IntroAccount(view);
					break;
			}

			// The inflated view itself is returned as the page key, which is why isViewFromObject
			// compares identity.
			container.addView(view, 0);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}

		@Override
		public int getCount()
		{
			return 3;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj)
		{
			return v == obj;
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			currentPosition = position;
			setIndicator();
		}
	}

	private void setIndicator()
	{
		indicator1.setSelected(currentPosition == 0);
		indicator2.setSelected(currentPosition == 1);
		indicator3.setSelected(currentPosition == 2);

		// Skip and next are never shown together: page 2 shows only skip, pages 0 and 1 only the
		// arrow.
		intro_skip.setVisibility(currentPosition == 2 ? View.VISIBLE : View.GONE);
		intro_next.setVisibility(currentPosition == 2 ? View.GONE : View.VISIBLE);
	}

	private void IntroPermission(View view)
	{
		TextView permission_confirm = (TextView) view.findViewById(R.id.permission_confirm);
		permission_confirm.setOnClickListener(onClick -> checkPermission());
	}

	private void IntroAccount(View view)
	{
		TextView google_account = (TextView) view.findViewById(R.id.intro_account);
		google_account.setOnClickListener(onClick -> {
			// The picker opens only when storage and accounts are already granted; otherwise
			// checkAccountPermission has opened a dialog and returns false.
			if(checkAccountPermission())
				launchGooglePicker();
		});
	}

	private void checkPermission()
	{
		int permissionStorage = ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionAudio 	= ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.RECORD_AUDIO);
		int permissionLocation 	= ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
		int permissionAccounts 	= ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.GET_ACCOUNTS);

		boolean isStoragePermitted 	= permissionStorage 	== PackageManager.PERMISSION_GRANTED;
		boolean isAudioPermitted 	= permissionAudio 		== PackageManager.PERMISSION_GRANTED;
		boolean isLocationPermitted = permissionLocation 	== PackageManager.PERMISSION_GRANTED;
		boolean isAccountsPermitted = permissionAccounts 	== PackageManager.PERMISSION_GRANTED;

		// The folder is created whenever storage is granted, even if the other three permissions
		// are still missing.
		if(isStoragePermitted) PathUtils.CreateFolder();

		// With all four granted only a toast appears; otherwise PermissionClass asks for all four,
		// and its listener does nothing with the outcome.
		if(isStoragePermitted && isAudioPermitted && isLocationPermitted && isAccountsPermitted)
		{
			showToast(getString(R.string.permission_20));
		} else {
			PermissionListener permissionListener = new PermissionListener() {
				@Override
				public void onPermissionGranted() {

				}

				@Override
				public void onPermissionDenied(ArrayList<String> deniedPermissions) {

				}
			};
			new PermissionClass(this)
					.setPermissionListener(permissionListener)
					.setPermissions
							(Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.RECORD_AUDIO,
									Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.GET_ACCOUNTS)
					.check();
		}
	}

	private boolean checkAccountPermission()
	{
		int permissionStorage = ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionAccounts	= ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.GET_ACCOUNTS);

		boolean isStoragePermitted = 	permissionStorage 	== PackageManager.PERMISSION_GRANTED;
		boolean isAccountsPermitted = 	permissionAccounts 	== PackageManager.PERMISSION_GRANTED;

		if(isStoragePermitted && isAccountsPermitted)
		{
			return true;
		} else {
			// Example: storage granted and accounts denied with a rationale due, so the first test
			// fails, !(true || false) fails too, and the storage check picks dialog type 4 for
			// accounts only.
			if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS))
			{
				// Neither permission wants a rationale, as on a first request, so dialog type 2
				// asks for both.
				checkRationaleDialog(2, REQ_CODE_REQUEST_DENIED_PERMISSION);
			}
			else if( !(isStoragePermitted || isAccountsPermitted))
			{
				checkRationaleDialog(2, REQ_CODE_REQUEST_DENIED_PERMISSION);
			}
			else
			{
				if(!isStoragePermitted)
				{
					checkRationaleDialog(3, REQ_CODE_REQUEST_DENIED_WRITESTORAGE);
				}
				else
				{
					checkRationaleDialog(4, REQ_CODE_REQUEST_DENIED_GETACCONTS);
				}
			}
		}

		// Reached only after a dialog has been shown; the granted case returned true above.
		return false;
	}

	// type selects the dialog's message, rCode the action taken once the user confirms
	private void checkRationaleDialog(int type, int rCode)
	{
		permissionDialog = new PermissionDialog(this, type);
		// The chosen action runs only if the dialog reports isDone when dismissed; any other
		// dismissal leaves things as they are.
		permissionDialog.setOnDismissListener(dialog -> {
			if(permissionDialog.isDone())
			{
				switch(rCode)
				{
					case REQ_CODE_REQUEST_DENIED_PERMISSION:
						setAccountPermissionListener(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
						break;
					case REQ_CODE_REQUEST_DENIED_WRITESTORAGE:
						setAccountPermissionListener(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						break;
					case REQ_CODE_REQUEST_DENIED_GETACCONTS:
						setAccountPermissionListener(Manifest.permission.GET_ACCOUNTS);
						break;
					case REQ_CODE_REQUEST_RATIONALE:
						requestSetting();
						break;
				}
			}
		});

		permissionDialog.show();
	}

	private void setAccountPermissionListener(String... permissions)
	{
		PermissionListener permissionListener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {
				// Granting goes straight back into the account flow, so the user does not have to
				// tap the account button again.
				launchGooglePicker();
			}

			@Override
			public void onPermissionDenied(ArrayList<String> deniedPermissions) {

			}
		};

		new PermissionClass(this)
				.setPermissionListener(permissionListener)
				.setPermissions(permissions)
				.check();
	}

	/**
	 * Returns true if storage is granted; otherwise a due rationale shows dialog type 0, which
	 * requests storage again, and else type 1 leads to the app settings screen through
	 * REQ_CODE_REQUEST_RATIONALE.
	 */
	private boolean CheckWriteExStoragePermission()
	{
		int permissionStorage = ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		boolean isStoragePermitted = permissionStorage == PackageManager.PERMISSION_GRANTED;

		if(isStoragePermitted)
		{
			return true;
		}
		else
		{
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				checkRationaleDialog(0, REQ_CODE_REQUEST_DENIED_WRITESTORAGE);
			else
				checkRationaleDialog(1, REQ_CODE_REQUEST_RATIONALE);

			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
			case 20: // back from the app settings screen
				// Permission may have been granted in the settings screen, so it is checked again
				// here before the folder is created.
				if(ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
				{
					PathUtils.CreateFolder();
				}
				break;
			case 21:
				if(resultCode == Activity.RESULT_OK)
				{
					// A missing account name skips saving and the restore step.
					String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					if (accountName != null) {
						Utils.savePrefs("ACCOUNT_NAME", accountName);
						Intent intent = new Intent(IntroActivity.this, RestoreSyncGDrive.class);
						intent.putExtra("mode", 0);
						// Request code 25 is used so that case 25 below can end the intro once the
						// restore returns OK.
						startActivityForResult(intent, 25);
						overridePendingTransition(R.anim.n_fade_in, R.anim.hold);
					}
				}

				break;
			case 25:
				if(resultCode == Activity.RESULT_OK)
				{
					// A result other than OK leaves the user in the intro.
					nfinish();
				}
		}
	}

	private void requestSetting()
	{
		try
		{
			// Opens this app's details page; if no activity handles it, the general application
			// list opens instead. Both use request code 20, so storage is checked again on return.
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, 20);
		}
		catch(ActivityNotFoundException e)
		{
			e.printStackTrace();
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), 20);
		}
	}

	public void showToast(String message)
	{
		// runOnUiThread lets this be called from any thread.
		runOnUiThread(() -> Utils.ShowToast(IntroActivity.this, message));
	}

	private void nfinish() {
		Utils.savePrefs("isIntro", true);
		// Drive sync is turned on only if an account name was saved earlier in onActivityResult.
		Utils.savePrefs("sync_gDrive", Utils.pref.getString("ACCOUNT_NAME", null) != null);
		Utils.savePrefs("isNewGoogleDrive", true);
		finish();
		overridePendingTransition(0, R.anim.fade_zoom_out);
	}

	@Override
	public void onBackPressed()
	{
		// Two presses within 2 s close every activity of this task through finishAffinity; the
		// first press only records the time and shows a toast.
		if(System.currentTimeMillis() - pressTime < 2000)
		{
			finishAffinity();
		}
		else
		{
			pressTime = System.currentTimeMillis();
			Utils.ShowToast(IntroActivity.this, getString(R.string.diary_30));
		}
	}
}
