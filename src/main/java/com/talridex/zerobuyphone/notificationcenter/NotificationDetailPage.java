/*
 * Shows one notice in full, taking its title, time and content from the extras
 * NotificationCenterFragment puts on the launching Intent. Both the title bar's back button and
 * the hardware back key go to backToLastPage. That method starts HomePageActivity with the
 * notificationCenterPage flag set, plays a slide-out animation and finishes this activity.
 */
package com.talridex.zerobuyphone.notificationcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.HomePageActivity;

public class NotificationDetailPage extends BaseActivity implements
        View.OnClickListener {
    private Button mBackBtn;

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is registered with this listener; any other id is
        // ignored.
        switch (v.getId()) {
        case R.id.title_left_btn:
            backToLastPage();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_detail);
        TextView title = (TextView) findViewById(R.id.tvTitle);
        // The header shows the screen's fixed name; the notice's own title goes to detail_title.
        title.setText(getString(R.string.notification_center_title));
        mBackBtn = (Button) findViewById(R.id.title_left_btn);
        mBackBtn.setOnClickListener(this);
        String notificationTitle = getIntent().getStringExtra(
                "notificationTitle");
        TextView detailTitle = (TextView) findViewById(R.id.detail_title);
        detailTitle.setText(notificationTitle);
        String notificationDate = getIntent().getStringExtra(
                "notificationTime");
        TextView detailDate = (TextView) findViewById(R.id.detail_time);
        detailDate.setText(notificationDate);
        String notificationContent = getIntent().getStringExtra(
                "notificationContent");
        TextView detailContent = (TextView) findViewById(R.id.detail_content);
        detailContent.setText(notificationContent);
    }

    // 返回上一页面
    private void backToLastPage() {
        Intent intent = new Intent(NotificationDetailPage.this,
                HomePageActivity.class);
        // The extra tells the restarted home page that it is coming back from the notification
        // center.
        intent.putExtra("notificationCenterPage", true);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLastPage();
        }
        // The back key still goes to the default handling after backToLastPage has called finish.
        return super.onKeyDown(keyCode, event);
    }

}
