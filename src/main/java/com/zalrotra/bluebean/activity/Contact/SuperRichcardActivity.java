package com.zalrotra.bluebean.activity.Contact;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.ChangeCardByShareActivity;
import com.zalrotra.bluebean.activity.Contact.client.ContactClient;
import com.zalrotra.bluebean.activity.Contact.client.ContactDelClient;
import com.zalrotra.bluebean.activity.Contact.client.ReqToConnectClient;
import com.zalrotra.bluebean.activity.NewCombineActivity;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.field.FieldFragmentActivity_;
import com.zalrotra.bluebean.activity.im.IMActivity_;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RichCardClient;
import com.zalrotra.bluebean.activity.richcard.fragment.PhotoGalleryFragment;
import com.zalrotra.bluebean.activity.richcard.video.VideoController;
import com.zalrotra.bluebean.activity.richcard.video.VideoFragment2;
import com.zalrotra.bluebean.activity.richcard.video.record.VideoRotation;
import com.zalrotra.bluebean.activity.tabmain.box.BoxContactFragment;
import com.zalrotra.bluebean.activity.welcome.pager.IndicatorPagerAdapter;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.cache.document.ContactCache;
import com.zalrotra.bluebean.cache.document.RichCardDao;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.config.UnreadCounts;
import com.zalrotra.bluebean.contact.ContactMerger;
import com.zalrotra.bluebean.contact.ContactRepository;
import com.zalrotra.bluebean.contact.ContactsSync;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.ChangeCardBean;
import com.zalrotra.bluebean.entity.ContactRequestBody;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.DeviceContactProxy;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfilePhoto;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.entity.richcard.RichCardProxy;
import com.zalrotra.bluebean.entity.tag.AddTagsArgument;
import com.zalrotra.bluebean.entity.tag.TagProxy;
import com.zalrotra.bluebean.event.EmptyEvent;
import com.zalrotra.bluebean.event.EventBusHelper;
import com.zalrotra.bluebean.push.network.UsersRestClient;
import com.zalrotra.bluebean.rest.service.CustomContactRestClient;
import com.zalrotra.bluebean.rest.service.RestService;
import com.zalrotra.bluebean.utils.AppManagerProvider;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.ThrottledClickListener;
import com.zalrotra.bluebean.widget.BtnCheckLinearLayout;
import com.zalrotra.bluebean.widget.gallery.GalleryLauncher;
import com.zalrotra.bluebean.widget.vpindicator.CirclePageIndicator;
import com.zalrotra.bluebean.widget.vpindicator.IconPageIndicator;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.activity_superrichcard)
public class SuperRichcardActivity extends BaseFragmentActivity
        implements PhotoGalleryFragment.PhotoGalleryListener, VideoFragment2.VideoFragmentListener {
    /**
     * Registers this screen with the app-wide activity manager under userId; removeFromStack below
     * uses the same key to finish it, so both depend on userId as it stands at the time of the
     * call.
     */
    @Override
    public boolean addActivity() {
        return AppManagerProvider.getAppManager().addActivity(this, userId);
    }

    @Override
    protected void removeFromStack() {
        AppManagerProvider.getAppManager().finishActivity(this, userId);
    }

    /**
     * Default header backgrounds; pickBgDrawable indexes this array with a value modulo 5, which
     * matches its five entries.
     */
    private static int[] defaultRichBgs = new int[]{
            R.drawable.default_richbg_one,
            R.drawable.default_richbg_two,
            R.drawable.default_richbg_three,
            R.drawable.default_richbg_four,
            R.drawable.default_richbg_five
    };

    @ViewById(R.id.refreshlayout)
    protected PullToRefreshLayout refreshLayout;
    @ViewById(R.id.detaillist)
    protected ListView detailList;
    @ViewById(R.id.titlebar_background)
    protected LinearLayout titleBarBackground;
    @ViewById(R.id.title_option_btn)
    protected ImageView titleOptionBtn;
    @ViewById(R.id.title_qrcode_btn)
    protected ImageView titleQrcodeBtn;
    @ViewById(R.id.titletext)
    protected TextView titleText;
    @ViewById(R.id.thetipdialog)
    protected LinearLayout tipDialog;
    @ViewById(R.id.video_container)
    protected LinearLayout videoContainer;
    @ViewById(R.id.progressbar)
    protected LinearLayout progressBar;
    /**
     * Floating video layout inflated from a ViewStub on the first video start; it stays null until
     * then.
     */
    protected View smallVideoPart;
    /**
     * User id from the intent; loadContact and the GET and POST fetches overwrite it with the
     * contact's uid, and it is the key for the rich card lookup.
     */
    @Extra("uid")
    String userId;
    /**
     * Request body for the POST lookup; getContactByGet substitutes an empty Serializable when it
     * is absent.
     */
    @Extra("bean")
    Serializable beanData;
    /**
     * Address of the contact resource; when it is null the contact extra must be supplied or the
     * screen closes. An exchange result can rewrite it to a direct contact path.
     */
    @Extra("url")
    String contactUrl;
    /**
     * Circle id; when present, the exchange request goes through the member's business card in
     * that circle instead of the share screen.
     */
    @Extra("mid")
    String circleId;
    /**
     * The contact being shown; it is replaced by each successful fetch, and the tag, remark,
     * nickname and status handlers change it in place.
     */
    @Extra("contactproxy")
    NContactProxy contact;

    /**
     * Builds the REST client for a given interface class; all network calls in this screen go
     * through it.
     */
    @Bean
    RetrofitClientManager clientExecutor;

    private View headView;
    private ViewPager mediaPager;
    private PhotoGalleryFragment imgFragment;
    private VideoFragment2 videoFragment;
    private IconPageIndicator mediaIndicator;
    private ImageView backImg;
    private TextView nameText;
    private TextView jobText;
    private TextView companyText;
    private BtnCheckLinearLayout jobButton;
    private BtnCheckLinearLayout orgBtn;
    private LinearLayout btnLayout;
    private ImageView verifyIcon;
    private BtnCheckLinearLayout qrShowerBtn;
    private ViewPager imagePager;
    private CirclePageIndicator imageIndicator;
    private ViewPager fakeCardPager;
    private ContactInfoAdapter adapter;
    @Bean(RestService.class)
    public RestService restService;
    private IndicatorPagerAdapter mediaAdapter;
    private IndicatorPagerAdapter photoAdapter;
    protected Timer progressTimer;
    private String[] keyTypes;
    private String[] keyTypesUs;
    /**
     * Rich card currently shown; besides feeding the media pager, its stored video width, height
     * and rotation drive the transform in resizeVideo.
     */
    private RichCardProxy richCard;
    /**
     * Single player for the floating window, created in initVideoPlayer and released in onDestroy.
     * Until the first video starts it is null, which is why many calls on it sit inside try
     * blocks.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Surface wrapping the TextureView's texture; startSmallVideo releases the previous one before
     * creating a new one, and onDestroy releases the last.
     */
    private Surface videoSurface;
    private VideoController smallVideoView;
    private Uri videoUri;
    /**
     * Set when playback was paused because the screen left the foreground; onResume restarts the
     * player and clears it.
     */
    private boolean resumeVideo;
    /**
     * Current window layout, 0 before the first setVideoSize call and afterwards one of the
     * VIDEO_SIZE_TYPE constants; setVideoSize compares against it to choose between doing nothing,
     * animating or relayouting.
     */
    private int videoSizeType;
    private int smallVideoHeight;
    private int screenWidth2;
    public UsersRestClient usersRestClient;
    /**
     * When true, getContactByGet only ends the refresh indicator and returns; it is set after an
     * exchange result while ContactLauncher.sharedFlag is on.
     */
    private boolean skipLoad = false;
    /**
     * Chooses the POST lookup in getContactByGet and the wording of the status-1 button; an
     * exchange result that returns a contact id switches it off.
     */
    @Extra("post")
    boolean isPost = false;
    /**
     * Chooses the device-contact lookup in getContactByGet, which converts the result to a normal
     * contact before caching it.
     */
    @Extra("device")
    boolean isDevice = false;

    @UiThread
    public void isLoading() {
    }

    @UiThread
    public void stopLoading(boolean nonet) {
        refreshLayout.setRefreshComplete();
    }

    /**
     * isResumed is cleared first, so that checkVideoPlayback, which keeps running from buffering
     * updates and the timer, pauses any playback that starts while the screen is away. isPlaying
     * is read inside a try because the player may not exist yet. resumeVideo records that onResume
     * should restart playback.
     */
    @Override
    public void onPause() {

        isResumed = false;
        super.onPause();
        boolean isplaying = false;
        try {
            isplaying = mediaPlayer.isPlaying();
        } catch (Exception e) {

        }
        if (mediaPlayer != null && isplaying) {
            try {
                mediaPlayer.pause();
                resumeVideo = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts playback only if onPause (or checkVideoPlayback) paused it; the flag is cleared
     * even when start fails.
     */
    @Override
    public void onResume() {
        isResumed = true;
        super.onResume();
        if (resumeVideo) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            resumeVideo = false;
        }
    }

    /**
     * Stopping the player and tearing down the window share one try: when no player exists yet,
     * the exception skips destorySmallVideo, and the window has not been inflated in that case
     * anyway.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            mediaPlayer.stop();
            destorySmallVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push2_right_out);
    }

    /**
     * Back closes the visible video window instead of the screen and consumes the key; if stopping
     * throws, the key falls through to the normal back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                smallVideoView != null &&
                smallVideoView.getViewSurface().getVisibility() == View.VISIBLE) {
            try {
                mediaPlayer.stop();
                destorySmallVideo();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the full gallery from the fragment's own image list at the tapped position; the imgUri
     * argument is not used, and nothing opens while the fragment has no images.
     */
    @Override
    public void onImagGalleryFragmentClick(List<String> imgUri, int position) {
        if(imgFragment.getImage()!=null){
            GalleryLauncher.showInActivity(this, imgFragment.getImage(), position);
        }
    }

    /**
     * True while the window is in full layout; the fullscreen button toggles it, startSmallVideo
     * and destorySmallVideo clear it, and checkVideoPlayback brings the layout in line with it.
     */
    private boolean isFullScreen;
    /**
     * Set by downloadApk when the TextureView had no surface yet; onSurfaceTextureAvailable then
     * starts playback once the surface exists.
     */
    private boolean pendingStart;

    /**
     * Builds the player, the floating window and all of their listeners only on the first call,
     * while mediaPlayer is still null; later video starts reuse them.
     */
    private void initVideoPlayer() {
        if (mediaPlayer == null) {
            //播放器初始化
            mediaPlayer = new MediaPlayer();
            ViewStub small = (ViewStub) findViewById(R.id.smart_videopart);
            //小窗口布局
            smallVideoPart = small.inflate();
            smallVideoPart.setVisibility(View.GONE);
            smallVideoView = new VideoController(smallVideoPart, mediaPlayer);
            smallVideoView.setOnCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mediaPlayer.stop();
                        destorySmallVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            smallVideoView.setFullScreenBtn(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles between full and small layouts. Orientation switches to landscape
                    // for full and back to portrait for small, except for tall videos, which keep
                    // the current orientation. The shadow is shown only in the small layout.
                    if (isFullScreen) {
                        if (!isTallVideo) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        try {
                            smallVideoView.start(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        smallVideoView.setShadow(true);
                        setVideoSize(VIDEO_SIZE_TYPE_SMALL);
                        isFullScreen = false;
                    } else {
                        if (!isTallVideo) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        try {
                            smallVideoView.start(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        smallVideoView.setShadow(false);
                        setVideoSize(VIDEO_SIZE_TYPE_FULL);
                        isFullScreen = true;
                    }
                    boolean isplaying = false;
                    try {
                        isplaying = mediaPlayer.isPlaying();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The transform is recomputed here only while playing; otherwise the player's
                    // size may not be known yet, and onPrepared sets it later.
                    if (isplaying) {
                        resizeVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    }
                }
            });
            //在这里调整视频大小
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    resizeVideo(width, height);
                }
            });
            //视频界面open
            smallVideoView.setSurfaceHolder(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    if (pendingStart) {
                        startSmallVideo();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    resizeVideo();
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    destorySmallVideo();
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            //缓冲情况变化
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                    smallVideoView.setCurrentPer(i);
                    checkVideoPlayback();
                }
            });
            //视频完成
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    destorySmallVideo();
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                }
            });
            //视频错误
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    new Handler(Looper.myLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (smallVideoView != null &&
                                    smallVideoView.getViewSurface().getVisibility() == View.VISIBLE) {
                                smallVideoView.setVisible(View.GONE);
                            }
                        }
                    });

                    return false;
                }
            });
            //视频准备播放
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Sizes the transform before starting so the first frames are drawn with the
                    // right rotation and scale.
                    resizeVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    mediaPlayer.start();
                    // A non-zero seekPosition resumes playback from that offset, in milliseconds,
                    // right after start.
                    if (seekPosition != 0) {
                        mediaPlayer.seekTo(seekPosition);
                    }
                    smallVideoView.setDuration(mediaPlayer.getDuration());
                    // Refreshes the controller every 500 ms, starting at once. The timer is
                    // cancelled when the window is torn down or the player is prepared again.
                    if (progressTimer != null) {
                        progressTimer.cancel();
                    }
                    progressTimer = new Timer();
                    progressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (smallVideoView != null) {
                                boolean isplaying = false;
                                try {
                                    isplaying = mediaPlayer.isPlaying();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (isplaying) {
                                    checkVideoPlayback();
                                }
                                smallVideoView.updateUi();
                            }
                        }
                    }, 0, 500);
                }
            });
        }
    }

    /**
     * Runs from the buffering listener and from the progress timer's thread. It does nothing
     * unless playback is running. If the screen is not resumed, it pauses and marks resumeVideo.
     * If videoSizeType disagrees with isFullScreen, it posts to the main looper to apply the
     * matching size. For example, isFullScreen true with videoSizeType 3 posts
     * setVideoSize(VIDEO_SIZE_TYPE_FULL) and a resize. The posted task checks isPlaying again, and
     * if playback stopped meanwhile it only hides the progress bar.
     */
    private void checkVideoPlayback() {
        boolean isplaying = false;
        try {
            isplaying = mediaPlayer.isPlaying();
        } catch (Exception e) {

        }
        if (isplaying) {
            if (!isResumed) {
                if (mediaPlayer != null && isplaying) {
                    try {
                        mediaPlayer.pause();
                        resumeVideo = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isFullScreen) {
                if (videoSizeType != VIDEO_SIZE_TYPE_FULL) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            boolean isplaying = false;
                            try {
                                isplaying = mediaPlayer.isPlaying();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isplaying) {
                                if (isFullScreen) {
                                    setVideoSize(VIDEO_SIZE_TYPE_FULL);
                                }
                                resizeVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } else {
                if (videoSizeType != VIDEO_SIZE_TYPE_SMALL) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            boolean isplaying = false;
                            try {
                                isplaying = mediaPlayer.isPlaying();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isplaying) {
                                if (!isFullScreen) {
                                    setVideoSize(VIDEO_SIZE_TYPE_SMALL);
                                }
                                resizeVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Re-fits the video with its current dimensions: passing 0 and 0 makes the overload read them
     * from the player.
     */
    public void resizeVideo() {
        if (mediaPlayer != null) {
            resizeVideo(0, 0);
        }
    }

    /**
     * ENQUEUE always posts to the UI thread, even when called from it, so this can be called from
     * player callbacks and the timer. A zero width or height is replaced by the player's reported
     * size. Nothing happens without a rich card video, whose stored dimensions and rotation are
     * needed.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void resizeVideo(int videoWidth, int videoHeight) {
        if (smallVideoView != null) {
            if (videoWidth * videoHeight == 0) {
                try {
                    videoWidth = mediaPlayer.getVideoWidth();
                    videoHeight = mediaPlayer.getVideoHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (richCard == null || richCard.getVideo() == null) {
                return;
            }
            boolean haverotation = false;
            // The two factors have opposite signs when the player's frame and the card's stored
            // size disagree in orientation. For example, a player size of 1280x720 gives 1 - 1.78
            // = -0.78, and a stored 720x1280 gives 1 - 0.56 = 0.44. The product is negative, so
            // rotation 0 is used instead of the card's rotate value. Math.max with 1f avoids
            // dividing by zero.
            if ((1 - videoWidth / Math.max(videoHeight, 1f)) *
                    (1 - richCard.getVideo().getWidth() / Math.max(richCard.getVideo().getHeight(), 1f))
                    < 0) {
                haverotation = true;
            }
            int orientation = getResources().getConfiguration().orientation;
            try {
                TextureView small = smallVideoView.getViewSurface();
                // The matrix is only applied once the TextureView has a surface and a non-zero
                // size, because it is computed from the view's width and height.
                if (small.isAvailable() && small.getWidth() * small.getHeight() != 0) {
                    if (haverotation) {
                        small.setTransform(VideoRotation.getRotationMatrix(
                                small.getWidth(), small.getHeight(), videoWidth, videoHeight, 0
                        ));
                    } else {
                        small.setTransform(VideoRotation.getRotationMatrix(
                                small.getWidth(), small.getHeight(), videoWidth, videoHeight, richCard.getVideo().getRotate()
                        ));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private boolean isTallVideo = false;

    /**
     * Ignores a null URL and any request while the window is already visible, so a second tap
     * cannot restart playback. isTallVideo is stored before the player is built so the fullscreen
     * button knows whether to rotate the screen.
     */
    @Override
    public void onStartVideo(String videoUrl, boolean isTallVideo) {
        if (videoUrl == null) {
            return;
        } else if (smallVideoView != null && smallVideoView.getViewSurface().getVisibility() == View.VISIBLE) {
            return;
        }
        this.isTallVideo = isTallVideo;
        initVideoPlayer();
        //打开视频播放控件
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo ni : infos) {
                    if (ni.getTypeName().equals("WIFI") && !ni.isConnected()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setTitle(getString(R.string.wifi_unopened))
                                .setMessage(getString(R.string.waste_money))
                                .setPositiveButton(getString(R.string.continue_),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                downloadApk(videoUrl);
                                            }
                                        })
                                .setNegativeButton(getString(R.string.cancel), null).create().show();
                        return;
                    }
                }
            }
        }
        downloadApk(videoUrl);
    }

    /**
     * Starts playback of the given URL in the floating window: it starts now if the TextureView
     * already has a surface, otherwise it defers to onSurfaceTextureAvailable through
     * pendingStart. Either way the window is first put in the pending layout and shown with the
     * progress bar.
     */
    private void downloadApk(String url) {
        if (smallVideoView == null) {
            return;
        }
        //初始化播放器
        videoUri = Uri.parse(url);
        smallVideoView.paused = false;
        smallVideoView.setPlayIcon(true);
        if (smallVideoView.getViewSurface().isAvailable()) {
            startSmallVideo();
        } else {
            pendingStart = true;
        }
        // On the first video videoSizeType is still 0, so this takes the layout branch: full
        // screen width, a height of 234 dp, and a scale of 0.05. The later switch out of pending
        // animates the window up from that size.
        setVideoSize(VIDEO_SIZE_TYPE_PENDING);
        smallVideoView.setVisible(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    //start small video
    @UiThread
    protected void startSmallVideo() {
        if (smallVideoView == null) {
            return;
        }
        isFullScreen = false;
        if (videoSurface != null)
            videoSurface.release();
        Surface s = new Surface(smallVideoView.getViewSurface().getSurfaceTexture());
        videoSurface = s;
        smallVideoView.setShadow(true);
        initMediaPlayer(this, videoUri, s);
    }

    @Override
    public void onEditVideo() {
    }

    /**
     * Returns the window to the pending layout, hides it and the progress bar, resets the
     * controller, forces portrait and stops the progress timer. It does not stop the player, so
     * callers that end playback call mediaPlayer.stop() first.
     */
    @UiThread
    protected void destorySmallVideo() {
        if (smallVideoView == null) {
            return;
        }
        isFullScreen = false;
        setVideoSize(VIDEO_SIZE_TYPE_PENDING);
        smallVideoView.setVisible(View.GONE);
        progressBar.setVisibility(View.GONE);
        smallVideoView.finish();
        smallVideoView.reset();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Layout states for the video window: pending is the shrunken start state, full fills the
     * parent, small is full width by 234 dp.
     */
    private static final int VIDEO_SIZE_TYPE_PENDING = 1;
    private static final int VIDEO_SIZE_TYPE_FULL = 2;
    private static final int VIDEO_SIZE_TYPE_SMALL = 3;

    /**
     * If the type is unchanged, nothing happens. Leaving pending only runs the grow-in animation
     * and records the new type, keeping the current layout params. Any other change rewrites the
     * layout params and scale, and re-fits the video for full and small.
     */
    @UiThread
    protected void setVideoSize(int type) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
        if (videoSizeType == type) {

        } else if (videoSizeType == VIDEO_SIZE_TYPE_PENDING) {
            // Animates the window from its current position to the origin and from 5% to full
            // scale over 200 ms, then hides the progress bar whether the animation ends or is
            // cancelled.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(
                            videoContainer, "X", videoContainer.getX(), 0),
                    ObjectAnimator.ofFloat(
                            videoContainer, "Y", videoContainer.getY(), 0),
                    ObjectAnimator.ofFloat(videoContainer, "scaleX", 0.05f, 1),
                    ObjectAnimator.ofFloat(videoContainer, "scaleY", 0.05f, 1)
            );
            set.setDuration(200).start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            videoSizeType = type;
        } else {
            switch (type) {
                case VIDEO_SIZE_TYPE_FULL:
                    layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    videoContainer.setScaleX(1);
                    videoContainer.setScaleY(1);
                    resizeVideo();
                    break;
                case VIDEO_SIZE_TYPE_SMALL:
                    layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = DensityUtils.dip2px(this, 234f);
                    videoContainer.setScaleX(1);
                    videoContainer.setScaleY(1);
                    resizeVideo();
                    break;
                case VIDEO_SIZE_TYPE_PENDING:
                    layoutParams.width = screenWidth2;
                    layoutParams.height = smallVideoHeight;
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    videoContainer.setScaleX(0.05f);
                    videoContainer.setScaleY(0.05f);
                    break;
            }
            videoSizeType = type;
            videoContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Runs off the UI thread, and tasks with the same serial run one after another, so overlapping
     * start requests cannot prepare the player concurrently. If the player is already playing,
     * only the surface is switched. If the window has been hidden meanwhile, it is torn down
     * instead of starting. Otherwise the player is reset and prepared asynchronously, and
     * onPrepared starts playback.
     */
    @Background(id = "mediaplayer", serial = "initmediaplayer")
    protected void initMediaPlayer(Context context, Uri uri, Surface surface) {
        //在异步线程中初始化播放,避免阻塞UI线程
        if (mediaPlayer == null) {
            return;
        }
        boolean isplaying = false;
        try {
            isplaying = mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isplaying) {
            mediaPlayer.setSurface(surface);
            return;
        } else if (smallVideoView.getViewSurface().getVisibility() != View.VISIBLE) {
            destorySmallVideo();
            return;
        }
        try {
            mediaPlayer.reset();
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setDataSource(context, uri);
            //异步加载
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            // A bad or unreachable source closes the window. Other exceptions are only printed and
            // leave the window open.
            hideVideo();
        } catch (IllegalArgumentException e) {
            hideVideo();
        } catch (SecurityException e) {
            hideVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    protected void hideVideo() {
        //关闭视频,关闭播放窗口
        smallVideoView.setVisible(View.GONE);
        destorySmallVideo();
    }

    /**
     * isResumed is kept by onPause and onResume for checkVideoPlayback, which can run on other
     * threads. seekPosition is the start offset applied in onPrepared.
     */
    private boolean isResumed = false;
    private int seekPosition = 0;

    /**
     * Runs once the injected views exist: it wires the title buttons, builds the header and list,
     * sets up both pagers, fades the title bar on scroll, enables pull-to-refresh, and finally
     * loads the contact.
     */
    @AfterViews
    protected void initViews() {
        keyTypes = getResources().getStringArray(R.array.account_key_type);
        keyTypesUs = getResources().getStringArray(R.array.account_key_type_us);
        titleOptionBtn.setImageResource(R.drawable.new_back);
        titleOptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleQrcodeBtn.setImageResource(R.drawable.superrich_more);
        titleQrcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMorePopup().showAsDropDown(v);

            }
        });
        // The header is inflated without a parent and added as the list's first row, so it scrolls
        // with the details; the lookups that follow search inside it, not the activity layout.
        headView = LayoutInflater.from(this).inflate(R.layout.activity_superrich_head, null);
        detailList.addHeaderView(headView);
        detailList.addFooterView(LayoutInflater.from(this).inflate(R.layout.a_gray_line, null));
        mediaPager = (ViewPager) headView.findViewById(R.id.mediapager);
        mediaIndicator = (IconPageIndicator) headView.findViewById(R.id.mediaindicator);
        nameText = (TextView) headView.findViewById(R.id.nametext);
        backImg = (ImageView) headView.findViewById(R.id.imgback);
        backImg.setBackgroundResource(ResourceUtils.resource2Id(userId));
        backImg.setImageResource(R.drawable.create_avatar_trans);
        jobText = (TextView) headView.findViewById(R.id.jobtext);
        companyText = (TextView) headView.findViewById(R.id.companytext);
        jobButton = (BtnCheckLinearLayout) headView.findViewById(R.id.jobbtn);
        orgBtn = (BtnCheckLinearLayout) headView.findViewById(R.id.orgbtn);
        btnLayout = (LinearLayout) headView.findViewById(R.id.btnlayout);
        verifyIcon = (ImageView) headView.findViewById(R.id.verifyicon);
        qrShowerBtn = (BtnCheckLinearLayout) headView.findViewById(R.id.qr_shower_btn);
        imagePager = (ViewPager) headView.findViewById(R.id.imagepager);
        imageIndicator = (CirclePageIndicator) headView.findViewById(R.id.imageindicator);
        fakeCardPager = (ViewPager) headView.findViewById(R.id.fakecardpager);
        adapter = new ContactInfoAdapter(this);
        adapter.setRemarkListener(new ThrottledClickListener() {
            @Override
            public void onActivityOpenClick() {
                RemarkActivity.editRemark(SuperRichcardActivity.this, contact);
            }
        });
        adapter.setTagListener(new ThrottledClickListener() {
            @Override
            public void onActivityOpenClick() {
                getUserTag();
            }
        });
        detailList.setAdapter(adapter);
        // The media pager is backed by the shared fragments list, which is empty until setRichData
        // fills it; its indicator stays hidden until then.
        mediaAdapter = new IndicatorPagerAdapter(getSupportFragmentManager(), fragments);
        mediaPager.setAdapter(mediaAdapter);
        mediaIndicator.setViewPager(mediaPager);
        mediaIndicator.setVisibility(View.GONE);
        photoAdapter = new IndicatorPagerAdapter(getSupportFragmentManager(), new ArrayList<Fragment>());
        imagePager.setAdapter(photoAdapter);
        imageIndicator.setViewPager(imagePager);
        imageIndicator.setVisibility(View.GONE);
        detailList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstItem, int i1, int i2) {

                // While the header is the first visible row, the title bar's alpha follows how far
                // the header has scrolled up. For example, a top of -225 px on a 3x screen, where
                // 150 dp is 450 px, gives alpha 0.5. Once the header is off screen, or when no
                // child view exists, the bar is opaque.
                if (firstItem < 1) {
                    View vv = detailList.getChildAt(firstItem);
                    if (vv == null) {
                        titleBarBackground.setAlpha(1);
                        titleText.setAlpha(1);
                    } else {
                        int top = vv.getTop();
                        float transAlpha = Math.abs(top) / Math.max(1f,
                                DensityUtils.dip2px(SuperRichcardActivity.this, 150f));
                        titleBarBackground.setAlpha(transAlpha);
                        titleText.setAlpha(transAlpha);
                    }
                } else {
                    titleBarBackground.setAlpha(1);
                    titleText.setAlpha(1);
                }
            }
        });
        // Pulling anywhere stops and closes any playing video, then refetches the contact together
        // with its rich card; stopLoading ends the indicator when the fetch finishes.
        ActionBarPullToRefresh.from(this).options(Options.create().scrollDistance(.4f).build()).allChildrenArePullable().listener(new OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                destorySmallVideo();
                getContactByGet(contactUrl, true);
            }
        }).setup(refreshLayout);
        loadContact();
        // Sizes for the pending layout of the video window: the full screen width and a height of
        // 234 dp.
        smallVideoHeight = DensityUtils.dip2px(this, 234f);
        screenWidth2 = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Chooses a default header background from the id: the first eight characters are read as hex
     * and taken modulo 5. For example, "00000007…" gives 7, and 7 % 5 = 2, which is
     * default_richbg_three. Ids shorter than eight characters, null ids, and prefixes that are not
     * hex or overflow int (such as "ffffffff") keep num at 0 and get the first drawable, so the
     * index never goes negative.
     */
    private int pickBgDrawable(String id) {
        if (id == null) {
            id = "";
        }
        int num = 0;
        if (id.length() >= 8) {
            String s = id.substring(0, 8);
            try {
                num = Integer.valueOf(s, 16);
            } catch (Exception e) {
                Log.wtf("bgpicker", "valueof", e);
            }
        }
        return defaultRichBgs[num % 5];
    }

    /**
     * tag
     **/
    @UiThread
    protected void showLoadingDialog() {
        showLoadingDialog("", this);
    }

    @UiThread
    protected void hideLoadingDialog() {
        closeLoadingDialog();
    }

    /**
     * Fetches the user's tag list and marks the ones already among the contact's groups, comparing
     * by name. It caches the list in preferences and opens the choice dialog. An empty or failed
     * result opens nothing, and the loading dialog closes in every case. A null group list is
     * replaced by an empty one so the lookup cannot fail.
     */
    @Background
    protected void getUserTag() {
        try {
            showLoadingDialog();
            List<TagProxy> mList = clientExecutor.executeNormal(ContactClient.class).getMyTags();
            if (mList != null && mList.size() > 0) {
                String[] tags = new String[mList.size()];
                boolean[] checks = new boolean[mList.size()];
                if (contact.getGroups() == null) {
                    contact.setGroups(new ArrayList<String>());
                }
                for (int i = 0; i < mList.size(); i++) {
                    tags[i] = mList.get(i).getName();
                    if (contact.getGroups().contains(mList.get(i).getName())) {
                        checks[i] = true;
                    } else {
                        checks[i] = false;
                    }
                }
                appPrefs.setTaglist(mList);
                openTagWin(tags, checks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    /**
     * The dialog writes each toggle straight into the checks array. Save turns the checked entries
     * into tag names for this contact and sends them, and cancel or an outside touch discards the
     * changes.
     */
    @UiThread
    protected void openTagWin(final String[] tags, final boolean[] checks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMultiChoiceItems(tags, checks, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                checks[i] = b;
            }
        });
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AddTagsArgument ata = new AddTagsArgument();
                ata.setcId(contact.contactId);
                List<String> tagsList = new ArrayList<>();
                for (int j = 0; j < tags.length; j++) {
                    if (checks[j]) {
                        tagsList.add(tags[j]);
                    }
                }
                ata.setTagNames(tagsList);
                updateContactTag(ata);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * After the server accepts the tags, the contact's groups are replaced, the tag row is
     * refreshed, and the matching box list entry is rewritten if one exists; a failure only prints
     * the error and leaves local state unchanged.
     */
    @Background
    protected void updateContactTag(AddTagsArgument ada) {
        try {
            clientExecutor.executeNormal(ContactClient.class).updateContactTag(ada);
            toast(getString(R.string.HSTR_SUCCESS));
            contact.setGroups(ada.getTagNames());
            updateTagUi();
            ContactSlim sc = BoxOperations.getASlimContact(contact.getContactId(), getContentResolver(), getApplicationContext());
            if (sc != null) {
                BoxOperations.updateBox(sc, getContentResolver(), getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    protected void updateTagUi() {
        adapter.updateTag(contact.getGroups());
    }

    @UiThread
    protected void toast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * With a URL, the cached contact and rich card are shown at once. If no rich card was cached,
     * the fetch also loads the rich card. Otherwise the contact and the rich card are refreshed in
     * parallel. The rich card key is userId, or the cached contact's uid when userId is empty.
     * Without a URL the contact extra is shown as is, and without either the screen closes.
     */
    protected void loadContact() {
        if (contactUrl != null) {
            contact = ContactCache.getContactProxy(getDatabase(), contactUrl);
            if (!TextUtils.isEmpty(userId)) {
                richCard = RichCardDao.getRichProxy(getDatabase(), userId);
            } else if (contact != null && !TextUtils.isEmpty(contact.getuId())) {
                userId = contact.getuId();
                richCard = RichCardDao.getRichProxy(getDatabase(), userId);
            }
            if (richCard == null) {
                getContactByGet(contactUrl, true);
            } else {
                getContactByGet(contactUrl, false);
                getRichCard(userId);
            }
            setContactData();

        } else if (contact == null) {
            finish();
        } else {
            setContactData();
        }
    }

    private View.OnClickListener connectClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            reqToConnect();
        }
    };

    /**
     * With a circle id, looks up the user's business card id in that circle and sends the request
     * with it; if there is none, a toast explains and nothing is sent. Without a circle id, the
     * share screen opens with request code 24, and onActivityResult handles its answer.
     */
    @Background
    protected void reqToConnect() {
        if (circleId != null) {
            try {
                showLoadingDialog();
                String bid = clientExecutor.executeNormal(ContactClient.class).getMyBidInCricle(circleId);
                if (bid == null) {
                    hideLoadingDialog();
                    toast(getString(R.string.no_biz_in_this_org));
                    return;
                }
                ChangeCardBean mChangeCardBean = new ChangeCardBean(bid, "");
                this.reqToConnectByBid(mChangeCardBean, contact.getuId());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                hideLoadingDialog();
            }
        } else {
            Intent intent1 = new Intent(this, ChangeCardByShareActivity.class);
            intent1.putExtra("uid", contact.getuId());
            intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent1, 24);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
        }
    }

    /**
     * After a successful request, status 0 becomes 2, shown as waiting for acceptance, and any
     * other status becomes 3, treated as exchanged. The screen is then redrawn. A failure changes
     * nothing.
     */
    @Background
    protected void reqToConnectByBid(ChangeCardBean bidbean, String uid) {
        try {
            clientExecutor.executeNormal(ReqToConnectClient.class).reqToConnectByUid(uid, bidbean);
            if (contact.getConnectionStatus() == 0) {
                contact.setConnectionStatus(2);
            } else {
                contact.setConnectionStatus(3);
            }
            setContactData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * REUSE runs directly when already on the UI thread, so callers on either thread can use it.
     * The list and background update even when contact is null, while the header, buttons and
     * result intent update only for a non-null contact.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setContactData() {
        if (adapter != null) {
            adapter.initData(contact);
        }
        mediaPager.setBackgroundResource(pickBgDrawable(contact == null ? null : contact.getuId()));
        if (contact != null) {
            verifyIcon.setVisibility(View.GONE);
            ProfilePhoto photo = null;
            try {
                photo = contact.getProfile().getPhoto();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The photo pager always gets exactly one page: the profile photo, or an empty
                // ProfilePhoto placeholder when the contact has none or reading it threw.
                if (photo == null) {
                    photo = new ProfilePhoto();
                }
                List<ProfilePhoto> list = new ArrayList<>();
                list.add(photo);
                List<Fragment> fraglist = new ArrayList<>();
                for (ProfilePhoto pp : list) {
                    ProfilePhotoFragment photoFragment = new ProfilePhotoFragment();
                    fraglist.add(photoFragment.newInstance(
                            true, pp, 0, false, userId == null ? contact.getuId() : userId
                    ));
                }
                photoAdapter = new IndicatorPagerAdapter(getSupportFragmentManager(), fraglist);
                imagePager.setAdapter(photoAdapter);
                imageIndicator.setViewPager(imagePager);
                imageIndicator.notifyDataSetChanged();
                if (photoAdapter.getCount() > 1) {
                    imageIndicator.setVisibility(View.VISIBLE);
                } else {
                    imageIndicator.setVisibility(View.GONE);
                }
            }
            String name = "";
            try {
                name = Profile.giveName(contact.getProfile());
                if (name == null) {
                    name = "";
                }
            } catch (Exception e) {
            }

            // A non-empty nickname takes precedence over the name from the profile; a missing or
            // failing profile name shows as empty text.
            String nickname = contact.getNickName();
            if (nickname == null || nickname.isEmpty()) {
                nameText.setText(name);
            } else {
                nameText.setText(nickname);
            }
            jobText.setTextColor(0xFF9F9F9F);
            jobText.setBackgroundColor(0xffffffff);
            jobText.setPadding(0, 0, 0, 0);
            String job = "";
            try {
                job = Profile.giveJobLine(contact.getProfile());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // An empty job or organisation line is shown as a single space rather than empty
                // text.
                if (job == null || job.isEmpty()) {
                    jobText.setText(" ");
                } else {
                    jobText.setText(job);
                }
            }
            companyText.setTextColor(0xFF9F9F9F);
            companyText.setBackgroundColor(0xffffffff);
            companyText.setPadding(0, 0, 0, 0);
            String org = "";
            try {
                org = Profile.giveOrgLine(contact.getProfile());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (org == null || org.isEmpty()) {
                    companyText.setText(" ");
                } else {
                    companyText.setText(org);
                }
            }

            qrShowerBtn.setVisibility(View.GONE);

            // Buttons are rebuilt from scratch on every call, so repeated calls do not add
            // duplicates.
            btnLayout.removeAllViews();
            boolean checkFlag = false;

            // The contact gets status -1 when it has no user id or is the signed-in user. This
            // suppresses the chat and exchange buttons and the more menu.
            if (contact.getuId() == null ) {
                contact.setConnectionStatus(-1);
            }
            else if( contact.getuId().equals(AppGlobals.getUSERPROXY(this).getUid()))
            {
                contact.setConnectionStatus(-1);
            }

            // -1: own card or no user; 3 and above: cards exchanged
            if (contact.getConnectionStatus() >= 3) {
                checkFlag = true;
                btnLayout.addView(createActionButton(R.drawable.superrich_ic_chat, getResources().getString(R.string.have_a_chat), chatClick, false));
                btnLayout.addView(createActionButton(R.drawable.superrich_ic_fields, getResources().getString(R.string.have_a_look_at_activity), fieldsClick, false));
                btnLayout.addView(createActionButton(R.drawable.super_ic_timeline, getResources().getString(R.string.have_a_look_at_contact), contactClick, true));
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 47f));
                ll.setMargins(0, 0, DensityUtils.dip2px(this, 8f), 0);
                btnLayout.setLayoutParams(ll);
                titleQrcodeBtn.setVisibility(View.VISIBLE);
            } else {
                titleQrcodeBtn.setVisibility(View.GONE);
            }
            // Public contacts show the activity button even without an exchange, unless the
            // exchanged row already added it.
            if (contact.isPublic) {
                if (!checkFlag) {
                    btnLayout.addView(createActionButton(R.drawable.superrich_ic_fields, getResources().getString(R.string.have_a_look_at_activity), fieldsClick, false));
                }
            }

            // Status 0 offers an exchange, status 1 offers to accept (worded as add friend for
            // POST lookups), and status 2 shows a label without icon or click action; other values
            // add nothing here.
            switch (contact.getConnectionStatus()) {
                case 0:
                    btnLayout.addView(createActionButton(R.drawable.superrich_ic_addfriend, getResources().getString(R.string.hey_exchange), connectClick, true));
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 47f));
                    ll.setMargins(0, 0, DensityUtils.dip2px(this, 8f), 0);
                    btnLayout.setLayoutParams(ll);
                    break;
                case 1:
                    if (isPost) {
                        btnLayout.addView(createActionButton(R.drawable.superrich_ic_agree, getResources().getString(R.string.add_friend), connectClick, true));
                    } else {
                        btnLayout.addView(createActionButton(R.drawable.superrich_ic_agree, getResources().getString(R.string.agree_change), connectClick, true));
                    }
                    break;
                case 2:
                    btnLayout.addView(createActionButton(0, getResources().getString(R.string.agreed_wait_accepted), null, true));
                    break;
            }
            // The result carries the uid, contact id and current status on every redraw; it is
            // RESULT_OK only after an exchange result has set contactChanged.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("uid", contact.getuId());
            resultIntent.putExtra("cid", contact.getContactId());
            resultIntent.putExtra("status", contact.getConnectionStatus());
            if (contactChanged) {
                setResult(RESULT_OK, resultIntent);
            } else {
                setResult(RESULT_CANCELED, resultIntent);
            }

        }
    }

    /**
     * Opens the chat for the contact's channel, passing the channel id under both keys and channel
     * type 0; rapid repeated taps are ignored.
     */
    private View.OnClickListener chatClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppContext.isClickTooFast()) return;
            Intent childintent = new Intent(SuperRichcardActivity.this, IMActivity_.class);
            childintent.putExtra("chnlid", contact.getChannelId());
            childintent.putExtra("cidforreceiver", contact.getChannelId());
            childintent.putExtra("chnltype", 0);
            childintent.putExtra("chnlname", Profile.giveName(contact.getProfile()));
            childintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(childintent);
        }
    };
    /**
     * Opens the contact's activity screen for their referenced business card; when the contact has
     * no such id, the tap does nothing.
     */
    private View.OnClickListener fieldsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppContext.isClickTooFast()) return;
            Intent intent = new Intent(SuperRichcardActivity.this, FieldFragmentActivity_.class);
            intent.putExtra("mine", false);
            if (contact.getRefBizCardId() != null) {
                intent.putExtra("theid", contact.getRefBizCardId());
                BizCardProxy biz = new BizCardProxy();
                biz.setProfile(contact.getProfile());
                intent.putExtra("proxy", biz);
                startActivity(intent);
            }
        }
    };
    private View.OnClickListener contactClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppContext.isClickTooFast()) return;
            Intent intent = new Intent(SuperRichcardActivity.this, ContactEventActivity.class);
            intent.putExtra("uid", contact.getuId());
            startActivity(intent);
        }
    };

    /**
     * Builds one action button. An icon resource of 0 hides the icon, a null listener leaves the
     * button inactive, and the last button hides its divider.
     */
    private View createActionButton(int iconres, String btntext, View.OnClickListener mClick, boolean isLast) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_superrich_btn, null);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView text = (TextView) view.findViewById(R.id.text);
        ImageView divideLine = (ImageView) view.findViewById(R.id.id_divide_line);
        if (iconres == 0) {
            icon.setVisibility(View.GONE);
        }
        icon.setImageResource(iconres);
        text.setText(btntext);
        view.setOnClickListener(mClick);
        if(isLast)
        {
            divideLine.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Rebuilds the media pager from the rich card: the gallery fragment is kept at index 0 and the
     * video fragment after it. A new adapter is set each time so the indicator sees the new count.
     * The indicator is INVISIBLE rather than GONE for a single page, so it keeps its space.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setRichData() {
        if (adapter != null) {
            adapter.initData(richCard);
        }
        if (richCard != null) {
            initImgFragment(richCard.getPhotos());
            initVidFragment(richCard.getVideo());
            mediaAdapter = new IndicatorPagerAdapter(getSupportFragmentManager(), fragments);
            mediaPager.setAdapter(mediaAdapter);
            mediaIndicator.setViewPager(mediaPager);
            mediaIndicator.notifyDataSetChanged();
            if (mediaAdapter.getCount() > 1) {
                mediaIndicator.setVisibility(View.VISIBLE);
            } else {
                mediaIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Clears the shared launcher flag, then cancels the timer and releases the player and surface,
     * nulling them so any late callbacks find nothing to use.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContactLauncher.sharedFlag = false;
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }

    /**
     * Pages of the media pager, shared by reference with mediaAdapter; initImgFragment and
     * initVidFragment add and remove entries in place.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * A non-empty list creates the gallery fragment once and reuses it for later updates. An empty
     * or null list removes it, so the pager drops the page on the next rebuild.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void initImgFragment(List<PhotoProxy> list) {
        if (list != null && !list.isEmpty()) {
            if (imgFragment == null) {
                imgFragment = PhotoGalleryFragment.newInstance(list, false);
                if (!fragments.contains(imgFragment)) {
                    fragments.add(0, imgFragment);
                }
            } else {
                imgFragment.initContainerByProxy(list);
            }
        } else {
            fragments.remove(imgFragment);
            imgFragment = null;
        }
    }

    /**
     * Same pattern as the gallery: no video removes the page, the first video creates the
     * fragment, and later videos update it in place.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void initVidFragment(VideoProxy video) {
        if (video == null) {
            fragments.remove(videoFragment);
            videoFragment = null;
        } else if (videoFragment == null) {
            videoFragment = VideoFragment2.newInstance(video, false);
            if (!fragments.contains(videoFragment)) {
                fragments.add(videoFragment);
            }
        } else {
            videoFragment.updateVideo(video);
        }
    }

    /**
     * Loads the signed-in user's own card through its dedicated call and anyone else's by user id,
     * then caches it. Only a non-null result replaces richCard and redraws, so a failure keeps the
     * cached card on screen.
     */
    @Background
    protected void getRichCard(String uid) {
        if (uid == null) {
            return;
        }
        RichCardProxy mRich = null;
        try {
            if (uid.equals(AppGlobals.getUSERPROXY(this).getUid())) {
                isLoading();
                mRich = clientExecutor.executeNormal(RichCardClient.class).getMyRichCard();
                try {
                    RichCardDao.updateRichProxy(getDatabase(), mRich);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopLoading(false);
            } else {
                isLoading();
                mRich = clientExecutor.executeNormal(RichCardClient.class).getRichCardByUserid(uid);
                try {
                    RichCardDao.updateRichProxy(getDatabase(), mRich);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopLoading(false);
            }
        } catch (Throwable e) {
            stopLoading(true);
            e.printStackTrace();
        } finally {
            if (mRich != null) {
                richCard = mRich;
                setRichData();
            }
        }
    }

    /**
     * Refreshes the contact from the server in one of three ways chosen by isPost and isDevice.
     * Each successful path replaces contact and redraws. The GET and device paths also store the
     * contact in the cache under the URL as its search id. getrich additionally loads the rich
     * card for the fetched uid.
     */
    @Background
    protected void getContactByGet(String url, boolean getrich) {
        if (skipLoad) {
            stopLoading(false);
            return;
        }
        if (url == null) {
            return;
        }
        // The POST lookup sends beanData as the body. Its result updates userId before the rich
        // card load, so the card follows the fetched contact; when the fetch fails, the previous
        // userId is used.
        if (isPost) {
            if (beanData == null) {
                beanData = new Serializable() {
                };
            }
            NContactProxy contactProxy = null;
            try {
                contactProxy = clientExecutor.executeNormal(CustomContactRestClient.class).getContactByPost(url, beanData);
                if (contactProxy != null) {
                    userId = contactProxy.getuId();
                }
                if (getrich) {
                    getRichCard(userId);
                }
                stopLoading(false);
            } catch (Exception e) {
                e.printStackTrace();
                stopLoading(true);
            }
            if (contactProxy != null) {
                contact = contactProxy;
                setContactData();
            }
        } else if (isDevice) {
            // Device contacts are converted to a normal contact before caching and display; a
            // failed lookup ends the refresh indicator without changing anything.
            DeviceContactProxy contactProxy = null;
            try {
                contactProxy = clientExecutor.executeNormal(CustomContactRestClient.class).getDevContact(url);

            } catch (Exception e) {
                stopLoading(false);
                e.printStackTrace();
            }

            if (contactProxy != null) {
                contact = DeviceContactProxy.makeNormal(contactProxy);
                contact.setCbSearchId(url);
                try {
                    ContactCache.updateContactProxy(getDatabase(), contact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setContactData();
                stopLoading(false);
            }
        } else {
            // A null result ends the refresh and returns early. On success the result is applied
            // in the finally block, which also runs after an exception, but then contactProxy is
            // still null and nothing changes.
            NContactProxy contactProxy = null;
            try {
                contactProxy = clientExecutor.executeNormal(CustomContactRestClient.class).getContact(url);
                if (contactProxy == null) {
                    stopLoading(false);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopLoading(true);
            } finally {
                if (contactProxy != null) {
                    contact = contactProxy;
                    if (contactProxy != null) {
                        userId = contactProxy.getuId();
                    }
                    if (getrich) {
                        getRichCard(userId);
                    }
                    contact.setCbSearchId(url);
                    try {
                        ContactCache.updateContactProxy(getDatabase(), contact);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setContactData();
                    stopLoading(false);
                }
            }
        }
    }

    /**
     * Becomes true after an exchange result and makes setContactData report RESULT_OK to the
     * caller.
     */
    public boolean contactChanged = false;

    /**
     * Builds a fresh menu each time it is opened, with nickname, write-to-phone and delete
     * entries; each action dismisses the menu.
     */
    private PopupWindow createMorePopup() {
        View popview = LayoutInflater.from(this).inflate(R.layout.popmenu_superrich, null);
        View wiritebtn = popview.findViewById(R.id.write_btn);
        View delbtn = popview.findViewById(R.id.delete_btn);
        View remarkBtn = popview.findViewById(R.id.remark_btn);
        final PopupWindow popwin = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // or Back dismiss the popup.
        popwin.setBackgroundDrawable(new BitmapDrawable());
        popwin.setFocusable(true);
        popwin.setOutsideTouchable(true);
        remarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppContext.isClickTooFast()) return;
                RemarkActivity.editNickName(SuperRichcardActivity.this, contact);
                popwin.dismiss();
            }
        });
        wiritebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the card with the phone's contacts. Candidate matches, sorted by
                // weight, open the merge screen; with no match, the card is added as a new phone
                // contact and a toast confirms it.
                List<LocalContactProxy> mLocalList = ContactRepository.getAllContactProxyFast(SuperRichcardActivity.this);
                BizCardProxy bizTarget = BizCardProxy.changeConToBiz(contact);
                List<LocalContactProxy> resultLocalContactProxies = ContactMerger.sortBizCardProxyByWeight(mLocalList, bizTarget);
                if (resultLocalContactProxies != null && !resultLocalContactProxies.isEmpty()) {
                    NewCombineActivity.startCombineActivityInBox(
                            SuperRichcardActivity.this, bizTarget, resultLocalContactProxies);
                } else {
                    ContactsSync.addContract(bizTarget, SuperRichcardActivity.this);
                    Toast.makeText(SuperRichcardActivity.this, SuperRichcardActivity.this.getResources().getString(R.string.write_over), Toast.LENGTH_LONG).show();
                }
                popwin.dismiss();
            }
        });
        // Deletion needs confirmation in a dialog; only the positive button sends the request, and
        // the menu closes right away.
        delbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(SuperRichcardActivity.this);
                builder.setTitle(SuperRichcardActivity.this.getString(R.string.delete_friend));
                builder.setMessage(SuperRichcardActivity.this.getString(R.string.tip_the_delete_friend));
                builder.setNegativeButton(SuperRichcardActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(SuperRichcardActivity.this.getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        requestToDel(contact.getContactId());
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
                popwin.dismiss();
            }
        });
        return popwin;
    }

    /**
     * An empty contact id sends nothing. On success the box list is flagged for reload and this
     * screen closes; on failure it stays open. The loading dialog closes either way.
     */
    @Background
    protected void requestToDel(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }

        showLoadingDialog();
        List<String> listDel = new ArrayList<>();
        listDel.add(cid);
        try {
            ContactDelClient contactDelClient = clientExecutor.executeNormal(ContactDelClient.class);
            contactDelClient.delAllContactByCid(new ContactRequestBody(listDel));
            BoxContactFragment.needReload = true;//需要重新刷新
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    /**
     * Handles three request codes: 16 carries a new remark, 24 the outcome of the exchange screen,
     * and 34 a new nickname. Each applies its result to the shown contact.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == RESULT_OK) {
            String remark = data.getStringExtra("result");
            if (contact == null) {
                return;
            }
            // A contact without a profile gets an empty one so the remark can be stored, and the
            // adapter shows it without a refetch.
            if (contact.getProfile() == null) {
                Profile pro = new Profile();
                contact.setProfile(pro);
            }
            contact.getProfile().setRemarks(remark);
            adapter.updateRemark(remark);
        }
        if (requestCode == 24 && resultCode == RESULT_OK) {
            if (ContactLauncher.sharedFlag) {
                skipLoad = true;
            }
            if (contact != null) {
                // A missing STATUS extra reads as -2. In that case a contact that was at 0 moves
                // to 2, as after a direct request, and any other status is kept. Any non-negative
                // value is taken as given. An event is posted so other screens can refresh.
                int status = data.getIntExtra("STATUS", -2);
                EventBusHelper.post(new EmptyEvent());
                if (status >= 0) {
                    contact.setConnectionStatus(status);
                } else {
                    if (contact.getConnectionStatus() == 0) {
                        contact.setConnectionStatus(2);
                    }
                }
                // Below 3 the same resource is refetched. Once exchanged, a returned contact id
                // switches to a GET of that contact's direct path, so later refreshes use it. Both
                // refetches skip the rich card, and skipLoad can turn them into no-ops.
                if (contact.getConnectionStatus() < 3) {
                    getContactByGet(contactUrl, false);
                } else {
                    String cid = null;
                    try {
                        cid = data.getStringExtra("dcontact");
                    } catch (Exception ignored) {

                    } finally {
                        if (!TextUtils.isEmpty(cid)) {
                            isPost = false;
                            contactUrl = "contacts/MBGetContact/" + cid;
                        }
                    }
                    getContactByGet(contactUrl, false);
                }
            }
            contactChanged = true;
            setContactData();
        }
        if (requestCode == 34 && resultCode == RESULT_OK) {
            String nickname = data.getStringExtra("result");
            if (contact != null) {
                contact.setNickName(nickname);
                String name = "";
                try {
                    name = Profile.giveName(contact.getProfile());
                    if (name == null) {
                        name = "";
                    }
                } catch (Exception e) {
                }

                contact.getNickName();
                // A blank nickname falls back to the profile name, the same rule as in
                // setContactData.
                if (nickname == null || nickname.trim().isEmpty()) {
                    nameText.setText(name);
                } else {
                    nameText.setText(nickname);
                }
            }
        }
    }

    /**
     * Fetches the unread count for one notification type on a background thread, creating the
     * client on first use; a failed call reports 0.
     */
    @Background
    public void getNotificationUnreadNum(int type) {
        if(usersRestClient == null)
        {
            usersRestClient = restService.usersRestClient();
        }

        int notificationUnReadNum = 0;
        try {
            notificationUnReadNum = usersRestClient.getNumUnreadNotificationsByType(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.getNotificationUnreadNumSuccess(notificationUnReadNum, type);
    }

    /**
     * Negative counts are ignored. Types 0 to 3 update the matching global counter, types 2 and 3
     * also post an event so listeners can refresh, and any other type changes nothing.
     */
    @UiThread
    public void getNotificationUnreadNumSuccess(int notificationUnReadNum, int type){
        if(notificationUnReadNum>=0)
        {
            switch(type)
            {
                case 0:
                    UnreadCounts.messageUnreadNum = notificationUnReadNum;
                    break;
                case 1:
                    UnreadCounts.systemUnreadNum = notificationUnReadNum;
                    break;
                case 2:
                    UnreadCounts.activityUnreadNum = notificationUnReadNum;
                    EventBusHelper.post(new EmptyEvent());
                    break;
                case 3:
                    UnreadCounts.friendUnreadNum = notificationUnReadNum;
                    EventBusHelper.post(new EmptyEvent());
                    break;
            }
        }
    }
}
