/*
 * Shows one fixed image, loaded over HTTP with Picasso, under a fixed title, with a close button
 * that ends the screen.
 */
package io.dcloud.uniplugin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import com.aldatra.weex.yktApp.activity.BaseActivity;

import uni.dcloud.io.uniplugin_module.R;

public class ShowImgActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_showimg);
        initBase();
        mTitle.setText("学籍证明");
        ImageView imageView =  findViewById(R.id.iv_img);
        // Picasso downloads asynchronously and fills the ImageView when done; the address never
        // changes, so every launch shows the same picture.
        Picasso.get().load("http://app.example:52001/advert/image/student.png").into(imageView);
        findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
