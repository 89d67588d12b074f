/*
 * Fills a notification row. The title depends on the message type, the colours depend on the
 * status, and the row also shows the sender's avatar, the message text and a relative time.
 */
package com.calvidor.app.ui.vh;

import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvidor.app.R;
import com.calvidor.app.model.Message;
import com.calvidor.app.ui.base.ViewHolder;
import com.calvidor.app.util.DateUtils;
import com.calvidor.app.util.ViewUtils;

public class MessageViewHolder extends ViewHolder {
    @ViewById(R.id.avatar)
    private RoundedImageView avatar;
    @ViewById(R.id.avatar_fg)
    private RoundedImageView avatarFg;
    @ViewById(R.id.title)
    private TextView title;
    @ViewById(R.id.content)
    private TextView content;
    @ViewById(R.id.created_at)
    private TextView created_at;

    public MessageViewHolder(View convertView) {
        super(convertView);
    }

    public void bind(Message data){
        // Only these three types set a title. Any other type leaves the title view's text as it
        // was.
        if("tweet_comment".equals(data.getType()))
        {
            title.setText(String.format("%s回复了你",data.getUser().getNickname()));
        }else if("tweet_reply".equals(data.getType()))
        {
            title.setText(String.format("%s@了你",data.getUser().getNickname()));
        }else if("tweet_like".equals(data.getType()))
        {
            title.setText(String.format("%s赞了你",data.getUser().getNickname()));
        }

        // Status 1 draws all three texts gray and shows the avatarFg overlay. Any other value draws
        // them black and hides it.
        if(data.getStatus()==1) {
            avatarFg.setVisibility(View.VISIBLE);
            title.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryGray));
            content.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryGray));
            created_at.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryGray));

        }else {
            avatarFg.setVisibility(View.GONE); // 隐藏遮罩
            title.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryBlack));
            content.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryBlack));
            created_at.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryBlack));
        }

        //头像
        ViewUtils.setUserAvatarUrl(data.getUser().getAvatar_thumb_url(),avatar);
        //消息内容
        content.setText(data.getContent());

        // Shows the creation time relative to now, formatted by DateUtils.toTimeAgo.
        created_at.setText(DateUtils.toTimeAgo(itemView.getContext(),data.getCreated_at()));
    }
}
