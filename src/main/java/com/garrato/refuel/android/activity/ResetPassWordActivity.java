/*
 * Hosts the password recovery flow in a single container: both fragments are created once, and the
 * find-password step is shown first. The public jump methods swap which fragment fills the
 * container.
 */
package com.garrato.refuel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.calnerix.android.R;
import com.garrato.refuel.android.fragment.FindPassWordFragment;
import com.garrato.refuel.android.fragment.ResetPassWordFragment;

public class ResetPassWordActivity extends BaseActivity{

	/**
	 * Created once in initFragment and reused, so the isAdded checks below refer to the same
	 * instances.
	 */
	private FindPassWordFragment mFindPassWordFragment;
	private ResetPassWordFragment mResetPassWordFragment;
	public static final String TAG = "ResetPassWordActivity";
    /**
     * Public and never set within this class.
     */
    public String username,code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.la_activity_reset_password);
		initFragment();
	}
	
	private void initFragment(){
		mFindPassWordFragment = new FindPassWordFragment();
		mResetPassWordFragment = new ResetPassWordFragment();

		jumpFindPassWordFragment();
	}
	
	public void jumpResetPassWordFragment(){
		// Does nothing if the fragment is already in the container, so repeated calls are
		// harmless.
		if (mResetPassWordFragment != null && !mResetPassWordFragment.isAdded()) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction trans = fm.beginTransaction();
			trans.replace(R.id.fragment_container, mResetPassWordFragment, TAG);
			// Committing while allowing state loss lets the swap go through even after the
			// activity's state is saved, but the swap may then be lost when the state is restored.
			trans.commitAllowingStateLoss();
		}
	}
	
	public void jumpFindPassWordFragment(){
		if (mFindPassWordFragment != null && !mFindPassWordFragment.isAdded()) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction trans = fm.beginTransaction();
			// Both fragments use the same tag, so a lookup by TAG finds whichever one currently
			// fills the container.
			trans.replace(R.id.fragment_container, mFindPassWordFragment, TAG);
			trans.commitAllowingStateLoss();
		}
	}
	
}
