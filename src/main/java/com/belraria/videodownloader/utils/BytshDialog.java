/*
 * Builds a small tip dialog from the dialog_view_tip layout with a title, a message or a
 * caller-supplied content view, and one or two buttons. The constructors only record settings in
 * public fields. onCreate runs when the dialog is first shown and reads those fields to fill in
 * the views, size the panel and wire the buttons, so changing a field afterwards has no effect.
 * The mbType field chooses between an OK-only layout and an OK/Cancel layout.
 */
package com.belraria.videodownloader.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraria.videodownloader.R;

public class BytshDialog extends Dialog {

    /**
     * Values for the mbType field: MB_OK hides the cancel button and its divider, and MB_OKCANCEL
     * leaves both visible.
     */
    public static final int MB_OK = 0;
    public static final int MB_OKCANCEL = 1;

    /* 对话框大标题 */
    public String szTitle = "提示";
    /* 对话框内容 */
    public String szMsg;
    /**
     * Listener for the OK button. If it is left null, onCreate installs one that only dismisses,
     * so a listener you supply must dismiss the dialog itself if it should close.
     */
    public View.OnClickListener btnok_onClicked;
    /* 中间显示内容的View */
    public View mvTheme = null;

    /**
     * Optional button captions; null or an empty string keeps the layout's own text.
     */
    public String szBtn1Content;
    public String szBtn2Content;
    /**
     * When true, the panel is 90% of the screen width instead of 220 dip.
     */
    public boolean isBigWidth;


    public Context context;
    public LinearLayout lldlgContent;

    /**
     * The first vararg is passed to Dialog as the theme, so at least one value is required. The
     * dialog type lives in the field mbType instead: this constructor sets it to -1, which keeps
     * both buttons because only MB_OK hides the cancel one, and the chained constructors overwrite
     * it.
     */
    public BytshDialog(Context context, int... mbType) {
        super(context, mbType[0]);
        this.mbType = -1;
        this.context = context;
    }

    /**
     * Default OK action, used when no listener was supplied.
     */
    private View.OnClickListener btnOk_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    public View.OnClickListener btncancel_onClicked;
    /*
     * 对话框类型;
     *
     * */
    public int mbType;

    /* 对话框标题 */
    public TextView txvdlgTitle;

    /* 对话框内容 */
    public TextView txvdlg_content;
    /* 对话框按钮分隔线 */
    public View viewsplit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_view_tip);
        Button btnOk = findViewById(R.id.btn_OK);
        Button btnCancel = findViewById(R.id.btn_Close);
        txvdlgTitle = findViewById(R.id.txvdlgTitle);
        txvdlgTitle.setText(szTitle);
        txvdlg_content = findViewById(R.id.txvdlgContent);
        txvdlg_content.setText(szMsg);
        viewsplit = findViewById(R.id.viewsplit);
        LinearLayout llayout = findViewById(R.id.llXTDialog);
        lldlgContent = findViewById(R.id.lldlgContent);
        // Width example: with isBigWidth on a screen 1080 px wide, the panel gets (int)(1080 *
        // 0.9) = 972 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llayout.getLayoutParams();
        if (isBigWidth) {
            layoutParams.width = (int) (Utility.getScreenWidth(context) * 0.9);
        } else {
            layoutParams.width = Utility.dip2px(context, 220);
        }
        llayout.setLayoutParams(layoutParams);

        // A view that already has a parent cannot be added to another, so it is first detached
        // from a LinearLayout parent. It then replaces every child in lldlgContent.
        if (mvTheme != null) {
            if (mvTheme.getParent() != null && mvTheme.getParent() instanceof LinearLayout) {
                LinearLayout lParent = (LinearLayout) mvTheme.getParent();
                lParent.removeView(mvTheme);
            }
            lldlgContent.removeAllViews();
            lldlgContent.addView(mvTheme, 0);
        }
        // 显示方式不同
        if (mbType == MB_OK) {
            btnCancel.setVisibility(View.GONE);
            viewsplit.setVisibility(View.GONE);
        }

        if (btnok_onClicked == null) {
            this.btnok_onClicked = btnOk_onClicked();
        }

        if (szBtn1Content != null && !szBtn1Content.equals("")) {
            btnOk.setText(szBtn1Content);
        }

        if (szBtn2Content != null && !szBtn2Content.equals("")) {
            btnCancel.setText(szBtn2Content);
        }

        btnOk.setOnClickListener(btnok_onClicked);
        // The cancel callback runs before dismiss, so it still sees the dialog open. Dismissal
        // happens whether or not a callback is set.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BytshDialog.this.btncancel_onClicked != null)
                    btncancel_onClicked.onClick(v);
                dismiss();
            }
        });
    }


    /**
     * Valid only after onCreate has run, because txvdlg_content is looked up there and is null
     * before that.
     */
    public void setMsgAlign(int gravity) {
        txvdlg_content.setGravity(gravity);

    }

    /**
     * Message-only dialog with a single OK button.
     */
    public BytshDialog(Context context, String szmsg, int... mbType) {
        this(context, mbType);
        this.szMsg = szmsg;
        this.mbType = MB_OK;
    }

    /**
     * Sets OK/Cancel, overriding the MB_OK chosen by the chained constructor, because this
     * assignment runs last.
     */
    public BytshDialog(Context context, String szmsg, View.OnClickListener btnOk, int... mbType) {
        this(context, szmsg, mbType);
        this.btnok_onClicked = btnOk;
        this.mbType = MB_OKCANCEL;
    }

    /**
     * bOk2Btn chooses between the two-button and the single-button layout.
     */
    public BytshDialog(Context context, String szmsg, View.OnClickListener btnOk, boolean bOk2Btn, int... mbType) {
        this(context, szmsg, mbType);
        this.btnok_onClicked = btnOk;
        if (bOk2Btn)
            this.mbType = MB_OKCANCEL;
        else
            this.mbType = MB_OK;
    }

    /**
     * Inherits MB_OKCANCEL from the constructor it chains to and adds a callback that runs before
     * the dialog is dismissed.
     */
    public BytshDialog(Context context, String szmsg, View.OnClickListener btnOk,
                       View.OnClickListener btnCancel, int... mbType) {
        this(context, szmsg, btnOk, mbType);
        this.btncancel_onClicked = btnCancel;
    }

    /**
     * Shows a custom content view in place of the message and sets the title.
     */
    public BytshDialog(Context context, String szTitle, View mtheme, View.OnClickListener btnOk,
                       boolean bOk2Btn, int... mbType) {
        this(context, mbType);
        this.szTitle = szTitle;
        this.mvTheme = mtheme;
        this.btnok_onClicked = btnOk;
        if (bOk2Btn)
            this.mbType = MB_OKCANCEL;
        else
            this.mbType = MB_OK;
    }

    /**
     * sz1 and sz2 are the OK and cancel captions, and isBig selects the wide panel.
     */
    public BytshDialog(Context context, String szTitle, View mtheme, View.OnClickListener btnOk,
                       boolean bOk2Btn, String sz1, String sz2, boolean isBig, int... mbType) {
        this(context, mbType);
        this.szTitle = szTitle;
        this.mvTheme = mtheme;
        this.btnok_onClicked = btnOk;
        this.szBtn1Content = sz1;
        this.szBtn2Content = sz2;
        this.isBigWidth = isBig;
        if (bOk2Btn)
            this.mbType = MB_OKCANCEL;
        else
            this.mbType = MB_OK;
    }
}
