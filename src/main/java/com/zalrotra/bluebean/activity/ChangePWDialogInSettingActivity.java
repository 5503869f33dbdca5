/*
 * A dialog-style activity that lets the user change their password and can be dragged up and down
 * by its root view. The Change button passes the three fields to doWithChangeThePassWord, which
 * validates them and calls sendChangeHttp to PUT a ChangePWDBody. On any parsed or unparsed
 * success response, a toast reports the result code, code 0 also saves the new password in
 * PreferenceStore, and message 101 to finishHandler closes the activity. Dragging moves the
 * window's y offset directly; on release, sliding is set and animThread posts to slideHandler
 * every 10 ms until the window is back at restingY or past the close threshold.
 */
package com.zalrotra.bluebean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseActivity;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.entity.ChangePWDBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePWDialogInSettingActivity extends TopBackBaseActivity{
    private RelativeLayout dialogRoot;
    /**
     * Window y minus the raw touch y at ACTION_DOWN, so dragOffset + Y keeps the window at the
     * same distance from the finger while it moves.
     */
    private int dragOffset;
    /**
     * True only while the release animation should run; read by animThread and slideHandler,
     * cleared by a new drag or when the window settles.
     */
    private Boolean sliding=false;
    /**
     * Window y offset when the layout was first set; both the drag damping and the return
     * animation aim for this value.
     */
    private int restingY;
    private String oldPassword;
    private String newPassword;
    /**
     * False from the moment a request is sent until its success callback has handled the response.
     */
    private boolean requestDone=true;
    @Override
    public void handleBizcardReceiver(Intent intent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pass_dialog);
        dialogRoot = (RelativeLayout)findViewById(R.id.dialogRoot2);

        final Window w = this.getWindow();
        WindowManager.LayoutParams wl=w.getAttributes();
        // Captured once here, before any drag, so later moves cannot shift the resting position.
        restingY=wl.y;

        // Lets the window be positioned partly outside the screen bounds, which a long downward
        // drag needs.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Started here and stopped only by the interrupt in onDestroy.
        animThread.start();
        final EditText oldT=(EditText)findViewById(R.id.old_pwd_edit);
        final EditText newT=(EditText)findViewById(R.id.new_pwd_edit);
        final EditText renewT=(EditText)findViewById(R.id.renew_pwd_edit);
        final TextView butChange=(TextView)findViewById(R.id.dialogRightBtn2);
        final TextView butCal=(TextView)findViewById(R.id.dialogLeftBtn2);

        butChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String oldstr=oldT.getText().toString();
                String newstr=newT.getText().toString();
                String renewstr=renewT.getText().toString();
                // True means the input passed and the request was sent, not that the server
                // accepted it.
                if(doWithChangeThePassWord(oldstr,newstr,renewstr)){
                    finishHandler.sendEmptyMessage(102);
                }
            }
        });
        //取消
        butCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        dialogRoot.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int Y = (int) event.getRawY();
                // Fresh attributes are read on every event; wl, captured once in onCreate, is the
                // object that gets modified and written back.
                WindowManager.LayoutParams wlin=w.getAttributes();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        sliding=false;
                        // Example: window y 0 and touch at raw y 500 give dragOffset -500, so a
                        // move to 560 targets y 60.
                        dragOffset=(wlin.y - Y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Clearing sliding stops any return animation still running when the user
                        // grabs the window again.
                        sliding=false;
                        // Targets at or above the resting position move only a third as far:
                        // restingY 0 and target -90 give wl.y -30; lower targets follow the finger
                        // exactly.
                        if (restingY>=dragOffset + Y) {
                            wl.y = (dragOffset + Y-restingY)/3+restingY;
                        } else
                            wl.y = dragOffset + Y;
                        w.setAttributes(wl);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap that did not move the window starts no animation.
                        if (wlin.y!=restingY) {
                            sliding=true;
                        }
                        break;
                }
                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // listener.
                return true;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindTopBar() {

    }

    @Override
    protected void initBodyViews() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initFragments() {

    }

    @Override
    protected void afterInit() {

    }

    /**
     * Created on the main thread, so its messages run there; message 101 finishes the activity and
     * is posted by the request's success callback.
     */
    final Handler finishHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==101){
                finish();
            }else if(msg.what==102){
                new Thread(){
                    @Override
                    public void run() {
                        while (true){
                            if (requestDone==true){
                               try{
                                   finishHandler.sendEmptyMessage(101);
                               }catch (Exception e){
                               }
                                break;
                            }else{
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                };
            }
        }
    };
        // 松手后把窗口逐步移回原位，拖得太远则关闭
        final Handler slideHandler= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Each message moves the window one step; animThread sends one every 10 ms while
                // sliding is true.
                WindowManager.LayoutParams wh=getWindow().getAttributes();
                if (sliding) {
                    // Example: displayWidth 1080 gives a close threshold of y 90; the steps below
                    // still run for this message after finish().
                    if (wh.y >= displayWidth / 2 - 450) {
                        sliding = false;
                        ChangePWDialogInSettingActivity.this.finish();
                    }
                    if (restingY < wh.y) {
                        if (wh.y - restingY > 30) {
                            // Each step closes a tenth of the gap plus 5: from 200 above rest the
                            // gap goes 200, 175, 153 and so on until it is 30 or less, then it
                            // snaps.
                            wh.y -= (wh.y - restingY) / 10 + 5;
                        } else {
                            wh.y = restingY;
                            sliding = false;
                        }
                        getWindow().setAttributes(wh);
                    } else if (restingY > wh.y){
                        if (restingY - wh.y > 30) {
                            wh.y += (restingY - wh.y) / 10 + 5;
                        } else {
                            wh.y = restingY;
                            sliding = false;
                        }
                        getWindow().setAttributes(wh);
                    }
                }
                super.handleMessage(msg);
            }
        };
    /**
     * Only posts messages; all window changes happen in slideHandler on the main thread.
     */
    Thread animThread= new Thread() {
        @Override
        public void run() {
        while(true){
            if (sliding){
               try{
                   slideHandler.sendEmptyMessage(0);
               }catch (Exception e){

               }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt cancels the slide in progress and ends this thread.
                sliding=false;
                return;
            }
        }
        }
    };

    public boolean doWithChangeThePassWord(String oldp,String newp,String renewp ){
        // Null and empty fields are rejected first, each with the same toast.
        if(oldp==null||newp==null||renewp==null||oldp.equals("")||newp.equals("")||renewp.equals("")){
            Toast.makeText(getApplicationContext(), getString(R.string.HSTR_TEXT_EMPTY), Toast.LENGTH_LONG).show();
            return false;
        }
        else if(!newp.equals(renewp)||newp.length()<6){
            if(!newp.equals(renewp)){
                Toast.makeText(getApplicationContext(), getString(R.string.HSTR_DIFFRIENT_PWD), Toast.LENGTH_LONG).show();
            }else if(newp.length()<6){
                Toast.makeText(getApplicationContext(), getString(R.string.HSTR_SIX_LIMIT), Toast.LENGTH_LONG).show();
            }
            return false;
        }else{
            // Kept in fields as well as passed on; the callback saves its own captured copy, not
            // these fields.
            oldPassword=oldp;
            newPassword=newp;
            sendChangeHttp(oldPassword, newPassword);
        }
        return true;
    }
    /**
     * 发送更改密码请求
     */
    public void sendChangeHttp(String oldp,String newp){
        // The constructor takes the new password first, then the old one.
        ChangePWDBody c=new ChangePWDBody(newp,oldp);
             final String m=newp;
        // Cleared before the call so requestDone stays false until onSuccess finishes its
        // handling.
        requestDone=false;
        HttpManager.getInstance(this).putJson(this, "https://mobile.example:9443/mybiz/users/MPChangePassword", c, new ResponseHandler(String.class) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                String result=(String)obj;
                try {
                    JSONObject json = null;
                    json = new JSONObject(result);
                    // A missing or non-numeric "code" throws JSONException and takes the generic
                    // failure path below.
                    int code = json.getInt("code");
                    if(code==-204){//密码错误
                        Toast.makeText(ChangePWDialogInSettingActivity.this, getString(R.string.bad_password), Toast.LENGTH_LONG).show();
                    }else if(code==0){
                        Toast.makeText(ChangePWDialogInSettingActivity.this,  getString(R.string.HSTR_SUCCESS), Toast.LENGTH_LONG).show();
                        PreferenceStore systemSetting=new PreferenceStore(ChangePWDialogInSettingActivity.this.getApplicationContext());
                        // The locally stored password changes only when the server answers code 0.
                        systemSetting.setPassword(m);
                    }else{
                        Toast.makeText(ChangePWDialogInSettingActivity.this, getString(R.string.HSTR_FAIL)+code, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePWDialogInSettingActivity.this, getString(R.string.HSTR_FAIL), Toast.LENGTH_LONG).show();
                }
                // Reached after every parsed or unparsed response, so any server answer closes the
                // dialog, whatever its code.
                requestDone=true;
                try{
                    finishHandler.sendEmptyMessage(101);
                }catch (Exception e){}

            }

            @Override
            public void onFail(Object obj) {
                super.onFail(obj);
                // A transport failure only shows a toast and leaves the dialog open for another
                // try.
                Toast.makeText(ChangePWDialogInSettingActivity.this, getString(R.string.HSTR_FAIL_ONHTTP), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onEnd() {
                super.onEnd();
            }
        });
    }

    //************销毁ACTIVITY**********************************************//
    @Override
    protected void onDestroy() {
        // Interrupting animThread ends its loop through its catch block.
        requestDone=false;
        animThread.interrupt();
        super.onDestroy();
    }



}
