/*
 * Shows the user's tags in a swipeable list and keeps that list in step with the server and with
 * CreateTagActivity. initList first shows the copy cached in appPrefs, then loadTags fetches the
 * current list, stores it back in the cache and redraws. A swipe-menu delete goes through a
 * confirm dialog and deleteTag, whose success reloads the whole list. Creating or editing a tag
 * opens CreateTagActivity with request code 366, and onActivityResult adds, removes or replaces
 * one entry by result code. Every redraw goes through refreshList, which also switches between the
 * list and the empty tip.
 */
package com.zalrotra.bluebean.activity.tag.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.tag.adapter.TagListAdapter;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.tag.TagBean;
import com.zalrotra.bluebean.entity.tag.TagProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;
import com.zalrotra.bluebean.widget.swipe.SwipeBackLayout;
import com.zalrotra.bluebean.widget.swipemisslistview.MenuCreator;
import com.zalrotra.bluebean.widget.swipemisslistview.SwipeMenu;
import com.zalrotra.bluebean.widget.swipemisslistview.SwipeMenuItem;
import com.zalrotra.bluebean.widget.swipemisslistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class TagsActivity extends SwipeBackActivity {

    private SwipeMenuListView tagListView ;

    private TagListAdapter adapter ;
    private LinearLayout emptyTipLayout ;
    /**
     * The tags on screen. Loaded from the appPrefs cache, replaced by a new list object on each
     * successful loadTags, and edited in place by onActivityResult.
     */
    private List<TagProxy> tags ;
    /**
     * Set when the add button starts CreateTagActivity and cleared in onResume. Fast repeated taps
     * therefore open only one create screen.
     */
    private boolean isNavigating = false;
    private List<ContactSlim> boxContacts = new ArrayList<ContactSlim>();
    /**
     * Starts as a copy of every entry in boxContacts, filled at the end of initList.
     */
    private List<ContactSlim> selectedContacts = new ArrayList<ContactSlim>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        // The back swipe can start anywhere in the left half of the screen. A 1080-pixel-wide
        // display gives an edge size of 540.
        mSwipeBackLayout.setEdgeTrackingEnabled(1);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mSwipeBackLayout.setEdgeSize(mDisplayMetrics.widthPixels/2);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.tag_activity_shower);
    }

    @Override
    protected void initTitleBar() {
        titleText.setText(getString(R.string.tags));
        addImage.setImageResource(R.drawable.new_box_add);
    }

    @Override
    protected void findViews() {
        tagListView = (SwipeMenuListView) findViewById(R.id.taglist);
        emptyTipLayout = (LinearLayout) findViewById(R.id.thetipdialog);
    }

    @Override
    protected void setListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNavigating == false) {
                    isNavigating = true;
                    Intent intent = new Intent(TagsActivity.this, CreateTagActivity.class);
                    intent.putExtra("update", false);
                    // The same request code 366 is used for both create and edit. onActivityResult
                    // tells them apart by result code.
                    startActivityForResult(intent, 366);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the add button once the user is back from CreateTagActivity.
        isNavigating = false;
    }

    @Override
    protected void showEmptyTip() {
        new TipsView(this).setTip(getString(R.string.Tp_nownotags))
                .attachTo(emptyTipLayout);
    }

    @Override
    protected void initList() {
        // The cached list is shown at once, before the network reply arrives. It may be null, and
        // refreshList turns null into an empty list.
        tags = appPrefs.getTaglist();

        refreshList();
        loadTags();

        MenuCreator creator = new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                deleteItem.setWidth(DensityUtils.dip2px(TagsActivity.this, 90));
                deleteItem.setTitle(getString(R.string.del_btn));
                // The title size is scaled by screen density. At density 3.0 it is 12.
                deleteItem.setTitleSize((int)(4 * getResources().getDisplayMetrics().density));
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        tagListView.setMenuCreator(creator);
        tagListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The menu built above has only the delete item, so index 0 is the only case.
                switch (index) {
                    case 0:  // delete
                        AlertDialog.Builder builder = new AlertDialog.Builder(TagsActivity.this);
                        builder.setMessage(getString(R.string.del_tag_tip));

                        builder.setNegativeButton(getString(R.string.cancel),new android.content.DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        builder.setPositiveButton(getString(R.string.del_btn), new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reads the tag at the swiped position when the user
                                        // confirms, not when the menu was built.
                                        deleteTag(tags.get(position).getName());
                                    }
                                }
                        );

                        AlertDialog alertDialog = builder.show();
                        alertDialog.setCanceledOnTouchOutside(true);
                        break;
                }
                return false;
            }
        });

        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the same editor in update mode. The tag name tells it which tag to load,
                // and it is also the key used to match the result later.
                String tagName = tags.get(position).getName();
                Intent intent = new Intent(TagsActivity.this, CreateTagActivity.class);
                intent.putExtra("update", true);
                intent.putExtra("tagname", tagName);
                startActivityForResult(intent, 366);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // Box contacts are read from the content resolver on the calling thread.
        boxContacts = BoxOperations.getBoxsNew(getContentResolver());
        for(ContactSlim sc : boxContacts){
            selectedContacts.add(sc);
        }
    }

    private void refreshList() {
        // Turns null into an empty list so the size check and the adapter never see null. Every
        // later add or remove then works on a real list.
        if (tags == null){
            tags = new ArrayList<>();
        }

        // INVISIBLE keeps the hidden view's layout space, so the tip and the list swap places
        // without the layout shifting.
        if (tags.size() <= 0) {
            emptyTipLayout.setVisibility(View.VISIBLE);
            tagListView.setVisibility(View.INVISIBLE);
        } else {
            emptyTipLayout.setVisibility(View.INVISIBLE);
            tagListView.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on the list that tags points to now, since loadTags can swap in a
        // whole new list object.
        adapter = new TagListAdapter(this, tags);
        tagListView.setAdapter(adapter);
    }

    private void loadTags() {
        RequestParams requestParams = new RequestParams();
        // GET with empty parameters. The loading dialog opens in onStart and closes in onEnd.
        HttpManager.getInstance(this).get(this, "https://mobile.service.example:9443/mybiz/tags/MBGetUserTags", requestParams, new ResponseHandler(ResultBean.class) {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog(getString(R.string.HSTR_HOLDING), TagsActivity.this);
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                ResultBean rb = (ResultBean)obj;
                if (rb.getCode() == 0) {
                    // A code of 0 means success. The result is parsed into TagProxy objects, and a
                    // null parse is treated as an empty list.
                    tags = JsonUtils.getListBean(rb.getResult(),TagProxy.class) ;
                    if (tags == null) {
                        tags = new ArrayList<>();
                    }
                    // Updates the cache, so the next visit shows this list before its own request
                    // returns.
                    appPrefs.setTaglist(tags);
                    refreshList();
                } else {
                    // On a non-zero code the list stays as it was. The "" + turns a null reason
                    // into the text "null" instead of failing.
                    toast.setText("" + rb.getErrorreason());
                    toast.show();
                }
            }

            @Override
            public void onFail(Object obj) {
                super.onFail(obj);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                closeLoadingDialog();
            }
        });
    }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       if (requestCode == 366) {
           switch (resultCode){
               // Result 30 means a tag was created: the returned TagProxy is appended and the list
               // shown again, so a first tag takes the empty tip's place. If the cast fails, the
               // error is only logged.
               case 30:
                   TagProxy tag = null;
                   try {
                       tag = (TagProxy) data.getSerializableExtra("resulttag");
                   }catch (Exception ex) {
                       ex.printStackTrace();
                   }
                   if (null == tags) {
                       tags = new ArrayList<TagProxy>();
                   }
                   tags.add(tag);
                   refreshList();
                   break;
               // Result 20 means the tag named in the "resulttag" string extra was deleted. Only
               // the first entry with that name is removed.
               case 20:
                   String tagName = data.getStringExtra("resulttag");
                   if (tags != null) {
                       for (TagProxy t : tags) {
                           if (t.getName().equals(tagName)) {
                               tags.remove(t);
                               refreshList();
                               // The loop must stop right after the remove. Going on with a
                               // for-each over a changed ArrayList would throw
                               // ConcurrentModificationException.
                               break;
                           }
                       }
                   }
                   break;
               // Result 10 means a tag was edited. "histroy" holds its old name, which finds the
               // entry to replace with the returned TagProxy.
               case 10:
                   TagProxy tag1 = null;
                   try {
                       tag1 = (TagProxy) data.getSerializableExtra("resulttag");
                   }catch (Exception ex) {
                       ex.printStackTrace();
                   }
                   String temStr = data.getStringExtra("histroy");
                   if (tag1 != null) {
                       if (null == tags) {
                           tags = new ArrayList<TagProxy>();
                       }
                       for (int i = 0; i < tags.size(); i++) {
                           if (tags.get(i).getName().equals(temStr)) {
                               tags.set(i, tag1);
                               // The list object and its size stay the same, so notifying the
                               // existing adapter is enough. If no entry has the old name, nothing
                               // changes.
                               adapter.notifyDataSetChanged();
                               break;
                           }
                       }
                   }
                   break;
           }
       }

    }

    private void deleteTag(String name) {
        TagBean delBean = new TagBean(name);
        // The tag name is sent as a JSON TagBean in the POST body.
        HttpManager.getInstance(this).postJson(this, "https://mobile.service.example:9443/mybiz/tags/MBDelTag", JsonUtils.creatJsonString(delBean), new ResponseHandler(ResultBean.class) {

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                ResultBean rb = (ResultBean)obj;
                if (rb.getCode() == 0) {
                    // On success the list is not edited locally. loadTags fetches the whole list
                    // again, which also refreshes the cache and the view.
                    loadTags();
                } else {
                    toast.setText("" + rb.getErrorreason());
                    toast.show();
                    closeLoadingDialog();
                }
            }

            @Override
            public void onFail(Object obj) {
                super.onFail(obj);
                // Failures come back as an AppException, and the base class's handleExpection
                // deals with them.
                AppException appExcp = (AppException)obj;
                handleExpection(appExcp);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                closeLoadingDialog();
            }
        });
    }

}
