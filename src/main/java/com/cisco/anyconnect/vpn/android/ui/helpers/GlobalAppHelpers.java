/*
 * Reference-counts global UI resources for the process: the first acquireResources call sets up
 * translation and the theme manager, each call records its context weakly, and the release that
 * brings the count back to zero tears them down. onCreate sets up FileVerifier data and the SNAK
 * environment, and a failure in the latter is rethrown as an Error. Terminate finishes the tracked
 * activities that are still alive and kills the process at once, or leaves the kill to the last
 * release while acquisitions remain.
 */
package com.cisco.anyconnect.vpn.android.ui.helpers;

import static com.cisco.anyconnect.vpn.android.util.AppLog.Severity.DBG_ERROR;
import static com.cisco.anyconnect.vpn.android.util.AppLog.Severity.DBG_INFO;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.cisco.anyconnect.vpn.android.crypto.FileVerifier;
import com.cisco.anyconnect.vpn.android.localization.UITranslator;
import com.cisco.anyconnect.vpn.android.process.ACAndroidEnv;
import com.cisco.anyconnect.vpn.android.process.ProcessUtils;
import com.cisco.anyconnect.vpn.android.ui.theme.ThemeManager;
import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Global helpers to initialize global resources
 */
public class GlobalAppHelpers extends Application{
	public static final String ENTITY_NAME = "GlobalAppHelpers";

	/**
	 * Weak references let tracked contexts such as activities still be collected; entries whose
	 * referent is gone are pruned during release.
	 */
	private List<WeakReference<Context>> mContextList = new ArrayList<WeakReference<Context>>();
	private int mAcquireCount;
	private ThemeManager mThemeManager;
	/**
	 * Set by Terminate while acquisitions remain, so the release that brings the count to 0 kills
	 * the process.
	 */
	private boolean mTerminating = false;

	@Override
	public void onCreate(){
		super.onCreate();

		// Initialize static data in FileVerifier
		FileVerifier.initStaticData(this);

		initEnv();
	}

	/**
	 * Initializes global resources on the first acquisition and tracks the given context.
	 */
	public void acquireResources(Context context){
		// Only the first acquisition builds resources; two activities acquiring gives a count of 2
		// but one initialization.
		if(mAcquireCount == 0){
			AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "Initializing global resources.");

			// Initialize UITranslator
			initTranslator();

			mThemeManager = ThemeManager.Init(this);

			mTerminating = false;
		}

		mContextList.add(new WeakReference<Context>(context));
		mAcquireCount++;
	}

	/**
	 * Releases the given context; destroys global resources when the last one is released.
	 */
	public void releaseResources(Context context){
		// The count drops by one per call whether or not the context is found below; a missing
		// context is only logged.
		if(mAcquireCount > 0){
			mAcquireCount--;

			boolean released = false;
			// Remove current context from list
			Iterator<WeakReference<Context>> iter = mContextList.iterator();
			while(iter.hasNext()){
				WeakReference<Context> weakContext = iter.next();
				// Cleared or null entries are removed on the way, so the list does not keep dead
				// references.
				if(weakContext == null || weakContext.get() == null){
					iter.remove();
					continue;
				}

				// Only the first matching entry is removed, so a context acquired twice must be
				// released twice.
				if(weakContext.get().equals(context)){
					iter.remove();
					released = true;
					break;
				}
			}

			if(!released){
				AppLog.logDebugMessage(DBG_ERROR, ENTITY_NAME, "Failed to release resource.");
			}

			// On the last release the theme manager and translations are discarded, and the next
			// acquire rebuilds them.
			if(mAcquireCount == 0){
				AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "Destroying global resources.");
				ThemeManager.Destroy();
				mThemeManager = null;
				UITranslator.Invalidate();

				if(mTerminating){
					mTerminating = false;
					ProcessUtils.KillPid(this, Process.myPid());
				}
			}
		}
		else{
			AppLog.logDebugMessage(DBG_ERROR, ENTITY_NAME, "Release called when count is 0.");
		}
	}

	private void initEnv(){
		// Setup SNAK env
		try {
			ACAndroidEnv.SetSNAKEnv(this);
			AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "Initialized SNAK environment variables.");
		} catch (Exception e) {
			AppLog.logDebugMessage(DBG_ERROR, ENTITY_NAME, "Failed to setup SNAK environment.");
			// Wrapping the exception in Error makes application start fail instead of running
			// without the environment.
			throw new Error(e);
		}
	}

	/**
	 * Unlike initEnv, a failure here is only logged and acquisition goes on.
	 */
	private void initTranslator(){
		try {
			UITranslator.Initialize(this);
			AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "Initialized Translation.");
		} catch (Exception e){
			AppLog.logDebugMessage(DBG_ERROR, ENTITY_NAME, "Failed to bootstrap UITranslator. Localization will be disabled.");
		}
	}


	/**
	 * Null before the first acquire and after the last release.
	 */
	public ThemeManager GetThemeManager(){ return mThemeManager; }

	/**
	 * To be called to terminate the VPN application.
	 * Finishes tracked activities and kills the process once resources are released.
	 */
	public void Terminate(){
		AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "Terminating Process.");
		// Only Activity contexts are finished; other tracked contexts are just dropped when the
		// list is cleared.
		for(WeakReference<Context> weakContext : mContextList){
			if(weakContext.get() == null){
				continue;
			}
			Context context = weakContext.get();
			if(context instanceof Activity){
				((Activity)context).finish();
			}
		}
		mContextList.clear();

		// With acquisitions outstanding, the kill is left to releaseResources; otherwise it
		// happens now.
		if(mAcquireCount > 0){
			mTerminating = true;
		}
		else{
			ProcessUtils.KillPid(this, Process.myPid());
		}
	}
}
