/*
 * Drives the loyalty app's home screen: it fills the views from the local DBHelper tables, shows
 * the member's card codes as swipeable QR pages with one dot per page, and refreshes member
 * details from the web service. A refresh starts in callAsynctask, which shows a progress dialog,
 * runs a GenericAsyncTask and spins the action-bar refresh icon; the result returns to
 * onTaskComplete, which updates the stored "activated" flag, repaints the panels and may show the
 * voucher-expiry dialog. Screen state is shared through SharedPreferences flags such as
 * "activated", "showFeedbackDialog" and "showMarketFeedback", and through fields that initView
 * sets again whenever the layout is rebuilt. Three seconds after a successful refresh, a Timer
 * posts Timer_Tick to the UI thread to show any pending feedback prompt.
 */
package com.solsavo.gc.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.gc.R;
import com.solsavo.gc.db.DBHelper;
import com.solsavo.gc.network.AESAlgo;
import com.solsavo.gc.network.AsyncTaskCompleteListener;
import com.solsavo.gc.network.DeviceFeedbackService;
import com.solsavo.gc.network.GenericAsyncTask;
import com.solsavo.gc.network.JSONParser;
import com.solsavo.gc.network.NetworkUtil;
import com.solsavo.gc.network.TokenGeneration;
import com.solsavo.gc.ui.activities.ActivationActivity;
import com.solsavo.gc.ui.activities.QRCodeActivity;
import com.solsavo.gc.util.NBTYLog;
import com.solsavo.gc.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncTaskCompleteListener so GenericAsyncTask and TokenGeneration can return their
 * response text to onTaskComplete.
 */
public class HomeFragment extends Fragment implements AsyncTaskCompleteListener{

	/**
	 * Rebuilt on every updateValueOfTextFileds call, so it always reflects the current codeNo
	 * list.
	 */
	ImagePagerAdapter adapter;
	protected Context mContext;
	Button btn;
	/**
	 * Non-null only between scheduling in onTaskComplete and the end of Timer_Tick, which is why
	 * onDestroy checks it before cancelling.
	 */
	private Timer myTimer;
	/**
	 * Read from the "activated" preference when the views are built; onTaskComplete reads the
	 * preference directly rather than this field.
	 */
	boolean isActivated = false;
	TextView availableCouponText,availableCoupontxtdtls;
	private ScrollView scrollView;
	TextView txtCurrentPointLabel, txtCurrentPointBalNumber;
	TextView txtCustName,txtCustAddress,txtPostCode,txtEmailAddress,txtViewRecentlyUpdate,cardCount;
	TextView txtViewCouponExpiryTxt, txtViewTime;
	TextView coupon_account_txt_msg;
	SharedPreferences sh;
	SharedPreferences.Editor et;
	GenericAsyncTask genericAsyncTask;
	ProgressDialog progressBar;
	ImageView iv;
	/**
	 * Equals the adapter's page count, so mDotsText holds one dot view per card code.
	 */
	int mDotsCount;
	TextView[] mDotsText;
	LinearLayout mDotsLayout;
	WindowManager manager;
	Button couponExpireAlertOkBtn, couponExpireAlertViewBtn;
	// Drawer layout variables
	
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    //Related to ActionBar
    private ImageView menuButton;
    ImageView v;
    private RelativeLayout actionBarLayout;
    private ActionBar actionBar;
    private CouponTermCondition couponTermCondition;
	int[] testArray = {R.drawable.qr1,R.drawable.qr1,R.drawable.qr1,R.drawable.qr1,R.drawable.qr1,R.drawable.qr1};
	int[] cardArray = {532452323,36346346,645356346,769789789,945776457,123134234};
	View rootView;
	private ViewPager viewPager;
	/**
	 * Page to restore when the pager gets a new adapter; onPageSelected updates it, and
	 * onTaskComplete sets it back to 0 so a refresh returns to the first card.
	 */
	int viewPagerCurrentItem = 0;
	/**
	 * True once a drag in the current touch sequence has been judged horizontal; it stays true
	 * until ACTION_UP so the ScrollView cannot take the gesture back partway through.
	 */
	boolean mIsLockOnHorizontalAxis = false;
	/**
	 * Card numbers read from column 0 of DBHelper.getCardDetails; each entry becomes one pager
	 * page and one dot.
	 */
	public List<String> codeNo=new ArrayList<String>();
	/**
	 * Non-null while the help dialog is open; initView uses it to tell whether the help screen
	 * must be shown again after a rebuild.
	 */
	Dialog help=null;
	/**
	 * Only one expiry dialog exists at a time, because showCouponExpiryDialog dismisses any
	 * earlier one first.
	 */
	Dialog dialog=null;
	 /**
	  * Reused by showProgressDialog while one exists and set to null by dismissProgressBar, so the
	  * next refresh builds a fresh one.
	  */
	 private ProgressDialog progressDialog = null;
	 
	 // Shows any pending feedback dialogs on the UI thread
	 private Runnable Timer_Tick = new Runnable() {
			// Runs on the UI thread through TimerMethod. Each preference flag is cleared and
			// committed before its dialog is shown, so a flag set once yields a single prompt. If
			// onTaskComplete cleared both flags when it showed the expiry dialog, this finds
			// nothing to show.
			public void run() {

				// Type 3 is the app-feedback prompt; the market prompt below is type 4 and also
				// records when it was shown.
				if (Util.getSharedPreferences(getActivity()).getBoolean(
						"showFeedbackDialog", false)) {
					SharedPreferences.Editor edit = Util
							.getSharedPreferences(getActivity()).edit();
					edit.putBoolean("showFeedbackDialog", false);
					edit.commit();
					((QRCodeActivity) getActivity()).showDialogs(
							getResources().getString(R.string.app_feedback_msg),
							3);
				}
				if (Util.getSharedPreferences(getActivity()).getBoolean(
						"showMarketFeedback", false)) {
					SharedPreferences.Editor edit = Util
							.getSharedPreferences(getActivity()).edit();
					edit.putBoolean("showMarketFeedback", false);
					edit.putLong("last_dialog_shown",
							System.currentTimeMillis());
					edit.commit();
					((QRCodeActivity) getActivity())
							.showDialogs(
									getResources().getString(
											R.string.market_feedback_msg), 4);
				}
				// The timer is single-shot (scheduled once in onTaskComplete), so it is cancelled,
				// which ends its thread, and the reference is dropped after it fires.
				myTimer.cancel();
				myTimer = null;
			}
		};
	 
	    /**
	     * Keeps the given context only until onCreateView, which replaces mContext with the
	     * application context.
	     */
	    public HomeFragment(Context mContext){
	    	this.mContext = mContext;
	    }
	     
	     // Gesture detection
	     GestureDetector gestureDetector = new GestureDetector(new XScrollDetector());
	    
	    /**
	     * Android needs a no-argument constructor to rebuild a fragment after process death; such
	     * a fragment gets its drawer from the activity in onCreateView.
	     */
	    public HomeFragment(){};
	    
	    /**
	     * The drawer and its list are needed by the action-bar menu button and when opening the
	     * coupon screen; onCreateView takes both from the activity again.
	     */
	    public HomeFragment(DrawerLayout drawerLayout,ListView mDrawerList){
	    	this.mDrawerLayout = drawerLayout;
	    	this.mDrawerList = mDrawerList;
	    }
	    
	    /**
	     * Swaps the content for a freshly inflated layout without re-creating the fragment.
	     * getView() is the root built by onCreateView; its children are removed and the new layout
	     * is added inside it.
	     */
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View newView = inflater.inflate(R.layout.fragment_home, null);
	        // rootView must point at the live root before initView, because
	        // checkifAccountActivated looks up views through this field rather than through
	        // initView's parameter.
	        rootView = (ViewGroup) getView();
	        ((ViewGroup) rootView).removeAllViews();
	        // Replace the old content with the newly inflated layout
	        ((ViewGroup) rootView).addView(newView);
	        // Every view field is looked up again from the new layout, so listeners and text
	        // updates reach the views that are on screen.
	        initView(newView);
	    }
	    
	    public void onCreate(Bundle savedInstanceState){
			 super.onCreate(savedInstanceState);
		 }
		 
		 public void onStart(){
			 super.onStart();
			 
		 }
		 
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			    // Layout inflation, preferences and the adapter all use this application context.
			    mContext= getActivity().getApplicationContext();
				// The drawer is the activity's; a fragment that the system builds again gets none from a constructor.
				mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
				// Both views must exist in the hosting activity's layout; the menu button and the
				// coupon screen use them.
				mDrawerList = (ListView) getActivity().findViewById(R.id.list_slidermenu);
				// Assigned before initView for the same reason as in onConfigurationChanged:
				// checkifAccountActivated searches rootView.
				rootView = inflater.inflate(R.layout.fragment_home, container, false);
				initView(rootView);
				// Focus is requested on the root, so key events go to this fragment's view first.
				rootView.setFocusableInTouchMode(true);
				rootView.requestFocus();
			return rootView;
		}
		
		/**
		 * Shared by onCreateView and onConfigurationChanged. It binds every view field, installs
		 * the custom action bar and all listeners, paints the panels according to the "activated"
		 * preference, and consumes one-shot preference flags. The steps depend on order: the pager
		 * and dots container must be found before updateValueOfTextFileds, which attaches the
		 * adapter and builds the dots.
		 */
		private void initView(View rootView){
			btn = (Button) rootView.findViewById(R.id.btn_coupon);
			scrollView = (ScrollView) rootView.findViewById(R.id.sv);
			availableCouponText = (TextView) rootView.findViewById(R.id.TextView01);
			availableCoupontxtdtls = (TextView) rootView.findViewById(R.id.TextView02);
			txtCurrentPointBalNumber =(TextView) rootView.findViewById(R.id.reward_points);
			txtCurrentPointLabel =(TextView) rootView.findViewById(R.id.Text_reward);
			txtCustName = (TextView)rootView.findViewById(R.id.chris);
			txtCustAddress = (TextView)rootView.findViewById(R.id.cust_addr);
			txtPostCode = (TextView)rootView.findViewById(R.id.post_code);
			txtEmailAddress = (TextView)rootView.findViewById(R.id.email_id);
			txtViewRecentlyUpdate = (TextView)rootView.findViewById(R.id.chris1);
			cardCount = (TextView)rootView.findViewById(R.id.textCount);
			coupon_account_txt_msg = (TextView)rootView.findViewById(R.id.textmsg);

			// Shows the last stored sync time; onTaskComplete sets it again from
			// Util.getRecentlyUopdatedTime after a refresh.
			String currentDateandTime = Util.getRecentUpdatedTimePref(mContext);
			txtViewRecentlyUpdate.setText(getResources().getString(R.string.last_sync_date_new)+currentDateandTime);
			
			// A new custom action-bar view is inflated on every rebuild, so the menu and refresh
			// buttons below always belong to the view that is showing.
			actionBarLayout = (RelativeLayout)((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_actionbar_layout, null);
				actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
	        		actionBar.setCustomView(actionBarLayout);
	        	 
	        	menuButton = (ImageView)actionBarLayout.findViewById(R.id.menu);
	        	menuButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						 // Acts as a toggle: it closes all drawers when the slider list is open,
						 // and otherwise opens the left drawer.
						 boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

				        if (drawerOpen) {
				            mDrawerLayout.closeDrawers();
				        } else {
				            mDrawerLayout.openDrawer(Gravity.LEFT);
				        }
					}
				});
	    
			
			isActivated = Util.getSharedPreferences(mContext).getBoolean("activated", false);
			checkifAccountActivated(isActivated);
			// Must be found before updateValueOfTextFileds below, which calls setAdapter on it.
			viewPager = (ViewPager) rootView.findViewById(R.id.pager);
			mDotsLayout = (LinearLayout)rootView.findViewById(R.id.image_count);
			updateValueOfTextFileds(isActivated);
			
			// Settles the conflict between the horizontal pager and the vertical ScrollView around
			// it.
			viewPager.setOnTouchListener(new View.OnTouchListener(){

			     /*Determine if the all touch events should be intercepted by scrollview.
			      * Otherwise -> they'd be likely interpreted as vertical scroll gesture.*/
			     @Override
			     public boolean onTouch(View v, MotionEvent ev) {
			          if(!mIsLockOnHorizontalAxis) {
			              // Once the detector reports a horizontal scroll, the lock is not
			              // re-evaluated for the rest of that gesture.
			              mIsLockOnHorizontalAxis = gestureDetector.onTouchEvent(ev);
			          }

			          if(ev.getAction() == MotionEvent.ACTION_UP) //Rest the lock on touch up.
			              mIsLockOnHorizontalAxis = false;

			          //Tell parent ctrl to stop/allow intercepting all touch.
			          scrollView.requestDisallowInterceptTouchEvent(mIsLockOnHorizontalAxis);

			          // The detector gets the event a second time here; its return value tells the
			          // framework whether the pager listener consumed it.
			          return gestureDetector.onTouchEvent(ev);
			     }

			});
			// Keeps the dot indicators in step with the visible card.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){


			     @Override
			     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			         
			     }


			     @Override
			     public void onPageSelected(int pos) {
			        // Every dot is reset first, so at most one dot is active after a swipe;
			        // mDotsText must have been built for the current adapter before a page can be
			        // selected.
			        for (int i = 0; i < mDotsCount; i++) {
			        	mDotsText[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_silder_inactive));		        }
			        viewPagerCurrentItem = pos;
			        mDotsText[viewPagerCurrentItem].setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_silder_active));
			     }



			     @Override
			     public void onPageScrollStateChanged(int state) {

			     }});
			// The action-bar refresh icon; callAsynctask spins this view while the request runs.
			v = (ImageView) actionBarLayout.findViewById(R.id.wish_list);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Whatever id is passed, callAsynctask builds the member-details request.
					callAsynctask(NetworkUtil.MEMBER_DETAILS_WEBSERVICE);
				}
			});
			
			// The coupon button stays enabled in both states; this handler reads the "activated"
			// preference at tap time and decides there.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isCardActive = Util.getSharedPreferences(mContext).getBoolean("activated", false);
					
					
					NBTYLog.i("Card not active#######################################"+isCardActive);
					// Active card: local data goes through Util.SegregateDataBase before the
					// coupon fragment opens. Inactive card: a type-4 dialog offers activation.
					if(isCardActive){
						Util.SegregateDataBase(getActivity());
	
						((QRCodeActivity) getActivity()).displayCouponFragment(mDrawerLayout,mDrawerList);
					}
					else{
						NBTYLog.i("Card not active#######################################");
						showDialog(getResources().getString(R.string.card_activation_msg),4);
					}
				}
			});
			
			// Any toggle, on or off, leaves this screen for ActivationActivity and finishes the
			// hosting activity.
			Switch chkbox = (Switch) rootView.findViewById(R.id.checkbox);
			chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					Intent i = new Intent(getActivity().getApplicationContext(),
							ActivationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					getActivity().finish();
				}
			});
			
			// Re-show the help dialog if it was open
			if(help !=null){
				// A rebuild replaces the layout, so the old help and terms dialogs are closed and
				// opened again against the new activity state.
				help.dismiss();
				couponTermCondition.dismiss();
				showHelpDialog();
			}
			// The flag is only cleared here on first display; nothing else in this file reads it.
			if(Util.getSharedPreferences(getActivity()).getBoolean("isFirstTime_home", true)){
				SharedPreferences.Editor edit = Util.getSharedPreferences(getActivity()).edit();
				edit.putBoolean("isFirstTime_home",false);
				edit.commit();
			}
			
			// Consumed once: the first build after login clears the flag and shows the expiry
			// dialog if vouchers expired yesterday or expire tomorrow.
			if(Util.getSharedPreferences(getActivity()).getBoolean("isFromLoginScreen", false)){
				SharedPreferences.Editor edit = Util.getSharedPreferences(getActivity()).edit();
				edit.putBoolean("isFromLoginScreen",false);
				edit.commit();
				checkExpiredCouponStatus();
			}
				

		}
		/**
		 * Builds the voucher-expiry popup and publishes its text view in txtViewCouponExpiryTxt;
		 * callers must call this before setting the message text.
		 */
		private void showCouponExpiryDialog(){
			// Dismissing an earlier instance keeps repeated checks from stacking popups.
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			     dialog = new Dialog(getActivity());
			     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			     // Touching outside does not close it; the user must press OK or View.
			     dialog.setCanceledOnTouchOutside(false);
			     
			     RelativeLayout rl=(RelativeLayout)((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.coupon_expiry_alert, null);
			     dialog.setContentView(rl);
			     couponExpireAlertOkBtn = (Button) rl.findViewById(R.id.okbtn);
			     couponExpireAlertViewBtn = (Button) rl.findViewById(R.id.viewbtn);
			     txtViewCouponExpiryTxt = (TextView) rl.findViewById(R.id.coupon_details);
			     txtViewTime = (TextView) rl.findViewById(R.id.last_updated_time);
			     
			     txtViewTime.setText(getString(R.string.last_sync_date_new)+ Util.getRecentlyUopdatedTime(mContext));
			     couponExpireAlertOkBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(dialog != null){
							dialog.dismiss();
						}
					}
				});
			     // View closes the popup and opens the coupon fragment with this fragment's drawer
			     // and list.
			     couponExpireAlertViewBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(dialog != null){
								dialog.dismiss();
								((QRCodeActivity) getActivity()).displayCouponFragment(mDrawerLayout,mDrawerList);
							}
								
						}
					});
			     
			     dialog.show();
		}
		/**
		 * Opens two layers together: the CouponTermCondition dialog fragment and a full-screen
		 * help image dialog above it. A swipe in either direction closes both, clears help and
		 * then runs the expiry check.
		 */
		private void showHelpDialog(){
				 help = new Dialog(getActivity(),android.R.style.Theme_Light_WallpaperSettings);
				 help.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
				 // Writes "firstTimeNotification" to the "pref" file, which is separate from the
				 // file returned by Util.getSharedPreferences.
				 sh = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
				 et = sh.edit();
				 et.putBoolean("firstTimeNotification", true);
				 et.commit();
			
				 couponTermCondition = new CouponTermCondition();
				 couponTermCondition.show(getFragmentManager(), "dialog");
				    help.setContentView(R.layout.help_dialog);
				    Window w=help.getWindow();
				    // Uses the whole display size so the help image covers the screen, with
				    // FLAG_FULLSCREEN hiding the status bar.
				    Display display = getActivity().getWindowManager().getDefaultDisplay(); 
					int width = display.getWidth();
					int height = display.getHeight();
					w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					w.setLayout(width, height);

				    ImageView image=(ImageView)help.findViewById(R.id.image_help);
				   image.setBackgroundResource(R.drawable.help_01);
				   // Both swipe handlers do the same work, so the help screen closes whichever way
				   // the user swipes.
				   image.setOnTouchListener(new OnSwipeTouchListener(getActivity()){
						public void onSwipeLeft() {
							help.dismiss();
							couponTermCondition.dismiss();
							help = null;
							checkExpiredCouponStatus();
				}

				public void onSwipeRight() {
					help.dismiss();
					couponTermCondition.dismiss();
					help = null;
					checkExpiredCouponStatus();
				}
			});
				  // Cancelling with back clears help so a later rebuild does not show it again;
				  // the terms dialog is not closed in this path.
				  help.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						help = null;
						
					}
				});
				  help.show();
			}
		/**
		 * The static NetworkUtil.isHomeScreenlaunched flag decides between a fresh network refresh
		 * and showing pending prompts. It is cleared right away, so later resumes take the else
		 * branch until something sets it again.
		 */
		@Override
		public void onResume() {
			super.onResume();
			
			if(NetworkUtil.isHomeScreenlaunched){
				// Refresh the member details when the home screen is launched
				NetworkUtil.isHomeScreenlaunched = false;
				// Offline, the screen keeps the stored data and still runs the expiry check
				// against the local tables.
				if(Util.isConnectingToInternet(getActivity())){
					callAsynctask(NetworkUtil.MEMBER_DETAILS_WEBSERVICE);
					// Device feedback is posted only while "isDeviceFeedbackSent" is false.
					boolean isDeviceFeedbackSent = Util.getSharedPreferences(getActivity()).getBoolean("isDeviceFeedbackSent", false);
					if(!isDeviceFeedbackSent){
						new DeviceFeedbackService(getActivity()).execute();
					}
				}else{
					Util.SegregateDataBase(getActivity());
					checkExpiredCouponStatus();
				}
			}
			else{
				// Cleared on the first resume that skips the network path; nothing else in this
				// file reads it.
				if(Util.getSharedPreferences(getActivity()).getBoolean("isFirstTime_home1", true)){
					SharedPreferences.Editor edit = Util.getSharedPreferences(getActivity()).edit();
					edit.putBoolean("isFirstTime_home1",false);
					edit.commit();
				}
				
				// Same one-shot prompts as Timer_Tick, shown here directly because no refresh runs
				// on this path.
				if (Util.getSharedPreferences(getActivity()).getBoolean(
						"showFeedbackDialog", false)) {
					SharedPreferences.Editor edit = Util
							.getSharedPreferences(getActivity()).edit();
					edit.putBoolean("showFeedbackDialog", false);
					edit.commit();
					((QRCodeActivity) getActivity()).showDialogs(
							getResources().getString(R.string.app_feedback_msg),
							3);
				}
				
				if (Util.getSharedPreferences(getActivity()).getBoolean(
						"showMarketFeedback", false)) {
					SharedPreferences.Editor edit = Util
							.getSharedPreferences(getActivity()).edit();
					edit.putBoolean("showMarketFeedback", false);
					edit.putLong("last_dialog_shown",
							System.currentTimeMillis());
					edit.commit();
					((QRCodeActivity) getActivity())
							.showDialogs(
									getResources().getString(
											R.string.market_feedback_msg), 4);
				}
				
			}
		}
		
		/**
		 * Returns true when at least one voucher expired yesterday or expires tomorrow. The three
		 * branches mirror checkExpiredCouponStatus, and together they equal tomorrow > 0 ||
		 * yesterday > 0. For example, yesterday 0 and tomorrow 0 gives false. Both counts come
		 * from DBHelper as strings, and Integer.parseInt throws on text that is not a number.
		 */
		public boolean ifCouponViewDialogShown() {
			DBHelper dbhelper = DBHelper.getDBInstance(getActivity());
			int yestExpiredCouponCount = Integer.parseInt(dbhelper
					.getYestExpiredCouponCount());
			int tomorrowExpiredCouponCount = Integer.parseInt(dbhelper
					.getTomorrowExpireCouponCount());

			boolean flag = false;
			if (tomorrowExpiredCouponCount <= 0 && yestExpiredCouponCount > 0) {

				flag = true;
			} else if (tomorrowExpiredCouponCount > 0
					&& yestExpiredCouponCount <= 0) {

				flag = true;
			} else if (tomorrowExpiredCouponCount > 0
					&& yestExpiredCouponCount > 0) {

				flag = true;
			}
			return flag;
		}
		
		/**
		 * Chooses the popup message from two counts read from DBHelper. For example, yesterday 2
		 * and tomorrow 0 gives "2 cash vouchers got expired yesterday.", and 1 and 1 gives both
		 * singular lines. When both counts are 0 or lower, no popup is shown.
		 */
		public void checkExpiredCouponStatus(){
			DBHelper dbhelper = DBHelper.getDBInstance(getActivity());
			int yestExpiredCouponCount = Integer.parseInt(dbhelper.getYestExpiredCouponCount());
			int tomorrowExpiredCouponCount = Integer.parseInt(dbhelper.getTomorrowExpireCouponCount());
			
			if(tomorrowExpiredCouponCount <= 0 && yestExpiredCouponCount > 0){
				String txt = "";
				if(yestExpiredCouponCount == 1){
					txt = yestExpiredCouponCount+" cash voucher got expired yesterday.";
				}else{
					txt = yestExpiredCouponCount+" cash vouchers got expired yesterday.";
				}
				
				// showCouponExpiryDialog assigns txtViewCouponExpiryTxt, so it must run before the
				// text is set.
				showCouponExpiryDialog();
				txtViewCouponExpiryTxt.setText(txt);
			}
			else if(tomorrowExpiredCouponCount > 0 && yestExpiredCouponCount <= 0){
				String txt = "";
				if(tomorrowExpiredCouponCount == 1){
					txt = tomorrowExpiredCouponCount+" cash voucher is getting expired tomorrow.";
				}else{
					txt = tomorrowExpiredCouponCount+" cash vouchers are getting expired tomorrow.";
				}
				showCouponExpiryDialog();
				txtViewCouponExpiryTxt.setText(txt);
			}
			else if(tomorrowExpiredCouponCount > 0 && yestExpiredCouponCount >0){
				// Four plural pairings for the two-line message, one for each combination of count
				// 1 and count above 1; the tomorrow line comes first.
				String txt = "";
				if(tomorrowExpiredCouponCount == 1 && yestExpiredCouponCount == 1){
					txt = tomorrowExpiredCouponCount+" cash voucher is getting expired tomorrow.\n "+yestExpiredCouponCount+" cash voucher got expired yesterday.";
				}else if(tomorrowExpiredCouponCount > 1 && yestExpiredCouponCount ==1){
					txt = tomorrowExpiredCouponCount+" cash vouchers are getting expired tomorrow.\n "+yestExpiredCouponCount+" cash voucher got expired yesterday.";
				}else if(tomorrowExpiredCouponCount ==1 && yestExpiredCouponCount >1){
					txt = tomorrowExpiredCouponCount+" cash voucher is getting expired tomorrow.\n "+yestExpiredCouponCount+" cash vouchers got expired yesterday.";
				}else if(tomorrowExpiredCouponCount > 1 && yestExpiredCouponCount >1){
					txt = tomorrowExpiredCouponCount+" cash vouchers are getting expired tomorrow.\n "+yestExpiredCouponCount+" cash vouchers got expired yesterday.";
				}
				showCouponExpiryDialog();
				txtViewCouponExpiryTxt.setText(txt);
			}
		}
		
		/**
		 * Paints the coupon panel for the given state: active shows the orange bar, the active
		 * coupon button and the activated label; inactive shows the inactive bar, the grey button
		 * and the activation panel. It reads views through the rootView field, which must already
		 * be set.
		 */
		void checkifAccountActivated(boolean isActivated){
			RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.second_top);
			RelativeLayout relativeLayoutInner = (RelativeLayout) rootView.findViewById(R.id.activation_panel);
			TextView hiddenPnl = (TextView) rootView.findViewById(R.id.activatedText);
			// The button is enabled in both states; the coupon click handler checks activation at
			// tap time.
			if(isActivated){
				// Set background of Coupon Panel to Orange
				rl.setBackgroundColor(getResources().getColor(R.color.clr_orange));
		    	btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_active_coupon));
		    	btn.setEnabled(true);
		    	btn.setTextColor(getResources().getColor(R.color.white));
		    	
		    	// Hide the Activate panel
		    	relativeLayoutInner.setVisibility(View.GONE);
		    	
		    	// Show the activated account panel
		    	hiddenPnl.setVisibility(View.VISIBLE);
		    	hiddenPnl.setTextColor(getResources().getColor(R.color.white));
				
			}
			else{
				// Set background of Coupon Panel to the inactive style
				rl.setBackgroundColor(Color.parseColor("#fd494a"));
				rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.inactive_bar_bg));
		    	btn.setBackgroundResource(R.drawable.landing_gray_coupons);
		    	btn.setEnabled(true);
		    	btn.setTextColor(getResources().getColor(R.color.white));
		    	
		    	// show the Activate panel
		    	  relativeLayoutInner.setVisibility(View.VISIBLE);
				    
				    // Hide the activated account panel
				    hiddenPnl.setVisibility(View.GONE);
			}
			
		}
		/**
		 * Copies member details, the coupon count and the card list from DBHelper into the views,
		 * then rebuilds the pager adapter and dots. Every row of the membership cursor is written
		 * to the same views, so the last row is the one that stays visible.
		 */
		public void updateValueOfTextFileds ( boolean isActivated){
			DBHelper dbHelper = DBHelper.getDBInstance(getActivity());
			// Each cursor opened here is closed before the method returns, unless a row read
			// throws first.
			Cursor cursor = dbHelper.getMemberShipDetails();
			// A null or empty count is shown as "0".
			String availCouiponCount =  dbHelper.getAvailCouponCounts();
			String strAvailCoupons = "0";
			if(availCouiponCount != null && !availCouiponCount.equals("")){
				strAvailCoupons = availCouiponCount;
			}
			if(cursor.moveToFirst()){
				do{
					//Display the Member details in the View
					String custName = NetworkUtil.checkNullString(cursor.getString(cursor.getColumnIndex("FName")))+" "+NetworkUtil.checkNullString(cursor.getString(cursor.getColumnIndex("MName")))+" "+NetworkUtil.checkNullString(cursor.getString(cursor.getColumnIndex("LName")));
					// Joins first, middle and last names and collapses double spaces, so "Ann", ""
					// and "Lee" becomes "Ann  Lee" and then "Ann Lee".
					custName = custName.replaceAll("  ", " ");
					String textAddressLine1 = NetworkUtil.checkNullString(cursor.getString(cursor.getColumnIndex("AddressLine1")));
					String textAddressLine2 = NetworkUtil.checkNullString(cursor.getString(cursor.getColumnIndex("AddressLine2")));
					// Both lines empty hides the address; one empty line is joined with a space,
					// giving a leading or trailing space; two lines are joined with a comma, so "1
					// High St" and "Flat 2" becomes "1 High St,Flat 2".
					if(textAddressLine1.equals("") && textAddressLine2.equals("")){
						String custAddress = textAddressLine1 + " " +textAddressLine2;
						txtCustAddress.setText(custAddress);
						txtCustAddress.setVisibility(View.GONE);
					}
					else if(textAddressLine1.equals("") && !textAddressLine2.equals("")){
						String custAddress = textAddressLine1 + " " +textAddressLine2;
						txtCustAddress.setText(custAddress);
						txtCustAddress.setVisibility(View.VISIBLE);
					}
					else if(!textAddressLine1.equals("") && textAddressLine2.equals("")){
						String custAddress = textAddressLine1 + " " +textAddressLine2;
						txtCustAddress.setText(custAddress);
						txtCustAddress.setVisibility(View.VISIBLE);
					}
					else if(!textAddressLine1.equals("") && !textAddressLine2.equals("")){
						String custAddress = textAddressLine1+","+textAddressLine2;
						txtCustAddress.setText(custAddress);
						txtCustAddress.setVisibility(View.VISIBLE);
					}
					String availPointsBal = NetworkUtil.checkNullString(cursor.getString(cursor.getColumnIndex("CurrentPointBalance")));
					
					txtCustName.setText(custName);
					String txtPostCode_val = "";
					String txtEmail_val  = "";
					// Post code and email are stored encrypted and decrypted with AESAlgo using
					// NetworkUtil.seed. If the first decrypt throws, both values stay empty; if
					// only the second throws, the post code is kept. An empty value hides its
					// view.
					try {
						txtPostCode_val = AESAlgo.decrypt(NetworkUtil.seed,NetworkUtil.checkNullString(cursor.getString(cursor.getColumnIndex("PostalCode"))));
						txtEmail_val = AESAlgo.decrypt(NetworkUtil.seed,NetworkUtil.checkNullString(cursor.getString(cursor.getColumnIndex("Email"))));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(txtPostCode_val.equals("")){
						txtPostCode.setText("");
						txtPostCode.setVisibility(View.GONE);
					}
					else{
						txtPostCode.setText(txtPostCode_val);
						txtPostCode.setVisibility(View.VISIBLE);
					}
					if(txtEmail_val.equals("")){
						txtEmailAddress.setText("");
						txtEmailAddress.setVisibility(View.GONE);
					}
					else{
						txtEmailAddress.setText(txtEmail_val);
						txtEmailAddress.setVisibility(View.VISIBLE);
					}
					
					txtCurrentPointBalNumber.setText(availPointsBal);
				}while(cursor.moveToNext());
			}
			else{
				// An empty membership table blanks the texts and shows 0 points and 0 coupons.
				txtCustName.setText("");
				txtCustAddress.setText("");
				txtEmailAddress.setText("");
				txtCurrentPointBalNumber.setText("0");
				availableCouponText.setText("0");
				txtPostCode.setText("");
			}
			cursor.close();
			
			
			// An inactive card always shows 0 coupons, whatever the table holds.
			if(isActivated){
				availableCouponText.setText(strAvailCoupons);
				
			}
			else{
				availableCouponText.setText("0");
			}
			// The displayed count must parse as an integer; the label takes a plural "s" only
			// above 1, so 2 gives plural and 0 or 1 gives singular.
			if (Integer.parseInt(availableCouponText.getText().toString()) > 1) {
	            availableCoupontxtdtls.setText(getResources().getString(R.string.avail_coupons)+"s");
	        } else {
	            availableCoupontxtdtls.setText(getResources().getString(R.string.avail_coupons));
	        }
			Cursor cursor1 = dbHelper.getCardDetails();
			// Cleared first so a repeated call does not append the same codes twice.
			codeNo.clear();
			if(cursor1.moveToFirst()){
			    do{
			    	codeNo.add(cursor1.getString(0));
			    }while(cursor1.moveToNext());
			 }
			cursor1.close();
			// A new adapter is attached on every call, and the pager is returned to
			// viewPagerCurrentItem.
			adapter = new ImagePagerAdapter();
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(viewPagerCurrentItem);
			// Pads counts below 10 with a leading zero: 3 gives "03" and 12 gives "12".
			if(codeNo.size() >9){
			cardCount.setText(""+codeNo.size());
		}
			else{
				cardCount.setText("0"+codeNo.size());
			}
			
			// The dots are rebuilt from scratch to match the new page count; with zero cards the
			// array is empty and no dots are added.
			mDotsCount = adapter.getCount();
			mDotsText = null;
			mDotsLayout.removeAllViews();
			mDotsText = new TextView[mDotsCount];
			// A single card gets an invisible placeholder dot so onPageSelected can still index
			// mDotsText[0], and the message below the cards is hidden.
			if(mDotsCount == 1){
				mDotsText[0] = new TextView(getActivity().getApplicationContext());
				mDotsText[0].setVisibility(View.INVISIBLE);
				coupon_account_txt_msg.setVisibility(View.GONE);
			}
			else{
				coupon_account_txt_msg.setVisibility(View.VISIBLE);
			for(int i=0; i<mDotsCount; i++){
				
				
				mDotsText[i] = new TextView(getActivity().getApplicationContext());
				mDotsText[0].setVisibility(View.VISIBLE);
				// Dots are 15 by 15 pixels with 20 above and 15 below; the dot for
				// viewPagerCurrentItem starts active.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				        15, 15);
				layoutParams.setMargins(0, 20, 0, 15);
				mDotsText[i].setLayoutParams(layoutParams);
				mDotsText[i].setPadding(20, 20, 20, 20);
				mDotsText[i].setTypeface(null, Typeface.BOLD);
				if(i==viewPagerCurrentItem)
					mDotsText[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_silder_active));
				else
					mDotsText[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_silder_inactive));
				mDotsLayout.addView(mDotsText[i]);
				adapter.notifyDataSetChanged();
				
			}
			}
			
		}
		@Override
		public void onTaskComplete(String result, int type) {
			// Resetting the page here means the adapter rebuilt by updateValueOfTextFileds opens
			// at the first card.
			viewPagerCurrentItem = 0;
			// Stops the refresh-icon spin started in callAsynctask, whatever the outcome.
			v.setAnimation(null);
			// Control is back from Asynctask
			if(result!=null){
				// These are the marker strings the network layer returns instead of a response
				// body; each gets the generic alert and the progress dialog is dismissed.
				if(result.equals("ERROR") || result.equals("UnknownHost")||
						result.equals("ConnectionTimeOut")||result.equals("SocketTimeOut")||result.equals("Server Unreachable")){
					showDialog(getResources().getString(R.string.generic_exception_alert), 2);
					dismissProgressBar();
				}
	
				else{
					JSONObject jsonObj;
					try {
						// A body without "success" or "response" throws JSONException and ends in
						// the generic alert in the catch below.
						jsonObj = new JSONObject(result);
						String successCode = jsonObj.getString("success");
						JSONObject jsonResponseObj = jsonObj.getJSONObject("response");
						// success is compared as the string "true", not parsed as a boolean.
						if(successCode.equals("true")){
							dismissProgressBar();
							
							// A "closed" card status marks the member closed and signs out,
							// skipping every view update below.
							if(JSONParser.getCarActivationSatus(jsonObj.toString()).equalsIgnoreCase("closed")){
								SharedPreferences.Editor editor = Util.getSharedPreferences(getActivity()).edit();
								editor.putBoolean("isMemberClosed", true);
								editor.commit();
								Util.signOutWithDialog(getActivity());
							}
							else{
								// Runs before updateValueOfTextFileds, which reads from DBHelper.
								JSONParser.pasrseMemberDetailsJson(result, getActivity());
								// for Activated Account
								if(JSONParser.getCarActivationSatus(jsonObj.toString()).equalsIgnoreCase("Active")){
									
									Toast.makeText(getActivity(), "Refreshed successfully", Toast.LENGTH_SHORT).show();
									SharedPreferences.Editor editor = Util.getSharedPreferences(getActivity()).edit();
									editor.putBoolean("activated", true);
									editor.commit();
									// The "activated" preference follows the server: "Active" sets
									// it true, and any other status sets it false, then the panel
									// is repainted from the stored value.
									checkifAccountActivated(Util.getSharedPreferences(mContext).getBoolean("activated", false));
								}
								else{
									// for Non-Activated Account
									Toast.makeText(getActivity(), "Refreshed successfully", Toast.LENGTH_SHORT).show();
									SharedPreferences.Editor editor = Util.getSharedPreferences(getActivity()).edit();
									editor.putBoolean("activated", false);
									editor.commit();
									checkifAccountActivated(Util.getSharedPreferences(mContext).getBoolean("activated", false));
									
								}
									updateValueOfTextFileds(Util.getSharedPreferences(getActivity()).getBoolean("activated", false));
									String currentDateandTime = Util.getRecentlyUopdatedTime(mContext);
									txtViewRecentlyUpdate.setText(getResources().getString(R.string.last_sync_date_new)+currentDateandTime);
									// When the expiry popup will show, both feedback flags are
									// cleared and the time is stamped, so Timer_Tick finds nothing
									// and the prompts do not cover the popup.
									if(ifCouponViewDialogShown()){
										
										// The expiry dialog takes precedence over pending feedback dialogs
										if (Util.getSharedPreferences(
												getActivity()).getBoolean(
												"showFeedbackDialog", false)
												|| Util.getSharedPreferences(
														getActivity())
														.getBoolean(
																"showMarketFeedback",
																false)) {
											SharedPreferences.Editor edit = Util
													.getSharedPreferences(
															getActivity()).edit();
											edit.putBoolean("showFeedbackDialog",
													false);
											edit.putBoolean("showMarketFeedback",
													false);
											edit.putLong("last_dialog_shown",
													System.currentTimeMillis());
											edit.commit();
										}
											checkExpiredCouponStatus();
									}
									

									// Fires once after 3000 ms on the Timer's own thread;
									// TimerMethod moves the work onto the UI thread.
									myTimer = new Timer();
									myTimer.schedule(new TimerTask() {
										public void run() {									
											TimerMethod();
										}

									}, 3000L);
						}					
							}
						else{
							// Code "5" requests a new token through TokenGeneration with this
							// fragment as listener and the member-details id; the progress dialog
							// is left showing on this path.
							if(jsonResponseObj.getString("code").equals("5")){
								NBTYLog.i("Token wxpirwd###############################");
								new TokenGeneration(getActivity(),this,NetworkUtil.MEMBER_DETAILS_WEBSERVICE).execute();
							}
							else{
							// Handle all other service failures
							Util.SegregateDataBase(getActivity());
							// Other failures fall back to local data, run the expiry check and
							// show the server's message as a type-5 dialog.
							checkExpiredCouponStatus();
							String mesg = jsonResponseObj.getString("message");
							((QRCodeActivity)getActivity()).showDialogs(mesg,5);
							
							dismissProgressBar();
							}
						}
					} catch (JSONException e) {
						
						// A malformed body is treated like a network error: generic alert,
						// progress dialog dismissed.
						e.printStackTrace();
						showDialog(getResources().getString(R.string.generic_exception_alert), 2);
						dismissProgressBar();
					}

				}
			}
		}
		/**
		 * Shows an alert by id: 2 is a single OK, 3 offers View (coupon fragment) or OK, and 4
		 * offers Activate or Later. For any other id, builder1 is built but nothing is shown.
		 */
		private void showDialog(String message,int id){
			final String message_tmp = message;
			AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
			builder1.setMessage(message);
			switch (id) {
			case 2:
				
				builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder1.show();
				break;
			
			case 3:
				AlertDialog.Builder builderTmp1 = new AlertDialog.Builder(getActivity());
				builderTmp1.setMessage(message_tmp);
				builderTmp1.setPositiveButton("View", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						((QRCodeActivity) getActivity()).displayCouponFragment(mDrawerLayout,mDrawerList);
					}
				});
				builderTmp1.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
					
					}
				});
				// The message view can be found only after show() has created the dialog's layout,
				// so centring comes after showing.
				final AlertDialog dialogBoxTmp = builderTmp1.show();
				final TextView messageTexttmp = (TextView)dialogBoxTmp.findViewById(android.R.id.message);
				messageTexttmp.setGravity(Gravity.CENTER);
				break;
			
			
			
			// Activate opens ActivationActivity with isFromHomeScreen set and finishes the hosting
			// activity.
			case 4:
				
				AlertDialog.Builder builder4 = new AlertDialog.Builder(getActivity());
				builder4.setMessage(message);
				builder4.setPositiveButton("Activate", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						Intent i = new Intent(getActivity().getApplicationContext(),
								ActivationActivity.class);
						i.putExtra("isFromHomeScreen", true);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						getActivity().finish();
					}
				});
				builder4.setNegativeButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
					
					}
				});
				final AlertDialog dialogBox1 = builder4.show();
				final TextView messageText1 = (TextView)dialogBox1.findViewById(android.R.id.message);
				messageText1.setGravity(Gravity.CENTER);
				break;
			}
		}
		
		/**
		 * Safe to call repeatedly: after the first call the field is null and later calls do
		 * nothing.
		 */
		public void dismissProgressBar(){
			  if(progressDialog!=null){
				  progressDialog.dismiss();
				  progressDialog=null;
			  }
		  }
		/**
		 * Reuses an open dialog but sets its listeners again. Back and the Cancel button both
		 * cancel genericAsyncTask and stop the icon spin; callAsynctask assigns genericAsyncTask
		 * right after this returns on the same thread, before any tap can reach them.
		 */
		public void showProgressDialog(String str){
			  if(progressDialog==null) {
				  progressDialog = new ProgressDialog(getActivity());
			  }
			  progressDialog.setCancelable(true);
			  progressDialog.setCanceledOnTouchOutside(false);
			  progressDialog.setMessage(str);
		        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
		        		new DialogInterface.OnClickListener(){
							@Override
					            public void onClick(DialogInterface dialog, int which){                
					            	genericAsyncTask.cancel(true);
					            	v.setAnimation(null);
					            	
					            }
					        });
		        
		        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
						public void onCancel(DialogInterface dialog) {
							genericAsyncTask.cancel(true);
							v.setAnimation(null);
						}
					});
		        progressDialog.show();
	   	}

		/**
		 * Builds the member-details GET URL from the stored card number and program name with
		 * source "Mobile App" (space encoded as %20), starts the task and spins the refresh icon.
		 * When offline, it only shows the network alert, and onTaskComplete is not called.
		 */
		@Override
		public void callAsynctask(int WEB_SERVICENAME) {
			String RFLCardNumber = NetworkUtil.getRFLCardNumber(getActivity());
			String memberDetailsUrl = NetworkUtil.MEMBER_DETAIL_URL+"?cardnumber="+RFLCardNumber+"&programname="+NetworkUtil.programName+"&source=Mobile%20App";
			if (Util.isConnectingToInternet(getActivity())) {
			showProgressDialog(getResources().getString(R.string.progress_bar_msg));
			genericAsyncTask =  new GenericAsyncTask(memberDetailsUrl ,NetworkUtil.GET_METHOD,null,NetworkUtil.MEMBER_DETAILS_WEBSERVICE,getActivity(),this);
			genericAsyncTask.execute();
			// The icon turns 3600 degrees, ten turns, in 15000 ms and repeats 6 more times, so the
			// spin can last up to 105 seconds unless onTaskComplete or a cancel clears it first.
			RotateAnimation r = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
				r.setDuration((long) 15000);

				r.setRepeatCount(6);

				r.setInterpolator(new LinearInterpolator());

				v.startAnimation(r);
			} else {
				
				Util.showDialog(getResources().	getString(R.string.network_alert), null, null,
						null, getActivity(), 2);
				
			}
			
		}
		 @Override
		 public void onDestroy() {
			 super.onDestroy();
			 // A prompt still pending would fire after the fragment has left its activity.
			 if(myTimer != null){
				 myTimer.cancel();
			 }
		 }
		 /**
		  * getActivity() must still be attached when the timer fires, since runOnUiThread is
		  * called on it.
		  */
		 private void TimerMethod()
		 {
			 //This method is called directly by the timer
			 //and runs in the same thread as the timer.

			 //We call the method that will work with the UI
			 //through the runOnUiThread method.
			 getActivity().runOnUiThread(Timer_Tick);
		 }
		 /**
		  * Makes one page per entry in codeNo, each showing the code text and a QR image generated
		  * from it.
		  */
		 private class ImagePagerAdapter extends PagerAdapter {
			 private String[] randomColors = {"#04bb96","#96c335","#bb9f04","#f35050","#0489bb"};
			 Random rand = new Random();
		        @Override
		        public int getCount() {
		            // A null list gives zero pages; updateValueOfTextFileds reads this as the dot
		            // count.
		            return (codeNo != null ? codeNo.size() : 0);
		        }

		        @Override
		        public boolean isViewFromObject(View view, Object object) {
		            // Pages are matched on the inflated root view that instantiateItem returns.
		            return view == ((RelativeLayout) object);
		        }

		        @Override
		        public Object instantiateItem(ViewGroup container, int position) {
		            RelativeLayout rl = null;
		       
		            View view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.qr_pager_view, null);
		            if(rl==null)
		            	rl= (RelativeLayout) view.findViewById(R.id.qr_container);
		            ImageView iv =  (ImageView) view.findViewById(R.id.qr_image);
		            TextView tv = (TextView) view.findViewById(R.id.qr_code_coupon_no);
		            // position must be below codeNo.size(), which holds while the adapter matches
		            // the list it was built with.
		            tv.setText(codeNo.get(position));
		            Bitmap bitmap = Util.generateQR(codeNo.get(position));
		            iv.setImageBitmap(bitmap);
		            
		            // The colour depends only on position, so cards cycle through the five
		            // colours: page 7 uses index 2.
		            int randomColor = Color.parseColor(randomColors[position % 5]);
		            rl.setBackgroundColor(randomColor);
		            // The rounded shape carries the same colour and replaces the plain background
		            // set just before it.
		            GradientDrawable shape = new GradientDrawable();
		            shape.setCornerRadius(20);
		            shape.setColor(randomColor);
		            rl.setBackgroundDrawable(shape);
		            ((ViewPager) container).addView(view, 0);
		            // The inflated root is both added to the pager and returned as the page key,
		            // which isViewFromObject and destroyItem rely on.
		            return view ;
		        }

		        @Override
		        public void destroyItem(ViewGroup container, int position, Object object) {
		            ((ViewPager) container).removeView((RelativeLayout) object);
		        }

		   }
		 /**
		  * Reports a scroll as horizontal when the x movement is larger than the y movement:
		  * distanceX -12 and distanceY 5 gives 12 > 5, so true.
		  */
		 private class XScrollDetector extends GestureDetector.SimpleOnGestureListener{
	            @Override
	            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	            return Math.abs(distanceX) > Math.abs(distanceY);
	       }
	     }
		 /**
		  * Active card: asks for confirmation before finishing the activity. Inactive card: goes
		  * straight to ActivationActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this activity.
		  */
		 public void onBackPressed() {
			 
			 boolean flag = Util.getSharedPreferences(mContext).getBoolean("activated", false);
			if(flag){
				String msg = "Do you want to exit Application?";
				AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
				builder1.setMessage(msg);
					builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							getActivity().finish();
						}
					});
					builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							
						}
					});
					AlertDialog dialogBox1 = builder1.show();
					final TextView messageText = (TextView)dialogBox1.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER); 				
			}
			else
			{
				Intent i = new Intent(getActivity(),ActivationActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				getActivity().finish();
		}
			
			
		}
}
