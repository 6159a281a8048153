/*
 * Lets the user pick an icon from nine category tabs and returns its global index to the caller.
 * onCreate fills AllIcons with one array of drawable ids per category, derived from IdRange. It
 * also sizes the icons and tabs to the screen and adds one TextView tab per category. A tab click
 * changes TypeIndex and rebuilds the grid adapter, which reads AllIcons[TypeIndex]. A grid click
 * returns "IconId" with "OK" true, and back returns "OK" false; both use SUBRESULT_CODE.
 */
package com.example.wzvse.wherethetime;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wzvse.wherethetime.Util.GetSize;

public class IconActivity extends AppCompatActivity {

    private int ImgPixels = 120, TabPadding = 10;
    private int TypeIndex = 0;
    private GridView IconGrid;
    private TextView TypeTabs[];
    /**
     * IdRange gives inclusive [first, last] global icon indexes per category. The ranges are
     * contiguous: each start is the previous end plus one.
     */
    private int AllIcons[][], IdRange[][];
    private LinearLayout TypesLayout;
    private int SelectedColor = Color.parseColor("#76EEC6");
    private int UnSelectedColor = Color.parseColor("#DCDCDC");
    private static final int SUBRESULT_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon);
        IconGrid = (GridView) findViewById(R.id.Icon_Grid);
        TypesLayout = (LinearLayout) findViewById(R.id.Icon_TypesLayout);
        TypesLayout.setBackgroundColor(UnSelectedColor);

        AllIcons = new int[9][];
        IdRange = new int[][]{{0,163},{164,204},{205,322},{323,383},{384,485},{486,525},{526,572},{573,600},{601,633}};
        for (int i = 0; i < IdRange.length; i++) {
            // Inclusive range size; for example {164,204} gives 204 - 164 + 1 = 41 icons in
            // category 1.
            int TypeIconCount = IdRange[i][1] - IdRange[i][0] + 1;
            AllIcons[i] = new int[TypeIconCount];
            // icon drawables are consecutive resource ids starting at 2130837601
            for (int j = 0; j < TypeIconCount; j++)
                AllIcons[i][j] = 2130837601 + IdRange[i][0] + j;
        }

        GetSize getSize = new GetSize(this);
        int ScreenWidth = getSize.ScreenWidth;
        TabPadding = getSize.getPadding_11();

        // Picks the maximum icon edge in pixels by screen width: up to 480 gives 72, 481–800 gives
        // 105, 801–1080 gives 120, and anything wider gives 128.
        if (ScreenWidth <= 480) ImgPixels = 72;
        else if (ScreenWidth <= 800) ImgPixels = 105;
        else if (ScreenWidth <= 1080) ImgPixels = 120;
        else ImgPixels = 128;

        String TypesArr[] = { "通用","教育","科学","电子","金融","音乐","交通","旅游","医学"};
        TypeTabs = new TextView[TypesArr.length];

        int LabelTextSize = getSize.getLabelTextSize_14();
        for (int i = 0; i < TypeTabs.length; i++) {
            TypeTabs[i] = new TextView(this);
            TypeTabs[i].setTextColor(Color.BLACK);
            TypeTabs[i].setTextSize(LabelTextSize);
            TypeTabs[i].setText(TypesArr[i]);
            TypeTabs[i].setPadding(TabPadding, TabPadding, TabPadding, TabPadding);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TypeTabs[i].setLayoutParams(lp);
            // Only the first tab starts highlighted, matching the initial TypeIndex of 0.
            TypeTabs[i].setBackgroundColor((i == 0) ? SelectedColor : UnSelectedColor);
            TypeTabs[i].setOnClickListener(TypeTabClickListener);
            TypesLayout.addView(TypeTabs[i]);
        }

        CreateImgList();

        IconGrid.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Intent IconIntent = new Intent();
                        IconIntent.putExtra("OK",true);
                        // The category start plus the position in the tab gives the global index;
                        // for example, the third icon in tab 1 is 164 + 2 = 166.
                        IconIntent.putExtra("IconId", IdRange[TypeIndex][0] + position);
                        IconActivity.this.setResult(SUBRESULT_CODE, IconIntent);
                        IconActivity.this.finish();
                    }
                });

    }

    public boolean onKeyDown(int keyCode, KeyEvent event){ // 当返回按钮被点击的时候
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent IconIntent = new Intent();
            IconIntent.putExtra("OK",false);
            IconActivity.this.setResult(SUBRESULT_CODE, IconIntent);
            IconActivity.this.finish();
        }
        return false;
    }

    private void CreateImgList() {
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The count follows the current TypeIndex, which is why a category switch installs
                // a fresh adapter.
                return AllIcons[TypeIndex].length;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageview;
                // A new ImageView is created only when no recycled view is supplied, and the size
                // cap and padding are set once at creation. Recycled views only get a new image.
                if (convertView == null) {
                    imageview = new ImageView(IconActivity.this);
                    imageview.setAdjustViewBounds(true);
                    imageview.setMaxWidth(ImgPixels);
                    imageview.setMaxHeight(ImgPixels);
                    imageview.setPadding(5, 5, 5, 5);
                } else {
                    imageview = (ImageView) convertView;
                }
                imageview.setImageResource(AllIcons[TypeIndex][position]);
                return imageview;
            }
        };

        IconGrid.setAdapter(adapter);
    }

    private View.OnClickListener TypeTabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int sId = 0;
            // Indexes 0 to 8 cover the nine tabs built in onCreate. Every tab is recoloured, so
            // only the clicked one stays highlighted.
            for (int i = 0; i <= 8; i++) {
                if (v == TypeTabs[i]) {
                    sId = i;
                    TypeTabs[i].setBackgroundColor(SelectedColor);
                } else {
                    TypeTabs[i].setBackgroundColor(UnSelectedColor);
                }
            }
            // Clicking the tab that is already selected does not rebuild the grid.
            if (sId != TypeIndex) {
                TypeIndex = sId;
                CreateImgList();
            }
        }
    };

}
