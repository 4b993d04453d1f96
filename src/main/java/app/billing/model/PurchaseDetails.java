/*
 * Plain holder for one purchase row; strings start empty and times start at zero.
 */
package app.billing.model;

public class PurchaseDetails {

    public String purchaseToken = "";
    public String orderId = "";
    public String skuId = "";
    public long purchaseTime;
    public long lastCheckTime;

}
