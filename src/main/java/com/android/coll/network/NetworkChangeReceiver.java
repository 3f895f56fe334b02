/*
 * Reacts to connectivity broadcasts on behalf of a shared Collector, whose fields it reads and
 * writes directly. It first makes sure the collector is initialized and has a log file. Then, when
 * a network is available and the current time is inside the upload window, it broadcasts an upload
 * request tagged "fix" and uses up the collector's upTime.
 */
package com.android.coll.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.android.coll.util.CollLog;

/** 
* 检测网络变化广播接收器 
*/
final class NetworkChangeReceiver extends BroadcastReceiver
{
    private Collector collector;
    
    NetworkChangeReceiver(Collector collector)
    {
        this.collector = collector;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        CollLog.log("coll", "网络切换");
        //初始化下次启动时间
        if (!this.collector.initialized)
            this.collector.initialize();
        
        //初始化log文件为空的标记
        if (this.collector.logFile == null)
            this.collector.initLogFile();
        
        CollLog.log("coll", "upTime--->" + this.collector.dateFormat.format(
            Long.valueOf(this.collector.upTime)));
        
        //当有网络时，提交之前的日志，当网络状态为连接的时候，才发补传广播
        if (CollLog.isNetworkAvailable(context))
        {
            CollLog.log("coll", "有网络了" + this.collector.dateFormat.format(
                Long.valueOf(this.collector.endTime - this.collector.endMargin)));
            
            // Fires only when upTime is set, now is after upTime and before endTime minus
            // endMargin, and external storage is mounted. For example, upTime 1000, endTime 5000
            // and endMargin 500 give an open window from 1000 to 4500.
            if (this.collector.upTime > 0L && System.currentTimeMillis() > this.collector.upTime &&
                System.currentTimeMillis() < this.collector.endTime - this.collector.endMargin &&
                    Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                CollLog.log("coll", "补传数据");
                Intent newIntent = new Intent(Collector.UPLOAD_ACTION);
                newIntent.putExtra("from", "fix");
                context.sendBroadcast(newIntent);
                // Zeroing upTime makes the first condition fail on later network changes, so one
                // scheduled upTime yields at most one upload broadcast.
                this.collector.upTime = 0L;
            }
        }
    }
}
