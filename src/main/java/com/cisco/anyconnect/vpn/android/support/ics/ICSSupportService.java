/*
 * A VpnService whose binder exposes its VpnService.Builder and socket protection to another
 * component, each binder call forwarding to one builder or service method. Setter calls go through
 * apply, which turns a refused value into false plus a log entry instead of an exception across
 * the binder. One Builder is made per service instance and shared by all calls, so values
 * accumulate in it until establish.
 */
package com.cisco.anyconnect.vpn.android.support.ics;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.cisco.android.nchs.aidl.IICSSupportService;
import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The VpnService that VpnBuilderWrapper starts and binds: each call of IICSSupportService is
 * applied to this service's VpnService.Builder.
 */
public class ICSSupportService extends VpnService {
	private static final String ENTITY_NAME = "ICSSupportService";

	private final Builder mBuilder = new Builder();

	/**
	 * Lets the lambdas throw UnknownHostException from InetAddress.getByName, which a plain
	 * Runnable could not.
	 */
	private interface BuilderCall {
		void apply() throws UnknownHostException;
	}

	/**
	 * True when the builder takes the value; false, logged, when it refuses it.
	 */
	private boolean apply(String what, BuilderCall call) {
		try {
			call.apply();
			return true;
		} catch (IllegalArgumentException | UnknownHostException e) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, what + " refused", e);
			return false;
		}
	}

	private final IICSSupportService.Stub mBinder = new IICSSupportService.Stub() {
		@Override
		public boolean addAddress(String address, int prefixLength) {
			// A string that is not a valid address makes getByName throw UnknownHostException,
			// which apply reports as false.
			return apply("addAddress", () -> mBuilder.addAddress(InetAddress.getByName(address), prefixLength));
		}

		@Override
		public boolean addDnsServer(String address) {
			return apply("addDnsServer", () -> mBuilder.addDnsServer(InetAddress.getByName(address)));
		}

		@Override
		public boolean addRoute(String address, int prefixLength) {
			return apply("addRoute", () -> mBuilder.addRoute(InetAddress.getByName(address), prefixLength));
		}

		@Override
		public boolean addSearchDomain(String domain) {
			return apply("addSearchDomain", () -> mBuilder.addSearchDomain(domain));
		}

		@Override
		public ParcelFileDescriptor establish() {
			// Not wrapped in apply, so any exception from establish reaches the caller, and a null
			// from the builder is passed through.
			return mBuilder.establish();
		}

		@Override
		public Intent prepare() {
			// Uses this service as the context; a null result means VPN permission is already
			// granted.
			return VpnService.prepare(ICSSupportService.this);
		}

		@Override
		public boolean protect(int socket) {
			return ICSSupportService.this.protect(socket);
		}

		@Override
		public ParcelFileDescriptor createStreamSocket() {
			// The socket is protected first so that its traffic bypasses the VPN. fromSocket keeps
			// its own duplicate of the descriptor, so closing the Socket when the block ends
			// leaves the returned descriptor open. A refused protect gives null.
			try (Socket socket = new Socket()) {
				return ICSSupportService.this.protect(socket) ? ParcelFileDescriptor.fromSocket(socket) : null;
			} catch (IOException e) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "createStreamSocket failed", e);
				return null;
			}
		}

		@Override
		public ParcelFileDescriptor createDatagramSocket() {
			try (DatagramSocket socket = new DatagramSocket()) {
				// Same pattern for UDP: protect first, wrap, return null if protect refuses or
				// creating the socket fails.
				return ICSSupportService.this.protect(socket) ? ParcelFileDescriptor.fromDatagramSocket(socket) : null;
			} catch (IOException e) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "createDatagramSocket failed", e);
				return null;
			}
		}

		@Override
		public boolean setConfigureIntent(PendingIntent intent) {
			return apply("setConfigureIntent", () -> mBuilder.setConfigureIntent(intent));
		}

		@Override
		public boolean setMtu(int mtu) {
			return apply("setMtu", () -> mBuilder.setMtu(mtu));
		}

		@Override
		public boolean setSession(String session) {
			return apply("setSession", () -> mBuilder.setSession(session));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same stub, so all clients share this service's one builder.
		return mBinder;
	}
}
