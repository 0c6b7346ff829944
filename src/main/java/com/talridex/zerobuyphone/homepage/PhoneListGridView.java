/*
 * Builds a two-column grid of tappable phone cards in one RelativeLayout and reports taps to the
 * home-page fragment. The constructor reads the screen size once. initUI makes one card per model,
 * pairs it with the bitmap at the same index and places it with relative rules, and
 * initPhoneListView fills each card. onClick turns a card's id back into its list index.
 */
package com.talridex.zerobuyphone.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talridex.zerobuyphone.webdatatype.PhoneListModelsType;

import java.util.List;

@SuppressLint("ViewConstructor")
public class PhoneListGridView extends RelativeLayout implements View.OnClickListener {

    private int screenHeight;
    private int screenWidth;

    private List<PhoneListModelsType> currentModels;

    private OnItemClickListener listener;

    private Context context;

    /**
     * Base for view ids: cards get START_ID plus their index (10000, 10001, ...), and the views
     * inside each card get START_ID + 1000 to + 1002.
     */
    private int START_ID = 10000;

    /**
     * The fragment must be attached, because its activity is both the view context and, cast to
     * Activity, the source of the display metrics.
     */
    public PhoneListGridView(HomePageFragment listener) {
        super(listener.getActivity());
        this.listener = listener;
        context = listener.getActivity();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private void initPhoneListView(RelativeLayout layout, Bitmap bitmap,
            String brand, String modelName, String tagline) {
        ImageView img = new ImageView(context);
        img.setImageBitmap(bitmap);
        // Every card reuses ids 11000 to 11002 for its children; this works because RelativeLayout
        // rules resolve only against siblings in the same card.
        img.setId(START_ID + 1000);
        // image size scaled from a 1080x960 reference layout
        int width = (int) (screenWidth * (400.0 / 1080));
        // For example, a 1080x1920 display gives an image 400 px wide and 1920 * 200 / 960 = 400
        // px tall.
        int height = (int) (screenHeight * (200.0 / 960));
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
                width, height);
        imgparams.topMargin = 5;
        imgparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layout.addView(img, imgparams);

        TextView nametv = new TextView(context);
        nametv.setTextSize(16);
        nametv.setSingleLine();
        nametv.setId(START_ID + 1000 + 1);
        String name;
        // A brand shorter than 10 characters goes in front of the model name; a longer brand is
        // dropped so the single line keeps the model name.
        if (brand.length() < 10)
            name = brand + " " + modelName;
        else
            name = modelName;

        nametv.setText(name);

        nametv.setTextColor(Color.BLACK);

        RelativeLayout.LayoutParams nameparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameparams.addRule(RelativeLayout.BELOW, START_ID + 1000);
        nameparams.topMargin = 10;
        nameparams.leftMargin = 20;

        layout.addView(nametv, nameparams);

        TextView decri = new TextView(context);
        decri.setId(START_ID + 1002);
        decri.setTextColor(Color.RED);
        decri.setTextSize(12);
        // Exactly two lines with an ellipsis, so the text block has the same height whatever the
        // tagline length.
        decri.setLines(2);
        decri.setEllipsize(TextUtils.TruncateAt.END);
        decri.setText(tagline);
        RelativeLayout.LayoutParams decriparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        decriparams.addRule(RelativeLayout.BELOW, START_ID + 1000 + 1);
        decriparams.topMargin = 10;
        decriparams.leftMargin = 20;

        layout.addView(decri, decriparams);

        // Empty 5 px full-width view below the tagline, adding space at the bottom of the
        // wrap-content card.
        RelativeLayout line = new RelativeLayout(context);

        RelativeLayout.LayoutParams lineparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 5);

        lineparams.addRule(RelativeLayout.BELOW, START_ID + 1002);

        layout.addView(line, lineparams);
    }

    public void initUI(LayoutInflater inflater,
            List<PhoneListModelsType> tempModels, List<Bitmap> tempBitmaps) {

        currentModels = tempModels;

        // tempBitmaps needs at least as many entries as tempModels, since bitmap i is read for
        // model i; an empty model list adds no cards.
        for (int i = 0; i < tempModels.size(); i++) {

            PhoneListModelsType model = tempModels.get(i);

            RelativeLayout layout = new RelativeLayout(context);

            layout.setBackgroundColor(Color.WHITE);

            layout.setId(START_ID + i);

            layout.setClickable(true);
            layout.setOnClickListener(this);

            // For example, a 1080 px screen gives 510 px cards, leaving room for the 20 px side
            // margins.
            int width = screenWidth / 2 - 30;

            initPhoneListView(layout, tempBitmaps.get(i), model.getBrand(),
                    model.getModelName(), model.getTagline());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    width, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Even indices go left and odd ones right, and each row hangs under the right-hand
            // card above: cards 2 and 3 sit below card 1, and cards 4 and 5 below card 3. Cards 0
            // and 1 stay at the top, because 1 - 2 is not positive.
            if (i != 0) {
                if (i % 2 == 0) {
                    params.addRule(RelativeLayout.BELOW, START_ID + i - 1);
                    params.leftMargin = 20;
                    params.topMargin = 20;
                } else {
                    if ((i - 2) > 0) {
                        params.addRule(RelativeLayout.BELOW, START_ID + i - 2);
                        params.topMargin = 20;
                    }
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                            RelativeLayout.TRUE);
                    params.rightMargin = 20;
                }
            } else {
                params.leftMargin = 20;
            }

            addView(layout, params);
        }
    }

    @Override
    public void onClick(View view) {
        // For example, id 10003 gives index 3, which is a position in the list passed alongside.
        listener.OnItemClick(view.getId() - START_ID, currentModels);

    }
}
