/*
 * Runs ONE store in-app purchases from launch through server delivery to consumption. InitOnestore
 * creates and connects the shared PurchaseClient. OneStorePay first re-queries owned purchases,
 * then starts a purchase flow with a JSON developer payload. Every successful purchase, whether
 * new or recovered by the query, goes to PaySuccess. PaySuccess checks the signature, builds a
 * report with an MD5 check string and posts it to the game server. Only when the server answers
 * code "0000" does it record revenue events, consume the item and show a toast. The host Activity
 * must forward onActivityResult and onDestroy.
 */
package com.zalvavik.onestore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zalvavik.AppsFlyer.AppsFlyerGn;
import com.zalvavik.facebook.FacebookGn;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.EncryptUtils;
import com.u8.sdk.utils.GameUtil;
import com.u8.sdk.utils.PostUtil;
import com.u8.sdk.utils.PostUtilsListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnestoreGn {

    private static OnestoreGn Instance;
    private String TAG = U8SDK.TAG;

    /**
     * Passed to every query, consume and purchase call.
     */
    private static final int IAP_API_VERSION = 5;
    /**
     * Used to launch the purchase flow and matched again in onActivityResult.
     */
    private static final int PURCHASE_REQUEST_CODE = 1001;

    /**
     * Stays null until InitOnestore runs. loadPurchase, consumeItem and onDestroy return early on
     * null, but OneStorePay and onActivityResult use it directly, so InitOnestore must run before
     * them.
     */
    private PurchaseClient mPurchaseClient;

    // 获取单例方法
    public static synchronized OnestoreGn getInstance() {
        if (Instance == null) {
            Instance = new OnestoreGn();
        }
        return Instance;
    }

    /**
     * The license key comes from the string resource "onestore_key". connect returns at once, and
     * its outcome reaches mServiceConnectionListener, which only logs connect and disconnect.
     */
    public void InitOnestore(Activity activity) {

        Log.e(U8SDK.TAG, "InitOnestore.");
        // Creates PurchaseClient instance.
        mPurchaseClient = new PurchaseClient(activity,
                U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), "onestore_key")));

        // Establishes the service connection with ONE store.
        mPurchaseClient.connect(mServiceConnectionListener);

    }

    /**
     * Queries both product types. Results come back through mQueryPurchaseListener, where each
     * in-app purchase the store still holds is reported again through PaySuccess. This lets an
     * order that was paid but never delivered be delivered and consumed later.
     */
    public void CheckOrder() {
        Log.d(TAG, "->> onestore Pay:检查漏单情况!");
        // 获取查询信息
        loadPurchase(IapEnum.ProductType.IN_APP);
        loadPurchase(IapEnum.ProductType.AUTO);
    }

    public void alert(String message) {
        alert(message, false);
    }

    /**
     * The dialog is built inside runOnMainThread, so callers on any thread can use this. With
     * isHtml set, the text is rendered through Html.fromHtml.
     */
    public void alert(final String message, final boolean isHtml) {
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(U8SDK.getInstance().getContext()).setMessage(isHtml ? Html.fromHtml(message) : message)
                        .setPositiveButton("OK", null).create().show();
            }
        });

    }

    // Service connection listener
    PurchaseClient.ServiceConnectionListener mServiceConnectionListener = new PurchaseClient.ServiceConnectionListener() {
        @Override
        public void onConnected() {
            Log.d(U8SDK.TAG, "Service connected");
        }

        @Override
        public void onDisconnected() {
            Log.d(U8SDK.TAG, "Service disconnected");
        }

        @Override
        public void onErrorNeedUpdateException() {
            // When the installed ONE store app is too old, this opens the store's update or
            // install screen.
            Log.e(U8SDK.TAG, "connect onError, 需要更新ONE store客户端 ");
            // ONE store App 를 최신 버전으로 업데이트할 수 있는 화면을 호출하다.
            PurchaseClient.launchUpdateOrInstallFlow(U8SDK.getInstance().getContext());
        }
    };

    // Query purchases listener
    // 要求查询用户已经购买的商品， 如过期的订阅信息和非消化品的内容。应用程序可能会直接处理这些数据。
    PurchaseClient.QueryPurchaseListener mQueryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {

        @Override
        public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
            // The product-type string is matched case-insensitively to pick the handler; any other
            // type is ignored.
            if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                onLoadPurchaseInApp(purchaseDataList);
            } else if (IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType)) {
                onLoadPurchaseAuto(purchaseDataList);
            }
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        }

        // Error handling
        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "queryPurchasesAsync onError, " + result.toString());
        }
    };


    // Consume purchase listener
    PurchaseClient.ConsumeListener mConsumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "consumeAsync onError, " + result.toString());
            alert(result.getDescription());
        }
    };

    /**
     * Returns on an empty list; otherwise it only logs, so auto-renewing items get no delivery or
     * consumption here.
     */
    private void onLoadPurchaseAuto(List<PurchaseData> purchaseDataList) {
        Log.i(TAG, "onLoadPurchaseAuto() :: purchaseDataList - " + purchaseDataList.toString());
        if (purchaseDataList.isEmpty()) {
            return;
        }

        for (PurchaseData purchaseData : purchaseDataList) {
        }
    }

    /**
     * Every in-app purchase still owned is reported again. An item is consumed only after the
     * server returns "0000", so an order the server rejected or never answered shows up again on
     * the next CheckOrder.
     */
    private void onLoadPurchaseInApp(List<PurchaseData> purchaseDataList) {

        for (PurchaseData purchaseData : purchaseDataList) {
            Log.d(TAG, "未消耗商品，验证是否发货:"+purchaseData.getOrderId());
            PaySuccess(purchaseData);
        }
    }

    /**
     * The query itself runs through runOnMainThread; the try only catches errors thrown while
     * posting that task.
     */
    private void loadPurchase(final IapEnum.ProductType productType) {
        Log.i(TAG, "loadPurchase() :: productType - " + productType.getType());

        if (mPurchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }

        try {
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType.getType(), mQueryPurchaseListener);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "查询订单错误!" +e.toString());
        }
    }

    /**
     * Synchronized so that purchases recovered by CheckOrder and a fresh purchase do not build
     * their reports at the same time. The lock covers building and sending the request; the server
     * callback runs later, outside the lock.
     */
    private synchronized void PaySuccess(final PurchaseData selectedPurchaseData) {
        Log.d(TAG, "用户购买成功！");

        // The result does not stop the report. It is forwarded as "validPurchase", and the
        // decision is left to the server.
        boolean verifyPurchase = AppSecurity.verifyPurchase(selectedPurchaseData.getPurchaseData(), selectedPurchaseData.getSignature());
        Log.d(TAG, "onSuccess() :: verifyPurchase " + verifyPurchase);

        try {
            // The payload is the JSON built in OneStorePay. A missing key falls back to "" for ui
            // and "0" for the others. A payload that is not JSON jumps to the outer catch, so
            // nothing is posted and the item stays unconsumed.
            JSONObject obj = new JSONObject(selectedPurchaseData.getDeveloperPayload());

            String ui = obj.has("ui") ? obj.getString("ui") : "";
            String pty = obj.has("pty") ? obj.getString("pty") : "0";
            String si = obj.has("si") ? obj.getString("si") : "0";
            String spid = obj.has("spid") ? obj.getString("spid") : "0";
            String Price = obj.has("pi") ? obj.getString("pi") : "0";
            String ci = obj.has("ci") ? obj.getString("ci") : "0";

            JSONObject result = new JSONObject();
            // The same timestamp goes into both "time" and "cky", so the server can recompute the
            // check string.
            String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
            // 将订单信息 base64 编码
            result.put("d",
                    new String(Base64.encode(selectedPurchaseData.getPurchaseData().getBytes(), Base64.DEFAULT)));
            result.put("time", time);
            result.put("validPurchase", verifyPurchase);
            result.put("sign", selectedPurchaseData.getSignature());

            // 校验串
            result.put("cky",
                    EncryptUtils.md5(spid +
                            selectedPurchaseData.getPackageName() +
                            time +
                            selectedPurchaseData.getOrderId() +
                            ui +
                            pty +si + selectedPurchaseData.getSignature() +ci).toLowerCase());

            // Posts the report to the URL in the string resource "CallbackUrl"; the server's reply
            // arrives in onRet.
            PostUtil.getInstance().getPostRetsult(result.toString()
                    , U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), "CallbackUrl"))
                    , new PostUtilsListener() {
                @Override
                public void onRet(String data) {
                    // If the server sends no reply, the user sees a toast and the item is not
                    // consumed, so it is retried on a later CheckOrder.
                    if (data == null || "".equals(data)) {
                        ShowToast("GameServerError!");
                    } else {
                        try {
                            JSONObject json = new JSONObject(data);

                            // A reply without "code" counts as "500", which is treated as a
                            // failure and shown in an alert.
                            String code = json.has("code") ? json.getString("code") : "500";
                            String msg = json.has("msg") ? json.getString("msg") : "Purchase  Error!";
                            if (!"0000".equals(code)) {
                                alert(msg);
                            } else {

                                if ("0000".equals(code)) {
                                // 如果发货完毕了，则记录日志。
                                    Map<String, Object> eventValue = new HashMap<>();
                                    // Revenue is the "pi" string from the payload, and the
                                    // currency comes from the string resource "CURRENCY".
                                    eventValue.put("af_revenue", Price);
                                    eventValue.put("af_currency",
                                            U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), "CURRENCY")));
                                    //记录成功购买这个包
                                    AppsFlyerGn.getInstance().trackEvent(selectedPurchaseData.getProductId(), eventValue);

                                    FacebookGn.getInstance().SuccessPurchase();

                                    Log.e(U8SDK.TAG, "购买的产品是消耗品， 执行消耗操作。");

                                    //验证单据 进行消耗
                                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            consumeItem(selectedPurchaseData);
                                        }
                                    });

                                    //通知支付情况
                                    ShowToast(msg);
                                }
                            }

                        } catch (JSONException e) {
                            ShowToast("PayRetsultError!");
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            // Reached when the developer payload or the report JSON cannot be handled; the user
            // sees an alert and the purchase stays unconsumed.
            e.printStackTrace();
            alert("GameServerError:500");
            Log.e(U8SDK.TAG,"回调发货出错"+ e.toString());
        }
    }

    // 아이템을 소비합니다.
    private void consumeItem(final PurchaseData selectedPurchaseData) {

        if (mPurchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }

        // The outcome reaches mConsumeListener, which shows an alert on each failure type except
        // the need-update case.
        mPurchaseClient.consumeAsync(IAP_API_VERSION, selectedPurchaseData, mConsumeListener);
    }

    /**
     * Call from the host Activity's onDestroy to unbind the ONE store service. It does nothing if
     * InitOnestore never ran.
     */
    public void onDestroy() {
        Log.d(U8SDK.TAG, "onestore->onDestroy  ");
        if (mPurchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }

        // Unbinds the ONE store service
        mPurchaseClient.terminate();
    }


    /**
     * Only PURCHASE_REQUEST_CODE is handled. On RESULT_OK the returned intent is handed to the
     * client for processing, and a false return is only logged. Any other result is logged as a
     * cancel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult resultCode: " + resultCode);

        switch (requestCode) {
            case PURCHASE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // PurchaseClient.PurchaseFlowListener 同样接收返回
                    if (!mPurchaseClient.handlePurchaseData(data)) {
                        Log.e(TAG, "onActivityResult handlePurchaseData false ");
                    }
                } else {
                    Log.e(TAG, "onActivityResult user canceled");
                }
                break;

            default:
                break;
        }

    }


    /**
     * The payload keys written below are the ones PaySuccess reads back, so a key must be renamed
     * in both places together.
     */
    public void OneStorePay(final String spid, final String tpuid, final String serverId, String price, String buyNum,
                            String payType, String orderId, String productId, String userId, String productName, final String coinNum) {

        Log.d(TAG, "OneStorePay");
        // Recovers any undelivered in-app orders before starting a new purchase.
        CheckOrder();
        // PurchaseFlowListener 创建一个实例
        PurchaseClient.PurchaseFlowListener mPurchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {

            // 将购买的产品信息发送到应用程序的服务器。
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                // New purchases go to the same PaySuccess path as recovered ones.
                PaySuccess(purchaseData);
            }

            @Override
            public void onError(IapResult result) {
                ShowToast("isBillingSupportedAsync onError, " + result.toString());
                Log.e(TAG, "launchPurchaseFlowAsync onError, " + result.toString());
            }

            @Override
            public void onErrorRemoteException() {
                ShowToast("isBillingSupportedAsync onError, Unable to connect services");
                Log.e(TAG, "launchPurchaseFlowAsync onError, 无法连接ONE store服务 ");
            }

            @Override
            public void onErrorSecurityException() {
                ShowToast("isBillingSupportedAsync onError, Security Exception");
                Log.e(TAG, "launchPurchaseFlowAsync onError, 应用状态异常下请求支付 ");
            }

            @Override
            public void onErrorNeedUpdateException() {
                // Same handling as the connection listener: it opens the ONE store update or
                // install screen.
                Log.e(TAG, "launchPurchaseFlowAsync onError, 需要更新ONE store客户端 ");
                // ONE store App 를 최신 버전으로 업데이트할 수 있는 화면을 호출하다.
                PurchaseClient.launchUpdateOrInstallFlow(U8SDK.getInstance().getContext());
            }
        };

        // Always IN_APP, so every purchase made here is consumable and is picked up by the in-app
        // recovery query.
        String productType = IapEnum.ProductType.IN_APP.getType();
        //$$  通过developerPayload将自定义信息传入给应用开发者进行用户和购买的绑定。
        JSONObject jsonCusData = new JSONObject();//自定义数据
        // A failing put is only printed, so the payload can lack keys; PaySuccess then uses its
        // defaults.
        try {
            jsonCusData.put("ui",userId);  //用户ID
            jsonCusData.put("ci",coinNum);  //游戏服标志(字段)
            jsonCusData.put("si",serverId);  //区ID(服务器ID)
            jsonCusData.put("pi",price);  //本次消费价格
            jsonCusData.put("spid",spid);  //本次消费游戏内id(计费id)
            jsonCusData.put("pty",payType);  //交易类型
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "自定义数据的长度:"+jsonCusData.toString().length());
        // 发送购买请求
        mPurchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, U8SDK.getInstance().getContext(), PURCHASE_REQUEST_CODE, productId, productName, productType,
                jsonCusData.toString(), userId, false, mPurchaseFlowListener);
    }

    //显示Toast
    private void ShowToast(final String msg){
        // Posted to the main thread so that network callbacks can show toasts.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(U8SDK.getInstance().getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
