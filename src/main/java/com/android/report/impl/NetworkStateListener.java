/*
 * Receives connectivity broadcasts for an IReportHandler. It marks the handler connected when
 * Wi-Fi or mobile is available and connected, and disconnected otherwise. On a connected broadcast
 * it also starts replaying stored reports through loadReports, unless a replay is already running
 * or reports are still pending.
 */
package com.android.report.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateListener extends BroadcastReceiver
{
    private IReportHandler handler;
    
    public NetworkStateListener(IReportHandler reportHandler)
    {
        this.handler = reportHandler;
    }
    
    /** 
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            ConnectivityManager manager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifinetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobilenetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            
            // && binds tighter than ||, so this reads as Wi-Fi ready or mobile ready; a null
            // NetworkInfo for a type counts as not connected.
            if (wifinetwork != null && wifinetwork.isAvailable() && wifinetwork.isConnected()
                || mobilenetwork != null && mobilenetwork.isAvailable()
                && mobilenetwork.isConnected())
            {
                synchronized (handler.networkState)
                {
                    handler.networkState = NetworkInfo.State.CONNECTED;
                }
                
                synchronized (handler.lock)
                {
                    // Checked and set under the same lock that ReportCallback.onFinished uses to
                    // clear sending, so two quick broadcasts start at most one load.
                    if ((handler.sending) || (!handler.pendingReports.isEmpty()))
                    {
                        return;
                    }
                    handler.sending = true;
                }
                
                // Called after leaving the lock. The load runs on the database worker thread, and
                // ReportCallback clears sending when it finishes.
                handler.reportDb.loadReports(new ReportCallback(handler));
            }
            else
            {
                synchronized (handler.networkState)
                {
                    handler.networkState = NetworkInfo.State.DISCONNECTED;
                }
            }
        }
    }
}
