/*
 * Shows a bundled text file as a titled page. The title extra sets the header, and the type extra
 * picks the asset: 0 or missing gives ysxy.txt, 2 gives huiyuan.txt, and any other value gives
 * yhxy.txt. Every text is read with AssetUtil and set on a single TextView.
 */
package com.zenmerix.jiepai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.zenmerix.jiepai.R;
import com.zenmerix.jiepai.utils.AssetUtil;
import com.zenmerix.jiepai.utils.SystemUtil;

public class TextWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView contentTxt;
    private LinearLayout back;
    private TextView title;
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_web);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_gray), false);
    initView();
    }
    private void initView(){
        contentTxt = findViewById(R.id.activity_text_web);
        back = findViewById(R.id.activity_text_back);
        title = findViewById(R.id.activity_text_title);
        back.setOnClickListener(this);
        // getIntentData must run before initData, because initData branches on the type it sets.
        getIntentData();
        initData();
    }

    private void initData(){
        String content;
        if(type == 0){
            content =   AssetUtil.getString("ysxy.txt",this);
        }else if(type == 2){
            content = AssetUtil.getString("huiyuan.txt", this);
        }else {
            content =   AssetUtil.getString("yhxy.txt",this);
        }
        contentTxt.setText(content);
    }
    private void getIntentData() {
        String title_content = getIntent().getStringExtra("title");
        SystemUtil.print("##############title_content:" + title_content);
        // A missing type extra defaults to 0, which selects ysxy.txt.
        type = getIntent().getIntExtra("type", 0);
        title.setText(title_content);
        back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_text_back:
                finish();
                break;
        }
    }
}
