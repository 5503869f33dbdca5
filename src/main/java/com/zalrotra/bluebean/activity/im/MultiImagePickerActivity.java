/*
 * Lets the user pick up to limit images from the device media store in a four-column grid, or take
 * a new photo from a leading camera tile. initViews builds the grid and GalleryAdapter, then loads
 * the media rows and marks any paths passed in the list extra as already picked. The title's right
 * button returns result 33 with the paths under all_path; when the camera tile is enabled, the
 * paths are first resized through ImageFileUtils. A camera shot instead returns result 78 with the
 * photo's path, and photoUri links takePhoto to onActivityResult and survives recreation through
 * the saved state.
 */
package com.zalrotra.bluebean.activity.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.field.FieldAddActivity_;
import com.zalrotra.bluebean.entity.im.CustomGallery;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiImagePickerActivity extends SwipeBackActivity {

    private static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
    /**
     * Camera shots are written here, in a mybiz folder on external storage, named by the current
     * time in milliseconds.
     */
    private static final String imageFolder = externalStorageDir + File.separator + "mybiz" + File.separator;
    Handler handler;
    GridView gridView;
    GalleryAdapter adapter;
    private Uri photoUri;

    /**
     * Paths from the list extra that matched no media row; the finish button puts them ahead of
     * the new picks.
     */
    private List<String> existingPaths = new ArrayList<>();
    private int limit = 9;//最多选择图片的个数

    /**
     * Always enables the camera tile; sended, when given, lists paths to show as already picked,
     * and the result comes back to activity's onActivityResult with request code 1334.
     */
    public static void startCameraImagePicker (Activity activity, List<String> sended,
                                               int limit) {
        Intent intent = new Intent(activity, MultiImagePickerActivity.class);
        intent.putExtra("havecamera", true);
        if (sended != null) {
            intent.putStringArrayListExtra("list", new ArrayList<>(sended));
        }
        intent.putExtra("limit", limit);
        activity.startActivityForResult(intent, 1334);
    }

    @Override
    protected void initLayout () {
        setContentView(R.layout.image_picker);
    }

    @Override
    protected void initTitleBar () {
        titleText.setText(getResources().getString(R.string.choose_imgs));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getResources().getString(R.string.finish));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int widthPixels = metric.widthPixels;
        // An edge size of the full screen width lets a swipe-back gesture begin anywhere across
        // the screen.
        getSwipeBackLayout().setEdgeSize(widthPixels);
    }

    /**
     * photoUri is kept, so a picker that the system rebuilds while the camera is in front still
     * finds the photo it asked for.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void readLimitExtra() {
        // 最多选择图片的个数, 默认为9
        if (getIntent().getIntExtra("limit", -1) > 0) {
            // Only a positive extra replaces the default of 9; a missing extra reads as -1, and
            // it, 0 and negatives are all ignored.
            limit = getIntent().getIntExtra("limit", -1);
        }
    }

    protected void takePhoto () {
        // If the folder cannot be created, nothing happens: no camera opens and no message is
        // shown.
        if (ensureDirectory(imageFolder)) {
            // Set before the camera starts, so that onActivityResult can read where the photo was
            // written.
            photoUri = Uri.fromFile(new File(imageFolder, System.currentTimeMillis() + ".jpg"));
            // 调用系统的拍照功能
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 5);
        }
    }

    /**
     * 确保目录存在
     */
    boolean ensureDirectory(String strFolder) {
        // Returns true when the folder already exists or mkdirs creates it, and false only when
        // creation fails.
        File file = new File(strFolder);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, or any other request code, is ignored and the picker stays open.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, FieldAddActivity_.class);
            // photoUri is null if takePhoto was not run on this instance, or the one it was saved
            // from, before the result arrived.
            if (photoUri == null) {
                toast.setText(getString(R.string.HSTR_GET_PHOTO_FAIL));
                toast.show();
            } else {
                String path = photoUri.getPath();
                intent.putExtra("PHOTOURL", path);
                setResult(78, intent);
                finish();
            }
        }
    }

    @Override
    protected void bindListeners () {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (existingPaths == null) {
                    existingPaths = new ArrayList<>();
                }

                ArrayList<CustomGallery> selected = adapter.getSelected();
                // Previously sent paths come first, then the new picks in grid order; e.g. 2
                // existing and 3 picked give five slots, indexes 0-1 then 2-4.
                String[] allPath = new String[selected.size() + existingPaths.size()];

                int i;
                for (i = 0; i < existingPaths.size(); i++) {
                    allPath[i] = existingPaths.get(i);
                }
                for (i = 0; i < selected.size(); i++) {
                    allPath[existingPaths.size() + i] = selected.get(i).sdcardPath;
                }
                // The limit covers both groups together, so with limit 9, 4 existing paths and 6
                // new picks, the toast shows and the picker stays open.
                if (allPath.length > limit) {
                    Toast.makeText(MultiImagePickerActivity.this,
                            getString(R.string.limit_image) + limit + getString(R.string.piece),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Each path is replaced by the file that resizePictureDegree returns. This
                    // runs on its own thread while the loading dialog shows; the paths are
                    // returned on the UI thread after.
                    if (getIntent().getBooleanExtra("havecamera", false)) {
                        showLoadingDialog("", MultiImagePickerActivity.this);
                        new Thread() {
                            @Override
                            public void run() {
                                for (int i = 0; i < allPath.length; i++) {
                                    allPath[i] = ImageFileUtils.resizePictureDegree(allPath[i], true)
                                            .getAbsolutePath();
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeLoadingDialog();
                                        setResult(33, new Intent().putExtra("all_path", allPath));
                                        finish();
                                    }
                                });
                            }
                        }.start();
                        return;
                    }

                    // Without the camera tile, the paths go back as they are, with no resizing.
                    Intent data = new Intent().putExtra("all_path", allPath);
                    setResult(33, data);
                    finish();
                }
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void initData () {
    }

    @Override
    protected void initViews () {
        handler = new Handler();
        gridView = (GridView) findViewById(R.id.gridGallery);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Each of the four columns gets a quarter of the display width, e.g. 1080 px gives 270 px
        // columns.
        int gridItemWidth = display.getWidth() / 4;
        gridView.setColumnWidth(gridItemWidth);
        gridView.setNumColumns(4);

        // The camera tile follows the havecamera extra, so grid positions shift by one when it is
        // set.
        adapter = new GalleryAdapter(getApplicationContext(),
                getIntent().getBooleanExtra("havecamera", false), limit);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (adapter.showCamera) {
                    // 第一项是拍照选项
                    if (position == 0) {
                        takePhoto();
                    } else {
                        // The toast is only a warning: changeSelection still runs, unpicking an
                        // item that is already picked and refusing a new one once limit is
                        // reached.
                        int choosed = adapter.getSelected().size();
                        if (choosed >= limit) {
                            Toast.makeText(MultiImagePickerActivity.this,
                                    getString(R.string.limit_image) + limit + getString(R.string.piece),
                                    Toast.LENGTH_LONG).show();
                        }
                        // Subtracts one because the camera tile holds position 0.
                        adapter.changeSelection(view, position - 1);
                    }
                } else {
                    int choosed = adapter.getSelected().size();
                    if (choosed >= limit) {
                        Toast.makeText(MultiImagePickerActivity.this,
                                getString(R.string.limit_image) + limit + getString(R.string.piece),
                                Toast.LENGTH_LONG).show();
                    }
                    adapter.changeSelection(view, position);
                }
            }
        });


        // Each path through the try, catch and finally leaves sendpath as a non-null list, which
        // is empty when the extra is missing.
        List<String> sendpath = null;
        try {
            sendpath = getIntent().getStringArrayListExtra("list");
            if (sendpath == null) {
                sendpath = new ArrayList<String>();
            }
        } catch (Exception e) {
            if (sendpath == null) {
                sendpath = new ArrayList<String>();
            }
        } finally {
            if (sendpath == null) {
                sendpath = new ArrayList<String>();
            }
        }
        // Passed to loadGalleryImages, which removes the matched paths from it.
        final List<String> sendpathList = sendpath;

        new Thread() {
            @Override
            public void run() {
                // handler was created on the UI thread in initViews, so the media query and addAll
                // run there, not on this thread, which ends once it has posted them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addAll(loadGalleryImages(sendpathList));
                    }
                });
            }

        }.start();
    }

    /**
     * Reads every image path from the external media store ordered by id, marks the rows whose
     * path is in selectedList, and returns the rows reversed so that the highest id comes first.
     * selectedList is consumed: each matched path is removed, and the unmatched remainder is
     * appended to existingPaths. Any exception is printed, and the rows read so far are still
     * returned.
     */
    private ArrayList<CustomGallery> loadGalleryImages(List<String> selectedList) {
        ArrayList<CustomGallery> galleryList = new ArrayList<>();
        try {
            final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            final String orderBy = MediaStore.Images.Media._ID;

            Cursor imagecursor = managedQuery(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, orderBy);

            // A null or empty cursor skips both the rows and the existingPaths update, so the
            // passed-in paths are then left out of the result.
            if (imagecursor != null && imagecursor.getCount() > 0) {

                while (imagecursor.moveToNext()) {
                    CustomGallery item = new CustomGallery();

                    int dataColumnIndex = imagecursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    item.sdcardPath = imagecursor.getString(dataColumnIndex);

                    // Each passed path marks at most one row, because it is removed on its first
                    // match.
                    for (String str : selectedList) {
                        if (item.sdcardPath.equals(str)) {
                            item.isSeleted = true;
                            selectedList.remove(str);
                            // Breaking right after the remove stops the for-each from going on
                            // over a list it has just changed, which would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                    galleryList.add(item);
                }

                existingPaths.addAll(selectedList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ids ascend in the query, so reversing puts the highest id first, e.g. rows 3, 7, 12 show
        // as 12, 7, 3.
        Collections.reverse(galleryList);
        return galleryList;
    }

}
