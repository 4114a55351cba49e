/*
 * Hosts the app's single activity, which swaps fragments in a content area and an inner area and
 * keeps its own stacks that track what each area shows. onCreate sets up analytics, shows the main
 * view with a hidden navigation bar, initialises shared singletons, asks for push registration and
 * starts the intro screen. When the intro returns, onActivityResult either pushes the nickname
 * screen or starts the main music and may offer push sign-up. pushView, popView and their inner
 * variants keep the fragment back stack and both local stacks moving together, and onBackPressed
 * chooses among them.
 */
package com.lordevik.shake.sjshake;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.sjshake.account.AccountCNickname;
import com.lordevik.shake.sjshake.main.MainView;
import com.lordevik.shake.sjshake.mainback.MainBack;
import com.lordevik.shake.sjshake.playlist.PlayList;
import com.lordevik.shake.sjshake.rank.Ranklist;
import com.lordevik.shake.sjshake.utils.AccountUtils;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.BaseInnerFragment;
import com.lordevik.shake.sjshake.utils.CustomDialog;
import com.lordevik.shake.sjshake.utils.DeviceUtils;
import com.lordevik.shake.sjshake.utils.MultipartPostHelper;
import com.lordevik.shake.sjshake.utils.PLog;
import com.lordevik.shake.sjshake.utils.PreferenceManager;
import com.lordevik.shake.sjshake.value.DataBaseHelper;
import com.lordevik.shake.sjshake.value.StaticInfo;
import com.lordevik.shake.sjshake.value.StaticValues;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.Stack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RootActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {

	private boolean isFirst = false;
	/**
	 * Mirrors the entries placed in R.id.content; its size decides whether the navigation bar is
	 * shown, and it should start with the root MainView.
	 */
	private Stack<BaseFragment> backStack;
	/**
	 * Mirrors the entries placed in R.id.innerView; these are popped before any content entry.
	 */
	private Stack<BaseInnerFragment> innerBackStack;
	public MainBack mainBack;
	
	public GoogleAnalyticsTracker tracker;
	private CustomDialog notConnectAlert;

	DisplayMetrics _DisplayMetrics;
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	protected boolean _GCMChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.context = RootActivity.this;
		
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		
		backStack 	  = new Stack<BaseFragment>();
		innerBackStack= new Stack<BaseInnerFragment>();

		_GCMChecked = PreferenceManager.sharedPreferenceManager().getGCMPreference();
		
		_DisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(_DisplayMetrics);
		
		// A display taller than 900 pixels clears the flag, so a height of 800 sets check_gal3 to
		// true and 1280 sets it to false.
		if( _DisplayMetrics.heightPixels > 900 ){ // Samung Galaxy 3
			StaticInfo.sharedStaticInfo().check_gal3 = false;
		}else{
			StaticInfo.sharedStaticInfo().check_gal3 = true;
		}
		
		setContentView(R.layout.root);
		
		MainView mainView = new MainView();
		mainBack = new MainBack();
		
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		
		// The main view is not added to the fragment back stack, so backStack holds one more entry
		// than the manager's stack.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content,  mainView);
		ft.replace(R.id.navigator, mainBack);
		ft.hide(mainBack);
		ft.commit();
		backStack.push(mainView);

		StaticValues.sharedStaticValues().init();
		PreferenceManager.sharedPreferenceManager().init();
		DeviceUtils.sharedDeviceUtils().init();
		StaticInfo.sharedStaticInfo().init();
		AccountUtils.sharedAccountUtils().init();
		DataBaseHelper.sharedDataBaseHelper().init();

		// Asks the push service to register this app, sending a broadcast PendingIntent to
		// identify it and the sender id.
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", SENDER_ID);
		registrationIntent.setPackage("com.google.android.gsf");
		startService(registrationIntent);

		// Request code 1 is the one onActivityResult checks to continue start-up after the intro.
		Intent intent = new Intent(this, IntroActivity.class);
		startActivityForResult(intent, 1);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getBaseContext(), "YOUR_FLURRY_API_KEY");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		tracker.stopSession();
		
		backStack 		= null;
		innerBackStack 	= null;
		PLog.d(getClass().getSimpleName(), "onDestroy");

		StaticValues.dealloc();
		PreferenceManager.dealloc();
		DeviceUtils.dealloc();
		StaticInfo.dealloc();
		AccountUtils.dealloc();
	}



	@Override
	protected void onResume() {
		super.onResume();
		
		// With neither Wi-Fi nor mobile data, the account comes from the saved file; otherwise it
		// is refreshed from the server, pending purchases are uploaded and queued analytics are
		// sent.
		if(!DeviceUtils.sharedDeviceUtils().isWifiConnection() && !DeviceUtils.sharedDeviceUtils().is3GConnection()){
			AccountUtils.sharedAccountUtils().loadAccountFile();
		} else {
			// load server data refresh..
			AccountUtils.sharedAccountUtils().refreshAccount();
			AccountUtils.sharedAccountUtils().uploadRemainPurchases();
			
			tracker.dispatch();			// update - analytics DataDispatch..
		}
		
		// A game left in Destroy status pops the current view when this activity comes back to the
		// front.
		if( BSGameOption.bsGameOption != null ){
			if( BSGameOption.bsGameOption.status == BSGameOption.GameStatus.Destroy ){
				popView();
			}
			else if( BSGameOption.bsGameOption.status == BSGameOption.GameStatus.PlayList ){
			}	
		}
	}

	/**
	 * Adds a fragment entry and a local entry together, so the two stacks stay the same depth for
	 * later pops. After the first push from the root, backStack has size 2 and the navigation bar
	 * is shown with its back button enabled.
	 */
	public void pushView(BaseFragment view){
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
		ft.replace(R.id.content, view);
		ft.addToBackStack(null);
		ft.commit();
		backStack.push(view);
		if(backStack.size() > 1){
			ft.show(mainBack);
			mainBack.btnBack.setEnabled(true);
		} else {
			ft.hide(mainBack);
		}
		
		onLayoutChanged();
	}

	/**
	 * The inner fragment shares the manager's back stack with the outer views, so each inner push
	 * also adds one manager entry.
	 */
	public void pushInnerView(BaseInnerFragment view){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.inner_enter, R.anim.inner_exit, R.anim.inner_pop_enter, R.anim.inner_pop_exit);
		ft.replace(R.id.innerView, view);
		ft.addToBackStack(null);
		ft.commit();
		innerBackStack.push(view);
	}

	/**
	 * Pops every inner entry first, then one outer entry, and then shows or hides the navigation
	 * bar based on the new depth. Going from size 2 to size 1 hides the bar. An empty stack ends
	 * in EmptyStackException, which is only logged.
	 */
	public void popView(){
		try{
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			// the iterator is never advanced; popping shrinks the stack until it is empty
			Iterator<BaseInnerFragment> iterator = innerBackStack.iterator();
			while (iterator.hasNext()) {
				popInnerView();
			}
			// This pop runs after all inner entries are gone, so it removes the outer fragment
			// entry.
			manager.popBackStack();
			backStack.pop();
			onLayoutChanged();
			if(backStack.size() > 1){
				ft.show(mainBack);
				mainBack.btnBack.setEnabled(true);
			} else {
				ft.hide(mainBack);
			}
			// Puts the navigation bar's top image back to index 0 after every pop.
			mainBack.setChangeTopImage(0);
			ft.commit();
			
		}catch(EmptyStackException exception){
			PLog.d(getClass().getSimpleName(), "EmptyStackException : popView");
		}
	}

	/**
	 * Pops the manager's back stack once and the local inner stack once, keeping them the same
	 * depth.
	 */
	public void popInnerView(){
		try{
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			manager.popBackStack();
			ft.commit();
			// Popping the local stack last means an empty inner stack still pops one manager entry
			// before the exception is logged.
			innerBackStack.pop();
		}catch(EmptyStackException exception){
			PLog.e(getClass().getSimpleName(), "EmptyStackException : popInnerView");
		}
	}

	/**
	 * Tells the navigation bar which layout to use for the top outer view. Only exact PlayList or
	 * Ranklist classes give false, so their subclasses get true.
	 */
	private void onLayoutChanged(){
		try{
			BaseFragment fragment= backStack.peek();
			if(fragment != null){
				if(fragment.getClass().equals(PlayList.class) || fragment.getClass().equals(Ranklist.class)){
					mainBack.onLayoutChanged(false);
				} else {
					mainBack.onLayoutChanged(true);
				}
			}
		} catch(EmptyStackException exception){
			PLog.d(getClass().getSimpleName(), "EmptyStackException : onLayoutChanged");
		}
	}
	
	/**
	 * Returns the top of backStack; when it is empty, a new MainView is pushed onto the local
	 * stack only, not into the fragment manager, and returned.
	 */
	public BaseFragment visibleFragment(){
		BaseFragment frag = null;
		try{
			frag = backStack.peek();
		} catch(EmptyStackException exception) {
			exception.printStackTrace();
			PLog.d("visibleFragment", "ERROR");
			frag = new MainView();
			backStack.push(frag);
		}
		return frag;
	}
	
	@Override
	public void onBackStackChanged() { }

	/**
	 * Back is handled in order: inner view first, then outer view if more than the root is left,
	 * and otherwise the app exits.
	 */
	@Override
	public void onBackPressed() {
		boolean isNickName = visibleFragment() instanceof AccountCNickname;
		if(isNickName && !StaticInfo.sharedStaticInfo().accountValues.has("accountuid")){
			// back is ignored until a nickname account exists
		}else {
			if(innerBackStack.size() != 0){
				popInnerView();
			} else if (backStack.size() > 1){
				popView();
			} else {
				// force the process to end
				moveTaskToBack(true);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
	
	/**
	 * Shows a no-connection dialog at most once at a time; NullPointerException and
	 * BadTokenException are caught so a call made while the window is not usable does nothing.
	 */
	public void NotConnectAlertDialog(){
		try {
			// The alert already shown stays the only one.
			if(notConnectAlert != null && notConnectAlert.isShowing()) return;
			notConnectAlert = new CustomDialog(RootActivity.this, 1, "", null);
			notConnectAlert.setTextDialogMessage(getString(R.string.NOConnection));
			notConnectAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if(!notConnectAlert.isShowing()) notConnectAlert.show();
		} catch( NullPointerException e) {
		} catch (WindowManager.BadTokenException e) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == RESULT_OK) {
			// A false result from appFirstResponder means no saved account, so the nickname screen
			// is pushed and back stays blocked until an accountuid exists.
			if (!AccountUtils.sharedAccountUtils().appFirstResponder()) {
				AccountCNickname accountCNickname = new AccountCNickname();
				pushView(accountCNickname);
				Toast.makeText(this, "Not Found Account File", Toast.LENGTH_SHORT).show();
			} else {
				BaseFragment frag = visibleFragment();
				if (frag instanceof MainView) {
					((MainView) visibleFragment()).isFirst = true;
					// main view background song play.
					new Handler() {
						public void handleMessage(Message msg) {
							StaticValues.sharedStaticValues().playEffect(
									StaticValues.GameEffectSound.MAIN_BGM);
						};
					}.sendEmptyMessageDelayed(1, 500);

					String pref = PreferenceManager.sharedPreferenceManager().getC2dmSignature();
					
					// The fallback "1.1.0" is used only if the package lookup fails.
					String ver = "1.1.0";
					try {
						ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}

					// C2DM_signature & versionName check
					String gcmpref = PreferenceManager.sharedPreferenceManager().getVersionName();
					// Because && binds tighter than ||, the dialog shows when a registration id
					// exists and differs from the saved signature, or when the saved version name
					// differs from the current one. With a saved version of "1.0" and a current
					// one of "1.1", it shows even if the registration id is unchanged.
					if (!pref.equals(GCMIntentService.registration_id) && GCMIntentService.registration_id != null || !gcmpref.equals(ver)) {
						String message = getResources().getString(R.string.push_message);
						
						new AlertDialog.Builder(RootActivity.this)
							.setMessage(message)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											// run() is called directly, so this body executes in
											// the click callback's thread before onClick returns.
											new Thread() {
												public void run() {
													// Saving the signature and version first means the
													// same id and version will not prompt again on the
													// next start.
													PreferenceManager.sharedPreferenceManager().setC2dmSignature(GCMIntentService.registration_id);
													try {
														PreferenceManager.sharedPreferenceManager().setVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
													} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
													
													PreferenceManager.sharedPreferenceManager().setGCMCheckPreference(true);

													// 서버 전달
													MultipartPostHelper post = new MultipartPostHelper();
													post.ResponseHandler(new Handler(), new Handler());

													// The server receives the account uid, the
													// registration id as auth and a fixed mscode.
													ArrayList<NameValuePair> dict = new ArrayList<NameValuePair>();
													String accountUid = StaticInfo.sharedStaticInfo().AccountUID;
													dict.add(new BasicNameValuePair("accountuid", accountUid));
													
													String auth = GCMIntentService.registration_id;
													dict.add(new BasicNameValuePair("auth", auth));
													
													dict.add(new BasicNameValuePair("mscode", "SJR"));
													post.send("ms_pushsave_and.do", dict);
												};
											}.run();
										}
									})
							
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Cancel saves the same signature and version as Ok,
											// so the prompt is not repeated, but it skips the
											// opt-in flag and the server upload.
											PreferenceManager.sharedPreferenceManager().setC2dmSignature(GCMIntentService.registration_id);
											try {
												PreferenceManager.sharedPreferenceManager().setVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
											} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
										}
									}).show();
					}

				}
			}
		}
	}
}
