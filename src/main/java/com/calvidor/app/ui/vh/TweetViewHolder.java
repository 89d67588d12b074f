/*
 * Binds the several row types of a home feed through one holder. Tweet rows use bind and
 * bindImage. A grid of function entries is filled by bindFunction through the inner GridAdapter
 * and opens BrowserActivity. The remaining rows are three ad buttons, a strip of seven friend
 * avatars with a student count, and the Q&A and share-experience shortcuts. Each bind method
 * touches only the fields of its row type, so the adapter must call the one matching the wrapped
 * layout. Avatar and grid taps start activities by casting the item view's context to Activity, so
 * that context must be an Activity; other taps go out through TweetListener or HomeClickListener.
 */
package com.calvidor.app.ui.vh;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.ListAdapter;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.R;
import com.calvidor.app.model.Config;
import com.calvidor.app.model.Tweet;
import com.calvidor.app.model.User;
import com.calvidor.app.ui.BrowserActivity;
import com.calvidor.app.ui.widget.FunctionGridView;
import com.calvidor.app.ui.widget.photoview.ImagePagerActivity;
import com.calvidor.app.util.ActivityUtils;
import com.calvidor.app.util.DateUtils;
import com.calvidor.app.util.DensityUtil;
import com.calvidor.app.util.TextUtils;
import com.calvidor.app.util.ViewUtils;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class TweetViewHolder extends com.calvidor.app.ui.base.ViewHolder{

    public static final String TAG= TweetViewHolder.class.getSimpleName();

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

    @ViewById(R.id.comment)
    protected LinearLayout comment;

    @ViewById(R.id.like)
    protected LinearLayout like;

    @ViewById(R.id.flow_layout)
    private FlowLayout flowLayout;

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

    @ViewById(R.id.grid)
    private FunctionGridView mGridView;

//    Ads
    @ViewById(R.id.ads_1)
    private ImageButton mAds_1;
    @ViewById(R.id.ads_2)
    private ImageButton mAds_2;
    @ViewById(R.id.ads_3)
    private ImageButton mAds_3;

//    Friends
    @ViewById(R.id.avatar1)
    private RoundedImageView mAvatar1;

    @ViewById(R.id.avatar2)
    private RoundedImageView mAvatar2;

    @ViewById(R.id.avatar3)
    private RoundedImageView mAvatar3;

    @ViewById(R.id.avatar4)
    private RoundedImageView mAvatar4;

    @ViewById(R.id.avatar5)
    private RoundedImageView mAvatar5;

    @ViewById(R.id.avatar6)
    private RoundedImageView mAvatar6;

    @ViewById(R.id.avatar7)
    private RoundedImageView mAvatar7;

    @ViewById(R.id.student_count)
    private TextView mStudentCount;

//    Share Ask
    @ViewById(R.id.question_answer)
    private LinearLayout mQA;

    @ViewById(R.id.share_experience)
    private LinearLayout mShareExperience;

    /**
     * Screen width in pixels, read once in the constructor and used by bindImage to size the photo
     * cells.
     */
    private int w_screen=0;

    private int h_screen=0;

    public TweetViewHolder(View itemView) {
        super(itemView);
        DisplayMetrics dm = itemView.getResources().getDisplayMetrics();
        w_screen = dm.widthPixels;
        h_screen = dm.heightPixels;
    }

    /**
     * A null tweet leaves the row unchanged. A missing user is replaced by a blank User whose
     * nickname is the "user does not exist" text, so the header still binds.
     */
    public void bind(final Tweet tweet,final TweetListener listener) {
        if (tweet != null) {
            User user = tweet.getUser();
            if(user==null){
                user=new User();
                user.setNickname("用户不存在");
            }

            if(user!=null){
                mName.setText(user.getNickname());
                ViewUtils.setUserAvatarUrl(user.getAvatar_thumb_url(), mAvatar);

                // user may be reassigned above, so it is not effectively final and cannot be
                // captured by the listener directly; this final copy is what the click handler
                // reads.
                final User finalUser = user;
                mAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> imageUrls = new ArrayList<String>();
                        imageUrls.add(finalUser.getAvatar_url());
                        // The slide animation must be set right after startActivity so that it
                        // applies to this launch. A context that is not an Activity would make the
                        // cast throw ClassCastException.
                        Intent intent = new Intent(itemView.getContext(), ImagePagerActivity.class);
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_index", 1);
                        intent.putExtra("is_file", false);
                        ((Activity) itemView.getContext()).startActivity(intent);
                        ((Activity)itemView.getContext()).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                    }
                });

                if (user.getSex() == 1) {
                    mGender.setBackgroundResource(R.mipmap.ic_gender_male_bg);
                } else {
                    mGender.setBackgroundResource(R.mipmap.ic_gender_female_bg);
                }
                mExamType.setText(String.format("%s | %s", user.getExam_type_word(), user.getStatus_flag_word()));
            }

            mContent.setText(tweet.getContent());
            mCreateAt.setText(DateUtils.toTimeAgo(itemView.getContext(), tweet.getCreated_at()));
            mReplyCount.setText(String.valueOf(tweet.getComment_count()));
            mLikeCount.setText(String.valueOf(tweet.getLike_count()));
            mLikeCount.setChecked(tweet.isHas_like());
            city.setText(tweet.getCity_word());

            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onClickComment(tweet);
                    }
                }
            });

            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // The like container is passed along with the tweet so the listener can
                        // update that view directly.
                        listener.onClickLike(tweet,like);
                    }
                }
            });

            // The whole flow layout is hidden when there are no photos. Because of that, stale
            // slots from a recycled row cannot show.
            if(tweet.getPhotos()!=null && tweet.getPhotos().size()>0){
                flowLayout.setVisibility(View.VISIBLE);
                bindImage(photo1,tweet.getPhotos(),0,listener);
                bindImage(photo2,tweet.getPhotos(),1,listener);
                bindImage(photo3,tweet.getPhotos(),2,listener);
                bindImage(photo4,tweet.getPhotos(),3,listener);
                bindImage(photo5,tweet.getPhotos(),4,listener);
                bindImage(photo6,tweet.getPhotos(),5,listener);
                bindImage(photo7,tweet.getPhotos(),6,listener);
                bindImage(photo8,tweet.getPhotos(),7,listener);
                bindImage(photo9,tweet.getPhotos(),8,listener);
            }else{
                flowLayout.setVisibility(View.GONE);
            }
        }
    }

    public void bindImage(final ImageView imageView,final ArrayList<String> photos,final int index,final TweetListener listener){
        String url="";
        // An index at or past the list size leaves url empty and hides the slot, so with two
        // photos only slots 0 and 1 stay visible.
        if(index<photos.size()){
            url=photos.get(index);
        }

        if(!TextUtils.isEmpty(url)){
            ViewUtils.setGone(imageView,false);
            ViewUtils.setImageUrl(url,imageView);
        }else{
            ViewUtils.setGone(imageView,true);
        }

        // Each cell side is (screen width - 30dp) / 3. If dip2px gives 90px for 30dp on a 1080px
        // screen, the side is 330px; a non-positive result keeps the existing params.
        int sizePix=(int)((w_screen*1.0f-DensityUtil.dip2px(itemView.getContext(),30f))/3);
        if(sizePix>0){
            int marginLeft=0;
            // Slots 0, 3 and 6 begin a grid row and get no left gap; slots 0 to 2 form the first
            // row and get no top gap. Every other slot is offset by 5dp.
            if(index==0||index==3||index==6){
                marginLeft=0;
            }else {
                marginLeft= DensityUtil.dip2px(itemView.getContext(),5f);
            }

            int marginTop=0;
            if(index==0||index==1||index==2){
                marginTop=0;
            }else {
                marginTop= DensityUtil.dip2px(itemView.getContext(),5f);
            }

            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(sizePix, sizePix);
            layoutParams.setMargins(marginLeft, marginTop, 0, 0);
            imageView.setLayoutParams(layoutParams);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.ImagePreviewClick(index,photos);
                }
            }
        });


    }

    /**
     * Each call builds a new adapter over configs. The click handler reads the same list by
     * position, so the list must not shrink between binding and a tap.
     */
    public void bindFunction(final ArrayList<Config> configs){
        GridAdapter adapter = new GridAdapter(configs);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final Config config=configs.get(position);

                // Appends the current user id and token as a query string. For a config value v,
                // user 5 and token t, the result is v?user_id=5&token=t.
                final String url = config.getValue() + "?user_id=" + User.getCurrentId() + "&token=" + User.getCurrentToken();
                // The double-brace map is an anonymous HashMap subclass that carries the config
                // name as the browser title and the built URL as extras.
                ActivityUtils.startActivity((Activity)itemView.getContext(), BrowserActivity.class, new HashMap<String, Object>() {{
                    put("extra_browser", config.getName());
                    put("extra_url", url);
                }});

            }
        });
    }

    public  interface TweetListener{
        void onClickComment(Tweet tweet);
        void onClickLike(Tweet tweet,LinearLayout like);
        void ImagePreviewClick(int position,ArrayList<String> photos);
    }

    public  interface HomeClickListener{
        void OnAdsClick(int position);
        void OnHomeClick(int tag);
    }

    /**
     * position is not read. Ads report the one-based numbers 1 to 3, and listener is called
     * without a null check.
     */
    public void bindAds(int position,final HomeClickListener listener){
        mAds_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnAdsClick(1);
            }
        });

        mAds_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnAdsClick(2);
            }
        });

        mAds_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnAdsClick(3);
            }
        });

    }

    /**
     * Needs at least seven entries in avatarList, since indices 0 to 6 are read; fewer throw
     * IndexOutOfBoundsException and extra entries are ignored. The count text comes from the
     * current user's login count, not from the list size, and requires a current user.
     */
    public void bindFriends(ArrayList<String> avatarList){
        mStudentCount.setText(String.format("共%s名学员", User.getCurrentUser().getLogin_count()));
        ViewUtils.setUserAvatarUrl(avatarList.get(0),mAvatar1);
        ViewUtils.setUserAvatarUrl(avatarList.get(1),mAvatar2);
        ViewUtils.setUserAvatarUrl(avatarList.get(2),mAvatar3);
        ViewUtils.setUserAvatarUrl(avatarList.get(3),mAvatar4);
        ViewUtils.setUserAvatarUrl(avatarList.get(4),mAvatar5);
        ViewUtils.setUserAvatarUrl(avatarList.get(5),mAvatar6);
        ViewUtils.setUserAvatarUrl(avatarList.get(6),mAvatar7);
    }

    /**
     * Tag values passed to OnHomeClick so the listener can tell the Q&A and share-experience
     * shortcuts apart.
     */
    public  final static int TAG_QA =3;

    public  final static int TAG_SHARE_EXPERIENCE =44;

    /**
     * position is not read. Both shortcuts call the listener without a null check.
     */
    public void bindShareAsk(int position,final HomeClickListener listener){
        mQA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnHomeClick(TAG_QA);
            }
        });

        mShareExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnHomeClick(TAG_SHARE_EXPERIENCE);
            }
        });

    }

    public  final static int TAG_EXAM_STANDARD =11;

    public  final static int TAG_SUBJECT_TIPS =22;

    //------------------------------------------------------内部类 Adapter--------------------------------------------------------
    private class GridAdapter extends ListAdapter<FunctionViewHolder, Config>{

        /**
         * The initial empty list is replaced in the constructor by the caller's list itself, so
         * the adapter sees later changes made to that list.
         */
        private ArrayList<Config> configArrayList=new ArrayList<Config>();

        public GridAdapter(ArrayList<Config> configArrayList) {
            Log.e(TAG,">>>GridAdapter");
            this.configArrayList = configArrayList;
        }

        @Override
        public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.e(TAG,">>>onCreateViewHolder");
            // attachToRoot is false, so parent only supplies layout params and the adapter's
            // container adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_community_function_unit, parent, false);
            return new FunctionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FunctionViewHolder holder, int position) {
            Log.e(TAG,">>>onBindViewHolder");
            holder.bind(configArrayList.get(position));
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemCount() {
            return configArrayList.size();
        }
    }

}
