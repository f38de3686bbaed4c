/*
 * Stand-in for Google Play's in-app billing binder interface
 * (com.android.vending.billing.IInAppBillingService, billing API version 3): the four calls the
 * app makes, and an in-process Stub that a store implements.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	int isBillingSupported( int apiVersion, String packageName, String type ) throws RemoteException;

	Bundle getSkuDetails( int apiVersion, String packageName, String type, Bundle skusBundle ) throws RemoteException;

	Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload ) throws RemoteException;

	Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken ) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface( this, DESCRIPTOR );
		}

		/** The service behind a binder of this process; no other is reached here. */
		public static IInAppBillingService asInterface( IBinder binder )
		{
			return binder == null ? null : (IInAppBillingService)binder.queryLocalInterface( DESCRIPTOR );
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
