/*
 * Supplies banner pages to a ViewPager. The page count comes from bannerImages, which holds one
 * drawable. For each page, instantiateItem inflates the pager layout, shows the first banner,
 * hides the small progress bar, adds the view to the container and returns that view as the page
 * key. isViewFromObject and destroyItem then cast the key back to RelativeLayout.
 */
package app.mpay.wallet.Classes;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.mpay.wallet.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomPagerAdapter2  extends PagerAdapter {

    int[] bannerImages = {R.drawable.rechargebanner};
    Context context;
    ArrayList<HashMap<String, String>> items = new  ArrayList<HashMap<String, String>>();
    LayoutInflater inflater;

    public CustomPagerAdapter2(Context context, ArrayList<HashMap<String, String>> list2){
        this.context = context;
        this.items = list2;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Returns the size of bannerImages, which is 1 here, whatever the length of the list
        // passed to the constructor.
        return bannerImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the view that instantiateItem returned, so the root of the pager
        // layout must be a RelativeLayout; any other root throws a ClassCastException here and in
        // destroyItem.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.pager, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        ProgressBar loaderSmall= (ProgressBar)itemView.findViewById(R.id.loaderSmall);
        // Every position shows bannerImages[0]; with one banner, position is always 0 anyway.
        imageView.setImageResource(bannerImages[0]);

        loaderSmall.setVisibility(View.GONE);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
