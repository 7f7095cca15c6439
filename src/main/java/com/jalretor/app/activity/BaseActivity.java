/*
 * Base for screens that use the shared RadioService. On start it either starts and binds the
 * service, or, if it is still bound, re-registers listeners directly. On stop it unregisters
 * listeners and unbinds. When the bind completes, mConnection stores the service and registers the
 * activity for whichever listener interfaces it implements. It then calls the subclass hook
 * onBackendConnected. RadioServiceBound and registeredListeners keep registration to once per bind
 * and clear listeners before unbinding.
 */
package com.jalretor.app.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;

import com.mosteknoloji.radiostreams.core.radio.Radio;
import com.jalretor.app.callback.InitServiceRadioCallback;
import com.jalretor.app.service.RadioService;

public abstract class BaseActivity extends ActionBarActivity
{
	public RadioService mRadioService;

	/** Flag indicating whether the service is bound. */
	public boolean RadioServiceBound = false;

	/** Flag indicating whether we have registered the listeners */
	protected boolean registeredListeners = false;

	@Override
	protected void onStart()
	{
		super.onStart();

		// If still bound, onServiceConnected will not fire again, so listeners and the hook are
		// run here directly.
		if (!RadioServiceBound)
			connectToBackend();
		else
		{
			if (!registeredListeners)
			{
				registerListeners();
				registeredListeners = true;
			}
			onBackendConnected();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (RadioServiceBound)
		{
			if (registeredListeners)
			{
				unregisterListeners();
				registeredListeners = false;
			}
		}
		// Listeners are cleared before unbinding so the service keeps no callbacks into a
		// stopped activity. A bind that has not completed yet is dropped too.
		unbindService(mConnection);
		RadioServiceBound = false;
	}

	abstract void onBackendConnected();

	protected void registerListeners()
	{
		if (this instanceof Radio.RadioChangeListener)
			mRadioService.setRadioListener((Radio.RadioChangeListener) this);

		if (this instanceof InitServiceRadioCallback)
			mRadioService.setListener((InitServiceRadioCallback) this);
	}

	protected void unregisterListeners()
	{
		// Only this activity's own registrations are cleared; a screen that bound after it keeps
		// its listeners.
		if (mRadioService.getRadioListener() == this)
			mRadioService.setRadioListener(null);
		if (mRadioService.getListener() == this)
			mRadioService.setListener(null);
	}

	/** Defines callbacks for service binding, passed to bindService() */
	protected ServiceConnection mConnection = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// We've bound to RadioService, cast the IBinder and get
			// the RadioService instance
			RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
			mRadioService = binder.getService();
			RadioServiceBound = true;

			// The bind can complete after the activity has started finishing, so registration is
			// skipped then; onBackendConnected is still called.
			if (!registeredListeners && shouldRegisterListeners())
			{
				registerListeners();
				registeredListeners = true;
			}

			onBackendConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			RadioServiceBound = false;
		}
	};

	public void connectToBackend()
	{

		// Bind to RadioService
		Intent intent = new Intent(this, RadioService.class);
		intent.setAction("ui");
		// Starting the service before binding keeps it running after the last unbind; the "ui"
		// action travels in the intent.
		startService(intent);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected boolean shouldRegisterListeners()
	{
		// isDestroyed exists only from API 17, so older versions check isFinishing alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			return !isDestroyed() && !isFinishing();
		else
			return !isFinishing();
	}
}
