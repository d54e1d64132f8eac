/*
 * Shows a preview of one work image and its description, next to the signed-in user's cached
 * avatar, nickname and school name. onCreate injects the views, sets up the title bar, then reads
 * the "imgUrl" and "description" extras; if imgUrl is absent, only the title bar is filled in.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvevan.photo.ActivityPhtotoPop;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alrovik.bytheway.R;

import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.ImageUtils;

/**
 * 作品预览页
 */
public class WorksPreviewPageActivity extends ActivityPhtotoPop implements View.OnClickListener {

    @ViewInject(R.id.bar_left_btn)private LinearLayout bar_left_btn;
    @ViewInject(R.id.bar_center_title)private TextView bar_center_title;
    @ViewInject(R.id.user_head_icon)private ImageView user_head_icon;
    @ViewInject(R.id.user_works_description)private TextView user_works_description;
    @ViewInject(R.id.user_works_image)private ImageView user_works_image;//作品图片
    @ViewInject(R.id.user_name)private TextView user_name;
    @ViewInject(R.id.user_school_name)private TextView user_school_name;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.works_preview_page_activity);
        ViewUtils.inject(this);
        initData();
        getIntentData();
    }
    
    public void getIntentData(){
        Intent intent = getIntent();
        String imgUrl = intent.getStringExtra("imgUrl");
        String description = intent.getStringExtra("description");
        if(imgUrl != null){
            // These values come from the local cache, not from the intent, so the preview always
            // shows the current user as the author.
            String HeadImg = CacheUtils.getString(context, "HeadImg");
            String NickName = CacheUtils.getString(context, "NickName");
            String SchoolName = CacheUtils.getString(context, "SchoolName");
            ImageUtils.loadHeadIcon(context,HeadImg,user_head_icon);
            user_name.setText(NickName);
            user_school_name.setText(SchoolName);
            user_works_description.setText("图片描述: "+description);
            if(imgUrl.contains("http") || imgUrl.contains("file://")){
                Glide.with(context)
                .load(imgUrl)
                        .crossFade()
                        .into(user_works_image);
            }else{
                Glide.with(context)
                .load("https://203.0.113.10:806"+imgUrl)
                        .crossFade()
                        .into(user_works_image);
            }
        }
    }
    private void initData() {
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_btn.setOnClickListener(this);
        bar_center_title.setVisibility(View.VISIBLE);
        bar_center_title.setText("作品预览");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_btn:
                finish();
                break;

        }
    }

}
