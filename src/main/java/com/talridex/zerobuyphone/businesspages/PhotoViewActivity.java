package com.talridex.zerobuyphone.businesspages;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;

/**
 * Shows the photo file at the "keyPhotoUri" extra full screen. Tapping it or the back key closes
 * the page with RESULT_OK, which the callers take as the sign to dismiss their photo dialog.
 */
public class PhotoViewActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view_activity);

        // The path may be null when no tile was chosen; the view then stays empty.
        String photoPath = getIntent().getStringExtra("keyPhotoUri");
        ImageView photoView = (ImageView) findViewById(R.id.photo_view);
        if (photoPath != null) {
            photoView.setImageBitmap(BitmapFactory.decodeFile(photoPath));
        }
        photoView.setOnClickListener(this);
    }

    private void closeView() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        closeView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
