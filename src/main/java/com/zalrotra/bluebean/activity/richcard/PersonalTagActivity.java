/*
 * Screen for editing a list of personal or career tags, each shown as a chip in a FlowLayout. Tags
 * passed in the launch intent go into savedTags, and tags typed into the add dialog go into
 * newTags. Each of these lists has a matching list of names that is used to check for duplicates.
 * The add and delete chips are removed and added again after every new tag, so they always come
 * last; the delete chip shows or hides every tag's delete icon. Saving merges the new tags into
 * the saved ones, copies them into sendTags and calls saveTags, which syncs them with the server
 * and returns the server's list as the activity result.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RichTagClient;
import com.zalrotra.bluebean.entity.richcard.RichTag;
import com.zalrotra.bluebean.entity.tag.RequestData;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.apmem.tools.layouts.FlowLayout;

/**
 * Must be started as PersonalTagActivity_, as startJobTagActivity does, because that subclass
 * injects urlClient, runs initView once the layout is set and runs saveTags on a background
 * thread.
 */
@EActivity(R.layout.activity_job_tag)
public class PersonalTagActivity extends SwipeBackFragmentActivity {

    private View titleLayout;
    private View sessionItem;
    private TextView titleText;
    private Button rightTopButton;
    private ImageView backImage;
    private TextView nameText;
    private TextView hintText;
    private ImageView footImage;
    private FlowLayout flowLayout;
    private LayoutInflater inflater;
    /**
     * Chip at the end of the flow that turns delete mode on and off; its label TextView is stored
     * as its view tag so other handlers can read and click it.
     */
    private View deleteTagView;
    /**
     * Chip at the end of the flow that opens the add dialog; it is kept here so addTag can remove
     * it and add it again.
     */
    private View addTagView;
    private Button confirmButton;
    /**
     * Counts taps on the delete chip: an odd count means delete mode is on, an even count means it
     * is off.
     */
    private int clickCount;
    EditText tagInput;
    private String clickedText;
    private TextView clickedTag;
    /**
     * Tags added in this session that are not yet merged; newTagNames holds their names.
     */
    private List<RichTag> newTags;
    private List<String> newTagNames;
    /**
     * Tags already held, starting with those from the intent; savedTagNames holds their names for
     * the duplicate check.
     */
    private List<RichTag> savedTags;
    private List<String> savedTagNames;
    /**
     * Copy of savedTags taken on the main thread at save time; saveTags sends this copy.
     */
    private List<RichTag> sendTags;

    private int tagCount;//number of tags passed in with the intent
    /**
     * Delete icons of every chip made by addTag, shown or hidden together by the delete chip.
     */
    private List<ImageView> deleteImages;
    /**
     * Dialog from the latest OK click, kept so the delayed task can make it closable again.
     */
    private DialogInterface currentDialog;
    private boolean editing = false;

    /**
     * Set by the subclass before initView runs; saveTags uses it for the sync request.
     */
    @Bean
    RetrofitClientManager urlClient;

    /**
     * Starts the screen for a result. type is stored in the "type" extra and also used as the
     * request code, and saveTags maps it to a tag category. The list must be a Serializable
     * implementation such as ArrayList, or the cast fails; a null list is simply left out.
     */
    public static void startJobTagActivity(Activity activity, List<RichTag> RichTagList, int type){
        Intent intent = new Intent(activity, PersonalTagActivity_.class);
        intent.putExtra("type",type);
        Bundle bundle = new Bundle();
        if (RichTagList != null){
            bundle.putSerializable("list", (java.io.Serializable) RichTagList);
        }
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, type);
    }

    static boolean sFlag = false;
    /**
     * The views must exist in the view instance of OnViewChanged
     */
    @AfterViews
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void initView(){


        clickCount = 0;

        titleLayout = findViewById(R.id.title);
        sessionItem = findViewById(R.id.id_session_item);
        flowLayout = (FlowLayout) findViewById(R.id.id_job_tag_flowlayout);
        // Tapping empty space in the flow while delete mode is on clicks the delete chip's label,
        // which turns delete mode off.
        flowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deleteTagView != null){
                    TextView tv = (TextView) deleteTagView.getTag();
                    if (tv != null &&tv.getText().toString().equals(getString(R.string.giveup_del))){
                        tv.performClick();
                    }
                }
            }
        });
        inflater = LayoutInflater.from(this);

        titleText = (TextView) titleLayout.findViewById(R.id.top_title_textView1);
        rightTopButton = (Button) titleLayout.findViewById(R.id.right_top_imageView1);
        backImage = (ImageView) titleLayout.findViewById(R.id.back_top_imageView1);

        titleText.setText(getResources().getText(R.string.personal_tag_text));
        rightTopButton.setText(getResources().getText(R.string.title_save));

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Rejected with a toast when the merged count would be over 10: for example, 8 saved plus
        // 3 new is 11 and is refused, while 8 plus 2 is 10 and is accepted. On success the new
        // tags move into the saved lists, and the request is started from the copy.
        rightTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savedTags == null || newTags == null || newTags == null) return;
                if (savedTags.size() + newTags.size() > 10){
                    Toast.makeText(PersonalTagActivity.this, getResources().getString(R.string.tag_too_more_tip), Toast.LENGTH_SHORT).show();
                }else {
                    savedTags.addAll(newTags);
                    savedTagNames.addAll(newTagNames);
                    newTags.clear();
                    newTagNames.clear();
                    sendTags = new ArrayList<RichTag>(savedTags);
                    Toast.makeText(PersonalTagActivity.this, getResources().getString(R.string.tag_tip_save), Toast.LENGTH_SHORT).show();
                    saveTags();
                }
            }
        });

        confirmButton = (Button) findViewById(R.id.confirm_button);

        nameText = (TextView) sessionItem.findViewById(R.id.id_model_line_name);
        nameText.setText(getResources().getText(R.string.personal_tag_text));
        nameText.setTextColor(getResources().getColor(R.color.session_title_color));
        hintText = (TextView) sessionItem.findViewById(R.id.id_model_line_beforeiv_tx2);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(getResources().getText(R.string.job_item_text_hint));
        hintText.setTextColor(getResources().getColor(R.color.color_text_tip1));
        footImage = (ImageView) sessionItem.findViewById(R.id.id_model_line_foot_iv);
        footImage.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Pins the hint to the right edge of the session row with small dp margins.
        rl.setMargins(DensityUtils.dip2px(this, 3), DensityUtils.dip2px(this, 5), DensityUtils.dip2px(this, 3), DensityUtils.dip2px(this, 3));
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        hintText.setLayoutParams(rl);

        newTags = new ArrayList<RichTag>();
        newTagNames = new ArrayList<String>();
        savedTagNames = new ArrayList<String>();
        deleteImages = new ArrayList<ImageView>();

        // Tags that startJobTagActivity put under "list"; the entry is absent when the caller
        // passed null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            savedTags = (List<RichTag>) bundle.getSerializable("list");
        }

        if (savedTags == null){
            savedTags = new ArrayList<RichTag>();
        }
        if (savedTagNames == null){
            savedTagNames = new ArrayList<String>();
        }else {
            for (RichTag richTag:savedTags ) {
                savedTagNames.add(richTag.getName());
            }
        }
        // When tags were passed in, each addTag call adds the add and delete chips again at the
        // end; with no tags only the add chip is shown, since there is nothing to delete.
        tagCount = savedTags.size();
        if (tagCount > 0){
            Iterator<RichTag> it = savedTags.iterator();
            while (it.hasNext()) {
                addTag(it.next());
            }
        }else {
            addDeleteOrAddTag(getResources().getString(R.string.tag_add_text));
        }

        // Uses the same merge-and-save steps as the top-right button.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (savedTags == null || newTags == null || newTags == null) return;
                if (savedTags.size() + newTags.size() > 10){
                    Toast.makeText(PersonalTagActivity.this, getResources().getString(R.string.tag_too_more_tip), Toast.LENGTH_SHORT).show();
                }else {
                    savedTags.addAll(newTags);
                    savedTagNames.addAll(newTagNames);
                    newTags.clear();
                    newTagNames.clear();
                    sendTags = new ArrayList<RichTag>(savedTags);
                    Toast.makeText(PersonalTagActivity.this, getResources().getString(R.string.tag_tip_save), Toast.LENGTH_SHORT).show();
                    saveTags();
                }
            }
        });
    }

    /**
     * Builds a control chip for the end of the flow. The add text gives a blue chip with no fill
     * that opens the add dialog; any other text gives a white-on-red chip that turns delete mode
     * on and off. The view is stored in addTagView or deleteTagView according to its text, so
     * addTag can remove it later.
     */
    public View addDeleteOrAddTag(String addOrdeleteText){

        FlowLayout.LayoutParams fl = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(this, 40));
        fl.setMargins(0, 0, DensityUtils.dip2px(this, 14), DensityUtils.dip2px(this, 12));
        FrameLayout view = (FrameLayout)inflater.inflate(R.layout.tag_layout, null);
        TextView specialView = (TextView)view.findViewById(R.id.id_tag_text);
        specialView.setText(addOrdeleteText);
        specialView.setTextColor(getResources().getColor(R.color.session_white));
        specialView.setBackgroundResource(R.drawable.tag_shape_red);
        if (addOrdeleteText.equals(getResources().getString(R.string.tag_add_text))){
            specialView.setBackgroundResource(R.drawable.tag_shape_no_background_color);
            specialView.setTextColor(getResources().getColor(R.color.tag_color_blue));
            specialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedTag = (TextView)v;
                    clickedText = clickedTag.getText().toString();
                    if (clickedText != null && clickedText.equals(getResources().getString(R.string.tag_add_text))) {
                        // While delete mode is on, meaning the delete label shows the give-up
                        // text, the add chip does nothing.
                        if ( deleteTagView != null &&((TextView)deleteTagView.findViewById(R.id.id_tag_text)).getText().toString().trim().equals(getString(R.string.giveup_del))){
                            return;
                        }
                        //add tags
                        View viewEdit = LayoutInflater.from(PersonalTagActivity.this).inflate(R.layout.edittext_layout, null);
                        tagInput = (EditText)viewEdit.findViewById(R.id.id_my_et);
                        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalTagActivity.this);
                        builder.setTitle(getString(R.string.add_tag_tip)).setView(viewEdit).setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String str = tagInput.getText().toString().trim();

                                currentDialog = dialog;
                                RichTag tag = new RichTag(str);
                                // Makes the dialog closable by default; only the too-long branch
                                // keeps it open.
                                setDialogClosable(dialog, true);

                                if (str == null || str.equals("")) {
                                    // empty input: the dialog just closes
                                } else if (str.length() > 12){
                                    // Over 12 characters: the dialog stays open after this click
                                    // so the user can edit the text, and becomes closable again
                                    // 200 ms later.
                                    Toast.makeText(PersonalTagActivity.this, getString(R.string.tags_text_too_long), Toast.LENGTH_SHORT).show();
                                    setDialogClosable(dialog, false);
                                    tagInput.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (currentDialog != null) {
                                                setDialogClosable(currentDialog, true);
                                            }
                                        }
                                    }, 200);
                                } else if (!newTagNames.contains(str) && !savedTagNames.contains(str)){
                                    // A tag is added only if its name is in neither list; a name
                                    // already on screen shows the "exists" toast instead.
                                    addTag(tag);
                                    newTags.add(tag);
                                    newTagNames.add(tag.getName());
                                } else {
                                    Toast.makeText(PersonalTagActivity.this, getString(R.string.tags_exist), Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                        builder.create();
                        builder.show();
                        // Taps the input field 200 ms after the dialog is shown.
                        tagInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tagInput.performClick();
                            }
                        }, 200);
                    }
                }
            });
        }else {
            specialView.setTextColor(getResources().getColor(R.color.white));
            specialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: the first tap makes clickCount 1 (odd), which shows the give-up
                    // label and every delete icon; the second tap makes it 2 and hides them again.
                    clickCount++;
                    // The top-right save button becomes visible the first time the delete chip is
                    // tapped.
                    if (!rightTopButton.isShown()){
                        rightTopButton.setVisibility(View.VISIBLE);
                    }
                    if (clickCount % 2 == 0) {
                        ((TextView) v).setText(getResources().getString(R.string.tag_delete_text));
                        // stop delete operation
                        for (ImageView iv : deleteImages) {
                            iv.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        ((TextView) v).setText(getString(R.string.giveup_del));
                        // start delete operation
                        for (ImageView iv : deleteImages) {
                            iv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        // Storing the view according to its text lets addTag find and remove the current control
        // chips.
        if (addOrdeleteText.equals(getResources().getString(R.string.tag_add_text))){
            addTagView = view;
        }else if (addOrdeleteText.equals(getResources().getString(R.string.tag_delete_text))){
            deleteTagView = view;
            deleteTagView.setTag(specialView);
        }
        flowLayout.addView(view, fl);
        return view;
    }

    /**
     * Adds one tag chip. The control chips are removed first and added again at the end, so they
     * always follow the tags. Tapping the chip's text removes the tag only while its delete icon
     * is visible, but tapping the icon always removes it. Removal takes the tag and its name out
     * of whichever of savedTags or newTags holds it, then removes the chip from the flow.
     */
    public void addTag(RichTag tag) {
        String tagText = tag.getName();
        if (deleteTagView != null){
            flowLayout.removeView(deleteTagView);
        }
        if (addTagView != null){
            flowLayout.removeView(addTagView);
        }
        FlowLayout.LayoutParams fl = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(this, 40));
        fl.setMargins(0, 0, DensityUtils.dip2px(this, 12), DensityUtils.dip2px(this, 20));
        View view = inflater.inflate(R.layout.tag_layout, null);
        ImageView deleteImg = (ImageView) view.findViewById(R.id.id_delete_iv);
        TextView tagTv = (TextView) view.findViewById(R.id.id_tag_text);
        tagTv.setText(tagText);
        tagTv.setBackgroundResource(R.drawable.tag_shape);
        tagTv.setTextColor(getResources().getColor(R.color.white));
        tagTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteImg.getVisibility() == View.VISIBLE){
                    if (savedTags != null && savedTags.contains(tag)){
                        savedTagNames.remove(tag.getName());
                        savedTags.remove(tag);
                    }
                    if (newTags != null && newTags.contains(tag)){
                        newTagNames.remove(tag.getName());
                        newTags.remove(tag);
                    }
                    flowLayout.removeView(view);
                }
            }
        });
        if (tagText != getResources().getString(R.string.tag_add_text)){
            deleteImages.add(deleteImg);
        }
        flowLayout.addView(view, fl);
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savedTags != null && savedTags.contains(tag)){
                    savedTagNames.remove(tag.getName());
                    savedTags.remove(tag);
                }
                if (newTags != null && newTags.contains(tag)){
                    newTagNames.remove(tag.getName());
                    newTags.remove(tag);
                }
                flowLayout.removeView(view);

            }
        });
        // Adds new add and delete chips at the end; deleteTagView now points to the new delete
        // chip.
        addDeleteOrAddTag(getResources().getString(R.string.tag_add_text));
        addDeleteOrAddTag(getResources().getString(R.string.tag_delete_text));
    }

    /**
     * Runs on a background thread through the subclass. Maps the launch type to a category: 125
     * gives PERSONAL, 285 gives CAREER, and any other value closes the screen without sending a
     * request.
     */
    @Background
    protected void saveTags() {
        int typeint = getIntent().getIntExtra("type",0);
        String type = null;
        switch (typeint){
            case 125:
                type = "PERSONAL";
                break;
            case 285:
                type = "CAREER";
                break;
            default:
                finish();
                return;
        }
        List<RichTag> send = new ArrayList<RichTag>();
        // A copy taken on the main thread is sent so later UI edits to savedTags do not change the
        // request.
        send.addAll(sendTags);
        try {
            RequestData mData = new RequestData();
            mData.setTags(send);
            // Blocking call. The list the server returns, not the one sent, goes back to the
            // caller under "list" with RESULT_OK.
            List<RichTag> result = urlClient.executeNormal(RichTagClient.class).syncTagsByType(type,mData);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", (java.io.Serializable) result);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on swipe-back with tracking flag 1 and an edge region as wide as the display.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        getSwipeBackLayout().setEdgeSize(metric.widthPixels);
    }

    /**
     * Writes the private mShowing field declared on the dialog's superclass, which is Dialog for
     * an AlertDialog. Setting it to false makes the dismiss that follows a button click treat the
     * dialog as already hidden, so it stays on screen; setting it to true restores normal closing.
     * Any reflection error is printed and ignored.
     */
    private void setDialogClosable(DialogInterface dialogInterface , boolean closable){
        try {
            Field field = dialogInterface.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialogInterface, closable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
