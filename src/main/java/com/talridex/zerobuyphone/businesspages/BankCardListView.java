/*
 * Builds a hidden two-column grid of bank card logo tiles, loading each logo asynchronously
 * through Universal Image Loader, and treats the tiles as a single-select toggle. Call
 * setBankCardsListLoadedListener and setOnBankCardListItemClickListener before
 * initCreditCardListView, because load completion and clicks call those listeners without null
 * checks. Each tile's view id is CREDIT_CARD_ITEM_START_DI plus its index in the images array,
 * which is how clicks report that index. Tiles enter creditCardList in the order their images
 * finish loading, and ShowCreditCardList makes the grid visible.
 */
package com.talridex.zerobuyphone.businesspages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BankCardListView {
    private RelativeLayout creditCardLayout;
    /**
     * Base view id: the tile for image i gets id 300000 + i, and clicks subtract this value again.
     */
    private static final int CREDIT_CARD_ITEM_START_DI = 300000;
    Context context;
    ArrayList<View> creditCardList;
    OnBankCardListItemClickListener mBankCardListItemOnClickListener;
    boolean itemClicked = false;
    /**
     * Position in creditCardList of the last clicked tile, which is load order and not image
     * index; it stays set after that tile is toggled off, and itemClicked tells whether it is
     * currently selected.
     */
    int postion = -1;
    BankCardsListLoadedListener bankCardsListLoadedListener;
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Walks every tile: the clicked one toggles and all others go to the off background.
            // Clicking the tile at list position 1 twice first selects it, then finds postion == 1
            // with itemClicked true, turns it off and reports false.
            for (int i = 0; i < creditCardList.size(); i++) {
                RelativeLayout item = (RelativeLayout) creditCardList.get(i);
                if (v.getId() == item.getId()) {
                    if (postion == i && itemClicked) {
                        v.setBackgroundResource(R.drawable.bank_select_off);
                        itemClicked = false;
                    } else {
                        v.setBackgroundResource(R.drawable.bank_select_on);
                        itemClicked = true;
                    }
                    // Reports the image index decoded from the view id, which can differ from i
                    // when images finish loading out of order.
                    mBankCardListItemOnClickListener.onListItemClick(
                            creditCardList.get(i).getId() - CREDIT_CARD_ITEM_START_DI,
                            itemClicked);
                    postion = i;
                } else {
                    item.setBackgroundResource(R.drawable.bank_select_off);
                }
            }

        }
    };

    public BankCardListView(Context context) {
        this.context = context;
    }

    private RelativeLayout initUI(String[] images, int layoutId) {
        // Sets only the capacity; tiles are added in the load callbacks.
        creditCardList = new ArrayList<View>(images.length);
        final RelativeLayout parent = new RelativeLayout(context);
        ImageSize targetSize = new ImageSize(200, 60);
        for (int i = 0; i < images.length; i++) {
            final int index = i;
            final RelativeLayout listItem = new RelativeLayout(context);
            listItem.setId(layoutId + i);

            // Index of the last image; the loaded listener fires when that image's tile is added,
            // which need not be the last load to finish.
            final int creditCardNum = images.length - 1;
            Point displaySize = Util.getDefaultDisplaySize((Activity) context);
            final int screenWidth = displaySize.x;
            final int screenHeight = displaySize.y;

            ImageLoader.getInstance().loadImage(images[i], targetSize, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    ImageView credicCardLog = new ImageView(context);
                    RelativeLayout.LayoutParams params;
                    // A 1080x1920 screen gets a fixed 300x100 logo with a 40 px margin; any other
                    // screen gets width/2 - 110, for example 250 px on a 720 px wide screen.
                    if (screenHeight == 1920 && screenWidth == 1080) {
                        params = new RelativeLayout.LayoutParams(300, 100);
                        params.leftMargin = 40;
                    } else {
                        params = new RelativeLayout.LayoutParams(screenWidth / 2 - 110,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = 20;
                    }
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    credicCardLog.setImageBitmap(loadedImage);

                    listItem.addView(credicCardLog, params);
                    listItem.setBackgroundResource(R.drawable.bank_select_off);
                    listItem.setOnClickListener(onClickListener);
                    creditCardList.add(listItem);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Index 0 sits top left; odd indexes align right and sit below index - 2 when
                    // index is above 2 (3 below 1); even indexes sit below index - 1 with a left
                    // margin (2 below 1, 4 below 3).
                    if (index != 0) {
                        if (index % 2 != 0) {
                            if (index - 2 > 0) {
                                lp.addRule(RelativeLayout.BELOW, layoutId + index - 2);
                            }
                            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            lp.rightMargin = 20;
                        } else {
                            lp.addRule(RelativeLayout.BELOW, layoutId + index - 1);
                            lp.leftMargin = 20;
                        }
                    } else {
                        lp.leftMargin = 20;
                    }

                    InputStream selectOn = context.getResources().openRawResource(R.drawable.bank_select_on);
                    Bitmap bitmap = BitmapFactory.decodeStream(selectOn);
                    try {
                        selectOn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Integer aspect ratio of the selection background; the tile is screenWidth/2
                    // - 40 wide and that width divided by the ratio tall. On a 720 px screen with
                    // a 300x100 background: ratio 3, width 320, height 106.
                    int ratio = bitmap.getWidth() / bitmap.getHeight();
                    lp.width = screenWidth / 2 - 40;
                    lp.height = (screenWidth / 2 - 40) / ratio;
                    parent.addView(listItem, lp);
                    if (index == creditCardNum) {
                        bankCardsListLoadedListener.OnBankCardListLoaded();
                    }

                }
            });

        }
        // The grid stays hidden until ShowCreditCardList is called.
        parent.setVisibility(View.GONE);
        return parent;
    }

    /**
     * Needs initCreditCardListView first; before it, creditCardLayout is null.
     */
    public void ShowCreditCardList() {
        creditCardLayout.setVisibility(View.VISIBLE);
    }

    public int getPostion() {
        return postion;
    }

    public void initCreditCardListView(String[] images, RelativeLayout parent) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Builds the grid with ids starting at the base value, then adds it to the given parent
        // sized to its content.
        creditCardLayout = initUI(images, CREDIT_CARD_ITEM_START_DI);
        parent.addView(creditCardLayout, params);
    }

    public void setBankCardsListLoadedListener(
            BankCardsListLoadedListener bankCardsListLoadedListener) {
        this.bankCardsListLoadedListener = bankCardsListLoadedListener;
    }

    public void setOnBankCardListItemClickListener(OnBankCardListItemClickListener listener) {
        this.mBankCardListItemOnClickListener = listener;
    }
}
