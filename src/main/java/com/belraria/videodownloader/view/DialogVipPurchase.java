/*
 * Shows the VIP purchase dialog. It inflates the purchase layout, fills the two price labels from
 * the cached SKU details, and logs display, close, buy, restore and success events to Firebase
 * with a NEWUSER or NONEWUSER prefix. The continue button starts a purchase of "premium_user", and
 * the restore label asks the shared billing object to recheck the subscription. Both paths end
 * when a subscribe-success broadcast reaches mBroadcastRecv, which logs the outcome, dismisses the
 * dialog and shows a toast. The receiver is registered in showDialogView and unregistered in the
 * dismiss listener, so each show is paired with one dismissal.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.HowToUsedActivity;
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.pay.BillingConstants;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.ConstValue;

import java.math.BigDecimal;

public class DialogVipPurchase extends BaseDialogView {

    /**
     * Plan rows. ll_buy_lifetime is assigned after ll_buy_per's click listener is set, which works
     * because that listener only reads it when clicked.
     */
    public LinearLayout ll_buy_lifetime;
    public LinearLayout ll_buy_per;
    public ProgressDlg mProgDlg = null;

    public DialogVipPurchase(Context c) {
        super(c);
    }

    /**
     * True when the dialog is shown over HowToUsedActivity. It selects the NEWUSER event prefix,
     * and dismissal then finishes that activity and opens MainActivity.
     */
    public boolean mIsNewFirst = false;
    /**
     * Set by the restore label and cleared by the other buttons, so the success receiver can log a
     * restore instead of a purchase.
     */
    public boolean mIsRestoreClicked = false;
    @Override
    public View getView() {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.dialog_purchase_vip,null);
        return view;
    }

    @Override
    public void showDialogView() {
        super.showDialogView();
        // When the base class has no view, nothing below can be wired.
        if ( mView == null )
            return;

        if ( mCtx instanceof HowToUsedActivity ) {
            mIsNewFirst = true;
            FirebaseUtils.logEvent(mCtx, "NEWUSER_VIP_DISPLAY");
        }
        else
            FirebaseUtils.logEvent(mCtx, "NONEWUSER_VIP_DISPLAY");

        // The receiver is registered before the dismiss listener is installed, and that listener
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstValue.ACTION_SUBSCRIBE_SUCCESS);
        //动态注册广播
        mCtx.registerReceiver(mBroadcastRecv, filter);
        // Back presses and outside taps are blocked, so the dialog closes through dismiss(), as
        // called by the close image and the success receiver.
        mDlg.setCanceledOnTouchOutside(false);
        mDlg.setCancelable(false);
        mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCtx.unregisterReceiver(mBroadcastRecv);
                if ( mCtx instanceof HowToUsedActivity ) {
                    Activity act = (Activity)mCtx;
                    act.finish();
                    MainActivity.navThis(mCtx);
                }
                dialog.dismiss();
            }
        });

        mProgDlg = new ProgressDlg(mCtx);
        setMaxSize();

        ImageView img_close = (ImageView)mView.findViewById(R.id.img_close);
        img_close.setOnClickListener((View v)->{
            if ( mIsNewFirst )
                FirebaseUtils.logEvent(mCtx, "NEWUSER_VIP_CLOSE");
            else
                FirebaseUtils.logEvent(mCtx, "NONEWUSER_VIP_CLOSE");
            dismiss();
        });

        TextView tv_per_price = (TextView)mView.findViewById(R.id.tv_per_price);
        TextView tv_forever_price = (TextView)mView.findViewById(R.id.tv_forever_price);

        // Prices are filled only once SKU details are cached; otherwise the layout's own text
        // stays.
        if ( BillingConstants.SKUDETAILS_MAP.size()>0 ) {
            SkuDetails perInfo = BillingConstants.SKUDETAILS_MAP.get("premium_user");
            tv_forever_price.setText(perInfo.getPrice());

            // Derives the per-item label as half the lifetime price. For 9,990,000 micros, price
            // is 9.99 and f1 is 9.99 at scale 2. f2 is 9.99/2 rounded half up at scale 2, which
            // gives 5.00. A formatted price of "$9.99" loses the text "9.99", giving "$" + "5.00".
            float price = (float)(perInfo.getPriceAmountMicros())/1000000;
            BigDecimal b = new BigDecimal(price);
            BigDecimal f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP);
            double price2 = f1.doubleValue();
            BigDecimal c = new BigDecimal(2);
            BigDecimal f2 = f1.divide(c, BigDecimal.ROUND_HALF_UP);
            String newPrice = perInfo.getPrice().replace(price2 + "", "") + f2;

            tv_per_price.setText(newPrice);
        }

        ll_buy_per = (LinearLayout)mView.findViewById(R.id.ll_buy_per);
        // Highlights this row and shows the progress dialog for 2 seconds, after which the
        // highlight moves back to the lifetime row. No purchase starts from here.
        ll_buy_per.setOnClickListener((View v)->{
            mIsRestoreClicked = false;
            ll_buy_per.setBackgroundResource(R.drawable.shape_vip_item_select);
            ll_buy_lifetime.setBackgroundResource(R.drawable.shape_vip_item);
            mProgDlg.showDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgDlg.closeProgressDlg();
                    ll_buy_per.setBackgroundResource(R.drawable.shape_vip_item);
                    ll_buy_lifetime.setBackgroundResource(R.drawable.shape_vip_item_select);
                }
            }, 2000);
        });
        ll_buy_lifetime = (LinearLayout)mView.findViewById(R.id.ll_buy_lifetime);
        ll_buy_lifetime.setOnClickListener((View v)->{
            mIsRestoreClicked = false;
        });

        Button btn_continue = (Button)mView.findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener((View v)->{
            mIsRestoreClicked = false;
            if ( mIsNewFirst )
                FirebaseUtils.logEvent(mCtx, "NEWUSER_VIP_CONTINUE_BUY");
            else
                FirebaseUtils.logEvent(mCtx, "NONEWUSER_VIP_CONTINUE_BUY");

            // Buys "premium_user" through the shared billing object, and mCtx must be an Activity
            // for the cast. The result arrives through the ACTION_SUBSCRIBE_SUCCESS broadcast, not
            // here.
            MyApplication.mBillingSubscribe.buy((Activity)mCtx,
                    "premium_user");
        });

        TextView tv_restore = (TextView)mView.findViewById(R.id.tv_restore);
        tv_restore.setOnClickListener((View v)->{
            mIsRestoreClicked = true;
            if ( mIsNewFirst )
                FirebaseUtils.logEvent(mCtx, "NEWUSER_VIP_RESTORE");
            else
                FirebaseUtils.logEvent(mCtx, "NONEWUSER_VIP_RESTORE");

            // Restore relies on the same success broadcast, and mIsRestoreClicked, set above,
            // makes the receiver log RESTOREOK.
            MyApplication.mBillingSubscribe.checkSubscribeState();
        });
    }

    public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the subscribe-success action is handled, which matches the single action added
            // to the filter.
            if (ConstValue.ACTION_SUBSCRIBE_SUCCESS.equals(intent.getAction())) {
                //处理发来的广播，这里弹出一个Toast
                if ( mIsNewFirst ) {
                    if ( mIsRestoreClicked )
                        FirebaseUtils.logEvent(mCtx, "NEWUSER_VIP_RESTOREOK");
                    else
                        FirebaseUtils.logEvent(mCtx, "NEWUSER_VIP_BUYOK");
                }
                else {
                    if ( mIsRestoreClicked )
                        FirebaseUtils.logEvent(mCtx, "NONEWUSER_VIP_RESTOREOK");
                    else
                        FirebaseUtils.logEvent(mCtx, "NONEWUSER_VIP_BUYOK");
                }

                // Dismissing runs the listener that unregisters this receiver and, in the new-user
                // flow, moves on to MainActivity.
                dismiss();
                Utility.toastMakeSuccess(mCtx, mCtx.getResources().getString(R.string.vip_subscript_success));
            }
        }
    };

}
