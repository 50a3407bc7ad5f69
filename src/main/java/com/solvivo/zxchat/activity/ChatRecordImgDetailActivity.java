/*
 * Shows chat images full screen in a pager. It opens by enlarging from the tapped thumbnail and
 * closes by shrinking back to it. onCreate reads from the Intent the start page, the thumbnail's
 * start and final offsets, a start scale and the image path list. It then fills a PicPagerAdapter
 * and runs the enlarge animation. A tap on a photo or the back key runs clickLessenImage, which
 * shrinks back (or fades if the user paged away) and then finishes. A long press toggles a
 * save/forward/cancel popup, and save hands the source and target paths to OpPicTask.
 * mCurrentAnimator is shared so each new animation cancels the one still running.
 */
package com.solvivo.zxchat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.utils.RGBLuminanceSource;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.HackyViewPager;
import com.solvivo.zxchat.widget.photoview.PhotoView;
import com.solvivo.zxchat.widget.photoview.PhotoViewAttacher;
import com.zbar.lib.decode.CaptureActivityHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面的详情图片
 */
public class ChatRecordImgDetailActivity extends BaseActivity {

    private static final String TAG = "ZBar,ChatRecordImgDetailActivity";

    // handler for focus,decode
    private CaptureActivityHandler handler;

    /**
     * Image URIs or paths, one per page; the list index equals the pager position, and the adapter
     * reads this same list.
     */
    private ArrayList<String> pathData;// 单聊所有图片num数据
    /**
     * Null whenever no popup is showing; showPopupWindowForOpPic, the popup buttons and
     * clickLessenImage all dismiss it and reset it to null.
     */
    private PopupWindow mOpPicPopupWindow;

    /**
     * Running enter or exit animation, or null; the end and cancel listeners reset it so a later
     * animation only cancels live work.
     */
    private Animator mCurrentAnimator;
    /**
     * Milliseconds used by both the enlarge and the shrink animation.
     */
    private int mShortAnimationDuration = 400;
    private HackyViewPager viewPager;
    /**
     * The thumbnail's scale relative to the full view; like the four offsets below it, it falls
     * back to -1 when the Intent lacks the extra.
     */
    private float startScale;
    private int startBounds_left;
    private int startBounds_top;
    private int finalBounds_left;
    private int finalBounds_top;
    /**
     * Target scale for the shrink animation, copied from startScale once the enter animation has
     * been started.
     */
    private float startScaleFinal;
    private PicPagerAdapter adapter;
    /**
     * Page the pager last reported as primary; onKeyDown casts it to PhotoView to shrink the
     * visible page.
     */
    private View mCurrentView;
    private ChatFileCacheManager cacheManager;
    private TextView tv_currentpage;
    private TextView tv_totalpage;
    private RelativeLayout rl_show_page;
    private RelativeLayout background_viewpager;
    /**
     * Page the viewer opened on; clickLessenImage shrinks back to the thumbnail bounds only when
     * this page is still the one tapped.
     */
    private int mPosition;
    private String msgContent;
    private static final int IMAGEVIEW_SOFT_LAYER_MAX_HEIGHT = 3000;
    private static final int IMAGEVIEW_SOFT_LAYER_MAX_WIDTH = 2000;
    private String lClickUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxchat_activity_recordimg_detail);

        Intent intent = getIntent();
        mPosition = intent.getIntExtra("position", -1);
        startBounds_left = intent.getIntExtra("startBounds.left", -1);
        startBounds_top = intent.getIntExtra("startBounds.top", -1);
        finalBounds_left = intent.getIntExtra("finalBounds.left", -1);
        finalBounds_top = intent.getIntExtra("finalBounds.top", -1);
        startScale = intent.getFloatExtra("startScale", -1);
        // initData and the adapter call size() on this list, so the "path" extra is required.
        pathData = intent.getStringArrayListExtra("path");
        msgContent = intent.getStringExtra("msgContent");

        // Views must be looked up before initData fills and animates them, and the listener is
        // attached after the adapter is set.
        initView();
        initData();
        initListener();
        // Only warns; the pager still opens and ImageLoader may serve images from its memory or
        // disk cache.
        if (!Utils.isNetworkAvailable(this)) {
            Utils.toast(this, "当前网络不可用，请检查网络设置", 0);
        }
    }

    private void initView() {
        tv_currentpage = (TextView) findViewById(R.id.tv_currentpage);
        tv_totalpage = (TextView) findViewById(R.id.tv_totalpage);
        rl_show_page = (RelativeLayout) findViewById(R.id.rl_show_page);
        viewPager = (HackyViewPager) findViewById(R.id.expanded_image);
        background_viewpager = (RelativeLayout) findViewById(R.id.background_viewpager);
    }

    /**
     * Binds the adapter, sets the "n" and "/total" counter and starts the enter animation from the
     * thumbnail bounds to the final bounds.
     */
    private void initData() {
        adapter = new PicPagerAdapter(this, pathData);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(mPosition);
        tv_currentpage.setText(String.valueOf(mPosition + 1));
        tv_totalpage.setText("/" + pathData.size());

        // Cancelling first keeps two animations from driving the same pager properties.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        AnimatorSet animSet = new AnimatorSet();

        // A 1 ms set moves the pivot to the top-left corner so scaling grows from the same corner
        // the x/y offsets place, and it restores full opacity.
        animSet.setDuration(1);
        animSet.play(ObjectAnimator.ofFloat(viewPager, "pivotX", 0))
                .with(ObjectAnimator.ofFloat(viewPager, "pivotY", 0)).with(ObjectAnimator.ofFloat(viewPager, "alpha", 1));
        animSet.start();

        AnimatorSet set1 = new AnimatorSet();
        // Example: with startScale 0.25 the pager starts at quarter size at the thumbnail offset
        // and decelerates to scale 1 at the final offset over 400 ms.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewPager, "x", startBounds_left, finalBounds_left);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewPager, "y", startBounds_top, finalBounds_top);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", startScale, 1f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", startScale, 1f);
        set1.play(animatorX).with(animatorY).with(animatorScaleX).with(animatorScaleY);
        set1.setDuration(mShortAnimationDuration);
        set1.setInterpolator(new DecelerateInterpolator());
        set1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Refreshes the counter once the view has settled; on cancel only the animator
                // reference is cleared.
                mCurrentAnimator = null;
                tv_currentpage.setText(String.valueOf(mPosition + 1));
                tv_totalpage.setText("/" + pathData.size());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set1.start();
        // The black backdrop is applied while the enlarge runs, and clickLessenImage swaps it to
        // transparent before shrinking.
        background_viewpager.setBackgroundResource(R.color.zxchat_black1);
        mCurrentAnimator = set1;
        // Keeps the start scale for the reverse animation.
        startScaleFinal = startScale;
    }

    private void initListener() {
        viewPager.setOnPageChangeListener(listener);
    }

    /**
     * Keeps the counter in step with swipes; for example, selecting position 2 of 5 images shows
     * "3" and "/5".
     */
    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(final int position) {
            tv_currentpage.setText(String.valueOf(position + 1));
            tv_totalpage.setText("/" + pathData.size());
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Builds one zoomable PhotoView per page on demand and removes it in destroyItem, so only the
     * pages the pager keeps alive exist.
     */
    public class PicPagerAdapter extends PagerAdapter {
        private Context mContext;
        private List<String> mData;

        public PicPagerAdapter(Context context, List<String> data) {
            mData = data;
            mContext = context;
        }

        public int getCount() {
            return mData.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            // The view itself serves as the page key returned by instantiateItem.
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, final int position) {
            final PhotoView photoView = new PhotoView(mContext);
            // The view is attached to the pager before loading starts so ImageLoader can draw into
            // it asynchronously.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (mData != null) {
                // A single placeholder drawable covers loading, empty URI and failure; results are
                // cached in memory and on disk, and EXIF orientation is applied.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.zxchat_chat_not_load_or_upload)
                        .showStubImage(R.drawable.zxchat_chat_not_load_or_upload)
                        .showImageForEmptyUri(R.drawable.zxchat_chat_not_load_or_upload)
                        .showImageOnFail(R.drawable.zxchat_chat_not_load_or_upload).cacheInMemory().cacheOnDisc()
                        .considerExifParams(true).build();

                ImageLoader.getInstance().displayImage(mData.get(position), photoView, options);
            }

            // A tap passes this page's position, which clickLessenImage compares with mPosition to
            // choose between shrinking and fading.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {

                    clickLessenImage(position, photoView);
                    Log.i("TAPPPPPPPPPPPPPPPPPPPPPPPPPP", "TAPPPPPPPPPPPPPPPPPPPPPPPPPP");
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(final View v) {
                    showPopupWindowForOpPic(v);
                    // Returns false, so the long press is reported as not consumed.
                    return false;
                }
            });
            return photoView;
        }

        /**
         * Decodes a QR code from the bitmap through a luminance source and HybridBinarizer with a
         * UTF-8 hint; it returns the text, or null when no code is found or the checksum or format
         * check fails.
         */
        public String recognition(Bitmap bitmap) {
            Map<DecodeHintType, String> hints = new HashMap<DecodeHintType, String>();
            hints.put(com.google.zxing.DecodeHintType.CHARACTER_SET, "utf-8");

            RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            com.google.zxing.Result result = null;
            try {
                result = reader.decode(binaryBitmap, hints);
                Log.e("tag", "res" + result.getText());
                String resultString = result.toString();
                Log.e("tag", "tosting" + resultString);
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            }
            return result != null ? result.getText() : null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page the pager currently shows so the back key can shrink that exact
            // view.
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes the view that instantiateItem added so pages no longer in use do not pile up
            // in the container.
            container.removeView((View) view);
        }
    }

    /**
     * Toggles the operation popup: with no popup showing it creates and shows one at bottom
     * centre, 15 px up; otherwise it dismisses it. A fresh layout is inflated on each call, and
     * the listeners are bound to it.
     */
    private void showPopupWindowForOpPic(View view) {
        View popupLayoutView = LayoutInflater.from(this).inflate(R.layout.zxchat_pop_pic_operation, null);

        // if popup panel is NULL ,initialize it
        if (mOpPicPopupWindow == null || !mOpPicPopupWindow.isShowing()) {
            mOpPicPopupWindow = new PopupWindow(popupLayoutView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mOpPicPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.zxchat_im_anzhu_n));
            mOpPicPopupWindow.setTouchable(true);
            // Outside touches are delivered to the popup window as well as touches inside it.
            mOpPicPopupWindow.setOutsideTouchable(true);
            mOpPicPopupWindow.showAtLocation((View) findViewById(R.id.background_viewpager), Gravity.BOTTOM
                    | Gravity.CENTER_HORIZONTAL, 0, 15);
        } else {
            // 已有弹窗时关闭它
            mOpPicPopupWindow.dismiss();
            mOpPicPopupWindow = null;
        }
        TextView savePicTextView = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_op_save);
        savePicTextView.setClickable(true);
        TextView forwardTextView = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_op_forward);
        forwardTextView.setClickable(true);
        TextView cancelPicTextView = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_op_cancel);
        cancelPicTextView.setClickable(true);

        savePicTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the page now on screen and checks it against the list size before reading;
                // otherwise it shows a failure toast.
                int currentItem = viewPager.getCurrentItem();
                if (pathData != null && pathData.size() > currentItem) {
                    cacheManager = ChatFileCacheManager.getInstance();
                    String imgName = cacheManager.createImgFile();
                    // The target is the cache manager's save directory joined with a newly created
                    // image file name.
                    String savePicPath = cacheManager.getSavePicPath() + File.separator + imgName;
                    // 保存图片到指定路径
                    OpPicTask savePicTask = new OpPicTask();
                    // params[0] is the source path and params[1] is the destination; the copy runs
                    // off the UI thread.
                    savePicTask.execute(pathData.get(currentItem), savePicPath);
                } else {
                    Toast.makeText(ChatRecordImgDetailActivity.this, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                if (mOpPicPopupWindow.isShowing()) {
                    mOpPicPopupWindow.dismiss();
                    mOpPicPopupWindow = null;
                }
            }
        });
        forwardTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOpPicPopupWindow.isShowing()) {
                    mOpPicPopupWindow.dismiss();
                    mOpPicPopupWindow = null;

                }
                // Forwards the path at the opening position together with the message content to
                // the contact picker, then closes this viewer.
                Intent intent = new Intent(ChatRecordImgDetailActivity.this, RecentContactActivity.class);
                intent.putExtra("imgPath", pathData.get(mPosition));
                intent.putExtra("msgContent", msgContent);
                startActivity(intent);
                finish();

            }
        });
        cancelPicTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOpPicPopupWindow.isShowing()) {
                    mOpPicPopupWindow.dismiss();
                    mOpPicPopupWindow = null;

                }
            }
        });
    }

    /**
     * Reverses the enter animation: it closes any popup, makes the backdrop transparent, hides the
     * counter and cancels the running animation. It then resets zoom so the page scale matches the
     * pager before animating.
     */
    private void clickLessenImage(int position, PhotoView photoView) {
        if (mOpPicPopupWindow != null && mOpPicPopupWindow.isShowing()) {
            mOpPicPopupWindow.dismiss();
            mOpPicPopupWindow = null;
        }
        background_viewpager.setBackgroundResource(R.drawable.zxchat_trans);
        rl_show_page.setVisibility(View.GONE);
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        photoView.clearZoom();
        AnimatorSet as = new AnimatorSet();
        // Only the opening page has known thumbnail bounds, so another page fades to 0.1 alpha
        // instead of shrinking.
        if (position == mPosition) {
            // Single-value animators start from the current x/y/scale, so the pager moves back to
            // the thumbnail offset and startScaleFinal.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewPager, "x", startBounds_left);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewPager, "y", startBounds_top);
            ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", startScaleFinal);
            ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", startScaleFinal);
            as.play(animatorX).with(animatorY).with(animatorScaleX).with(animatorScaleY);
        } else {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(viewPager, "alpha", 0.1f);
            as.play(alphaAnimator);
        }
        as.setDuration(mShortAnimationDuration);
        as.setInterpolator(new DecelerateInterpolator());
        as.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                viewPager.clearAnimation();
                mCurrentAnimator = null;
                // The activity closes only when the animation completes; a cancelled shrink leaves
                // it open.
                finish();
                // Turning off the window transition leaves the shrink or fade as the only visible
                // exit effect.
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                viewPager.clearAnimation();
                mCurrentAnimator = null;
            }
        });
        as.start();
        mCurrentAnimator = as;
    }

    /**
     * Save Bitmap to a file. 执行图片保存操作的异步任务
     */
    private final class OpPicTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Relies on cacheManager, which the save click handler assigns before calling execute.
            cacheManager.saveImageToGallery(ChatRecordImgDetailActivity.this, params[0], params[1]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after saveImageToGallery returns and shows the success toast.
            Toast.makeText(ChatRecordImgDetailActivity.this, "保存图片成功，请查看相册 ", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Repeat count 0 acts only on the first back event, so holding the key does not start
        // repeated shrink animations.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // With the pager visible, back runs the same shrink as a tap on the current page;
            // otherwise it finishes at once.
            if (viewPager.getVisibility() == View.VISIBLE) {
                clickLessenImage(viewPager.getCurrentItem(), (PhotoView) mCurrentView);
                UtilsLog.e("onKeyDown", "--------------");
            } else {
                finish();
            }
            // Back is always reported as handled, so the default back handling does not run.
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

}
