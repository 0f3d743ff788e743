/*
 * Collects picture addresses from the intent into urls, then shows them in a ViewPager whose
 * adapter loads each page on demand through ImageUtils. A page change updates the header counter,
 * and both the back control and a tap on any picture finish the activity. A single path takes
 * precedence over the list, and the starting position is then ignored.
 */
package brivario.project.rentalhouse.app.widgets.viewbigimage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.xutils.image.ImageOptions;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.ImageUtils;

/**
 * Shows pictures full size. Either one picture ("singlePicPath": a web address or a local path) or
 * a list of pictures ("images", with "position" of the first one shown), paged by swiping; the
 * header shows the place of the picture, e.g. "2/5". A tap on a picture closes the viewer.
 */
public class ViewBigImageActivity extends BaseActivity {

    private final List<String> urls = new ArrayList<>();
    private ViewPager vp_images;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_big_image);

        // Stays 0 for a single picture; the "position" extra is read only for a list.
        int position = 0;
        String single = getIntent().getStringExtra("singlePicPath");
        if (!TextUtils.isEmpty(single)) {
            urls.add(single);
        } else {
            List<Picture> images = (List<Picture>) getIntent().getSerializableExtra("images");
            if (images != null) {
                for (Picture picture : images) {
                    // The uploaded address is used when there is one, otherwise the local file.
                    urls.add(TextUtils.isEmpty(picture.getWxutUrl()) ? picture.getPath() : picture.getWxutUrl());
                }
            }
            position = getIntent().getIntExtra("position", 0);
        }
        // A start outside the list, e.g. 7 with 5 pictures, or any value with an empty list, falls
        // back to the first page.
        if (position < 0 || position >= urls.size()) position = 0;

        // initHead must run before the header views ll_head_left, btn_head_right and
        // tv_head_middle are used.
        initHead();
        ll_head_left.setOnClickListener(v -> finish());
        btn_head_right.setVisibility(View.GONE);

        vp_images = findViewById(R.id.vp_images);
        vp_images.setAdapter(new ImageAdapter());
        vp_images.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // false jumps to the page without animation.
        vp_images.setCurrentItem(position, false);
        // Called directly because setting the start page need not fire onPageSelected, e.g. when
        // it is already 0.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Pages are 0-based and the counter is 1-based: page 1 of 5 shows "2/5", and an empty list
        // shows "0/0".
        tv_head_middle.setText(urls.isEmpty() ? "0/0" : (position + 1) + "/" + urls.size());
    }

    private class ImageAdapter extends PagerAdapter {
        private final ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.drawable.ic_pic_add_def)
                .build();

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // match.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(v -> finish());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // FIT_CENTER shows the whole picture, and the failure drawable from options appears
            // when loading fails.
            ImageUtils.display(imageView, urls.get(position), options);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key is the view itself, so removing it frees the page.
            container.removeView((View) object);
        }
    }
}
