/*
 * Lays out a list of photos as side-by-side columns of one or two stacked images and reports taps
 * to a listener as a list of original-size URLs plus a position. The list comes from newInstance
 * arguments, from saved state or from a later initContainerByProxy call. initContainerByProxy maps
 * each PhotoProxy to a medium URL, and addImageViews builds the columns through createRow and
 * createImageItem. Those builders advance the static addedCount cursor for each image created, so
 * the columns must be built in order within one addImageViews pass. The listener is the parent
 * fragment when that parent implements PhotoGalleryListener, and otherwise the host activity.
 */
package com.zalrotra.bluebean.activity.richcard.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;
import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.utils.ImageFileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于展示图片的fragment，两选
 * <p/>
 * Use the {@link PhotoGalleryFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class PhotoGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     *父容易的元素，只处理添加了的，新增了的在父容器
     */
    private static int addedCount = 0;

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
     */
    private PhotoGalleryListener listener;

    private LinearLayout container;

    private TextView tips;

    /**
     * Also the source for onButtonPressed and getImage, so the views and the URLs reported on a
     * tap both come from this list.
     */
    private List<PhotoProxy> photos = null;// 图片的数组
    private int imageCount = 0;// 显示图片的数量

    /**
     * Stays true when the fragment has no arguments.
     */
    private boolean editable = true;

    /**
     * The cast to Serializable throws ClassCastException for a List that doesn't implement it, so
     * pass something like ArrayList. A null list passes the cast, and onCreateView later turns it
     * into an empty list.
     */
    public static PhotoGalleryFragment newInstance(List<PhotoProxy> photos, boolean editable) {
        PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", (Serializable) photos);
        args.putBoolean("edit", editable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments are recreated through this public no-argument constructor, which is why the list
     * and the flag travel in arguments.
     */
    public PhotoGalleryFragment() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current list, including one set later by initContainerByProxy, so that
        // onCreateView can restore it ahead of the arguments.
        outState.putSerializable("list", (Serializable) photos);
    }

    /**
     * Runs only when the fragment is inflated from a layout tag, and restores the list there
     * before onCreateView checks it.
     */
    @Override
    public void onInflate(Activity activity, AttributeSet attrs,
                          Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            photos = (List<PhotoProxy>) savedInstanceState.getSerializable("list");
        }
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.page1_gridlayout, container,
                false);
        this.container = (LinearLayout) view.findViewById(R.id.container);
        tips = (TextView) view.findViewById(R.id.tips);

        // A tap on the container area outside the image views reports position 0.
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPressed(0);
            }
        });
        if (getArguments() != null) {
            editable = getArguments().getBoolean("edit");
        }
        // When not editable, tips shows a no-image drawable and gets no click listener.
        if (!editable) {
            tips.setBackgroundResource(R.drawable.ic_has_no_img);
        } else {
            tips.setBackgroundResource(R.drawable.ic_add_img_tip);
            // Inside TabMainActivity a tap on tips sends a null list and position 0 straight to
            // the listener, bypassing onButtonPressed. Elsewhere it goes through
            // onButtonPressed(0). Both paths first check isAdded.
            if (getActivity() instanceof TabMainActivity) {

                tips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAdded()) {
                            listener.onImagGalleryFragmentClick(null, 0);
                        }
                    }
                });

            } else {
                tips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        if (isAdded()) {
                            onButtonPressed(0);
                        }
                    }
                });
            }

        }

        // An already-set list wins, then the saved state, then the arguments.
        if (photos == null && savedInstanceState != null
                && savedInstanceState.getSerializable("list") != null) {
            photos = (List<PhotoProxy>) savedInstanceState.getSerializable("list");
        }

        if (photos == null && getArguments() != null) {
            photos = (List<PhotoProxy>) getArguments().getSerializable("list");
        }

        // An empty list shows tips and a non-empty one builds the columns. A null list is replaced
        // by an empty ArrayList so that later taps and getImage see a list, and tips keeps its
        // layout visibility.
        if (photos != null) {
            if (photos.size() == 0) {
                tips.setVisibility(View.VISIBLE);
            } else {
                tips.setVisibility(View.GONE);
                initContainerByProxy(photos);
            }
        } else {
            photos = new ArrayList<PhotoProxy>();
        }

        return view;
    }

    /**
     * Replaces the shown photos. Null becomes an empty list, which clears the columns and shows
     * tips. The field is set before addImageViews checks isAdded, so when the fragment isn't added
     * the list still changes but no views are built.
     */
    public void initContainerByProxy(List<PhotoProxy> proxys) {
        if (proxys == null) {
            proxys = new ArrayList<>();
        }
        photos = proxys;
        List<String> strs = new ArrayList<>();
        for (PhotoProxy pp : proxys) {
            strs.add(pp.giveBestMedium());
        }
        addImageViews(strs);
    }

    /**
     * 更新fragment的图片
     *
     * @param imgUri
     */
    private void addImageViews(List<String> imgUri) {
        // The builders inflate through getActivity, so nothing is done while the fragment isn't
        // added.
        if (!isAdded()) {
            return;
        }

        // Starts the shared cursor at the first URL, because createImageItem moves it forward for
        // every image it makes.
        addedCount = 0;
        // 计数器，计数图片的大小
        if (imgUri == null) {
            imageCount = 0;
        } else {
            imageCount = imgUri.size();
        }

        // 清空所有的视图
        container.removeAllViews();
        // Columns sit side by side, and each is given an equal share of the width by weight in
        // createRow.
        container.setOrientation(LinearLayout.HORIZONTAL);
        if (imageCount > 0) { // 隐藏，有图片部分
            tips.setVisibility(View.GONE);
            // With two photos each gets its own column. The cursor moves from 0 to 1 between the
            // two calls, so the second call shows index 1. Each getChildCount test runs before its
            // addView, so only the second column shows its divider line.
            if (imageCount == 2) {
                // 直接平铺图片
                try {
                    container.addView(createRow(imgUri, addedCount, 1, container.getChildCount() == 0 ? false : true));
                    container.addView(createRow(imgUri, addedCount, 1, container.getChildCount() == 0 ? false : true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 创建行
                if (imageCount % 2 == 1) {
                    // 加一副图片
                    try {
                        container.addView(createRow(imgUri, addedCount, 1, container.getChildCount() == 0 ? false : true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Lowering the bound by one makes the pair loop end exactly at the count. For 4
                // photos the bound is 3 and pairs start at 0 and 2. For 5 photos the single photo
                // moves the cursor to 1, the bound is 4, and pairs start at 1 and 3.
                --imageCount;//双数操作
                while (addedCount < imageCount) {
                    int rowStart = addedCount;
                    try {
                        container.addView(createRow(imgUri, rowStart, 2, container.getChildCount() == 0 ? false : true));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If a column fails to build, the cursor still moves past its pair, so the
                        // loop keeps moving forward instead of retrying the same position.
                        addedCount = rowStart + 2;
                    }
                }
            }
        } else {
            // With no URLs the container is left empty and tips shows instead.
            tips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 更新数据的时候一定要注意，会绑定死了的
     *
     * @param imgUriList
     * @param cursor
     * @param imgSum
     */
    private View createRow(List<String> imgUriList, int cursor, int imgSum, boolean haveSpace) {
        // Builds one column starting at cursor. imgSum 1 adds that image alone, and imgSum 2
        // stacks cursor and cursor + 1, giving the lower image a divider. haveSpace shows the
        // column's leading line. It returns null when the fragment isn't added, and get throws
        // IndexOutOfBoundsException if cursor + imgSum - 1 is past the end of the list.
        View view = null;
        if (isAdded()) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.gallary_layout_forfragment_hor, null);

            LinearLayout ll = (LinearLayout) view.findViewById(R.id.gallary_layout);
            ImageView line = (ImageView) view.findViewById(R.id.line);

            // Zero width with weight 1 splits the container's width evenly among the columns.
            LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

            if (haveSpace) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
            lllp1.weight = 1.0f;
            view.setLayoutParams(lllp1);

            View iv1 = createImageItem(imgUriList.get(cursor), cursor, false);
            ll.addView(iv1);

            if (imgSum == 2) {
                View iv2 = createImageItem(imgUriList.get(cursor + 1), cursor + 1, true);
                LinearLayout.LayoutParams lv2params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                lv2params.weight = 1.0f;
                iv2.setLayoutParams(lv2params);
                ll.addView(iv2);
            }
        }
        return view;
    }

    /**
     * 复用conver进行展示,图片的内容必须采用cursor进行作为正式的displayImage的绑定
     *
     * @param url
     * @param cursor
     * @param haveSpace 是否需要有空隙
     */
    private View createImageItem(final String url, final int cursor, boolean haveSpace) {
        // Inflates one image cell, loads the URL through Picasso after
        // ImageFileUtils.getValidPicassoStr, and moves the shared cursor forward. The click
        // reports cursor, an index into the list built from photos, which onButtonPressed then
        // maps to a position in the original-URL list.
        View result = null;
        if (isAdded()) {
            result = LayoutInflater.from(getActivity()).inflate(R.layout.gallary_item_forfragment, null);

            ImageView line = (ImageView) result.findViewById(R.id.line);

            ImageView photo = (ImageView) result.findViewById(R.id.gallary_img_id);

            if (haveSpace) {
                line.setVisibility(ImageView.VISIBLE);
            } else {
                line.setVisibility(ImageView.GONE);
            }

            // Zero height with weight 1 makes two stacked images split the column's height
            // equally.
            LinearLayout.LayoutParams iv1l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            iv1l.weight = 1.0f;
            Picasso.with(getActivity()).load(ImageFileUtils.getValidPicassoStr(url)).into(photo);
            result.setLayoutParams(iv1l);

            // This increment is what moves the pair loop in addImageViews forward. Without it, the
            // loop would end only through the catch that skips a pair that failed.
            ++addedCount;

            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonPressed(cursor);
                }
            });
        }
        return result;
    }

    /**
     * Does nothing when no listener is attached. The URL list is rebuilt from photos on every tap,
     * so it reflects the latest initContainerByProxy call.
     */
    public void onButtonPressed(int pos) {
        if (listener != null) {
            List<String> result = new ArrayList<String>();
            // Entries with an empty original are left out, and pos is shifted down by those skipped
            // before it, so it counts positions in the list passed on. For originals [a, "", c],
            // tapping index 2 sends pos 1 with a two-item list. When editable, the gallery opens in
            // delete mode with a page only per photo that has an origin URL, so pos skips the others.
            int shown = pos;
            if (photos != null) {
                int index = 0;
                for (PhotoProxy pp : photos) {
                    String org = pp.giveBestOrigin();
                    if (!TextUtils.isEmpty(org)) {
                        result.add(org);
                    }
                    if (index < pos && (editable ? pp.getUrlOrigin() == null : TextUtils.isEmpty(org))) {
                        shown--;
                    }
                    index++;
                }
            }
            listener.onImagGalleryFragmentClick(result, shown);
        }
    }

    /**
     * getParentFragment returns null for a top-level fragment, which falls through to the
     * activity. A parent that doesn't implement the interface throws ClassCastException, which is
     * printed and also falls through. An activity that doesn't implement it makes the attach fail
     * with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PhotoGalleryListener) getParentFragment();
            if (listener != null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            listener = (PhotoGalleryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener means a tap after detach is dropped by the null check in
        // onButtonPressed.
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * 图片回调
     */
    public interface PhotoGalleryListener {
        /**
         * 图片的回调采用Click，比较方便，回调的图片的
         */
        public void onImagGalleryFragmentClick(List<String> allurl, int p);
    }

    public String[] getImage() {
        // This returns null before attach or without a list. Like onButtonPressed, it leaves out
        // empty originals, so the position a click reports indexes it.
        if (!isAdded() || photos == null) return null;
        List<String> strings = new ArrayList<String>();
        for (PhotoProxy pp : photos) {
            if (!TextUtils.isEmpty(pp.giveBestOrigin())) {
                strings.add(pp.giveBestOrigin());
            }
        }
        return strings.toArray(new String[strings.size()]);
    }
}
