/*
 * Lets the user write a post, attach images, upload the images to Qiniu storage and publish the
 * post. Images come from the launching intent, the camera, an album picker or a preview screen
 * that can edit them. mImageList holds their file paths, is kept in the saved state and is redrawn
 * as thumbnails by initFlowLayout after each change. Publishing runs as a chain: publishTweet
 * fetches an upload token, and publishTweetNext uploads one image with no key yet and calls itself
 * again from the upload callback. uploadSuccess then sends the text and the keys of the first nine
 * images to TweetLogic. qiniuHashs maps each uploaded path to its storage key and lasts across
 * attempts, so a second publish skips images already sent.
 */
package com.calvidor.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.event.TweetChangeEvent;
import com.calvidor.app.logic.HandleErrorsLogic;
import com.calvidor.app.logic.TokenLogic;
import com.calvidor.app.logic.TweetLogic;
import com.calvidor.app.model.Tweet;
import com.calvidor.app.ui.base.BaseActivity;
import com.calvidor.app.ui.widget.photoview.ImagePagerActivity;
import com.calvidor.app.util.DateUtils;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.wefika.flowlayout.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PublishTweetActivity extends BaseActivity {
    @ViewById(R.id.image_list)
    private FlowLayout mImageListLayout;
    @ViewById(R.id.content)
    private EditText content;

    /**
     * Image file paths in display order, shared by the thumbnails, the preview screen and the
     * upload chain.
     */
    private ArrayList<String> mImageList;

    /**
     * Request codes that let onActivityResult tell which screen returned.
     */
    public final static int REQUEST_CAMERA = 6001;
    public final static int REQUEST_ALBUM = 6000;
    public final static int PREVIEW_RETURN = 5999;

    private String mPhotoName;
    /**
     * The file the camera writes into; it is created in pick and saved so that a camera result
     * arriving after recreation can still find it.
     */
    private File mTempImage;
    /**
     * Filled by publishTweet and used by every upload in the chain.
     */
    private String qiniuToken = "";
    private static final String TAG = PublishTweetActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mImageList = new ArrayList<String>();
        qiniuHashs = new HashMap<String, String>();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_tweet);

        // Album paths from the intent come first, then the photo path, so the photo is shown last.
        ArrayList<String> paths = getIntent().getStringArrayListExtra("addtweet_pick_album");
        if( paths != null ) mImageList.addAll(paths);

        mPhotoName = getIntent().getStringExtra("addtweet_take_photo");
        if( ! TextUtils.isEmpty(mPhotoName) ) mImageList.add(mPhotoName);

        // A recreated screen takes back its images and the camera's file.
        if( savedInstanceState != null ){
            // Replaces the list built from the intent, because the saved list already holds those
            // paths along with any later changes.
            mImageList = savedInstanceState.getStringArrayList("image_list");
            if( savedInstanceState.getString("temp_image") != null ) mTempImage = new File(savedInstanceState.getString("temp_image"));
        }

        initFlowLayout(mImageList);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("image_list", mImageList);
        if( mTempImage != null ) outState.putString("temp_image", mTempImage.getAbsolutePath());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if( item.getItemId() == R.id.action_ok ){
            String str_content = content.getText().toString();
            // Empty text blocks publishing, marks the field and returns false instead of true.
            if(TextUtils.isEmpty(str_content)){
                ViewUtils.setError(content, "请输入动态内容");
                result = false;
            }else{
                publishTweet();
            }
        }else if (item.getItemId() == android.R.id.home) {
            // The up arrow asks for confirmation before leaving, so a draft isn't dropped by one
            // tap.
            giveUpPublishTweet();
        }else{
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Rebuilds every cell from the list: one thumbnail per path and one extra cell at the end, so
     * 3 paths give 4 cells.
     */
    private void initFlowLayout(final ArrayList<String> list){
        mImageListLayout.removeAllViews();
        // 最后一格是添加图片按钮
        for(int i = 0; i <= list.size(); i++){
            // Each listener keeps its own index. The cell whose index equals the list size, which
            // is the last one, opens pick; any other cell opens the preview at its index.
            final int point = i;

            View tagView = LayoutInflater.from(this).inflate(R.layout.widget_pick_image, null);
            // 动态增加的TagView一定要指定后width、height属性，推荐使用FlowLayout.LayoutParams
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            tagView.setLayoutParams(lp);

            ImageView show_image_view = (ImageView) tagView.findViewById(R.id.tag_image);
            show_image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(point == list.size()){
                        pick();
                    }else{
                        Intent intent = new Intent(PublishTweetActivity.this, ImagePagerActivity.class);
                        // The preview receives the whole list and can send back an edited one,
                        // which onActivityResult then applies.
                        intent.putExtra("image_urls", list);
                        intent.putExtra("image_index", point);
                        intent.putExtra("is_file", true);
                        startActivityForResult(intent, PREVIEW_RETURN);
                    }
                }
            });

            if( i == list.size() ){
                show_image_view.setBackgroundResource(R.mipmap.btn_add_photo);
            }else{
                String path = list.get(i);
                File file = new File(path);
                ViewUtils.setImageFile(file, show_image_view);
            }

            mImageListLayout.addView(tagView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK ){
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            // Picked album paths are added after the existing ones.
            mImageList.addAll(paths);
        }

        if( requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK ){
            // mTempImage is set in pick() just before the camera is launched, and kept in the
            // saved state.
            mImageList.add(mTempImage.getAbsolutePath());
        }

        // The preview returns the full list, which replaces both the order and the contents of the
        // old one.
        if( requestCode == PREVIEW_RETURN && resultCode == Activity.RESULT_OK ){
            mImageList.clear();
            mImageList.addAll(data.getStringArrayListExtra("image_urls"));
        }

        // Runs for every result, cancelled ones included, so the cells always match the list.
        initFlowLayout(mImageList);
    }


    /**
     * Only the positive button finishes the screen; the negative button just closes the dialog and
     * keeps the draft.
     */
    private void giveUpPublishTweet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("是否放弃发表动态？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PublishTweetActivity.this.finish();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    private void pick() {
        final CharSequence[] items = {
                getString(R.string.public_pick_image_camera),
                getString(R.string.public_pick_image_album)};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.public_pick_image_title)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                // The file sits in the app's external files dir and is named
                                // tmp_<millis>.jpg from the current time. The camera writes into
                                // it through EXTRA_OUTPUT, and its path joins the list only on
                                // RESULT_OK.
                                mTempImage = new File(getExternalFilesDir(null), String.format("tmp_%d.jpg", Calendar.getInstance().getTimeInMillis()));
                                Uri uri = Uri.fromFile(mTempImage);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(intent, REQUEST_CAMERA);
                                break;
                            }
                            case 1: {
                                Intent intentAlbum = new Intent(PublishTweetActivity.this, MultiImageSelectorActivity.class);
                                intentAlbum.putExtra("show_camera", true);
                                // An album pick allows the images that the nine of a post leave.
                                // show_camera is written twice, and the later false replaces the
                                // earlier value.
                                intentAlbum.putExtra("max_select_count", 9 - mImageList.size());
                                intentAlbum.putExtra("select_count_mode", 1);
                                intentAlbum.putExtra("show_camera", false);
                                intentAlbum.putExtra("time_line", false);
                                startActivityForResult(intentAlbum, REQUEST_ALBUM);
                                break;
                            }
                        }
                    }
                });
        builder.show();
    }

    /**
     * One manager per screen, reused for every image in the chain.
     */
    final UploadManager mUploadManager = TokenLogic.newUploadManager();
    /**
     * Entries stay after a failed attempt, which is what lets a retry resume at the first image
     * without a key.
     */
    private HashMap<String, String> qiniuHashs; // path:key

    /**
     * First step of publishing: without a non-empty token no upload starts, and an empty token is
     * reported as an unknown error.
     */
    private void publishTweet(){
        showProgressDialog("正在准备上传...");
        TokenLogic.getToken(new TokenLogic.GetTokenCallback() {
            @Override
            public void onGetTokenSuccess(String qiniu_token) {
                qiniuToken = qiniu_token;
                if(TextUtils.isEmpty(qiniuToken)){
                    dismissProgressDialog();
                    Toaster.showShort(PublishTweetActivity.this, "发表失败，未知错误！");
                } else {
                    publishTweetNext();
                }
            }

            @Override
            public void onGetTokenFailure(int errorCode, String errorMessage) {
                dismissProgressDialog();
                Toaster.showShort(PublishTweetActivity.this, errorMessage);
            }

            @Override
            public void onGetTokenError(Exception error) {
                dismissProgressDialog();
                HandleErrorsLogic.def(PublishTweetActivity.this, error);
            }
        });
    }

    private void publishTweetNext(){
        // i ends as the 1-based position of the first path with no key, and count as the number of
        // paths already uploaded before it. For [a, b, c] with only a uploaded, the loop leaves i
        // = 2 and count = 1, so b is sent as image 2.
        int i = 0; // 图片的序号
        String uploadPath = "";
        int count = 0;
        for (String imagePath : mImageList ){
            i ++;
            if(qiniuHashs.containsKey(imagePath)){
                count++;
                continue;
            }else{
                // 获取到原始的图片路径
                uploadPath = imagePath;
                break;
            }
        }

        // True once every path has a key, and at once for an empty list (0 == 0), so a post with
        // no images goes straight to uploadSuccess.
        if(count == mImageList.size()){
            uploadSuccess();
        }else{
            showProgressDialog("正在上传第" + i + "张图片！");
            // 重新生成Key
            String keystr = "tweet/a_" + DateUtils.format("yyyyMMddHHmmssSSS", Calendar.getInstance().getTimeInMillis()) + "_" + i;
            final String imagePath = uploadPath;
            mUploadManager.put(imagePath, keystr, qiniuToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // A non-null response counts as success. The key reported by the callback is
                    // stored under the local path and the chain moves on to the next image. A null
                    // response ends the chain, and the keys stored so far are kept.
                    if(response != null) {
                        qiniuHashs.put(imagePath, key);
                        publishTweetNext();
                    }
                    else
                        uploadFailure();
                }
            }, null);
        }
    }

    /**
     * Last step: sends the text with exactly nine photo slots, each holding the uploaded key of
     * the path at that position or null.
     */
    public void uploadSuccess(){
        Log.i(TAG, "所有图片已经上传完毕");
        showProgressDialog("发表动态中...");
        String str_content = content.getText().toString();
        ArrayList<String> photos = new ArrayList<String>();

        for(int i = 0; i < 9; i++){
            String key = "";
            // Indexes past the end of the list throw, and the catch keeps the empty key, so lists
            // shorter than nine are padded.
            try{
                key = mImageList.get(i);
            }catch(IndexOutOfBoundsException e){}
            if(qiniuHashs.containsKey(key)){
                photos.add(qiniuHashs.get(key));
            }else{
                photos.add(null);
            }
        }

        // Slot positions match list positions, so the first image's key is always the first photo
        // argument.
        TweetLogic.publishTweet(str_content, photos.get(0), photos.get(1), photos.get(2), photos.get(3), photos.get(4),
                photos.get(5), photos.get(6), photos.get(7), photos.get(8), new TweetLogic.PublishTweetCallback() {
            @Override
            public void onPublishTweetSuccess(Tweet tweet) {
                PublishTweetActivity.this.dismissProgressDialog();
                Toaster.showShort(PublishTweetActivity.this, "动态发表成功");

                // Subscribers learn that the tweets changed before this screen closes.
                EventBus.getDefault().post(new TweetChangeEvent());
                finish();
            }

            @Override
            public void onPublishTweetFailure(int errorCode, String errorMessage) {
                PublishTweetActivity.this.dismissProgressDialog();
                Toaster.showShort(PublishTweetActivity.this, errorMessage);
            }

            @Override
            public void onPublishTweetError(Exception error) {
                PublishTweetActivity.this.dismissProgressDialog();
                HandleErrorsLogic.def(PublishTweetActivity.this, error);
            }
        });
    }

    /**
     * Only the dialog is dismissed and no message is shown; uploaded keys stay in qiniuHashs for
     * the next attempt.
     */
    public void uploadFailure() {
        dismissProgressDialog();
    }
}
