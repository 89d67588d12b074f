/*
 * Binds one tweet and its comments into a detail-screen row. bindContent fills the author header,
 * text, counters and up to nine photo slots. bindComment fills a single comment row with an
 * optional coloured reply prefix, a floor number and a delete button that shows only on the
 * current user's own comments. Photo slots are sized from the screen width read in the
 * constructor. Avatar taps open ImagePagerActivity directly, while like, photo and delete taps go
 * out through the two listener interfaces.
 */
package com.calvidor.app.ui.vh;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.R;
import com.calvidor.app.model.Tweet;
import com.calvidor.app.model.TweetComment;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.base.ViewHolder;
import com.calvidor.app.ui.widget.photoview.ImagePagerActivity;
import com.calvidor.app.util.DateUtils;
import com.calvidor.app.util.DensityUtil;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;

/**
 * TalkDetail UserView
 */
public class TweetCommentViewHolder extends ViewHolder{

    @ViewById(R.id.avatar)
    private RoundedImageView mAvatar;

    @ViewById(R.id.name)
    private TextView mName;

    @ViewById(R.id.exam_type)
    private TextView mExamType;

    @ViewById(R.id.gender)
    private TextView mGender;

    @ViewById(R.id.content)
    private TextView mContent;

    @ViewById(R.id.created_at)
    private TextView mCreateAt;

    @ViewById(R.id.reply_count)
    private TextView mReplyCount;

    @ViewById(R.id.like_count)
    private CheckBox mLikeCount;

    @ViewById(R.id.city)
    private TextView city;

    @ViewById(R.id.like)
    private LinearLayout like;

//  Image
    @ViewById(R.id.photo1)
    private ImageView photo1;
    @ViewById(R.id.photo2)
    private ImageView photo2;
    @ViewById(R.id.photo3)
    private ImageView photo3;
    @ViewById(R.id.photo4)
    private ImageView photo4;
    @ViewById(R.id.photo5)
    private ImageView photo5;
    @ViewById(R.id.photo6)
    private ImageView photo6;
    @ViewById(R.id.photo7)
    private ImageView photo7;
    @ViewById(R.id.photo8)
    private ImageView photo8;
    @ViewById(R.id.photo9)
    private ImageView photo9;

//------------------------------------------------评论列表--------------------------------------------

    @ViewById(R.id.avatar)
    private RoundedImageView mCommentAvatar;

    /**
     * The comment-row fields are bound by the same view ids as mAvatar, mName, mContent and
     * mCreateAt. bindComment writes through these names and bindContent writes through the header
     * names.
     */
    @ViewById(R.id.name)
    private TextView mCommentName;

    @ViewById(R.id.content)
    private TextView mCommentContent;

    @ViewById(R.id.created_at)
    private TextView mCommentCreateAt;

    @ViewById(R.id.created_layer)
    private TextView mCommentLayer;

    @ViewById(R.id.delete_comment)
    private TextView mDeleteComment;

    private String TAG = TweetCommentViewHolder.class.getSimpleName();

    /**
     * Screen width in pixels, read once in the constructor; bindImage splits it into three photo
     * columns.
     */
    private int w_screen=0;

    private int h_screen=0;

    public TweetCommentViewHolder(View itemView) {
        super(itemView);
        DisplayMetrics dm = itemView.getResources().getDisplayMetrics();
        w_screen = dm.widthPixels;
        h_screen = dm.heightPixels;
    }

    /**
     * A null tweet leaves every view as it was. A null user skips the header only, so name,
     * avatar, gender and exam type keep whatever a recycled row showed before.
     */
    public void bindContent(final Tweet tweet, final TweetContentListener listener, Context context) {
        if (tweet != null) {
            User user = tweet.getUser();
            if(user!=null){
                mName.setText(user.getNickname());
                ViewUtils.setUserAvatarUrl(user.getAvatar_thumb_url(), mAvatar);

                mAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> imageUrls = new ArrayList<String>();
                        imageUrls.add(user.getAvatar_url());
                        Intent intent = new Intent(itemView.getContext(), ImagePagerActivity.class);
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_index", 1);
                        intent.putExtra("is_file", false);
                        itemView.getContext().startActivity(intent);
                    }
                });

                // Only sex value 1 gets the male background; every other value, including 0, gets
                // the female one.
                if (user.getSex() == 1) {
                    mGender.setBackgroundResource(R.mipmap.ic_gender_male_bg);
                } else {
                    mGender.setBackgroundResource(R.mipmap.ic_gender_female_bg);
                }
                // Joins the two words with a bar, e.g. "A" and "B" give "A | B"; a null word
                // prints as "null" under String.format.
                mExamType.setText(String.format("%s | %s", user.getExam_type_word(), user.getStatus_flag_word()));
            }

            mContent.setText(tweet.getContent());
            mCreateAt.setText(DateUtils.toTimeAgo(itemView.getContext(), tweet.getCreated_at()));
            mReplyCount.setText(String.valueOf(tweet.getComment_count()));
            mLikeCount.setText(String.valueOf(tweet.getLike_count()));
            mLikeCount.setChecked(tweet.isHas_like());
            Log.e(TAG,">>>CITY:"+tweet.getCity_word());
            city.setText(tweet.getCity_word());

            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onClickLike(tweet);
                    }
                }
            });

            // With a null or empty photo list the nine slots are not touched at all, so they keep
            // their earlier visibility and images.
            if(tweet.getPhotos()!=null&&tweet.getPhotos().size()!=0){
                bindImage(photo1,tweet.getPhotos(),0,listener);
                bindImage(photo2,tweet.getPhotos(),1,listener);
                bindImage(photo3,tweet.getPhotos(),2,listener);
                bindImage(photo4,tweet.getPhotos(),3,listener);
                bindImage(photo5,tweet.getPhotos(),4,listener);
                bindImage(photo6,tweet.getPhotos(),5,listener);
                bindImage(photo7,tweet.getPhotos(),6,listener);
                bindImage(photo8,tweet.getPhotos(),7,listener);
                bindImage(photo9,tweet.getPhotos(),8,listener);
            }
        }
    }

    public void bindImage(final ImageView imageView,final ArrayList<String> photos,final int index,final TweetContentListener listener){
        String url="";
        // An index past the end leaves url empty and hides the slot. For example, with four
        // photos, slots 0 to 3 show and slots 4 to 8 are gone. Empty entries inside the list are
        // hidden the same way.
        if(index<photos.size()){
            url=photos.get(index);
        }

        if(!TextUtils.isEmpty(url)){
            ViewUtils.setGone(imageView,false);
            ViewUtils.setImageUrl(url,imageView);
        }else{
            ViewUtils.setGone(imageView,true);
        }

        // Each cell is a third of the screen width after 30dp is taken off. If dip2px gives 90px
        // for 30dp on a 1080px screen, each side is (1080 - 90) / 3 = 330px.
        int sizePix=(int)((w_screen*1.0f-DensityUtil.dip2px(itemView.getContext(),30f))/3);
        // When the width is not positive, the view keeps its layout's own params.
        if(sizePix>0){
            int marginLeft=0;
            // Slots 0, 3 and 6 start a row of the three-column grid, so only the other slots get
            // the 5dp left gap.
            if(index==0||index==3||index==6){
                marginLeft=0;
            }else {
                marginLeft= DensityUtil.dip2px(itemView.getContext(),5f);
            }

            int marginTop=0;
            // Only the first row, slots 0 to 2, has no top gap.
            if(index==0||index==1||index==2){
                marginTop=0;
            }else {
                marginTop= DensityUtil.dip2px(itemView.getContext(),5f);
            }

            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(sizePix, sizePix);
            layoutParams.setMargins(marginLeft, marginTop, 0, 0);
            imageView.setLayoutParams(layoutParams);
        }

        // The handler passes the tapped index with the full list, so the preview can open at that
        // photo.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.ImagePreviewClick(index,photos);
                }
            }
        });
    }

    //-------评论详情------

    public void bindComment(int position,final TweetComment comment, final DeleteCommentListener listener) {
        User user = comment.getUser();
        User replyUser = comment.getReply_user();

        if (comment.is_reply() && replyUser != null) {
            // The prefix length marks where the blue span ends. For nickname "Ann" the prefix is
            // the two reply characters, a colon, "Ann" and a space, 7 chars in all, so chars 0 to
            // 6 are coloured.
            String reply = "回复:" + replyUser.getNickname() + " ";
            mCommentContent.setText(formatContent(reply + comment.getContent(), reply.length()));
        } else {
            mCommentContent.setText(comment.getContent());
        }

        // Requires a non-null comment user. The delete button appears only when that user's id
        // equals the current id, and its listener is then called without a null check, so it must
        // be non-null.
        if(user.getId()==User.getCurrentId()){
            ViewUtils.setGone(mDeleteComment,false);
            mDeleteComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.DeleteCommentClick(comment.getId());
                }
            });
        }else{
            ViewUtils.setGone(mDeleteComment,true);
        }

        ViewUtils.setUserAvatarUrl(user.getAvatar_thumb_url(), mCommentAvatar);
        // Falls back to the account name when the nickname is null or empty.
        if(!TextUtils.isEmpty(user.getNickname())){
            mCommentName.setText(user.getNickname());
        }else{
            mCommentName.setText(user.getName());
        }
        mCommentCreateAt.setText(DateUtils.format("M-dd HH:mm", comment.getCreated_at()));
        // The position is printed as given with the floor suffix, e.g. 3 gives "3楼"; the caller
        // decides whether counting starts at 0 or 1.
        mCommentLayer.setText(String.format("%d楼",position));

    }

    /**
     * Colours the characters from 0 up to replyNameLength. EXCLUSIVE_EXCLUSIVE keeps text inserted
     * at either edge of the span uncoloured.
     */
    private SpannableStringBuilder formatContent(String content, int replyNameLength) {
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.primaryBlue));
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder(content);
        contentBuilder.setSpan(blueSpan, 0, replyNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return contentBuilder;
    }

    public interface DeleteCommentListener{
        void DeleteCommentClick(int comment_id);
    }

    /**
     * Receives photo taps with the index and the list, and like taps with the tweet.
     */
    public interface TweetContentListener{
        void ImagePreviewClick(int position,ArrayList<String> photos);
        void onClickLike(Tweet tweet);
    }
}
