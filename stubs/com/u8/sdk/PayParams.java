/* Stand-in for the U8 SDK's order: what the game asks the pay plug-in to charge. */
package com.u8.sdk;

/**
 * Setters store any value unchecked; unset strings stay null and ints zero, and price and
 * floatPrice are held independently.
 */
public class PayParams {
    private String productId, productName, floatPrice, orderID, serverId, spid;
    private int price, buyNum, coinNum, payType;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getFloatPrice() { return floatPrice; }
    public void setFloatPrice(String floatPrice) { this.floatPrice = floatPrice; }
    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getSpid() { return spid; }
    public void setSpid(String spid) { this.spid = spid; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public int getBuyNum() { return buyNum; }
    public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
    public int getCoinNum() { return coinNum; }
    public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
    public int getPayType() { return payType; }
    public void setPayType(int payType) { this.payType = payType; }
}
