/*
 * Shows a list of media entries in a swipeable full-screen pager, where each entry is a string
 * starting with a five-character bracketed prefix (you, vid, img or f&v) followed by a name or
 * text. Intent extras choose the list, the start page and an optional fixed title. The selected
 * page is kept in currentPos, which the share and info buttons read to find their entry. Info
 * reads EXIF data for images or MediaMetadataRetriever data for videos and shows it in a
 * PhotoPopupWindow. The adapter's pages call back to show or hide the top bar, and back stops all
 * video before finishing.
 */
package com.zenreno.photo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zenreno.lib.jzvd.JZVideoPlayer;
import com.zenreno.lib.jzvd.JZVideoPlayerStandard;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.PermissionUtils;
import com.zenreno.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoFullScreenActivity extends BaseActivity {
	
	private PhotoFullScreenViewPager viewPager;
	private PhotoFullScreenAdapter adapter;
	private RelativeLayout photo_top;
	private TextView photo_count;
	/**
	 * Replaced in initUI by the "photoArray" extra, so the empty initial list is only a
	 * placeholder until onCreate runs.
	 */
	private ArrayList<String> mediaArray = new ArrayList<>();
	private Animation animSlideUpTop, animSlideDownTop;
	/**
	 * Index of the page on screen. Set from the "position" extra and then on every page change,
	 * and read by photoViewOnClick to pick its entry.
	 */
	private int currentPos;
	private ImageView photo_info;
	private String dateStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_fullscreen_view);
		
		// findViews must run before initUI, which uses the views it looks up.
		findViews();
		initUI();
		backPressedCallback();
	}
	
	
	private void findViews(){
		viewPager = findViewById(R.id.photoView_pager);
		photo_top = findViewById(R.id.photoView_top);
		photo_count = findViewById(R.id.photoView_count);
		photo_info = findViewById(R.id.photoView_info);
		animSlideUpTop = AnimationUtils.loadAnimation(this, R.anim.slide_up_to_top);
		animSlideDownTop = AnimationUtils.loadAnimation(this, R.anim.slide_down_from_top);
	}
	
	
	private void initUI(){
		Intent intent = getIntent();
		// Any "trash" extra, whatever its value, hides the share button.
		if(intent.hasExtra("trash")){
			findViewById(R.id.photoView_share).setVisibility(View.GONE);
		}
		
		if(intent.hasExtra("date")){
			dateStr = intent.getStringExtra("date");
		}
		
		int position = intent.getIntExtra("position", 0);
		mediaArray = intent.getStringArrayListExtra("photoArray");
		int margin = getResources().getDimensionPixelSize(R.dimen.dimen_16);

		adapter = new PhotoFullScreenAdapter(this, Glide.with(this), mediaArray);
		viewPager.setAdapter(adapter);
		// Keeps two pages on each side of the current one attached, so nearby entries are not
		// reloaded on every swipe.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setPageMargin(margin);
		viewPager.setPageMarginDrawable(R.drawable.fullscreen_photo_margin);
		viewPager.setCurrentItem(position);

		// A "date" extra replaces the page counter on every page. Without it the title is memo_037
		// filled with a 1-based index and the total, e.g. position 2 of 5 entries gives 3 and 5.
		if(!TextUtils.isEmpty(dateStr)){
			photo_count.setText(dateStr);
		}
		else{
			photo_count.setText(String.format(getString(R.string.memo_037),(position + 1),mediaArray.size()));
		}
		currentPos = position;
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if(!TextUtils.isEmpty(dateStr)){
					photo_count.setText(dateStr);
				}
				else{
					photo_count.setText(String.format(getString(R.string.memo_037),(position + 1),mediaArray.size()));
				}
				currentPos = position;

				// Stops playback left on the page that was swiped away before the new page is
				// used.
				JZVideoPlayerStandard.releaseAllVideos();
				adapter.pauseYoutubePlayer();
			}
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	
	public void photoViewOnClick(View v){
		int id = v.getId();
		if(id == R.id.photoView_close){
			mFinish();
		}
		else if(id == R.id.photoView_share){
			
			// Each prefix is exactly five characters, so substring(5) leaves the bare name or
			// text.
			String tmpPath = mediaArray.get(currentPos);
			
			// Entries with the you prefix are shared as plain text. An empty remainder shows the
			// vivi_126 toast instead of opening a chooser.
			if(tmpPath.startsWith("\u3014you\u3015")){
				String urlStr = tmpPath.substring(5);
				if(!TextUtils.isEmpty(urlStr)){
					Intent intent = new Intent();
					intent.putExtra(Intent.EXTRA_TEXT, urlStr);
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(intent, getString(R.string.memo_042)));
					Utils.lockState2 = false;
				}
				else{
					Utils.showToast(this,getString(R.string.vivi_126));
				}
			}
			else{
				boolean isVideo = false;
				if(tmpPath.startsWith("\u3014vid\u3015") || tmpPath.startsWith("\u3014f&v\u3015")){
					isVideo = true;
				}
				
				String filePath;
				// The prefix picks the folder: vid uses the video folder, img the image folder,
				// and any other prefix, f&v included, the file folder.
				if(tmpPath.startsWith("\u3014vid\u3015")){
					filePath = PathUtils.DIRECTORY_VIDEO + tmpPath.substring(5);
				}
				else if(tmpPath.startsWith("\u3014img\u3015")){
					filePath = PathUtils.DIRECTORY_IMAGE + tmpPath.substring(5);
				}
				else{
					filePath = PathUtils.DIRECTORY_FILE + tmpPath.substring(5);
				}
				
				File srcFile = new File(filePath);
				if(srcFile.exists()){
					Uri uri = Utils.getFileUri(PhotoFullScreenActivity.this, srcFile);
					
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.setType(isVideo ? "video/*" : "image/*");
					// Lets the app that receives the share read the content Uri without its own
					// storage access.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(shareIntent,getString(isVideo ? R.string.title_23 : R.string.title_24)));
					Utils.lockState2 = false;
				}
				else{
					Utils.showToast(this,getString(R.string.ss_031));
				}
			}
		}
		else if(id == R.id.photoView_info){
			String infoPath = mediaArray.get(currentPos);
			if(infoPath.startsWith("\u3014you\u3015")){
				String urlStr = infoPath.substring(5);
				PhotoPopupWindow popup = new PhotoPopupWindow(this,getString(R.string.diary_54),urlStr,"","","");
				popup.show();
				
				return;
			}
			
			boolean isVideo = false;
			// For info, vid uses the video folder, f&v the file folder, and any other prefix the
			// image folder.
			if(infoPath.startsWith("\u3014vid\u3015") || infoPath.startsWith("\u3014f&v\u3015")){
				isVideo = true;
			}
			
			String tmpPath;
			if(infoPath.startsWith("\u3014vid\u3015")){
				tmpPath = PathUtils.DIRECTORY_VIDEO + infoPath.substring(5);
			}
			else if(infoPath.startsWith("\u3014f&v\u3015")){
				tmpPath = PathUtils.DIRECTORY_FILE + infoPath.substring(5);
			}
			else{
				tmpPath = PathUtils.DIRECTORY_IMAGE + infoPath.substring(5);
			}
			
			File srcFile = new File(tmpPath);
			if(srcFile.exists()){
				if(isVideo){
					getVideoInfo(tmpPath);
				}
				else{
					// REQUEST_ACCESS_MEDIA_LOCATION must match the case in
					// onRequestPermissionsResult, which re-clicks the info button once permission
					// is granted.
					if (PermissionUtils.checkMediaLocationPermission(this, Utils.REQUEST_ACCESS_MEDIA_LOCATION)) {
						// Runs only when permission is already held. Otherwise nothing is shown
						// now, and the permission result leads back here.
						showImageInfo(tmpPath);
					}
				}
			}
			else{
				Utils.showToast(this,getString(R.string.ss_031));
			}
		}
	}
	
	
	private void showImageInfo(String filePath){
		try{
			ExifInterface exif = new ExifInterface(filePath);
			showExif(exif,filePath);
		}
		catch (IOException | NumberFormatException e) {
			Utils.showToast(this,getString(R.string.file_08));
		}
	}
	
	
	private void showExif(ExifInterface exif, String filePath) {
		File propFile = new File(filePath);
		
		String filename1 = getString(R.string.file_09) + " : " + filePath;
		long fileSize = propFile.length();
		// 2,621,440 bytes gives 26,214,400 / 1,048,576 = 25, then 2.5MB. Below 1 MB the byte count
		// is divided by 1024 first, so 1,500 bytes shows as 1kB.
		String filesize1 = (fileSize >= (1024*1024)) ? (Math.round(fileSize*10L/(1024*1024))/10.0 + "MB") : (Math.round(fileSize/1024) + "kB");
		filesize1 = getString(R.string.file_10) + " : " + filesize1;
		String imageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
		String imageLength = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
		int pixel = Integer.parseInt(imageWidth)*Integer.parseInt(imageLength);
		// Counts are in int. 4000 x 3000 = 12,000,000 gives 120 / 10.0 = 12.0MP. 640 x 480 =
		// 307,200 gives 0.3MP, and 300 x 200 = 60,000 gives 60kP.
		String pixelString = (pixel >= 100000) ? (Math.round(pixel*10/(1000*1000))/10.0 + "MP") : ((pixel >= 1000) ? (Math.round(pixel/1000) + "kP") : (pixel + "px"));
		String format1 = getString(R.string.file_11) + " : " + imageWidth + " x " + imageLength + " (" + pixelString + ")";
		String formatMessage = filename1
				+ "\n\n"
				+ filesize1
				+ "\n\n"
				+ format1;
		
		String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
		String dateTimeString = (!TextUtils.isEmpty(dateTime)) ? ConvertDateFormat(dateTime) : getString(R.string.file_16);
		
		// getLatLong returns null when the image has no GPS tags. The zeroed array means
		// coordinates 0,0 are still looked up.
		double[] latlong = exif.getLatLong();
		if(latlong == null){
			latlong = new double[2];
		}
		String location = getAddress(latlong[0], latlong[1]);
		
		String tmpModel;
		String tmpMaker = exif.getAttribute(ExifInterface.TAG_MAKE);
		// The model is added only after a maker. With no maker, file_18 is shown even if a model
		// tag exists.
		if(!TextUtils.isEmpty(tmpMaker)) {
			String tmpModel2 = exif.getAttribute(ExifInterface.TAG_MODEL);
			if(!TextUtils.isEmpty(tmpModel2)) {
				tmpMaker += (" " + tmpModel2);
			}
			tmpModel = tmpMaker;
		}else {
			tmpModel = getString(R.string.file_18);
		}
		
		PhotoPopupWindow popup = new PhotoPopupWindow(this,filePath,formatMessage,dateTimeString,location,tmpModel);
		popup.show();
	}
	
	
	private String getAddress(double latitude, double longitude) {
		Geocoder geocoder = new Geocoder(this);
		List<Address> addresses = null;
		
		try {
			// Asks for at most one result. An IOException leaves addresses null, so the file_17
			// text is returned.
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
		}
		
		if(addresses != null && !addresses.isEmpty()) {
			String Country = addresses.get(0).getCountryName();
			String State = addresses.get(0).getAdminArea();
			String City = addresses.get(0).getLocality();
			String County = addresses.get(0).getSubLocality();
			String Street = addresses.get(0).getThoroughfare();
			
			StringBuilder builder = new StringBuilder();
			// Present parts are joined with spaces and null parts skipped, e.g. only country and
			// locality gives "Country City " with a trailing space.
			if(Country != null) { builder.append(Country); builder.append(" "); }
			if(State != null) { builder.append(State); builder.append(" "); }
			if(City != null) { builder.append(City); builder.append(" "); }
			if(County != null) { builder.append(County); builder.append(" "); }
			if(Street != null) { builder.append(Street); }
			
			return builder.toString();
		}else {
			return getString(R.string.file_17);
		}
	}
	
	
	private void getVideoInfo(String filePath){
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// A missing key makes parseInt or parseLong throw below, which the catch turns into
			// the file_07 toast.
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
			
			File dataFile = new File(filePath);
			String filename1 = getString(R.string.file_09) + " : " + filePath;
			long fileSize = dataFile.length();
			String filesize1 = (fileSize >= (1024*1024)) ? (Math.round(fileSize*10L/(1024*1024))/10.0 + "MB") : (Math.round(fileSize/1024) + "kB");
			filesize1 = getString(R.string.file_10) + " : " + filesize1;
			String format1 = getString(R.string.file_23) + " : " + Integer.parseInt(width) + " x " + Integer.parseInt(height);
			String formatMessage = filename1
					+ "\n\n"
					+ filesize1
					+ "\n\n"
					+ format1;
			
			long dur = Long.parseLong(duration);
			duration = formatMilliSecond(dur);
			
			PhotoPopupWindow popup = new PhotoPopupWindow(this,filePath,formatMessage,duration,"","");
			popup.show();
		}
		catch(Exception e){
			Utils.showToast(this,getString(R.string.file_07));
		}
		finally{
			try{
				// release is guarded on its own so a failure there cannot replace the popup or
				// toast already shown.
				retriever.release();
			}
			catch(Exception ignored){
			}
		}
	}
	
	
	private String formatMilliSecond(long duration){
		String HH;
		long timeValue;
		// 3,725,000 ms gives Hour 1, remainder 125,000, Minute 2, Second 5. The hour part is left
		// out when it is zero.
		int Hour = (int)(duration/(60*60*1000));
		timeValue = duration%(60*60*1000);
		int Minute = (int)timeValue/(60*1000);
		int Second = (int)(timeValue%(60*1000)/1000);
		
		HH = Hour + ":";
		if (Hour <= 0) HH = "";
		return HH + Utils.doubleString(Minute) + ":" + Utils.doubleString(Second);
	}

	
	// yyyy:MM:dd HH:mm:ss -> date and 12-hour time
	public String ConvertDateFormat(String dateStr){
		// Splits on whitespace into date and time, then each on colons. The month is passed minus
		// one, and the seconds are dropped. Input without a space throws
		// ArrayIndexOutOfBoundsException, which showImageInfo does not catch.
		String[] str = dateStr.split("\\s+");

		String[] date = str[0].split(":");
		String[] time = str[1].split(":");

		String date_str = DateUtils.format(Integer.parseInt(date[0]), Integer.parseInt(date[1])-1, Integer.parseInt(date[2]), ".",true,false);
		return date_str + "  " + DateUtils.format12hour(time[0]+":"+time[1]);
	}
	
	
	public void onDownloadUpdate(String loc, int progress){
		// Hands download progress for an entry to the adapter, which owns the page views.
		adapter.onDownloadUpdate(loc,progress);
	}
	
	
	public void clickPhotoView(){
		// Toggles the top bar. The visibility is set before the animation starts, so the bar ends
		// in its new state when the animation ends.
		if(photo_top.getVisibility() == View.VISIBLE){
			photo_top.setVisibility(View.GONE);
			photo_top.startAnimation(animSlideUpTop);
		}
		else{
			photo_top.setVisibility(View.VISIBLE);
			photo_top.startAnimation(animSlideDownTop);
		}
	}
	
	
	public void clickVideoView(int mediaPlay){
		// 0 shows the bar and any other value hides it. Nothing is done when the bar is already in
		// that state, so the animation is not replayed.
		if(mediaPlay == 0){
			if(photo_top.getVisibility() != View.VISIBLE){
				photo_top.setVisibility(View.VISIBLE);
				photo_top.startAnimation(animSlideDownTop);
			}
		}
		else{
			if(photo_top.getVisibility() == View.VISIBLE){				
				photo_top.setVisibility(View.GONE);
				photo_top.startAnimation(animSlideUpTop);
			}
		}
	}


	public void youtubeToolbarVisibility(int mediaPlay){
		// Reverse of clickVideoView: 1 hides the bar and any other value shows it.
		if(mediaPlay == 1){
			if(photo_top.getVisibility() == View.VISIBLE){
				photo_top.setVisibility(View.GONE);
				photo_top.startAnimation(animSlideUpTop);
			}
		}
		else{
			if(photo_top.getVisibility() != View.VISIBLE){
				photo_top.setVisibility(View.VISIBLE);
				photo_top.startAnimation(animSlideDownTop);
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		switch(requestCode){
			case Utils.REQUEST_ACCESS_MEDIA_LOCATION:
				// An empty grantResults, as when the request is interrupted, is treated as denied.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					photo_info.performClick();
				}
				break;
		}
	}
	
	
	// when the screen rotates
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

		// Passes only the new orientation to the adapter's youtubeLayoutParams.
		adapter.youtubeLayoutParams(newConfig.orientation);
	}


	private void stopAllVideos(){
		// Releases players, clears saved progress with a null argument, then cancels the progress
		// timer, so no video keeps running after the screen closes.
		JZVideoPlayer.releaseAllVideos();
		JZVideoPlayer.clearSavedProgress(this,null);
		JZVideoPlayer.cancelProgressTimer();
	}


	@Override
	protected void onResume(){
		super.onResume();
		// Hands the lock-state handling in Utils this activity on each resume.
		Utils.onResumeLockState(this);
	}


	@Override
	protected void onPause(){
		super.onPause();
		
		JZVideoPlayer.goOnPlayOnPause();
	}
	
	
	private void mFinish() {
		finish();
		// Enter animation 0 with n_fade_out makes this screen fade away while the screen beneath
		// appears with no animation.
		overridePendingTransition(0, R.anim.n_fade_out);
	}


	private void backPressedCallback(){
		// The callback is created enabled, so every back press goes to backAction rather than the
		// default finish.
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true){
			@Override
			public void handleOnBackPressed(){
				backAction();
			}
		});
	}


	private void backAction(){
		// Video is stopped before finishing so playback does not go on during the exit fade.
		stopAllVideos();
		mFinish();
	}
}
