package com.nortatro.triple.match.legend.gp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.fineboost.core.plugin.BaseAgent;
import com.miviro.ModLoaderActivity;
import com.platinmods.Injection;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    static MainActivity instance;
    private String TAG = "Match 3D";
    private void InitSDK(){
        AdjustMgr.getInstance().init(this);
        PlayGamesSdkMgr.getInstance().init(this);
    }
    public static MainActivity getInstance()
    {
        return instance;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LongSdk.mHeight = (int) (newConfig.screenHeightDp * dm.density);
        super.onConfigurationChanged(newConfig);
    }


    protected void onCreate(Bundle savedInstanceState) {
        Injection.Start(this);
        ModLoaderActivity.loadMod(this);
        super.onCreate(savedInstanceState);
        instance = this;
        LongSdk._activity = this;
        new LongSdk();
        InitSDK();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        BaseAgent.onResume(this);
        PlayGamesSdkMgr.getInstance().onResume();
    }

}
