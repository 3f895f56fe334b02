/*
 * Declares a charge plugin. It can open a charge view by product id or by price and name, buy a
 * product directly, show an exit prompt, and read and set a charge-once flag. Each call reports
 * its result to the PluginCallback passed in.
 */
package com.ixlavik.lingdo.plugin.interfaces;

import android.app.Activity;

import com.ixlavik.lingdo.plugin.PluginCallback;

public interface ChargeFrameInterface extends PluginInterface {
	void showChargeView(String productId, String extendString, PluginCallback callback);


	/**
	 *
	 * @param productName  1. 当值为null或为""或不为空，但支付接口为易宝支付时，使用参数productName
	 * @param productIdManjiFu 2. 当值为null或为"",且支付接口为老支付Depend时，使用参数productId
	 */
	void showChargeView(float price,String productName, String productIdManjiFu, String extendString, PluginCallback callback);


	void purchaseProduct(String productId, float currency, String quantity, String isCoin, String orderId, PluginCallback callback);

	void showExit(Activity activity,PluginCallback callback);

	boolean getCharegeOnce();
	void setCharegeOnce(boolean chargeOnce);


}
