/*
 * Shows a dialog that lists the stored accounts and lets the user pick the active one, sign one
 * out, or add another. showDialogView loads the accounts into mArrayDatas, which AccountAdapter
 * reads directly. It also registers mBroadcastRecv, which stays registered until the dialog is
 * dismissed, so a login-success broadcast reloads the list through getUserInfo. Every change of
 * active account goes through sendRefreshStoryBroadcast, which stores the cookie and notifies
 * other receivers. refreshData switches the empty-state layout and must follow each change to
 * mArrayDatas.
 */
package com.belraria.videodownloader.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.InsLoginWebActivity;
import com.belraria.videodownloader.base.BaseNewAdapter;
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.AccountModel;

import java.util.ArrayList;
import java.util.Iterator;

public class DialogManagerAccount extends BaseDialogView{

    /**
     * Shared backing list: the adapter's getCount, getItem and getView index into it directly, so
     * every change must be followed by notifyDataSetChanged on mAdapterAccount.
     */
    public ArrayList<AccountModel> mArrayDatas = new ArrayList<>();

    public AccountAdapter mAdapterAccount;

    /**
     * Empty-state layout; it is assigned in showDialogView just before refreshData first runs, and
     * refreshData needs it set.
     */
    public LinearLayout ll_no_data;
    public ProgressDlg       mProgDlg         = null;

    public DialogManagerAccount(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_manager_account, null);
    }

    @Override
    public void showDialogView() {
        // The base call is expected to inflate mView; if it stays null, nothing below is wired up.
        super.showDialogView();
        if (mView == null)
            return;

        mProgDlg = new ProgressDlg(mCtx);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_INS_LOGIN_SUCCESS");
        // Registered here and unregistered in the dismiss listener below, so each show pairs one
        // register with one unregister.
        mCtx.registerReceiver(mBroadcastRecv, intentFilter);

        LinearLayout iLayout = mView.findViewById(R.id.ll_container);
        // Fixes the list container at 60% of the screen height, e.g. a 2000 px tall screen gives a
        // 1200 px container.
        iLayout.getLayoutParams().height = (int) (mCtx.getResources().getDisplayMetrics().heightPixels * 0.6F);

        getDlg().setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                mCtx.unregisterReceiver(mBroadcastRecv);
            }
        });

        // Loads the stored accounts into the shared list before the adapter is attached.
        ArrayList<AccountModel> datas = DbViewModel.sharedInstance().allAccount();
        mArrayDatas.addAll(datas);

        mAdapterAccount = new AccountAdapter(mCtx);
        ListView iList = mView.findViewById(R.id.lv_data);
        iList.setAdapter(mAdapterAccount);

        ll_no_data = mView.findViewById(R.id.ll_no_data);
        refreshData();

        // 添加
        LinearLayout addLayout = mView.findViewById(R.id.ll_add_account);
        // Add-account flow: VIP or free-VIP users always reach login. Other users reach login only
        // when no account is stored; otherwise an analytics event is logged and the VIP screen is
        // shown.
        addLayout.setOnClickListener(v -> {
            GlobalSetting.isNeedShowWhyToLogin = false;
            if(GlobalSetting.isVip || GlobalSetting.isFreeVip){

                // In an English locale, the login popup is anchored to this dialog's window; other
                // locales open the login web activity.
                if(Utility.isEnLanguageCode())
                    ViewUtils.showPopupInsLogin(mCtx, getDlg().getWindow().getDecorView(), false, null);
                else
                    InsLoginWebActivity.navThis(mCtx, false);
            }
            else{

                if (mArrayDatas.size() == 0){
                    // In this branch, the popup is anchored to the current activity's root view
                    // rather than to the dialog.
                    if (Utility.isEnLanguageCode())
                        ViewUtils.showPopupInsLogin(mCtx, GlobalSetting.activityCurrent.getWindow().
                                getDecorView().getRootView(), false, null);
                    else
                        InsLoginWebActivity.navThis(mCtx, false);
                }
                else{
                    FirebaseUtils.logEvent(mCtx, "VIP_FROM_ADDACCOUNT");
                    ViewUtils.showVip(mCtx);
                }
            }
        });
    }

    /**
     * Shows the empty-state layout only when the list is empty and hides it otherwise.
     */
    final void refreshData() {
        if(mArrayDatas.size() == 0){
            ll_no_data.setVisibility(View.VISIBLE);
        }
        else{
            ll_no_data.setVisibility(View.GONE);
        }
    }

    /**
     * While the dialog is shown, a login success reloads the accounts from the database.
     */
    public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String iAction = intent.getAction();

            if ("ACTION_INS_LOGIN_SUCCESS".equals(iAction)) {
                // 刷新用户信息
                getUserInfo();
            }
        }
    };

    /**
     * Makes ck the active cookie both in memory and in preferences, then broadcasts
     * ACTION_REFRESH_STORIES so listeners reload. An empty string is passed when the last account
     * is removed.
     */
    final void sendRefreshStoryBroadcast(String ck) {
        GlobalSetting.COOKIE_INS = ck;
        SpUtils.setInsCookie(mCtx, ck);
        Intent iDown = new Intent();
        iDown.setAction("ACTION_REFRESH_STORIES");
        mCtx.sendBroadcast(iDown);
    }

    public void getUserInfo() {

        // The adapter is created in showDialogView, so a broadcast arriving before the list exists
        // is ignored.
        if( mAdapterAccount == null)
            return;

        // Clears the list and reloads it so that it mirrors the database, including a newly
        // logged-in account.
        mArrayDatas.clear();
        ArrayList<AccountModel> datas = DbViewModel.sharedInstance().allAccount();
        mArrayDatas.addAll(datas);
        mAdapterAccount.notifyDataSetChanged();
        // Broadcasts the cookie currently held in preferences, not the cookie of a row the user
        // picked.
        sendRefreshStoryBroadcast(SpUtils.getInsCookie(mCtx));
        refreshData();
    }


    /**
     * Adapter over the outer mArrayDatas; each row shows the avatar, the name, a check mark when
     * is_checked > 0, and an exit icon.
     */
    public  class AccountAdapter extends BaseNewAdapter {

        public AccountAdapter(Context ctx) {
            setInflater(ctx);
        }

        @Override
        public int getCount() {
            return mArrayDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return mArrayDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AccountModel model = mArrayDatas.get(i);
            View iView = view;
            // Reuses a recycled row view when one is given; tags and listeners are reset on every
            // bind, so the row acts on its current model.
            if(iView == null){
                iView = getView(R.layout.item_manager_account);
            }
            LinearLayout ll_container = iView.findViewById(R.id.ll_container);
            ImageView img_checked = iView.findViewById(R.id.img_checked);
            ImageView img_header = iView.findViewById(R.id.img_header);
            TextView tv_name = iView.findViewById(R.id.tv_name);
            ImageView img_exit = iView.findViewById(R.id.img_exit);

            // Reset to invisible first, because a recycled row may still show the previous row's
            // check mark.
            img_checked.setVisibility(View.INVISIBLE);
            if(model.is_checked > 0)
                img_checked.setVisibility(View.VISIBLE);

            ImageLoadingUtils.loadingImage(img_header, model.profile_url, "");
            tv_name.setText(Utility.getSafeString(model.user_name));

            // The model is kept in the tag so the click handler reads the account of the row as it
            // is bound now.
            ll_container.setTag(model);
            ll_container.setOnClickListener(v -> {
                AccountModel tagAccount = (AccountModel) v.getTag();
                // Single selection: clears every flag, marks the tapped account, stores it as the
                // default, and broadcasts its cookie.
                Iterator<AccountModel> iterator = mArrayDatas.iterator();
                while (iterator.hasNext()){
                    AccountModel iModel = iterator.next();
                    iModel.is_checked = 0;
                }
                tagAccount.is_checked = 1;
                DbViewModel.sharedInstance().setDefaultAccount(tagAccount.account_id);
                notifyDataSetChanged();
                sendRefreshStoryBroadcast(tagAccount.cookie);
            });

            img_exit.setTag(model);
            img_exit.setOnClickListener(v -> {
               AccountModel tagAccount = (AccountModel) v.getTag();

               // The positive button label is the ok_1 string with every "!" removed.
               String iNo = mCtx.getResources().getString(R.string.ok_1).replace("!","");;
                new AlertDialog.Builder(mCtx).setMessage(R.string.exit_account_tips)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(iNo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                DbViewModel.sharedInstance().removeAccount(tagAccount.account_id);
                                mArrayDatas.remove(tagAccount);

                                // If the removed account was the active one and others remain, the
                                // first remaining account becomes active. For example, removing
                                // active A from [A, B, C] makes B active and broadcasts B's
                                // cookie.
                                if(tagAccount.is_checked > 0 && mArrayDatas.size() > 0){
                                    AccountModel iModel = mArrayDatas.get(0);
                                    iModel.is_checked = 1;
                                    DbViewModel.sharedInstance().setDefaultAccount(iModel.account_id);
                                    sendRefreshStoryBroadcast(iModel.cookie);
                                }
                                // With no accounts left, an empty cookie is broadcast so the
                                // active session is cleared.
                                if(mArrayDatas.size() == 0){
                                    sendRefreshStoryBroadcast("");
                                }
                                notifyDataSetChanged();
                                refreshData();
                            }
                        }).show();
            });
            return iView;
        }
    }
}
