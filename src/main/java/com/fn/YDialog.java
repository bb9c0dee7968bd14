/*
 * A full-width, centered loading dialog with a hint text. Hint changes go through a Handler, so
 * setHint posts the text and the view is updated on the thread that created the dialog. When
 * cancelling is enabled with a URL, cancelling the dialog aborts the shared GET request in
 * FNApplication if it targets that URL.
 */
package com.fn;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yr.R;

import tools.StringUtil;

public class YDialog extends Dialog {
    Handler handler;
    @SuppressLint("HandlerLeak")
    public YDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_loading);
        setCancelable(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width=WindowManager.LayoutParams.MATCH_PARENT;
        wl.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        // A Handler built with no Looper argument binds to the creating thread's Looper, so
        // setHint may be called from other threads.
        handler=new Handler(){
            // The view is looked up once, when the handler is built; setContentView has already
            // run, so the view exists.
            TextView tipTextView=(TextView) findViewById(R.id.tipTextView);
            @Override
            public void handleMessage(Message msg) {
                tipTextView.setText(msg.obj+"");
            }
        };
    }
    public void setCancel(boolean isCancel,final String url){
        setCanceledOnTouchOutside(isCancel);
        // The listener is attached only when isCancel is true. Passing false does not remove a
        // listener that was set earlier.
        if(isCancel)
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(url!=null){
                        // Aborts only when the current request's URI string equals url, so a
                        // dialog tied to an older request leaves a newer one running.
                        if(url.equals(""+FNApplication.NetRequestGet.getURI()))
                        FNApplication.NetRequestGet.abort();
                    }
                }
            });
    }
    public void setCancel(boolean isCancel){
        // Controls only outside-touch cancelling; the constructor's setCancelable(true) still
        // allows cancelling with the back key.
        setCanceledOnTouchOutside(isCancel);
    }
    public void setHint(String strHint){
        // Hints that StringUtil.isNull rejects are dropped, and the current text stays.
        if(!StringUtil.isNull(strHint)){
            Message msg=Message.obtain();
            msg.obj=strHint;
            handler.sendMessage(msg);
        }
    }
}
