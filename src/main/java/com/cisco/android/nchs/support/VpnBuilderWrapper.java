package com.cisco.android.nchs.support;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.cisco.android.nchs.aidl.IICSSupportService;
import com.cisco.android.nchs.ipc.IPCServerThread;
import com.cisco.android.nchs.support.reflection.ICSApiReflection;
import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Class to wrap the Android VPNService.Builder methods using IPC, 
 * calls are made asynchronously to the builder requests in the main Android activity
 *
 */

public class VpnBuilderWrapper {
	
	//handle to Android main context
	private Context mContext;
	
	//ipc server handle
	private IPCServerThread mIPCServer;
	
	/* Used to send commands to the ICSSupportService */
	private IICSSupportService mService;

	/* Log tag */
	private static final String ENTITY_NAME = "VpnBuilderWrapper";

	
	/*----------------------------------Member Functions------------------------------------*/
	
	/**
	 * Constructor for VPN builder wrapper object 
	 * @param context_ - android app context object 
	 * @param server_ - IPC server reference 
	 */
	public VpnBuilderWrapper(Context context_, IPCServerThread server_){
		// Both references are assigned before the null check, but the constructor throws
		// IllegalArgumentException if either the context or the IPC server is null.
		mContext = context_;
		mIPCServer = server_;
		if(mContext == null || mIPCServer == null) throw new IllegalArgumentException("Invalid null args passed to vpnbuilderwrapper");	
	}
	
	/**
     * Adds an address (IP Address) into this builder's interface.
     * False will be returned in case address is not possible to add otherwise true.
     *
     * @param address_ The IP address.
     * @param prefixLength_ The length of the prefix in bits.
     */
	public boolean addAddress(String address_, int prefixLength_){ 

		// mService is set only by onServiceConnected, so startVpnService must have connected
		// first. A RemoteException is logged and reported as false.
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "addAddress: " + address_);

    	boolean result = false;		 
		try {
		     result = mService.addAddress(address_, prefixLength_);	    		  		
		} catch (RemoteException e) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException", e);
		}
		return result;		
		
	}
	
	/**
     * Adds a DNS server into this builder's interface.
     *
     * @param address_ The DNS server IP address.
     * @return False will be returned in case address is not possible to add otherwise true.
     */
	public boolean addDnsServer(String address_){
		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "addDnsServer: " + address_);
		boolean result = false;	
		try {
			result = mService.addDnsServer(address_);
		} catch (RemoteException e){
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException", e);
		}
		
		return result;  
				
	}

	/**
     * Adds a route (default route or specific route) into this builder's interface.
     *
     * @param address_ The IP address of the destination.
     * @param prefixLength_ The length of the prefix in bits.
     * @return False will be returned in case route is not possible to add otherwise true.
     */
    public boolean addRoute(String address_, int prefixLength_){
    	AppLog.logDebugBuildFunctionEntry(ENTITY_NAME,"addRoute "+ address_);    	
    	boolean result = false;				
		try {
			result = mService.addRoute(address_,prefixLength_);
		} catch (RemoteException e) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException", e);
		}
    	return result;
    }

    /**
     * Adds a search domain into this builder's interface.
     *
     * @return False will be returned in case search domain is not possible to add otherwise true.
     */    
    
    public boolean addSearchDomain(String domain_){  
    	AppLog.logDebugBuildFunctionEntry(ENTITY_NAME,"addSearchDomain "+ domain_);
    	    	    	
    	boolean result = false;				
		try {
			result = mService.addSearchDomain(domain_);
		} catch (RemoteException e){
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException", e);
		}
		return result;			
    }
    
    /**
     * Creates an interface from the VPN builder using supplied params.
     *
     * @return A {@link ParcelFileDescriptor} of the underlying TUN interface or null in case of an error.
     */
    public ParcelFileDescriptor establish() {    
    	// Returns null if the remote call fails. A null return cannot be told apart from the
    	// service itself returning null.
    	AppLog.logDebugBuildFunctionEntry(ENTITY_NAME,"establish");
    		    	    	    	  
    	ParcelFileDescriptor result = null;				
		try {
			result = mService.establish();
		} catch (RemoteException e) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException", e);
		}
		return result;		
    }
 
    /**
     * Return an intent to prompt the user for permission to create a VPN. The
     * caller can start a new activity with {@link android.app.Activity#startActivityForResult} 
     *
     * @param context_ The application's context.
     * @return Intent for requesting permission to start the VPN service.
     */    
    
    public Intent prepare(Context context_) {    
    	// The permission intent comes from the support service, and the context argument is not
    	// passed to it. On a RemoteException the result is null.
    	AppLog.logDebugBuildFunctionEntry(ENTITY_NAME,"prepare");
    	
    	Intent result = null;					  
		try {
			result = mService.prepare();
		} catch (RemoteException e) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException", e);
		}
		return result;
    }
    
    /**
     * Allow traffic transmitted on a socket descriptor to bypass the VPN.
     *
     * @param socket_ The socket to be protected.
     * @return false if the method failed
     */
    
    public boolean protect(FileDescriptor socket_){  
    	AppLog.logDebugBuildFunctionEntry(ENTITY_NAME,"protect");
    	    	    	    	
    	boolean result = false;
    	
    	// A duplicate of the socket is made through reflection, and its integer descriptor is what
    	// crosses the IPC boundary. Null means the dup failed, and no remote call is made.
    	ParcelFileDescriptor pfd = ICSApiReflection.ParcelFileDescriptorReflector.dupFD(socket_);
    	
    	if(pfd == null){
    		AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "dup failed");
    		return result;
    	}    	
    	
    	int fd = ICSApiReflection.ParcelFileDescriptorReflector.getFD(pfd);
    	
    	// getFD reports failure as -1, and in that case the socket is not protected.
    	if(-1 != fd){
    		result = protect(fd);
    	}else {
    		AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "getFD failed");
    	}

    	// The duplicate only carried the descriptor across and is closed once protect returns.
    	try {
    		pfd.close();
    	} catch (IOException e) {
    		AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "IOException", e);
    	}
    	    	   		    	
    	return result;
        
    }  
    
    /**
     * Create a tcp socket descriptor 
     *
     * @return the ParcelFileDescriptor for the created socket
     */    
    public ParcelFileDescriptor CreateStreamSocket(){
    	
    	AppLog.logDebugBuildFunctionEntry(ENTITY_NAME,"createStreamSocket ");  
    	ParcelFileDescriptor socket = null;    
    	
    	// This method, like CreateDatagramSocket, checks for a missing service and returns null
    	// instead of calling through.
    	if(mService == null) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "mService was null when trying to create a TCP socket");    		
    		return null;
    	}    
    	    	
    	try {
 			socket = mService.createStreamSocket(); 					     					    	
    	}catch(RemoteException e) {
     		AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException", e);     		
    	}
		
    	return socket; 
    	
    }
    
    /**
     * Create a udp socket descriptor 
     *
     * @return the ParcelFileDescriptor for the created socket
     */
    
    public ParcelFileDescriptor CreateDatagramSocket(){
    	
    	AppLog.logDebugBuildFunctionEntry(ENTITY_NAME,"createDatagramSocket ");
    	ParcelFileDescriptor socket = null;   
    	
    	if(mService == null) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "mService was null when trying to create a UDP socket");    		
    		return null;
    	}
    	
    	try {
    		socket = mService.createDatagramSocket();    		    		
    	}catch(RemoteException e) {
     		AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException", e);     		
    	}
    	
    	return socket; 
    	    	
    }
    
    /**
     * Allow traffic transmitted on a socket descriptor to bypass the VPN.
     *
     * @param socket_ for the tunnel socket
     * @return - returns true if success false otherwise
     */        
    private boolean protect(int socket_){	  	    	
    	AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "protect");
    	boolean result = false;
    	try{
    		result = mService.protect(socket_);
    	} catch (RemoteException e){
    		AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException", e);
    	}    	
    	return result;
    }
    
    /**
     * Provide a pendingIntent to a VPN settings activity 
     *
     * @param intent_ - pendingIntent to VPN settings activity
     */        
    public boolean setConfigureIntent(PendingIntent intent_) {   
    	
    	AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "setConfigureIntent");
    	boolean result = false;
    	try{    	
    		result = mService.setConfigureIntent(intent_);    	    	
    	} catch(RemoteException e){
    		AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException", e);
    	}
    	    	
    	return result;
    }
    
    /**
     * Set the MTU for the VPN 
     *
     * @param mtu_ - maximum tunnel unit 
     */            
    public boolean setMtu(int mtu_) {   
    	
    	AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "setMtu");
    	boolean result = false;
    	try{    	
    			result = mService.setMtu(mtu_);
    	} catch(RemoteException e){
    		AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException", e);
    	}
    	
    	return result;
    }
    
    /**
     * Set the session name of the VPN 
     *
     * @param session_ - session name of the VPN
     */            
    public boolean setSession(String session_) {    
    	
    	AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "setSession");
    	boolean result = false;
    	try{    	
    		result = mService.setSession(session_);
    	} catch(RemoteException e){
    		AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "RemoteException", e);
    	}
    	
    	return result;
    }
    
    
  /**
   * Starts the AnyConnect ICS support service and binds to it
   */    
  public boolean startVpnService() {
	  
	  boolean status = false;
	  
      AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "startVpnService");

      // When already connected, onServiceConnected will not fire again. The IPC server is
      // therefore signalled here so that the waiting operation completes.
      if (this.mService != null) {
          status = true;
          mIPCServer.signalRequestedOperationCompleted(true);
      }
      else
      {
          // Flags 0 on bindService do not create the service, so it is started explicitly first.
          // startService returns null when no matching service exists.
          final Intent    serviceIntent =
                  new Intent("com.cisco.anyconnect.vpn.android.support.ics.ICSSupportService").setPackage(mContext.getPackageName());

          // First start the service
          if(mContext.startService(serviceIntent) == null) {
              AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "could not start support service");
              status = false;
          }
          else {
    	      // True only means the bind request was accepted. mService stays null, and the IPC
    	      // server is not signalled, until onServiceConnected runs.
    	      if(mContext.bindService(serviceIntent, mServiceConnection, 0) == true) {
    	         status = true;
    	      }
    	      else {
                  AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "could not bind to support service");  	  
                  status = false;
    	      }
          }
      }
      
      return status;
  }      
  
  /**
   * False while a bind is still pending and after the service disconnects or Destroy, not only
   * before startVpnService.
   */
  public boolean isVpnServiceStarted() {
	  return (this.mService != null);
  }
  
  /**
   * Does nothing unless connected, so a bind still in progress is neither unbound nor stopped.
   * Exceptions from either call are logged and swallowed.
   */
  public void Destroy() {
      try
      {
          if (isVpnServiceStarted() == true) {
          final Intent    serviceIntent =
                  new Intent("com.cisco.anyconnect.vpn.android.support.ics.ICSSupportService").setPackage(mContext.getPackageName());
          
          // The connection is unbound before stopService, so that after this call the service is
          // neither bound by this wrapper nor started.
          mContext.unbindService(mServiceConnection);
          mService = null;
          boolean stat = mContext.stopService(serviceIntent);
          if(!stat) {
              AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "stopService failed for ICSSupportService");
          }       
          }
      }
      catch (Exception e)
      {
          AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Failed to stop ICSSupportService: " + e);
      }
  }
  
  
  /* Handle that communicates ICSSupportService */
  private ServiceConnection mServiceConnection = new ServiceConnection() {
      
	  @Override
	  public void onServiceConnected(ComponentName className, IBinder service) {

          // mService must be assigned before signalling, so that the operation released by the
          // signal sees a usable service.
          AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "onServiceConnected");
          /* ICSSupportServer is an AIDL interface, now that we have an connection to 
             the interface we can cast it into the interface */
  		mService = IICSSupportService.Stub.asInterface(service);
  		mIPCServer.signalRequestedOperationCompleted(true);
  	}

      @Override
      public void onServiceDisconnected(ComponentName className) {
    	  
  		// After this, isVpnServiceStarted reports false and the IPC server is not signalled. A
  		// later startVpnService call starts and binds again.
  		mService = null;
  	}
  };
  
}
