/*
 * Fetches the advertising ID and the limit-ad-tracking flag from the Google Play services
 * advertising ID service, and must run on a worker thread. getAdvertisingIdInfo first checks that
 * the caller is off the main thread and that the Play Store package is installed. It then binds to
 * the service and blocks in AdvertisingConnection until onServiceConnected hands over the binder.
 * Next it makes two raw Binder transactions through AdvertisingIdService and unbinds. Failures
 * leave through sneakyThrow, so callers can receive IOException or RemoteException even though
 * none is declared.
 */
package app.ads2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdClient {
	public static final class AdvertisingIdInfo
	{
		private final String advertisingId;
		private final boolean limitAdTracking;

		AdvertisingIdInfo(String advertisingId, boolean limitAdTracking) 
		{
			this.advertisingId = advertisingId;
			this.limitAdTracking = limitAdTracking;
		}

		public String getAdvertisingId() 
		{
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() 
		{
			return limitAdTracking;
		}
	}
	
	public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) 
	{
		try
		{
			// Blocking on the binder below would stall the main thread. onServiceConnected is also
			// delivered on the main thread by default, so waiting there would never receive it.
			if (Looper.myLooper() == Looper.getMainLooper()) 
			{
				throw new IllegalStateException("Cannot be called from the main thread");
			}
			
			try 
			{
				PackageManager pm = context.getPackageManager();
				// Throws PackageManager.NameNotFoundException when the Play Store package is
				// absent, and that exception propagates out as is.
				pm.getPackageInfo("com.android.vending", 0);
			} 
			catch (Exception e) 
			{
				throw e;
			}
			
			AdvertisingConnection connection = new AdvertisingConnection();
			Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
			intent.setPackage("com.google.android.gms");
			
			// When bindService returns false nothing is connected, so the method throws before the
			// try block and no unbind is attempted.
			if(!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) 
			{
				throw new IOException("Google Play connection failed");
			}
			try 
			{
				// waitForBinder blocks with no timeout until onServiceConnected puts the binder
				// into the queue.
				AdvertisingIdService service = new AdvertisingIdService(connection.waitForBinder());
				return new AdvertisingIdInfo(service.getId(), service.queryLimitAdTracking(true));
			} 
			catch (Exception e) 
			{
				throw e;
			} 
			finally 
			{
				// Runs on success and on failure, so the binding does not outlive the call.
				context.unbindService(connection);
			}
		}
		catch (Throwable throwable)
		{
			// Nothing is wrapped here. sneakyThrow rethrows the original throwable, and its
			// RuntimeException return type only lets this throw statement compile.
			throw sneakyThrow(throwable);
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		throw (T) throwable;
	}
	
	private static final class AdvertisingConnection implements ServiceConnection 
	{
		boolean connected = false;
		/**
		 * The capacity of one means the queue holds at most a single binder between the callback
		 * thread and the waiting thread.
		 */
		private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			try 
			{
				this.binderQueue.put(service);
			} 
			catch (InterruptedException e) 
			{
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
		}

		public IBinder waitForBinder()
				throws InterruptedException 
		{
			// A second wait on the same connection is rejected, because the queue gives out its
			// one binder only once.
			if (this.connected) 
			{
				throw new IllegalStateException();
			}
			this.connected = true;
			return this.binderQueue.take();
		}
	}

	private static final class AdvertisingIdService implements IInterface 
	{
		private IBinder binder;

		public AdvertisingIdService(IBinder binder) 
		{
			this.binder = binder;
		}

		@Override
		public IBinder asBinder() 
		{
			return this.binder;
		}

		public String getId()
				throws RemoteException 
		{
			String id;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try 
			{
				// The interface token comes first so the remote side can check it before reading
				// arguments. readException rethrows any exception the service reported, before the
				// result is read.
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				this.binder.transact(1, data, reply, 0);
				reply.readException();
				id = reply.readString();
			} 
			finally 
			{
				// Parcels come from a shared pool. They are returned here even when transact or
				// readException throws.
				reply.recycle();
				data.recycle();
			}

			return id;
		}

		public boolean queryLimitAdTracking(boolean limitAdTracking)
				throws RemoteException 
		{
			boolean trackingState;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try 
			{
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				// The boolean goes out as the int 1 or 0. The reply int is read back with any
				// nonzero value meaning true.
				data.writeInt(limitAdTracking ? 1 : 0);
				this.binder.transact(2, data, reply, 0);
				reply.readException();
				trackingState = reply.readInt() != 0;
			} 
			finally 
			{
				reply.recycle();
				data.recycle();
			}

			return trackingState;
		}
	}
}
